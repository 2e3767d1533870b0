/*
 * Holds the fixed TCP server port and a mutable locking switch.
 */
package ch.uzh.ifi.rerg.flexisketch.network.server;

public class ServerConfig {
	public static boolean isLockingEnabled=true;
	public static final int TCP_SERVER_PORT=55555;
}
