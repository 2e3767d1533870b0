/*
 * Pairs a type name with its match distance. After construction only the chosen flag changes, and
 * once set it is never cleared.
 */
package ch.uzh.ifi.rerg.flexisketch.java.models.types;

/**
 * One type proposed for a recognized symbol. The value is a distance: the lower, the better the
 * symbol matches the type.
 */
public class Proposal
{
	private final String type;
	private final double value;
	private boolean chosen = false;

	public Proposal(String type, double value)
	{
		this.type = type;
		this.value = value;
	}

	public String getType()
	{
		return this.type;
	}

	public double getValue()
	{
		return this.value;
	}

	/**
	 * Marks this proposal as the one the user picked.
	 */
	public void choose()
	{
		this.chosen = true;
	}

	public boolean isChosen()
	{
		return this.chosen;
	}
}
