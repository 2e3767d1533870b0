package ch.uzh.ifi.rerg.flexisketch.android.views.menus;

import android.content.Context;
import android.util.AttributeSet;

import ch.uzh.ifi.rerg.flexisketch.java.models.elements.IElement;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.TextBox;

/**
 * Context menu of a selected text box: edit, hide and delete.
 */
public class MenuTextBoxLinearLayout extends MenuLinearLayout {

	/**
	 * Constructor called by the layout inflater.
	 */
	public MenuTextBoxLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected boolean isFor(IElement selected) {
		return selected instanceof TextBox;
	}
}
