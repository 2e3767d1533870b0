package ch.uzh.ifi.rerg.flexisketch.java.models.actions;

import ch.uzh.ifi.rerg.flexisketch.java.models.Model;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.IElement;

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
		// Undo puts back the stored instance itself, and redo removes by its server ID. The two
		// stay paired only while that ID is unchanged.
		doModel.addElementNoUM(this.element);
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
