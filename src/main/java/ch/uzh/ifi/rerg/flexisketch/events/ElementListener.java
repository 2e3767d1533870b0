package ch.uzh.ifi.rerg.flexisketch.events;

import java.util.EventListener;

/**
 * Listens for changes of single elements.
 */
public interface ElementListener extends EventListener {
	/**
	 * Called after an element has changed.
	 *
	 * @param event
	 *            names the changed element
	 */
	void elementChanged(ElementEvent event);
}
