package ch.uzh.ifi.rerg.flexisketch.java.network.datasender;

import ch.uzh.ifi.rerg.flexisketch.java.network.client.IClient;
import ch.uzh.ifi.rerg.flexisketch.java.network.objects.EventEnum;

/**
 * Connects model changes to the network client; AbstractClient constructors call register, so a
 * sender has a client as soon as one is created.
 */
public interface IDataSender {

	/**
	 * Sends the message event and data described. This method will create a
	 * {@link Sendable} and pass it to the client. Checks will be done if this
	 * is okay at the moment.
	 * 
	 * @param event  The {@link EventEnum} event describing what the sender 
	 *               should notify about.
	 * @param data The data to add in the envelope used to notify the receiver.
	 */
	public void send(EventEnum event, Object... data);

	/**
	 * Adds an available client for sending messages. Needs to be called when
	 * the client is created.
	 * 
	 * @param client The implementation of the client to link the DataSender 
	 *               to.
	 */
	public void register(IClient client);


}
