/*
 * Records the adding of one element so it can be undone and redone. Undo removes the element from
 * the model by its server ID, and redo adds a deep copy of the stored element, so the stored
 * element itself never goes into the model here.
 */
package ch.uzh.ifi.rerg.flexisketch.java.models.actions;

import ch.uzh.ifi.rerg.flexisketch.java.models.Model;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.IElement;
import ch.uzh.ifi.rerg.flexisketch.java.models.util.ElementUtils;

import java.util.UUID;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * 
 * Action for adding an element when performed on the model
 * 
 */
@Root
public final class ActionAddElement extends ActionImpl {

	@Element
	private final IElement element;

	public ActionAddElement(
			@Element(name = "element") IElement element) {
		this.element = element;
	}

	/**
	 * Keeps the given ID; the one-argument form gets a fresh random ID from ActionImpl.
	 */
	public ActionAddElement(
			@Element(name = "actionID") UUID actionID,
			@Element(name = "element") IElement element) {
		this.actionID = actionID;
		this.element = element;
	}

	@Override
	public void undo(Model model) {
		model.removeElementByIDNoUM(this.element.getServerID());
	}

	@Override
	public void redo(Model model) {
		final IElement newElement = ElementUtils.getDeepCopyOfElement(this.element);
		model.addElementNoUM(newElement);
	}

	@Override
	public Object[] getParams() {
		return new Object[] { this.element };
	}
}
