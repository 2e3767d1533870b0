/*
 * Supplies the pipeline for the client channel. The encoder and decoder come before the handler,
 * so outgoing objects are serialised and incoming ones reach the handler already decoded. The
 * decoder rejects any object larger than 25 * 1024 * 1024 = 26,214,400 bytes. Every pipeline gets
 * its own handler but shares this factory's controller and listener.
 */
package ch.uzh.ifi.rerg.flexisketch.java.network.client;

import ch.uzh.ifi.rerg.flexisketch.java.controllers.INetworkClientController;
import ch.uzh.ifi.rerg.flexisketch.java.util.observables.NetworkConnectionListener;

import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.handler.codec.serialization.ClassResolvers;
import org.jboss.netty.handler.codec.serialization.ObjectDecoder;
import org.jboss.netty.handler.codec.serialization.ObjectEncoder;

/**
 * Builds the pipeline of the channel to the server: envelopes travel by Java serialisation, and
 * the {@link NettyClientHandler} passes the decoded ones to the network controller.
 */
public class NettyClientPipelineFactory implements ChannelPipelineFactory {

	/**
	 * The largest envelope accepted, the size of the client's socket buffers.
	 */
	private static final int MAX_OBJECT_SIZE = 25 * 1024 * 1024;

	/**
	 * Handed unchanged to every handler this factory builds.
	 */
	private INetworkClientController controller;
	private NetworkConnectionListener listener;

	/**
	 * @param controller handles each envelope the server sends
	 * @param listener told when the connection to the server opens or closes
	 */
	public NettyClientPipelineFactory(INetworkClientController controller, NetworkConnectionListener listener) {
		this.controller = controller;
		this.listener = listener;
	}

	/**
	 * @return a new pipeline for the channel to the server
	 */
	public ChannelPipeline getPipeline() throws Exception {
		// The class's own loader resolves the envelope classes also where the app runs in a
		// loader of its own (a test sandbox).
		return Channels.pipeline(
				new ObjectEncoder(),
				new ObjectDecoder(MAX_OBJECT_SIZE, ClassResolvers.cacheDisabled(getClass().getClassLoader())),
				new NettyClientHandler(controller, listener));
	}
}
