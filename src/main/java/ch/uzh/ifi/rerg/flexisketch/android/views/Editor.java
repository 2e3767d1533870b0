package ch.uzh.ifi.rerg.flexisketch.android.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import ch.uzh.ifi.rerg.flexisketch.android.views.utils.DragEditorEventListener;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.Controller;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.Logging;
import ch.uzh.ifi.rerg.flexisketch.java.models.ElementsContainer;
import ch.uzh.ifi.rerg.flexisketch.java.models.util.PointJ;
import ch.uzh.ifi.rerg.flexisketch.java.util.observables.IOnChangeListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Android implementation of the drawing canvas. Inherits from view class and thus overrides
 * onDraw() and onTouchEvent().<br>
 * Zooming and scrolling is handled in here, everything touchpoint-related is passed on to the
 * controller.
 * 
 */
public class Editor extends View implements IOnChangeListener<ElementsContainer> {
	
    /**
     * Scroll offsets are kept in world units (finger distance divided by scaleFactor), and the
     * canvas is translated by them after scaling.
     */
    private static Logger log = LoggerFactory.getLogger(Editor.class);
	
	// Zooming
	private static float MIN_ZOOM = 0.5f;
	private static float MAX_ZOOM = 4.0f;

	private Controller controller;
	private DrawingHandler drawingHandler;

	private ScaleGestureDetector scaleDetector;
	private float scaleFactor = 1.f;
	private float scrollingPosX = 0.f;
	private float scrollingPosY = 0.f;
	private float lastTouchX = 0.f;
	private float lastTouchY = 0.f;

	// The active pointer is the one currently moving our object.
	private static final int INVALID_POINTER_ID = -1;
	/**
	 * Id of the pointer whose moves drive drawing and scrolling; INVALID_POINTER_ID between
	 * gestures.
	 */
	private int activePointerId = INVALID_POINTER_ID;

	// Display dimensions
	private int displayWidth = 1;
	/**
	 * Placeholders of 1 until setController reads the real display size.
	 */
	private int displayHeight = 1;
	private int sketchWidth = 1;
	private int sketchHeight = 1;

	/**
	 * Constructor called by layout inflater
	 * 
	 * @param c
	 *            Context
	 * @param attrs
	 *            Attribute Set
	 */
	public Editor(Context c, AttributeSet attrs) {
		super(c, attrs);
		// Create our ScaleGestureDetector
		scaleDetector = new ScaleGestureDetector(c, new ScaleListener());
		// Set OnDragListener to react to drag and drop events
		this.setOnDragListener(new DragEditorEventListener(this));

		log.trace(Logging.APP, "Editor created");

	}

	/**
	 * Sets the controller for this editor.
	 * 
	 * @param controller
	 */
	public void setController(Controller controller) {
		this.controller = controller;
		// get display dimensions
		displayWidth = controller.getDisplayWidth();
		displayHeight = controller.getDisplayHeight();
		// The sketch starts the size of the display; a pinch later resizes it by the scale factor.
		sketchWidth = displayWidth;
		sketchHeight = displayHeight;
		// create DrawingHandler
		this.drawingHandler = new DrawingHandler(controller);

		log.trace(Logging.APP, "Controller set for current Editor");

	}

	/**
	 * @return Returns the controller for this editor.
	 */
	public Controller getController() {
		return controller;
	}

	@Override
	public void onChange(ElementsContainer model) {

		// postInvalidate can be called from any thread, so the model may notify from outside the
		// UI thread.
		postInvalidate();

		log.trace(Logging.APP, "Editor redraw was requested");

	}

