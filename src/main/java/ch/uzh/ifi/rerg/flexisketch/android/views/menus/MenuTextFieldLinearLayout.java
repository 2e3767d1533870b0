/*
 * Declares the context menu that fits only a selected text field.
 */
package ch.uzh.ifi.rerg.flexisketch.android.views.menus;

import android.content.Context;
import android.util.AttributeSet;

import ch.uzh.ifi.rerg.flexisketch.java.models.elements.IElement;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.TextField;

/**
 * Context menu of a selected text field: edit and delete.
 */
public class MenuTextFieldLinearLayout extends MenuLinearLayout {

	/**
	 * Constructor called by the layout inflater.
	 */
	public MenuTextFieldLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected boolean isFor(IElement selected) {
		// instanceof is false for null, so with nothing selected this menu does not fit; text
		// boxes and all other elements fail the check as well.
		return selected instanceof TextField;
	}
}
