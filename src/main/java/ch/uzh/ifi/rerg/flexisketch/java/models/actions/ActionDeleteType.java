/*
 * Records deleting a type together with its library representatives and the sketch elements that
 * use it. Redo calls deleteTypeWithDependencies and undo calls insertTypeWithDependencies, each
 * with the same type name, representatives and sketch element IDs. The sketch elements are held
 * only as UUIDs, so finding and restoring them is left to the model.
 */
package ch.uzh.ifi.rerg.flexisketch.java.models.actions;

import ch.uzh.ifi.rerg.flexisketch.java.models.Model;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.ITypableElement;

import java.util.List;
import java.util.UUID;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * 
 * deletes a type from the library and all of its examples when performed on the
 * model
 * 
 */
@Root
public final class ActionDeleteType extends ActionImpl {

	@Attribute(name = "type")
	private final String type;

	@ElementList(name = "representativeElements")
	private final List<ITypableElement> representativeElements;

	@ElementList(name = "sketchElements")
	private List<UUID> sketchElements;

	/**
	 * Gets a random ID from ActionImpl; the four-argument form keeps a given ID.
	 */
	public ActionDeleteType(
			@Attribute(name = "type") String type,
			@ElementList(name = "representativeElements") List<ITypableElement> representativeElements,
			@ElementList(name = "sketchElements") List<UUID> sketchElements) {
		this.type = type;
		// The lists are kept by reference, not copied, so a caller changing them later changes
		// what undo and redo hand to the model.
		this.representativeElements = representativeElements;
		this.sketchElements = sketchElements;
	}

	public ActionDeleteType(
			@Element(name = "actionID") UUID actionID,
			@Attribute(name = "type") String type,
			@ElementList(name = "representativeElements") List<ITypableElement> representativeElements,
			@ElementList(name = "sketchElements") List<UUID> sketchElements) {
		this.actionID = actionID;
		this.type = type;
		this.representativeElements = representativeElements;
		this.sketchElements = sketchElements;
	}

	@Override
	public void undo(Model model) {
		// Undo and redo receive identical arguments, so each reverses the other only if the lists
		// still describe the state at deletion.
		model.insertTypeWithDependencies(this.type,
				this.representativeElements, this.sketchElements);
	}

	@Override
	public void redo(Model model) {
		model.deleteTypeWithDependencies(this.type,
				this.representativeElements, this.sketchElements);
	}

	@Override
	public Object[] getParams() {
		// The lists are returned as held, so callers share them with this action.
		return new Object[] { this.type, this.representativeElements,
				this.sketchElements };
	}
}
