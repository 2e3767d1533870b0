package ch.uzh.ifi.rerg.flexisketch.java.controllers;

import ch.uzh.ifi.rerg.flexisketch.java.models.Model;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.IElement;
import ch.uzh.ifi.rerg.flexisketch.java.util.observables.SimpleObservable;

import java.util.UUID;

/**
 * The phone app's controller: every screen calls it, and it changes the model.
 */
public class Controller extends SimpleObservable<Controller> {

	/**
	 * The model of the controller created last; elements read from XML look up their neighbours
	 * in it.
	 */
	private static Model currentModel;

	protected final Model model;

	public Controller(Model model) {
		this.model = model;
		currentModel = model;
	}

	/**
	 * Looks an element up in the model of the running controller.
	 *
	 * @return the element, or null if there is none or no controller exists
	 */
	public static IElement getElementByServerId(UUID serverID) {
		Model model = currentModel;
		return model == null ? null : model.getElementsContainer().getElementByServerId(serverID);
	}
}
