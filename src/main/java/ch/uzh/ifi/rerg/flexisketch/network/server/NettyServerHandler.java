/*
 * Netty upstream handler for each client channel. Connects and disconnects go to the
 * ClientConnectedListener, which updates the server's channel group. Each decoded message goes to
 * the server controller, tagged with its channel's ID. Channel state events are logged before
 * normal dispatch.
 */
package ch.uzh.ifi.rerg.flexisketch.network.server;

import ch.uzh.ifi.rerg.flexisketch.java.network.objects.Sendable;
import ch.uzh.ifi.rerg.flexisketch.network.controllers.IServerController;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.jboss.netty.channel.ChannelEvent;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelState;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelUpstreamHandler;
import org.jboss.netty.channel.UpstreamChannelStateEvent;

/**
 * Handler that passes received messages to the server controller.
 */
public class NettyServerHandler extends SimpleChannelUpstreamHandler {

	private static final Logger logger = Logger.getLogger(
			NettyServerHandler.class.getName());

	private IServerController controller;
	private ClientConnectedListener listener;


	public  NettyServerHandler(ClientConnectedListener listener, IServerController controller) {
		super();
		this.controller = controller;
		this.listener = listener;
	}


	@Override
	public void handleUpstream(
			ChannelHandlerContext ctx, ChannelEvent e) throws Exception {
		if (e instanceof ChannelStateEvent) {
			logger.info(e.toString());
			if (e instanceof UpstreamChannelStateEvent) {
				ChannelState state = ((UpstreamChannelStateEvent) e).getState();
				if (state == ChannelState.INTEREST_OPS) {
					//TODO HOW TO HANDLE STOP HANDLING LOGIC??
				}

			}
		}
		// The superclass dispatches the event to channelConnected, channelDisconnected,
		// messageReceived and the other callbacks; without this call none of them would run.
		super.handleUpstream(ctx, e);
	}

	@Override
	public void channelConnected(ChannelHandlerContext ctx, ChannelStateEvent e) throws Exception {
		listener.clientConnected(e.getChannel());
	}


	@Override
	public void channelDisconnected(ChannelHandlerContext ctx, ChannelStateEvent e)	throws Exception {
	listener.disconnectChannel(e.getChannel());	
	}


	@Override
	public void messageReceived(
			ChannelHandlerContext ctx, MessageEvent e) {
		try {
			// The pipeline must decode messages into Sendable objects; any other object throws
			// ClassCastException, which the catch below handles.
			Sendable receivedEnvelope = (Sendable)  e.getMessage();
			Integer sender = e.getChannel().getId();
			
			//hand over received message with sender id to the controller
			controller.handleMessage(sender, receivedEnvelope);
			
		} catch (Exception e1) {
			// Failures are only printed, so a bad message neither closes the channel nor reaches
			// exceptionCaught.
			e1.printStackTrace();
		}

	}

	@Override
	public void exceptionCaught(
			ChannelHandlerContext ctx, ExceptionEvent e) {
		logger.log(
				Level.WARNING,
				"Unexpected exception from downstream.",
				e.getCause());
		// Closing a connected channel fires its disconnect event, so the listener then removes it
		// from the server's group.
		e.getChannel().close();
	}
}
