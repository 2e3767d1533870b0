/*
 * The scale handle, shown while a scalable element is selected and hidden otherwise.
 */
package ch.uzh.ifi.rerg.flexisketch.android.views.menus;

import android.content.Context;
import android.util.AttributeSet;

import ch.uzh.ifi.rerg.flexisketch.java.models.elements.IElement;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.IScalableElement;

/**
 * Scale handle, shown while a symbol or a picture is selected.
 */
public class MenuScaleLinearLayout extends MenuLinearLayout {

	/**
	 * Constructor called by the layout inflater.
	 */
	public MenuScaleLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected boolean isFor(IElement selected) {
		// Chosen by interface, not by class, so any element that implements IScalableElement shows
		// the handle.
		return selected instanceof IScalableElement;
	}
}
