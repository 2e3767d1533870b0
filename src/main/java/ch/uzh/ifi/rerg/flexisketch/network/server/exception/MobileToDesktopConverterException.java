/*
 * Checked exception carrying just a message, so any method throwing it must declare it and callers
 * must catch or pass it on.
 */
package ch.uzh.ifi.rerg.flexisketch.network.server.exception;

public class MobileToDesktopConverterException extends Exception {
	
	private static final long serialVersionUID = 9210652253955456982L;

	public MobileToDesktopConverterException(String message) {
		super(message);
	}

}
