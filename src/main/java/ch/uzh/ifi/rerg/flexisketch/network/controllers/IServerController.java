package ch.uzh.ifi.rerg.flexisketch.network.controllers;

import ch.uzh.ifi.rerg.flexisketch.java.network.objects.Sendable;

/**
 * Server controller interface.
 * 
 * The controller maintains a list of locked elements and notifies
 * all registered listeners upon changes of the model.
 * 
 */
public interface IServerController {
	/**
	 * client identifies the sending connection and is recorded as lock owner.
	 */
	void handleMessage(Integer client, Sendable message);
	void unlockAllElements();
	void clearAll();
}
