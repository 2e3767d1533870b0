package ch.uzh.ifi.rerg.flexisketch.java.network.client;

import ch.uzh.ifi.rerg.flexisketch.java.controllers.INetworkClientController;
import ch.uzh.ifi.rerg.flexisketch.java.network.datasender.IDataSender;
import ch.uzh.ifi.rerg.flexisketch.java.util.observables.NetworkConnectionListener;

/**
 * Both constructors register this client with the given sender, so constructing a client is enough
 * to make it the sender's target. Registration runs before a subclass constructor body, so the
 * sender can hold this client before subclass fields are set.
 */
public abstract class AbstractClient implements IClient {

	protected int serverPort;
	protected String ipv4;
	protected INetworkClientController controller;
	protected NetworkConnectionListener listener;

	public AbstractClient(int serverPort, String ipv4, IDataSender dataSender,
			INetworkClientController controller,
			NetworkConnectionListener listener) {
		this.serverPort = serverPort;
		this.controller = controller;
		this.listener = listener;

		this.ipv4 = ipv4;
		dataSender.register(this); // tell the sender that this client can be
									// used for sending network messages
	}

	// IP address is assigned afterwards via setIPAddress
	public AbstractClient(int serverPort, IDataSender dataSender,
			INetworkClientController controller,
			NetworkConnectionListener listener) {
		this.serverPort = serverPort;
		this.controller = controller;
		this.listener = listener;
		dataSender.register(this); // tell the sender that this client can be
									// used for sending network messages
	}

	/**
	 * Only the next connect uses the new address; an already open channel keeps its old one.
	 */
	public void setIPAddress(String ipv4) {
		this.ipv4 = ipv4;
	}

}
