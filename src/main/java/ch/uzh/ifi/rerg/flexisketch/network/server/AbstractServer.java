/*
 * Base for servers. The constructor registers the new server with the data sender, then keeps the
 * controller and the listening port for subclasses.
 */
package ch.uzh.ifi.rerg.flexisketch.network.server;

import ch.uzh.ifi.rerg.flexisketch.network.controllers.IServerController;
import ch.uzh.ifi.rerg.flexisketch.network.datasender.IDataSender;

public abstract class AbstractServer implements IServer {
	protected IServerController serverController;
	protected final int port;
	
	AbstractServer(int port, IDataSender dataSender,
			IServerController serverController) {
		dataSender.register(this);
		this.serverController = serverController;
		this.port = port;
	}
}
