/*
 * Relays connect and disconnect events to a NettyServer and prints a running client count. The
 * counter is static, so every listener instance shares one count.
 */
package ch.uzh.ifi.rerg.flexisketch.network.server;

import java.util.concurrent.atomic.AtomicInteger;

import org.jboss.netty.channel.Channel;

public class ClientConnectedListener {
	private NettyServer server;
	private static final AtomicInteger clientCounter = new AtomicInteger();
	
	public ClientConnectedListener(NettyServer server) {
		this.server=server;
	}
	public void clientConnected (Channel ch) {
		System.out.println(clientCounter.incrementAndGet()+" Clients currently connected");
		server.clientConnected(ch);
	}
	public void disconnectChannel(Channel channel) {
		server.removeChannel(channel);
		System.out.println(clientCounter.decrementAndGet()+" Clients currently connected");
		
	}
}
