package ch.uzh.ifi.rerg.flexisketch.java.models.actions;

import ch.uzh.ifi.rerg.flexisketch.java.models.Model;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.IElement;
import ch.uzh.ifi.rerg.flexisketch.java.models.util.ElementUtils;

import java.util.UUID;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * 
 * Action for modifying an element when performed on the model
 * 
 */
@Root
public final class ActionModifyElement extends ActionImpl {

	@Element
	private final IElement oldElement;

	@Element
	private final IElement newElement;

	public ActionModifyElement(
			@Element(name = "oldElement") IElement oldElement,
			@Element(name = "newElement") IElement newElement) {
		// Both versions are stored whole. Undo and redo swap them in the model by server ID.
		this.oldElement = oldElement;
		this.newElement = newElement;
	}

	public ActionModifyElement(
			@Element(name = "actionID") UUID actionID,
			@Element(name = "oldElement") IElement oldElement,
			@Element(name = "newElement") IElement newElement) {
		this.actionID = actionID;
		this.oldElement = oldElement;
		this.newElement = newElement;
	}

	@Override
	public void undo(Model model) {
		// Removal comes before adding. If both elements share a server ID, adding first would let
		// the removal take out the element just added.
		// A copy goes into the model, so that later edits of the element leave this action's
		// versions as they were.
		model.removeElementByIDNoUM(this.newElement.getServerID());
		model.addElementNoUM(ElementUtils.getDeepCopyOfElement(this.oldElement));
	}

	@Override
	public void redo(Model model) {
		model.removeElementByIDNoUM(this.oldElement.getServerID());
		model.addElementNoUM(ElementUtils.getDeepCopyOfElement(this.newElement));
	}

	@Override
	public Object[] getParams() {
		return new Object[] { this.oldElement, this.newElement };
	}
}
