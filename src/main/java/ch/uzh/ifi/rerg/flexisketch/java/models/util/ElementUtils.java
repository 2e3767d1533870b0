package ch.uzh.ifi.rerg.flexisketch.java.models.util;

import ch.uzh.ifi.rerg.flexisketch.java.models.elements.IElement;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.Link;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.Picture;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.Symbol;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.TextBox;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.TextField;

/**
 * Some methods around elements
 * 
 */
public class ElementUtils {
	/**
	 * Create a deep copy of an element (from any type)
	 * 
	 * @param element
	 *            The element to be copied
	 * 
	 * @return A deep copy of the given element, or null if its type is not supported
	 */
	public static IElement getDeepCopyOfElement(IElement element) {
		// Each supported type goes to its own static deepCopy. The first matching instanceof wins,
		// so the order matters if one of these types extends another.
		if (element instanceof Symbol)
			return (Symbol.deepCopy((Symbol) element));
		else if (element instanceof Link)
			return (Link.deepCopy((Link) element));
		else if (element instanceof Picture)
			return (Picture.deepCopy((Picture) element));
		else if (element instanceof TextBox)
			return (TextBox.deepCopy((TextBox) element));
		else if (element instanceof TextField)
			return (TextField.deepCopy((TextField) element));
		// A null argument and any other IElement type both end here, so callers must handle a null
		// result.
		return null;
	}
}
