/*
 * Listens to the controller and turns its scale factor into progress on this bar, hiding the bar
 * at the unzoomed scale. Every update is posted to the view's thread before it touches the bar.
 */
package ch.uzh.ifi.rerg.flexisketch.android.views.menus;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import ch.uzh.ifi.rerg.flexisketch.java.controllers.Controller;
import ch.uzh.ifi.rerg.flexisketch.java.util.observables.IOnChangeListener;

/**
 * Shows the zoom level, from the smallest to the largest scale factor the editor allows, while
 * the view is zoomed; at scale 1 it hides.
 */
public class MenuZoomProgressBar extends ProgressBar implements IOnChangeListener<Controller> {

	// The editor's zoom range
	private static final float MIN_ZOOM = 0.5f;
	private static final float MAX_ZOOM = 4.0f;

	/**
	 * Constructor called by the layout inflater.
	 */
	public MenuZoomProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Progress counts hundredths of zoom above the minimum: (4.0 - 0.5) * 100 gives a maximum
		// of 350.
		setMax((int) ((MAX_ZOOM - MIN_ZOOM) * 100));
	}

	/**
	 * @param controller
	 * 		the controller whose scale factor the bar shows
	 */
	public void setController(Controller controller) {
		// Shows the controller's present scale at once instead of waiting for its next
		// notification.
		onChange(controller);
	}

	/**
	 * The controller may notify on any thread, so the bar updates itself on the UI thread.
	 */
	@Override
	public void onChange(final Controller controller) {
		post(new Runnable() {
			@Override
			public void run() {
				float scale = controller.getScaleFactor();
				// Example: scale 2 gives (2 - 0.5) * 100 = 150 of 350; scale 1 would give 50, but
				// the bar is hidden at that scale.
				setProgress((int) ((scale - MIN_ZOOM) * 100));
				setVisibility(scale == 1f ? INVISIBLE : VISIBLE);
			}
		});
	}
}
