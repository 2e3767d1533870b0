/*
 * Records adding an element to the library as an example of a named type, bundled with an
 * ActionCombined of the element changes made at the same time, so that one undo step covers both.
 * Undo removes the library example by its server ID and type, then undoes the bundled changes.
 * Redo adds the type again, then redoes them.
 */
package ch.uzh.ifi.rerg.flexisketch.java.models.actions;

import ch.uzh.ifi.rerg.flexisketch.java.models.Model;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.ITypableElement;

import java.util.UUID;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Adds a type to the library when performed. Also calls ActionCombined for the
 * elements which should be modified, when the type is added.
 * 
 */
@Root
public final class ActionAddType extends ActionImpl {

	@Element
	private final ITypableElement libraryElement;

	@Attribute
	private final String type;

	@Element
	private final ActionCombined modElements;

	public ActionAddType(@Attribute(name = "type") String type,
			@Element(name = "libraryElement") ITypableElement libraryElement,
			@Element(name = "modElements") ActionCombined modElements) {
		this.libraryElement = libraryElement;
		this.type = type;
		this.modElements = modElements;
	}

	public ActionAddType(@Element(name = "actionID") UUID actionID,
			@Attribute(name = "type") String type,
			@Element(name = "libraryElement") ITypableElement libraryElement,
			@Element(name = "modElements") ActionCombined modElements) {
		this.actionID = actionID;
		this.libraryElement = libraryElement;
		this.type = type;
		this.modElements = modElements;
	}

	@Override
	public void undo(Model model) {
		// Library first, then the bundled changes: redo keeps this same order rather than
		// reversing it.
		model.removeExampleOfTypeFromLibraryByID(
				this.libraryElement.getServerID(), this.type);
		this.modElements.undo(model);
	}

	@Override
	public void redo(Model model) {
		// The stored library element is passed as it is, with no copy made in this class.
		model.addType(this.libraryElement, this.type);
		this.modElements.redo(model);
	}

	@Override
	public Object[] getParams() {
		return new Object[] { this.type, this.libraryElement, this.modElements };
	}
}
