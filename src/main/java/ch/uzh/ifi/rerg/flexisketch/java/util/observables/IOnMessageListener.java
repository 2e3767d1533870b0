/*
 * Callback interface that is handed a UserMessage through onMessage.
 */
package ch.uzh.ifi.rerg.flexisketch.java.util.observables;

import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.UserMessage;

public interface IOnMessageListener
{
	public void onMessage(UserMessage msg);
}
