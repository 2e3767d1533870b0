/*
 * Supplies a new pipeline for each accepted client channel, with the encoder and decoder first and
 * then a handler for the decoded envelopes. All clients share the one listener and controller held
 * here.
 */
package ch.uzh.ifi.rerg.flexisketch.network.server;

import ch.uzh.ifi.rerg.flexisketch.network.controllers.IServerController;

import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.handler.codec.serialization.ClassResolvers;
import org.jboss.netty.handler.codec.serialization.ObjectDecoder;
import org.jboss.netty.handler.codec.serialization.ObjectEncoder;

/**
 * Builds each client channel's pipeline: envelopes travel by Java serialisation, and the
 * {@link NettyServerHandler} passes the decoded ones to the server controller.
 */
public class NettyServerPipelineFactory implements ChannelPipelineFactory {

	/**
	 * The largest envelope accepted, the size of the server's socket buffers.
	 */
	private static final int MAX_OBJECT_SIZE = 131072000;

	private ClientConnectedListener listener;
	private IServerController controller;

	/**
	 * @param listener told of each client that connects or leaves
	 * @param controller handles each envelope a client sends
	 */
	public NettyServerPipelineFactory(ClientConnectedListener listener, IServerController controller) {
		this.listener = listener;
		this.controller = controller;
	}

	/**
	 * @return a new pipeline for an accepted client channel
	 */
	public ChannelPipeline getPipeline() throws Exception {
		// The decoder accepts objects up to 131072000 bytes, which is 125 * 1024 * 1024 and five
		// times the client's limit, and it resolves classes through this class's loader without
		// caching.
		return Channels.pipeline(
				new ObjectEncoder(),
				new ObjectDecoder(MAX_OBJECT_SIZE, ClassResolvers.cacheDisabled(getClass().getClassLoader())),
				new NettyServerHandler(listener, controller));
	}
}
