/*
 * Decides whether this menu fits the selection. For a text box it also sets the hide toggle from
 * the box, so the toggle does not keep the state that a previously shown box left in it.
 */
package ch.uzh.ifi.rerg.flexisketch.android.views.menus;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ToggleButton;

import ch.uzh.ifi.rerg.flexisketch.R;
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

	/**
	 * As the menu appears for a text box, its hide toggle shows the box's hidden state.
	 */
	@Override
	protected boolean isFor(IElement selected) {
		// A null or non-text-box selection leaves the toggle untouched, and the method returns
		// false.
		if (selected instanceof TextBox) {
			((ToggleButton) findViewById(R.id.main_menu_button_hide_textBox)).setChecked(((TextBox) selected).isHidden());
		}
		return selected instanceof TextBox;
	}
}
