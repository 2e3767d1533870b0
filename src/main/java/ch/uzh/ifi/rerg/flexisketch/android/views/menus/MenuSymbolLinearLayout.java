/*
 * A symbol's context menu, shown while a symbol is selected and hidden otherwise.
 */
package ch.uzh.ifi.rerg.flexisketch.android.views.menus;

import android.content.Context;
import android.util.AttributeSet;

import ch.uzh.ifi.rerg.flexisketch.java.models.elements.IElement;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.Symbol;

/**
 * Context menu of a selected symbol: type, text box, merge and delete.
 */
public class MenuSymbolLinearLayout extends MenuLinearLayout {

	/**
	 * Constructor called by the layout inflater.
	 */
	public MenuSymbolLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected boolean isFor(IElement selected) {
		// With nothing selected, null fails instanceof, so the menu hides.
		return selected instanceof Symbol;
	}
}
