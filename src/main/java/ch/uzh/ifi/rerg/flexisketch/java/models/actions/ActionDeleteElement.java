package ch.uzh.ifi.rerg.flexisketch.java.models.actions;

import ch.uzh.ifi.rerg.flexisketch.java.models.Model;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.IElement;
import ch.uzh.ifi.rerg.flexisketch.java.models.util.ElementUtils;

import java.util.UUID;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * 
 * deletes an element when performed on the model
 * 
 */
@Root
public final class ActionDeleteElement extends ActionImpl {

	@Element
	private final IElement element;

	public ActionDeleteElement(
			@Element(name = "element") IElement element) {
		this.element = element;
	}

	public ActionDeleteElement(
			@Element(name = "actionID") UUID actionID,
			@Element(name = "element") IElement element) {
		this.actionID = actionID;
		this.element = element;
	}

	@Override
	public void undo(Model doModel) {
		// Undo puts back a copy with the same server ID, and redo removes by that ID. The stored
		// element stays as it was, whatever later edits do to the copy.
		doModel.addElementNoUM(ElementUtils.getDeepCopyOfElement(this.element));
	}

	@Override
	public void redo(Model doModel) {
		doModel.removeElementByIDNoUM(this.element.getServerID());
	}

	@Override
	public Object[] getParams() {
		return new Object[] { this.element };
	}
}
