/*
 * Scores a symbol's chain code against every symbol type in a library by normalised Levenshtein
 * distance, and returns one Proposal for each type that has at least one Symbol representative.
 */
package ch.uzh.ifi.rerg.flexisketch.java.models.types;

import ch.uzh.ifi.rerg.flexisketch.java.models.elements.ITypableElement;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.Symbol;

import java.util.LinkedList;

import org.apache.commons.text.similarity.LevenshteinDistance;

/**
 * Compares the chain code of a symbol with those of the symbol types in a type library.
 */
public class SketchRecognizer
{
	/**
	 * The default instance has no threshold, so apply always returns the full edit distance.
	 */
	private final LevenshteinDistance distance = LevenshteinDistance.getDefaultInstance();

	/**
	 * Proposes every symbol type of the library that has a drawn representative. A type's value
	 * is the smallest edit distance between the code and the code of one of its representatives,
	 * divided by the longer code's length, so 0 is a perfect match and 1 no match at all.
	 *
	 * @param chainCode the chain code of the symbol to recognize
	 * @param library the types to compare with
	 * @return one proposal per type, unsorted
	 */
	public LinkedList<Proposal> recognizeType(String chainCode, TypeLibrary library)
	{
		LinkedList<Proposal> proposals = new LinkedList<Proposal>();
		for (String type : library.getAvailableSymbolTypes())
		{
			// MAX_VALUE marks that no Symbol has been seen yet, so a type whose representatives
			// are all other elements keeps it and gets no proposal.
			double best = Double.MAX_VALUE;
			for (ITypableElement element : library.getSymbols(type))
			{
				if (element instanceof Symbol)
				{
					String code = new ChainCode(((Symbol) element).getPath()).getCode();
					// Dividing by at least 1 keeps two empty codes from giving 0/0. For example,
					// codes 0011 and 0012 differ by one substitution, which gives 1 / 4 = 0.25.
					best = Math.min(best, (double) distance.apply(chainCode, code)
							/ Math.max(1, Math.max(chainCode.length(), code.length())));
				}
			}
			if (best != Double.MAX_VALUE)
			{
				proposals.add(new Proposal(type, best));
			}
		}
		return proposals;
	}
}
