/*
 * Client contract: connect, disconnect, report whether connected, send a Sendable envelope and set
 * the server address.
 */
package ch.uzh.ifi.rerg.flexisketch.java.network.client;

import ch.uzh.ifi.rerg.flexisketch.java.network.objects.Sendable;

public interface IClient {
	public void connect();

	public void disconnect();

	public void send(Sendable envelope);

	public boolean isConnected();

	public void setIPAddress(String ipv4);
}
