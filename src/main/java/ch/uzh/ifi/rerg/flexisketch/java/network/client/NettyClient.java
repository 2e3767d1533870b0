/*
 * Netty TCP client that opens one channel to a server and writes envelopes to it. connect builds a
 * bootstrap with NIO thread pools and a pipeline factory that receives the controller and
 * listener, sets socket options, and blocks until the connection attempt ends. On success it
 * stores the channel and sets the connected flag, which isConnected combines with the channel
 * state. send and disconnect dereference the channel, and disconnect also dereferences the
 * bootstrap, so connect must have run before either.
 */
package ch.uzh.ifi.rerg.flexisketch.java.network.client;

import ch.uzh.ifi.rerg.flexisketch.java.controllers.INetworkClientController;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.Logging;
import ch.uzh.ifi.rerg.flexisketch.java.network.datasender.IDataSender;
import ch.uzh.ifi.rerg.flexisketch.java.network.objects.Sendable;
import ch.uzh.ifi.rerg.flexisketch.java.util.observables.NetworkConnectionListener;

import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

import org.jboss.netty.bootstrap.ClientBootstrap;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.socket.nio.NioClientSocketChannelFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NettyClient extends AbstractClient implements IClient {

	protected Channel channel;
	/**
	 * Set true only by a successful connect and false in the constructors and disconnect;
	 * isConnected() also checks the channel, so this flag alone is not the answer.
	 */
	protected boolean isConnected;

	protected ClientBootstrap bootstrap;

	protected static Logger log = LoggerFactory.getLogger(NettyClient.class);

	public NettyClient(String ipv4, int port, IDataSender dataSender,
			INetworkClientController controller,
			NetworkConnectionListener listener) {
		super(port, ipv4, dataSender, controller, listener);
		log.trace(Logging.APP, "NettyClient is instantiated");
		isConnected = false;
	}

	// IP address is assigned afterwards via setIPAddress
	public NettyClient(int port, IDataSender dataSender,
			INetworkClientController controller,
			NetworkConnectionListener listener) {
		super(port, dataSender, controller, listener);
		log.trace(Logging.APP, "NettyClient is instantiated");
		isConnected = false;
	}

	/**
	 * True only when a channel exists, is bound and open, and the flag is set; a channel closed
	 * from the other side keeps the flag true but fails isOpen, so false is returned.
	 */
	public boolean isConnected() {
		log.trace(Logging.APP, "Enter isConnected");
		if (channel != null && channel.isBound() && channel.isOpen()
				&& isConnected) {
			log.trace(Logging.APP,
					"NettyClient isConnected: channel = {}, channel.isBound = {}, channel.isOpen = {}",
					channel.toString(), channel.isBound(), channel.isOpen());
			log.debug(Logging.APP, "NettyClient isConnected return true");
			return true;
		} else {
			log.debug(Logging.APP, "NettyClient isConnected return false");
			return false;
		}
	}

	/**
	 * Synchronized so concurrent callers write one envelope at a time; a null envelope, or a
	 * channel that is not writable, is skipped without any error to the caller.
	 */
	public synchronized void send(Sendable envelope) {
		log.trace(Logging.APP, "Enter send");
		if (channel.isWritable() && envelope != null) {
			channel.write(envelope);
			log.debug(Logging.APP, "NettyClient send: write to channel {}",
					channel.toString());
		}
		log.trace(Logging.APP, "Exit send");
	}

	public void connect() {
		log.debug(Logging.APP,
				"NettyClient configuration and connection is started");
		try {

			// Configure the client
			log.trace(Logging.APP, "NettyClient configuration is started");
			// Each call builds a new bootstrap with two cached thread pools; they are freed on a
			// failed connect, by disconnect or here by the next connect.
			if (bootstrap != null) {
				bootstrap.releaseExternalResources();
			}
			bootstrap = new ClientBootstrap(
					new NioClientSocketChannelFactory(
							Executors.newCachedThreadPool(),
							Executors.newCachedThreadPool()));

			// Configure the pipeline
			NettyClientPipelineFactory factory = new NettyClientPipelineFactory(
					controller, listener);
			bootstrap.setPipelineFactory(factory);

			// 25 * 1024 * 1024 = 26,214,400 bytes; once that much is queued the channel reports
			// not writable, and send then drops envelopes until the queue drains.
			bootstrap.setOption("writeBufferHighWaterMark", 25 * 1024 * 1024);
			bootstrap.setOption("sendBufferSize", 25 * 1024 * 1024);
			bootstrap.setOption("receiveBufferSize", 25 * 1024 * 1024);
			bootstrap.setOption("tcpNoDelay", true);
			log.trace(Logging.APP, "NettyClient configuration is done");

			// Start the connection attempt.
			log.debug(
					Logging.APP,
					"NettyClient connection attempt is started with IP {} and Port {}",
					ipv4, serverPort);

			ChannelFuture future = bootstrap.connect(new InetSocketAddress(
					ipv4, serverPort));
			// Blocks the caller until the attempt completes; the channel is stored even when the
			// attempt failed.
			channel = future.awaitUninterruptibly().getChannel();
			if (!future.isSuccess()) {
				log.debug(Logging.APP, "NettyClient connection attempt failed!");
				log.debug(Logging.APP, "Reason for failure: {}",
						future.getCause());
				// Frees this bootstrap's thread pools; the connected flag is left unchanged here.
				bootstrap.releaseExternalResources();
			} else {
				log.debug(Logging.APP,
						"NettyClient connection attempt succeeded, client is now connected!");
				isConnected = true;
			}
		} catch (Exception e) {
			// Exceptions during setup or connect are logged and not rethrown, so callers learn the
			// outcome only through isConnected().
			log.error(Logging.APP,
					"NettyClient configuration and connection failed with exception!",
					e);
			if (bootstrap != null) {
				bootstrap.releaseExternalResources();
			}
		}
		log.debug(Logging.APP,
				"NettyClient configuration and connection is finished");
	}

	public void disconnect() {
		log.debug(Logging.APP, "NettyClient disconnect() is executed");
		// Cleared first so isConnected() reports false while the channel is being shut down;
		// afterwards the factory and bootstrap pools are released and the next connect builds new
		// ones.
		isConnected = false;
		channel.disconnect();
		channel.close();
		bootstrap.getFactory().releaseExternalResources();
		bootstrap.releaseExternalResources();
		log.debug(Logging.APP, "NettyClient disconnect() is finished");
	}

}
