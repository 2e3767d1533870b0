/*
 * An abstract context menu that follows the sketch's selection: each change of the elements
 * decides, on the UI thread, whether the menu shows. Subclasses supply only isFor, the test of
 * whether the selected element belongs to them.
 */
package ch.uzh.ifi.rerg.flexisketch.android.views.menus;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import ch.uzh.ifi.rerg.flexisketch.java.controllers.Controller;
import ch.uzh.ifi.rerg.flexisketch.java.models.ElementsContainer;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.IElement;
import ch.uzh.ifi.rerg.flexisketch.java.util.observables.IOnChangeListener;

/**
 * Context menu of one kind of element: it listens to the sketch's elements and shows itself while
 * the selected element is of its kind. The buttons inside it are wired by MainActivityGUI.
 */
public abstract class MenuLinearLayout extends LinearLayout implements IOnChangeListener<ElementsContainer> {

	/**
	 * The controller of the sketch whose selection the menu follows.
	 */
	protected Controller controller;

	/**
	 * Constructor called by the layout inflater.
	 */
	public MenuLinearLayout(Context context, AttributeSet attrs) {
		// The controller stays null until setController is called after inflation.
		super(context, attrs);
	}

	/**
	 * @param controller
	 * 		the controller of the sketch whose selection the menu follows
	 */
	public void setController(Controller controller) {
		this.controller = controller;
	}

	/**
	 * The elements may change on any thread, so the menu updates itself on the UI thread.
	 */
	@Override
	public void onChange(final ElementsContainer elements) {
		// post runs the update on the UI thread. The selection is read when the runnable runs, not
		// when the change was reported, so quick changes end in the latest selection.
		post(new Runnable() {
			@Override
			public void run() {
				// GONE, not INVISIBLE, so a hidden menu takes no room in the layout.
				setVisibility(isFor(elements.getSelectedElement()) ? VISIBLE : GONE);
			}
		});
	}

	/**
	 * @param selected
	 * 		the selected element, or null
	 * @return whether this menu belongs to the selected element
	 */
	protected abstract boolean isFor(IElement selected);
}
