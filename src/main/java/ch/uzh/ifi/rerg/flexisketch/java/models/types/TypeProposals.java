/*
 * Pairs one recognized symbol with its type proposals, which the type library sorts by ascending
 * value before building this holder.
 */
package ch.uzh.ifi.rerg.flexisketch.java.models.types;

import ch.uzh.ifi.rerg.flexisketch.java.models.elements.Symbol;

import java.util.LinkedList;

public class TypeProposals
{
	private Symbol symbol;
	private LinkedList<Proposal> proposals;
	
	public TypeProposals(Symbol symbol, LinkedList<Proposal> proposals)
	{
		this.symbol = symbol;
		this.proposals = proposals;
	}
	
	public Symbol getSymbol()
	{
		return this.symbol;
	}
	
	public LinkedList<Proposal> getTypeProposals()
	{
		// Returns the stored list itself, not a copy.
		return this.proposals;
	}
}
