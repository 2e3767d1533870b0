/*
 * Checked exception that carries only a message string, passed to Exception.
 */
package ch.uzh.ifi.rerg.flexisketch.java.util.exceptions;

public class ClientFactoryException extends Exception
{
    /**
     * UID (serializeable)
     */
    private static final long serialVersionUID = 2178119623722384399L;

	public ClientFactoryException(String log)
	{
		super(log);
	}
}
