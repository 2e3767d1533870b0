/*
 * Checked exception that records an integer length, exposes it through getLength, and appends it
 * in parentheses to toString, e.g. length 5 gives "...IllegalLengthException(5)".
 */
package ch.uzh.ifi.rerg.flexisketch.java.util.exceptions;

public class IllegalLengthException extends Exception
{
    /**
     * UID (serializeable)
     */
    private static final long serialVersionUID = 4308346832747363394L;
    private int length=0;
	
	public IllegalLengthException(int l)
	{
		super();
		length=l;
	}
	
	public int getLength()
	{
		return length;
	}
	
	@Override
	public String toString()
	{
		return super.toString() + "(" + length + ")";
	}
}
