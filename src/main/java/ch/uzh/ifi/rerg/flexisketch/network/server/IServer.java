/*
 * Contract for a server that starts, stops, reports its state and client count, and sends
 * envelopes to clients addressed by integer ID.
 */
package ch.uzh.ifi.rerg.flexisketch.network.server;

import ch.uzh.ifi.rerg.flexisketch.java.network.objects.Sendable;

public interface IServer {

	void startServer();
	void shutdown();
	boolean isRunning();
	int getConnectedClientCount();

	void send(Sendable envelope);
	void send(Integer client, Sendable envelope);
	void sendToAllButSender(Integer sender, Sendable receivedEnvelope);
}
