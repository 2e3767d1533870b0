package ch.uzh.ifi.rerg.flexisketch.network.server;

import org.jboss.netty.channel.Channel;

public class ClientConnectedListener {
	private NettyServer server;
	/**
	 * The counter is static, so it is shared by all listener instances.
	 */
	private static int clientCounter =0;
	
	public ClientConnectedListener(NettyServer server) {
		this.server=server;
	}
	public void clientConnected (Channel ch) {
		clientCounter++;
		System.out.println(clientCounter+" Clients currently connected");
		// The counter is raised before the server receives the channel.
		server.clientConnected(ch);
	}
	public void disconnectChannel(Channel channel) {
		server.removeChannel(channel);
		clientCounter--;
		System.out.println(clientCounter+" Clients currently connected");
		
	}
}
