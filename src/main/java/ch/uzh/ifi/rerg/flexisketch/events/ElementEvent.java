/*
 * Event object that carries the changed element as its source.
 */
package ch.uzh.ifi.rerg.flexisketch.events;

import ch.uzh.ifi.rerg.flexisketch.models.elements.Element;

import java.util.EventObject;

/**
 * Tells an {@link ElementListener} that an element has changed (moved, resized, new text, new type).
 */
public class ElementEvent extends EventObject {
	private static final long serialVersionUID = 1L;

	/**
	 *
	 * Constructor for the {@link ElementEvent} class.
	 *
	 * @param source
	 *            the element that changed
	 */
	public ElementEvent(Element source) {
		// java.util.EventObject refuses a null source with an IllegalArgumentException.
		super(source);
	}

	/**
	 * @return the element that changed
	 */
	public final Element getElement() {
		// The cast cannot fail, because the constructor only accepts an Element.
		return (Element) getSource();
	}
}