	/**
	 * Called by the operating system when a touch event is detected to make sure our onTouchEvent
	 * gets called
	 */
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent ev) {

        log.trace(Logging.APP, "Handling touch event with x = {}, y = {}", ev.getX(), ev.getY());

		// The scale detector sees every event first, so a pinch can zoom while the switch below
		// handles moves. Both compete through trySetScrollingZoomingState.
		scaleDetector.onTouchEvent(ev);

		final int action = ev.getAction();
		// Masking strips the pointer-index bits, so ACTION_POINTER_UP matches no matter which
		// finger lifted.
		switch (action & MotionEvent.ACTION_MASK) {

		case MotionEvent.ACTION_DOWN: {

			final float x = ev.getX();
			final float y = ev.getY();

			// Remember where we started
			lastTouchX = x;
			lastTouchY = y;
			// Save the ID of this pointer
			activePointerId = ev.getPointerId(0);

			// coordinates to logical world coordinates
			controller.editorInputActionDown(getWorldPoint(x, y));

            log.trace(Logging.APP, "Sending ACTION_DOWN to controller");

			break;

		}

		case MotionEvent.ACTION_UP: {

			activePointerId = INVALID_POINTER_ID;

			// coordinates to logical world coordinates
			controller.editorInputActionUp(getWorldPoint(ev.getX(), ev.getY()));

            log.trace(Logging.APP, "Sending ACTION_UP to controller");

			break;

		}

		case MotionEvent.ACTION_CANCEL: {
			activePointerId = INVALID_POINTER_ID;
			break;

		}

		case MotionEvent.ACTION_MOVE: {
			// Find the index of the active pointer and fetch its position
			final int pointerIndex = ev.findPointerIndex(activePointerId);
			final float x = ev.getX(pointerIndex);
			final float y = ev.getY(pointerIndex);

			// Calculate the distance moved
			final float dx = x - lastTouchX;
			final float dy = y - lastTouchY;

			// With two or more fingers (and the controller allowing it), the gesture scrolls.
			// Dividing by scaleFactor keeps the content under the finger: 40 px at scale 2 moves
			// 20 world units. Otherwise the move goes to the controller as a world point.
			if (ev.getPointerCount() >= 2 && controller.trySetScrollingZoomingState()) {

				scrollingPosX += dx / scaleFactor;
				scrollingPosY += dy / scaleFactor;

				controller.setScrolling(scrollingPosX, scrollingPosY);

                log.trace(Logging.APP, "Scrolling canvas by dx = {} / dy = {}", dx, dy);

			} else {

				//pass to controller (which will do
				// whatever necessary action)
				controller.editorInputActionMove(getWorldPoint(x, y));

                log.trace(Logging.APP, "Sending ACTION_MOVE to controller");

			}

			invalidate();

			// Remember this touch position for the next move event
			lastTouchX = x;
			lastTouchY = y;

			break;
		}

		case MotionEvent.ACTION_POINTER_UP: {
			// Extracts which pointer lifted from the action's index bits.
			final int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
			final int pointerId = ev.getPointerId(pointerIndex);

			if (pointerId == activePointerId) {

				// This was our active pointer going up. Choose a new
				// active pointer and adjust accordingly.
				final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
				lastTouchX = ev.getX(newPointerIndex);
				lastTouchY = ev.getY(newPointerIndex);
				activePointerId = ev.getPointerId(newPointerIndex);

                log.trace(Logging.APP, "New active pointer (ID: {})",activePointerId);

			}

			break;

		}

		}

		// Always consuming the event keeps ACTION_DOWN claimed, so the rest of the gesture is
		// delivered here.
		return true;

	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		log.trace(Logging.APP, "Drawing Editor");

		canvas.save();

		// Scale and scroll are read back from the controller each frame, so the controller's
		// values win. Scaling before translating makes the translation act in world units.
		scaleFactor = controller.getScaleFactor();

		canvas.scale(scaleFactor, scaleFactor);

		scrollingPosX = controller.getScrollingX();
		scrollingPosY = controller.getScrollingY();

		canvas.translate(scrollingPosX, scrollingPosY);

		// draw the elements
		drawingHandler.drawModel(canvas);

		canvas.restore();

	}

	/**
	 * Check the sketch bounds in order to prevent scrolling forever
	 */
	@SuppressWarnings("unused")
	private void checkBounds() {

		// The limit is deltaX - deltaX/2 + 1 in integer math. For a 2000-wide sketch on a
		// 1000-wide display: 1000 - 500 + 1 = 501. Offsets are negative, so -scrollingPos is
		// clamped to [0, max].
		int deltaX = sketchWidth - displayWidth;
		int deltaY = sketchHeight - displayHeight;
		int maxX = sketchWidth - displayWidth - deltaX / 2 + 1;
		int maxY = sketchHeight - displayHeight - deltaY / 2 + 1;

		if (-1 * scrollingPosX < 0) {
			scrollingPosX = 0;
		} else if (-1 * scrollingPosX >= maxX) {
			scrollingPosX = -1 * maxX;
		}
		if (-1 * scrollingPosY < 0) {
			scrollingPosY = 0;
		} else if (-1 * scrollingPosY >= maxY) {
			scrollingPosY = -1 * maxY;
		}
		controller.setScrolling(scrollingPosX, scrollingPosY);

        log.trace(Logging.APP, "Checked bounds, max. allowed x = {}, y = {}", maxX, maxY);

	}

	/**
	 * returns PointJ in logical world coordinates
	 * 
	 * @param x
	 * @param y
	 * @return
	 */
	private PointJ getWorldPoint(float x, float y) {

		return controller.getWorldPoint(x, y);

	}

	/**
	 * Controls pinch-to-zoom.
	 * 
	 */
	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			if (controller.trySetScrollingZoomingState() == true) {

				// The detector gives the change since the last callback, so it is multiplied in;
				// 3.0 × 1.5 = 4.5 is then clamped to MAX_ZOOM 4.0.
				scaleFactor *= detector.getScaleFactor();

				// Don't let the object get too small or too large.
				scaleFactor = Math.max(MIN_ZOOM, Math.min(scaleFactor, MAX_ZOOM));

				controller.setScaleFactor(scaleFactor);

				// update sketch dimensions
				sketchWidth = (int) (scaleFactor * displayWidth);
				sketchHeight = (int) (scaleFactor * displayHeight);

				invalidate();

                log.trace(Logging.APP, "Scaling was done, new factor {}", scaleFactor);

				return true;

			} else {

                log.trace(Logging.APP, "No scaling detected");

				return false;

			}

		}
	}

}
