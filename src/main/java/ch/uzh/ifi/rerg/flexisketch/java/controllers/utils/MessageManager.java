/*
 * Keeps a process-wide record of published user messages and a list of listeners, both held in
 * static lists. publishMessage stores a message, then hands it to each listener registered at that
 * moment, in the order they were added.
 */
package ch.uzh.ifi.rerg.flexisketch.java.controllers.utils;

import ch.uzh.ifi.rerg.flexisketch.java.util.observables.IOnMessageListener;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MessageManager {

	private static Logger log = LoggerFactory.getLogger(MessageManager.class);

	/**
	 * addListener and notifyObservers lock on this list object itself.
	 */
	private static final ArrayList<IOnMessageListener> listeners = new ArrayList<IOnMessageListener>();
	/**
	 * Grows by one entry per publishMessage until clearMessages empties it.
	 */
	private static final ArrayList<UserMessage> messages = new ArrayList<UserMessage>();

	public static void addListener(IOnMessageListener listener) {

		synchronized (listeners) {
			listeners.add(listener);
			log.debug(Logging.APP, "Added new listener to MessageManager: {}", listener.toString());
		}
	}

	public static void publishMessage(UserMessage message) {

		messages.add(message);
		log.debug(Logging.APP, "Logged new user message in MessageManager: {}", message.toString());
		notifyObservers(message);
	}

	public static ArrayList<IOnMessageListener> getListeners() {
		return listeners;
	}

	public static ArrayList<UserMessage> getMessages() {
		return messages;
	}

	public static void clearMessages() {
		log.debug(Logging.APP, "Cleared all messages from MessageManager.");
		messages.clear();
	}

	public static void removeAllListeners() {
		log.debug(Logging.APP, "Cleared all listeners from MessageManager.");
		listeners.clear();
	}

	private static void notifyObservers(UserMessage message) {

		IOnMessageListener[] tmp;

		// Snapshot the listeners so the callbacks run outside the lock
		synchronized (listeners) {
			// If a listener adds or removes listeners inside onMessage, it changes the list but
			// not this array, so the current round still calls every listener in the snapshot.
			tmp = listeners.toArray(new IOnMessageListener[listeners.size()]);
		}

		for (IOnMessageListener l : tmp) {

			l.onMessage(message);
		}
	}

}
