/*
 * Event object whose source is the changed model; it also carries the element concerned and the
 * kind of change.
 */
package ch.uzh.ifi.rerg.flexisketch.events;

import ch.uzh.ifi.rerg.flexisketch.models.Model;
import ch.uzh.ifi.rerg.flexisketch.models.elements.Element;

import java.util.EventObject;

/**
 * Tells a {@link ModelListener} that elements were added to, removed from or changed in a model,
 * or that the model was cleared.
 */
public class ModelEvent extends EventObject {
	private static final long serialVersionUID = 1L;

	/**
	 * The kinds of model changes.
	 */
	public enum ModelEventType {
		ELEMENT_ADDED, ELEMENT_REMOVED, ELEMENT_CHANGED, DRAWING_CLEARED
	}

	/**
	 * Transient, so the element is dropped if the event is serialized; EventObject's own source
	 * field is transient too.
	 */
	private final transient Element element;
	private final ModelEventType eventType;

	/**
	 *
	 * Constructor for the {@link ModelEvent} class.
	 *
	 * @param source
	 *            the model that changed
	 * @param element
	 *            the element concerned, null for {@link ModelEventType#DRAWING_CLEARED}
	 * @param eventType
	 *            the kind of change
	 */
	public ModelEvent(Model source, Element element, ModelEventType eventType) {
		// A null model makes EventObject throw IllegalArgumentException, so every event needs its
		// model.
		super(source);
		this.element = element;
		this.eventType = eventType;
	}
}
