/*
 * Checked exception whose only content is the message passed to its constructor.
 */
package ch.uzh.ifi.rerg.flexisketch.network.server.exception;

public class ServerFactoryException extends Exception {
	
	private static final long serialVersionUID = -4334998516956547281L;

	public ServerFactoryException(String messsage) {
		super(messsage);
	}

}
