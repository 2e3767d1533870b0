/*
 * Orders elements by the area of their boundaries, height times width, smallest first when used to
 * sort; elements whose boundaries are null sort after all others.
 */
package ch.uzh.ifi.rerg.flexisketch.java.models.util;

import ch.uzh.ifi.rerg.flexisketch.java.models.elements.IElement;

import java.util.Comparator;

/**
 * Compare elements according to their size
 * 
 * @see Comparator
 */
public class ElementSizeComparator implements Comparator<IElement> {
	@Override
	public int compare(IElement e1, IElement e2) {
		// Null boundaries count as larger than any area; e.g. areas 2x3=6 against 4x1=4 give 1,
		// and two nulls give 0.
		if ((e1.getBoundaries() == null) && (e2.getBoundaries() == null))
			return 0;
		else if (e1.getBoundaries() == null)
			return 1;
		else if (e2.getBoundaries() == null)
			return -1;
		else if ((e1.getBoundaries().height() * e1.getBoundaries().width()) > (e2.getBoundaries().height() * e2
				.getBoundaries().width()))
			return 1;
		else if ((e1.getBoundaries().height() * e1.getBoundaries().width()) < (e2.getBoundaries().height() * e2
				.getBoundaries().width()))
			return -1;
		else if ((e1.getBoundaries().height() * e1.getBoundaries().width()) == (e2.getBoundaries().height() * e2
				.getBoundaries().width()))
			return 0;
		else
			return 0;
	}
}
