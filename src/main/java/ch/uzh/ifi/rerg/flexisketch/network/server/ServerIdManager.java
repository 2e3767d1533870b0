/*
 * Builds a client ID from a process-wide counter and the current millis; the third call gives "3_"
 * followed by the time.
 */
package ch.uzh.ifi.rerg.flexisketch.network.server;

public class ServerIdManager {
	private static int  idGenerator = 0;
	
	public synchronized static String newClientConnected(){
		idGenerator++;
		long millis = System.currentTimeMillis(); 		
		return Integer.toString(idGenerator)+"_" + millis;
	}
}
