/*
 * Base class for Robolectric tests that drive the real MainActivity. startApp builds the activity
 * before each test and exposes its controller, model, element container and editor view, and
 * stopApp clears the static MessageManager afterwards. The helpers turn screen coordinates and
 * view IDs into touch events, menu clicks and dialog input. Most of them end with idle, so the UI
 * thread has handled the input before the test checks the model.
 */
package ch.uzh.ifi.rerg.flexisketch.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SlidingDrawer;

import ch.uzh.ifi.rerg.flexisketch.android.controllers.activities.MainActivity;
import ch.uzh.ifi.rerg.flexisketch.android.views.Editor;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.Controller;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.MessageManager;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.Options;
import ch.uzh.ifi.rerg.flexisketch.java.models.ElementsContainer;
import ch.uzh.ifi.rerg.flexisketch.java.models.Model;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.IElement;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.Symbol;

import java.time.Duration;
import java.util.LinkedList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The app started as a user starts it, and touches, taps and menus as a user gives them. The
 * screen is 320 x 470 pixels; at the start a screen point is the same world point.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	protected ActivityController<MainActivity> app;
	protected MainActivity activity;
	protected Controller controller;
	protected Model model;
	protected ElementsContainer elements;
	protected Editor editor;

	@Before
	public void startApp() {
		// Background tasks run at once, their results on the next turn of the UI thread
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// setup takes the activity through create, start and resume, so the views and the
		// controller already exist when the fields below read them.
		app = Robolectric.buildActivity(MainActivity.class).setup();
		activity = app.get();
		controller = activity.getController();
		model = activity.getModel();
		elements = model.getElementsContainer();
		editor = (Editor) activity.findViewById(ch.uzh.ifi.rerg.flexisketch.R.id.main_editor);
	}

	@After
	public void stopApp() {
		// The message manager is static: handlers of earlier tests' screens must not stay
		MessageManager.removeAllListeners();
		MessageManager.clearMessages();
	}

	/**
	 * Lets the UI thread run what is due.
	 */
	protected void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Lets the given time pass on the UI thread.
	 */
	protected void waitFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/**
	 * A one-finger touch on the editor: down at the first screen point, moving through the others,
	 * up at the last.
	 */
	protected void touch(float... xy) {
		// All events share one down time, each move is stamped i ms later and the up xy.length ms
		// after the down, so the times rise strictly. For six values the moves come at +2 and +4
		// and the up at +6. At least one point must be given, and with a single point the down and
		// the up land on the same place.
		long time = SystemClock.uptimeMillis();
		editor.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, xy[0], xy[1], 0));
		for (int i = 2; i < xy.length; i += 2) {
			editor.dispatchTouchEvent(MotionEvent.obtain(time, time + i, MotionEvent.ACTION_MOVE, xy[i], xy[i + 1], 0));
		}
		editor.dispatchTouchEvent(MotionEvent.obtain(time, time + xy.length, MotionEvent.ACTION_UP,
				xy[xy.length - 2], xy[xy.length - 1], 0));
		// Runs what the touch handling posted to the UI thread before this method returns.
		idle();
	}

	/**
	 * A stroke, after which the user waits until the sketch is recognised.
	 */
	protected void sketch(float... xy) {
		touch(xy);
		// Uses the waiting time Options holds at the moment of the call, so a test that changes
		// the option changes this wait too.
		waitFor(Options.get().getWaitingTime());
	}

	/**
	 * Sketches a rectangle in one stroke and returns the symbol it becomes.
	 */
	protected Symbol drawRectangle(float left, float top, float right, float bottom) {
		// Five points go clockwise from the top left corner and close the outline where it
		// started.
		sketch(left, top, right, top, right, bottom, left, bottom, left, top);
		List<Symbol> symbols = elements.getSymbols();
		// Takes the last symbol in the container, which expects the stroke to have produced a new
		// symbol that the container appends at the end.
		return symbols.get(symbols.size() - 1);
	}

	protected void tap(float x, float y) {
		touch(x, y);
	}

	/**
	 * Taps the point until the element is selected: repeated taps go through the elements there.
	 */
	protected void select(IElement element, float x, float y) {
		// At most four taps are made; if the element is still not selected after that, the method
		// returns quietly and the test's own checks must catch it.
		for (int i = 0; i < 4 && !isSelected(element); i++) {
			tap(x, y);
		}
	}

	private boolean isSelected(IElement element) {
		IElement selected = elements.getSelectedElement();
		// Compares server IDs rather than objects, so any element with the same ID counts as
		// selected.
		return selected != null && selected.getServerID().equals(element.getServerID());
	}

	protected void menu(int itemId) {
		shadowOf(activity).clickMenuItem(itemId);
		idle();
	}

	/**
	 * Opens the drawer that holds the view, as a tap on its handle does.
	 */
	protected void openDrawerOf(int viewId) {
		View view = activity.findViewById(viewId);
		// Walks up the parents to the enclosing SlidingDrawer, so the view must lie inside a
		// drawer.
		while (!(view instanceof SlidingDrawer)) {
			view = (View) view.getParent();
		}
		((SlidingDrawer) view).open();
		idle();
	}

	protected void click(int viewId) {
		activity.findViewById(viewId).performClick();
		idle();
	}

	protected Dialog dialog() {
		// Returns the dialog shown most recently, so call it after the action that opens the
		// dialog.
		return ShadowDialog.getLatestDialog();
	}

	protected void click(Dialog dialog, int viewId) {
		dialog.findViewById(viewId).performClick();
		idle();
	}

	/**
	 * Sets the text directly, without key events and without idle; a following click does the
	 * idle.
	 */
	protected void type(Dialog dialog, int editTextId, String text) {
		((EditText) dialog.findViewById(editTextId)).setText(text);
	}

	protected <T extends IElement> List<T> elementsOf(Class<T> kind) {
		// Filters by runtime class, so subclasses of kind are included, and the order follows
		// getElements.
		List<T> result = new LinkedList<T>();
		for (IElement element : elements.getElements()) {
			if (kind.isInstance(element)) {
				result.add(kind.cast(element));
			}
		}
		return result;
	}
}
