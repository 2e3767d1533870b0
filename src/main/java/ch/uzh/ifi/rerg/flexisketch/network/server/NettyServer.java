package ch.uzh.ifi.rerg.flexisketch.network.server;

import ch.uzh.ifi.rerg.flexisketch.java.network.objects.Sendable;
import ch.uzh.ifi.rerg.flexisketch.network.controllers.IServerController;
import ch.uzh.ifi.rerg.flexisketch.network.datasender.IDataSender;

import java.net.InetSocketAddress;
import java.util.Iterator;
import java.util.concurrent.Executors;

import org.jboss.netty.bootstrap.ServerBootstrap;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelFactory;
import org.jboss.netty.channel.group.ChannelGroup;
import org.jboss.netty.channel.group.ChannelGroupFuture;
import org.jboss.netty.channel.group.DefaultChannelGroup;
import org.jboss.netty.channel.socket.DefaultServerSocketChannelConfig;
import org.jboss.netty.channel.socket.nio.NioServerSocketChannelFactory;

/**
 * startServer returns once the port is bound, and throws if it cannot be bound.
 */
public class NettyServer extends AbstractServer implements Runnable {

	/**
	 * 131072000 bytes is 125 × 1048576, i.e. 125 MiB. It is used for the write high-water mark and
	 * for both socket buffers.
	 */
	private final int BUFFER_SIZE=131072000;
	private ServerBootstrap bootstrap = null;
	private ChannelFactory factory;
	private ChannelGroup channels = new DefaultChannelGroup();
	private ClientConnectedListener clientConnectedListener;


	NettyServer(int port, IDataSender dataSender, IServerController serverController) {
		super(port, dataSender, serverController);

		this.clientConnectedListener = new ClientConnectedListener(this);

	}

	@Override
	public void startServer() {
		run();
	}

	public void run() {
		// Configure the server.
		factory = new NioServerSocketChannelFactory(
				Executors.newCachedThreadPool(),
				Executors.newCachedThreadPool());

		bootstrap = new ServerBootstrap(factory);

		//set buffer configuration
		bootstrap.setOption("child.writeBufferHighWaterMark",BUFFER_SIZE);

		bootstrap.setOption("child.sendBufferSize", BUFFER_SIZE);
		bootstrap.setOption("child.receiveBufferSize", BUFFER_SIZE);

		//disable Nagle's algorithm
		bootstrap.setOption("child.tcpNoDelay", true);

		
		// Set up the pipeline factory.
		bootstrap.setPipelineFactory(
				new NettyServerPipelineFactory(clientConnectedListener, serverController));

		// Bind and start to accept incoming connections.
		Channel channel =bootstrap.bind(new InetSocketAddress(port));
		//set buffer configuration for channel
		((DefaultServerSocketChannelConfig)channel.getConfig()).setReceiveBufferSize(BUFFER_SIZE);
		// In the group, the bound channel is closed with the client channels at shutdown. Writes
		// to it fail at once and it never counts as connected, so the sends and the count skip it.
		channels.add(channel);
	}

	/**
	 * Assumes run has already assigned factory and bootstrap. The channels, the bound one first,
	 * are closed before the thread pools are released.
	 */
	@Override
	public void shutdown() {
		ChannelGroupFuture future = channels.close();
		future.awaitUninterruptibly();
		factory.releaseExternalResources();   
		factory.shutdown();
		bootstrap.releaseExternalResources();
		bootstrap.shutdown();
	}

	@Override
	public boolean isRunning() {
		// This is true once run has created the factory and bootstrap, which can be before the
		// bind has completed.
		if(bootstrap!=null && factory != null){
			return true;
		}else {
			return false;
		}
	}

	public synchronized void send(Sendable envelope) {
		for (Channel ch : channels) {
			// A channel whose write buffer is above the high-water mark is skipped, and the
			// message is not queued for it.
			if (ch.isWritable()) {
				ch.write(envelope);		
			}
		}
	}
	
	public synchronized void addChannel(Channel channel) {
		channels.add(channel);
	}
	
	public synchronized void removeChannel(Channel channel) {
		channels.remove(channel);
	}

	@Override
	public int getConnectedClientCount() {
		int numbChannels = 0;
		Iterator<Channel> iter = channels.iterator();
		while (iter.hasNext()) {
			Channel ch = iter.next();
			// A channel that is connected but not currently writable is not counted.
			if (ch.isBound() && ch.isOpen() && ch.isWritable() && ch.isConnected()) {
				numbChannels++;
			}
		}
		return numbChannels;
	}
	@Override
	public void send(Integer client, Sendable envelope) {
		for (Channel ch : channels) {
			// Only the first matching writable channel is written to. An unknown ID sends nothing.
			if (ch.getId().intValue() == client.intValue() && ch.isWritable()) {
				ch.write(envelope);
				break;
			}
		}
	}


	@Override
	public void sendToAllButSender(Integer sender, Sendable receivedEnvelope) {
		for(Channel c : channels){
			if(c.getId() !=sender){
				this.send(c.getId(), receivedEnvelope);
			}
		}
	}

	public void clientConnected(Channel ch) {
		//adding each channel to the channel group which will be used
		//in the further process to send a model to all clients	
		channels.add(ch);
	}
}
