/*
 * A link's context menu, shown while a link is selected and hidden otherwise.
 */
package ch.uzh.ifi.rerg.flexisketch.android.views.menus;

import android.content.Context;
import android.util.AttributeSet;

import ch.uzh.ifi.rerg.flexisketch.java.models.elements.IElement;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.Link;

/**
 * Context menu of a selected link: type, text box, appearance and delete.
 */
public class MenuLinkLinearLayout extends MenuLinearLayout {

	/**
	 * Constructor called by the layout inflater.
	 */
	public MenuLinkLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected boolean isFor(IElement selected) {
		// With nothing selected, null fails instanceof, so the menu hides.
		return selected instanceof Link;
	}
}
