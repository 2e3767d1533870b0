/*
 * Keeps one process-wide factory that starts, stops and queries at most one server at a time. A
 * server is recorded only after it starts without throwing. stopServer shuts the recorded server
 * down and clears the record, so a later start can succeed. Queries return 0 or false when no
 * server is recorded.
 */
package ch.uzh.ifi.rerg.flexisketch.network.server;

import ch.uzh.ifi.rerg.flexisketch.network.controllers.IServerController;
import ch.uzh.ifi.rerg.flexisketch.network.datasender.IDataSender;
import ch.uzh.ifi.rerg.flexisketch.network.server.exception.ServerFactoryException;

public class ServerFactory {

	private static ServerFactory instance;
	private AbstractServer runningServer = null;
	
	public static int NETTY_SERVER =0;
		
	private ServerFactory() {}
	
	/**
	 * The instance is created lazily on the first call.
	 */
	public static ServerFactory getInstance() {
		if (instance == null) {
			instance = new ServerFactory();
		}
		return instance;
	}
	
	/**
	 * Only NETTY_SERVER (0) is accepted; any other value throws. A second start before stopServer
	 * also throws.
	 */
	public void startServer(int serverImplementation, IDataSender dataSender, IServerController serverController) throws ServerFactoryException {

		// check if arguments are valid
		if (dataSender == null || serverController == null) {
			throw new IllegalArgumentException("dataSender and serverController may not be null");
		}
		
		// check if a server was started
		if (getRunningServer() != null) {
			throw new ServerFactoryException("Cannot start server. Another server instance is already running");
		}
		
        if (serverImplementation == NETTY_SERVER) {
            AbstractServer nettyServerSingleton = new NettyServer(ServerConfig.TCP_SERVER_PORT, dataSender, serverController);
            try {
                // If the bind throws, shutdown still releases the thread pools, because run
                // assigns factory and bootstrap before it binds.
                nettyServerSingleton.startServer();
            } catch (RuntimeException e) {
                // The port could not be bound, e.g. another program listens on it.
                nettyServerSingleton.shutdown();
                throw new ServerFactoryException("Cannot start server: " + e.getMessage());
            }
            // The server is recorded only once its port is bound.
            setRunningServer(nettyServerSingleton);
            
        } else {
            throw new ServerFactoryException("Server Implementation is not defined");

        }
	}
	
	private void setRunningServer(AbstractServer runningServer) {
		this.runningServer = runningServer;
	}

	private AbstractServer getRunningServer() {
		return this.runningServer;
	}
	
	/**
	 * Clearing the record after shutdown lets startServer run again.
	 */
	public void stopServer() {
		if (getRunningServer() != null) {
			getRunningServer().shutdown();
			setRunningServer(null);
		}	
	}

	public int getConnectedClientCount() {
		if (getRunningServer() != null) {
			return getRunningServer().getConnectedClientCount();
		}
		return 0;
	}

	public boolean isRunning() {
		if (getRunningServer() != null) {
			return getRunningServer().isRunning();
		}
		return false;
	}
}
