/*
 * A picture's context menu, shown while a picture is selected and hidden otherwise.
 */
package ch.uzh.ifi.rerg.flexisketch.android.views.menus;

import android.content.Context;
import android.util.AttributeSet;

import ch.uzh.ifi.rerg.flexisketch.java.models.elements.IElement;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.Picture;

/**
 * Context menu of a selected picture: type, text box, copy a region and delete.
 */
public class MenuPictureLinearLayout extends MenuLinearLayout {

	/**
	 * Constructor called by the layout inflater.
	 */
	public MenuPictureLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected boolean isFor(IElement selected) {
		// With nothing selected, null fails instanceof, so the menu hides.
		return selected instanceof Picture;
	}
}
