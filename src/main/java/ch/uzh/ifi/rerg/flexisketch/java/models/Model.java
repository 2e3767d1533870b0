/*
 * Holds one sketch's element container, undo manager and type library. Each is created with the
 * model and never replaced, so a reference handed out by a getter stays valid for the model's
 * lifetime, and loaders fill these objects in place. Most methods forward to ElementsContainer or
 * TypeLibrary. The create methods build elements without adding them, and the NoUM methods add or
 * remove without an undo entry, which leaves undo bookkeeping to the callers. Type changes that
 * affect sketch elements take element IDs and resolve them here to the typable elements currently
 * in the container.
 */
package ch.uzh.ifi.rerg.flexisketch.java.models;

import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.Logging;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.IElement;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.ITypableElement;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.InputValuesElement;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.Link;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.Symbol;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.TextBox;
import ch.uzh.ifi.rerg.flexisketch.java.models.paths.TracedPath;
import ch.uzh.ifi.rerg.flexisketch.java.models.types.TypeLibrary;
import ch.uzh.ifi.rerg.flexisketch.java.models.util.PointJ;

import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The phone's sketch: its elements, its undo history and its type library. The actions change the
 * sketch through the methods ending in NoUM, which record nothing in the undo history. The parts
 * are observable themselves; the model is not.
 */
public class Model {

	private static final Logger log = LoggerFactory.getLogger(Model.class);

	/**
	 * The three parts are final, which is why setTypeLibrary copies content instead of assigning a
	 * new library.
	 */
	private final ElementsContainer elements = new ElementsContainer();
	private final UndoManager undoManager = new UndoManager();
	private final TypeLibrary typeLibrary = new TypeLibrary();

	public ElementsContainer getElementsContainer() {
		return this.elements;
	}

	public UndoManager getUndoManager() {
		return this.undoManager;
	}

	public TypeLibrary getTypeLibrary() {
		return this.typeLibrary;
	}

	/**
	 * Replaces the types with those of the given library. The content is copied, so that the
	 * observers of this model's library stay attached.
	 */
	public void setTypeLibrary(TypeLibrary library) {
		// Cleared first so that no type of the old library survives next to the copied ones.
		this.typeLibrary.clear();
		this.typeLibrary.setLibrary(library);
	}

	/**
	 * Adds the element and makes it visible, without an undo entry.
	 */
	public void addElementNoUM(IElement element) {
		log.debug(Logging.MODEL, "Adding element with ID {}", element.getServerID());
		// The model always passes its own library along, so the container adds the element against
		// the types this model holds.
		this.elements.addElement(element, this.typeLibrary);
	}

	/**
	 * Removes the element with the given ID, if there is one, without an undo entry.
	 */
	public void removeElementByIDNoUM(UUID elementID) {
		log.debug(Logging.MODEL, "Removing element with ID {}", elementID);
		this.elements.removeElement(elementID);
	}

	public void addType(ITypableElement element, String type) {
		// The argument order differs: the model takes element then type, while TypeLibrary.addType
		// takes type then element.
		this.typeLibrary.addType(type, element);
	}

	public void removeExampleOfTypeFromLibraryByID(UUID elementID, String type) {
		// Forwards to the library by ID and, unlike deleteTypeWithDependencies, takes no sketch
		// element IDs.
		this.typeLibrary.removeTypeRepresentativeByUUID(elementID, type);
	}

	/**
	 * Puts the type back into the library and gives it again to the sketch's elements with the
	 * given IDs.
	 */
	public void insertTypeWithDependencies(String type, List<ITypableElement> representativeElements,
			List<UUID> sketchElements) {
		// IDs are resolved at call time, so an element deleted since the IDs were recorded is
		// skipped rather than causing a failure.
		this.typeLibrary.insertTypeWithDependencies(type, representativeElements, getTypableElements(sketchElements));
	}

	/**
	 * Removes the type from the library and from the sketch's elements with the given IDs.
	 */
	public void deleteTypeWithDependencies(String type, List<ITypableElement> representativeElements,
			List<UUID> sketchElements) {
		// Uses the same ID resolution as insertTypeWithDependencies, so both only see the elements
		// still in the container.
		this.typeLibrary.deleteTypeWithDependencies(type, representativeElements, getTypableElements(sketchElements));
	}

	/**
	 * Makes a symbol of the given path, without adding it to the sketch.
	 */
	public IElement createSymbol(TracedPath path) {
		return this.elements.createSymbol(path);
	}

	/**
	 * Makes a link when the stroke runs from one linkable element to another and linking is on,
	 * otherwise a symbol; the element is not added to the sketch.
	 */
	public IElement createLinkOrSymbol(PointJ startPoint, PointJ endPoint, TracedPath path) {
		return this.elements.createLinkOrSymbol(startPoint, endPoint, path);
	}

	/**
	 * Returns the links that start or end at the given symbol or picture.
	 */
	public List<IElement> getAssociatedLinks(IElement element) {
		return this.elements.getAssociatedLinks(element);
	}

	/**
	 * Returns the visible symbol at the given point that is not the first element, or null.
	 */
	public Symbol getSecondElementToMerge(float x, float y, IElement firstElement) {
		return this.elements.getSecondElementToMerge(x, y, firstElement);
	}

	/**
	 * Returns the text boxes attached to either of the two elements.
	 */
	public List<TextBox> getTextBoxes(IElement firstElement, IElement secondElement) {
		return this.elements.getTextBoxes(firstElement, secondElement);
	}

	/**
	 * Returns the links that start or end at either of the two elements.
	 */
	public List<Link> getLinks(IElement firstElement, IElement secondElement) {
		return this.elements.getLinks(firstElement, secondElement);
	}

	/**
	 * Returns the scale factors a scaling of the selected element starts from: {1, 1} if it is
	 * scalable, {0, 0} otherwise.
	 */
	public float[] getInitialScaleFactor() {
		return this.elements.getInitialScaleFactor();
	}

	/**
	 * Changes the size of the selected element by the given amount, relative to its current size.
	 *
	 * @return the scale factors sx and sy multiplied by the scaling that was applied
	 */
	public float[] scaleCurrentElement(PointJ scalingTo, float sx, float sy) {
		return this.elements.scaleCurrentElement(scalingTo, sx, sy);
	}

	/**
	 * Returns the IDs of the sketch's elements that have the given type.
	 */
	public List<UUID> getElementsWithType(String type) {
		return this.elements.getElementsWithType(type);
	}

	/**
	 * Makes a copy of the type's representative, centred on the given position; the element is
	 * not added to the sketch.
	 */
	public ITypableElement createElementFromTypeLibrary(InputValuesElement values, ITypableElement representative) {
		return this.elements.createElementFromTypeLibrary(values, representative);
	}

	/**
	 * An ID whose lookup yields no typable element is dropped, including an element that cannot
	 * carry a type, and the result keeps the order of the ID list.
	 */
	private List<ITypableElement> getTypableElements(List<UUID> elementIDs) {
		List<ITypableElement> result = new LinkedList<ITypableElement>();
		for (UUID id : elementIDs) {
			IElement element = this.elements.getElementByServerId(id);
			if (element instanceof ITypableElement) {
				result.add((ITypableElement) element);
			}
		}
		return result;
	}
}
