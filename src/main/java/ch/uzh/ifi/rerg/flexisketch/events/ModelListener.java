package ch.uzh.ifi.rerg.flexisketch.events;

import java.util.EventListener;

/**
 * Listens for changes of a model.
 */
public interface ModelListener extends EventListener {
	/**
	 * Called after the model has changed.
	 *
	 * @param event
	 *            what changed
	 */
	void modelChanged(ModelEvent event);
}
