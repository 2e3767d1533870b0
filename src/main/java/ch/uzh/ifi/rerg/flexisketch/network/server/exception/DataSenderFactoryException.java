/*
 * Checked exception holding only a message; its type alone sets this failure apart from others.
 */
package ch.uzh.ifi.rerg.flexisketch.network.server.exception;

public class DataSenderFactoryException extends Exception {
	
	private static final long serialVersionUID = -6600708819198315747L;


	public DataSenderFactoryException(String message) {
		super(message);
	}

}
