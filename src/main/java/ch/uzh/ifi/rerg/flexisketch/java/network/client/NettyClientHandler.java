/*
 * Sits last in the client pipeline, after the object decoder, so each message it receives is an
 * envelope that is already deserialised. Opening and closing of the connection are reported to the
 * listener with the server's host and port, and received envelopes go to the controller. An
 * exception on the channel closes it, which in turn reports the disconnect.
 */
package ch.uzh.ifi.rerg.flexisketch.java.network.client;

import ch.uzh.ifi.rerg.flexisketch.java.controllers.INetworkClientController;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.Logging;
import ch.uzh.ifi.rerg.flexisketch.java.network.objects.Sendable;
import ch.uzh.ifi.rerg.flexisketch.java.util.observables.NetworkConnectionListener;

import java.net.InetSocketAddress;

import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelUpstreamHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handler that passes the envelopes received from the server to the network controller, and tells
 * the connection listener, with the server's host and port, when the connection opens or closes.
 */
public class NettyClientHandler extends SimpleChannelUpstreamHandler {

	private static final Logger log = LoggerFactory.getLogger(NettyClientHandler.class);

	private INetworkClientController controller;
	private NetworkConnectionListener listener;

	/**
	 * @param controller handles each envelope the server sends
	 * @param listener told when the connection to the server opens or closes
	 */
	public NettyClientHandler(INetworkClientController controller, NetworkConnectionListener listener) {
		this.controller = controller;
		this.listener = listener;
	}

	@Override
	public void channelConnected(ChannelHandlerContext ctx, ChannelStateEvent e) {
		// getHostString gives the host name as given or the literal address, without a reverse
		// lookup.
		InetSocketAddress server = (InetSocketAddress) e.getChannel().getRemoteAddress();
		log.debug(Logging.APP, "Connected to server {}", server);
		listener.clientConnected(server.getHostString(), server.getPort());
	}

	@Override
	public void channelDisconnected(ChannelHandlerContext ctx, ChannelStateEvent e) {
		// The channel keeps the remote address after it is closed.
		InetSocketAddress server = (InetSocketAddress) e.getChannel().getRemoteAddress();
		log.debug(Logging.APP, "Disconnected from server {}", server);
		listener.clientDisconnected(server.getHostString(), server.getPort());
	}

	@Override
	public void messageReceived(ChannelHandlerContext ctx, MessageEvent e) {
		// A failure in handling one envelope is logged, and the connection stays open.
		try {
			// The cast depends on the decoder placed before this handler. Anything that is not a
			// Sendable throws ClassCastException, which is caught and logged below.
			controller.handleMessage((Sendable) e.getMessage());
		} catch (Exception exception) {
			log.error(Logging.APP, "Handling an envelope from the server failed", exception);
		}
	}

	@Override
	public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e) {
		log.warn(Logging.APP, "Closing the connection to the server after an exception", e.getCause());
		// Closing a connected channel leads to channelDisconnected.
		e.getChannel().close();
	}
}
