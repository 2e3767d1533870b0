/*
 * Feeds touch input into the editor view as Robolectric motion events and checks the resulting
 * model, controller and view state. Single-finger strokes come from the base class's helpers.
 * twoFingers builds two-pointer gestures by hand from properties and coords: down, pointer down,
 * five moves, pointer up and up, then idle. The pen test changes the shared PaintLibrary paints
 * and restores them in finally, so later tests draw with the original paint.
 */
package ch.uzh.ifi.rerg.flexisketch.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import ch.uzh.ifi.rerg.flexisketch.R;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.Link;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.Symbol;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.TextField;
import ch.uzh.ifi.rerg.flexisketch.java.models.util.PaintJ;
import ch.uzh.ifi.rerg.flexisketch.java.models.util.PaintLibrary;
import ch.uzh.ifi.rerg.flexisketch.java.models.util.PointJ;
import ch.uzh.ifi.rerg.flexisketch.java.models.util.RectJ;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * The editor: strokes become symbols and links; a tap selects and a drag moves; two fingers zoom
 * and pan; the tool box's pen, text field and drawing aid; undo and redo.
 */
public class EditorTest extends AppTestCase {

	@Test
	public void strokesBecomeSymbolsAndLinks() {
		// A stroke alone makes no element yet: the model is still empty right after the touch and
		// holds a symbol only after the 500 ms wait.
		touch(20, 20, 100, 20, 100, 100);
		assertTrue(elements.getElements().isEmpty());
		waitFor(500);
		assertEquals(1, elements.getSymbols().size());

		Symbol first = drawRectangle(20, 150, 100, 230);
		Symbol second = drawRectangle(200, 150, 280, 230);
		// The link's from and to are the server IDs of the symbols where the stroke starts and
		// ends.
		sketch(60, 190, 150, 195, 240, 190);

		Link link = elementsOf(Link.class).get(0);
		assertEquals(first.getServerID(), link.getFrom());
		assertEquals(second.getServerID(), link.getTo());
	}

	@Test
	public void tapSelectsAndDragMoves() {
		Symbol symbol = drawRectangle(20, 20, 100, 100);
		tap(60, 60);
		assertEquals(symbol, elements.getSelectedElement());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.main_menu_symbol).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.main_menu_scale).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.main_menu_link).getVisibility());

		// Dragging from (60, 60) to (160, 160) moves the symbol by 100, so its left edge goes from
		// 20 to 120.
		touch(60, 60, 90, 80, 160, 160);
		assertEquals(120, elements.getSymbols().get(0).getBoundaries().left, 0.01);

		// A tap on empty canvas clears the selection and hides the symbol menu.
		tap(250, 400);
		assertEquals(View.GONE, activity.findViewById(R.id.main_menu_symbol).getVisibility());
	}

	@Test
	public void pinchZoomsPanScrollsAndResetViewRestores() {
		View zoomBar = activity.findViewById(R.id.main_progressBar_zoom);
		assertEquals(View.INVISIBLE, zoomBar.getVisibility());

		// The fingers start 200 apart (x 60 and 260) and end 300 apart (10 and 310); the scale
		// factor must pass 1.1 and the zoom bar appears.
		twoFingers(60, 200, 260, 200, -50, 50);
		assertTrue(controller.getScaleFactor() > 1.1f);
		assertEquals(View.VISIBLE, zoomBar.getVisibility());

		float scale = controller.getScaleFactor();
		float scrollX = controller.getScrollingX();
		// Both fingers move 40 right, so their distance and the scale stay the same; the scroll
		// changes by 40 screen pixels divided by the scale, e.g. about 26.7 at a scale of 1.5.
		twoFingers(100, 200, 200, 200, 40, 40);
		assertEquals(scale, controller.getScaleFactor(), 0.001);
		assertEquals(scrollX + 40 / scale, controller.getScrollingX(), 0.5);

		// Reset view returns to scale 1 and scroll 0 and hides the zoom bar, so screen and world
		// points coincide again.
		menu(R.id.menu_reset_view);
		assertEquals(1f, controller.getScaleFactor(), 0);
		assertEquals(0f, controller.getScrollingX(), 0);
		assertEquals(View.INVISIBLE, zoomBar.getVisibility());
		PointJ world = controller.getWorldPoint(50, 60);
		assertEquals(50, world.x, 0);
		assertEquals(60, world.y, 0);
	}

	@Test
	public void penColourAndWidthApplyToNextStrokes() {
		// The library's shared paint, which keeps changes across tests unless restored in finally.
		PaintJ paint = PaintLibrary.getLibrary().getSketchPaint();
		int color = paint.getColor();
		float width = paint.getStrokeWidth();
		try {
			openDrawerOf(R.id.main_button_color);
			click(R.id.main_button_color);
			Dialog dialog = dialog();
			click(dialog, R.id.dialog_color_button_blue);
			click(dialog, R.id.dialog_color_button_stroke_thick);
			// Cancel drops both choices, so the colour is unchanged.
			click(dialog, R.id.dialog_color_button_cancel);
			assertEquals(color, paint.getColor());

			click(R.id.main_button_color);
			dialog = dialog();
			click(dialog, R.id.dialog_color_button_blue);
			click(dialog, R.id.dialog_color_button_stroke_thick);
			click(dialog, R.id.dialog_color_button_ok);
			assertFalse(dialog.isShowing());

			Symbol symbol = drawRectangle(20, 20, 100, 100);
			assertEquals(Color.BLUE, symbol.getPath().get(0).getPaint().getColor());
			// The thick stroke option gives a width of 8.
			assertEquals(8f, symbol.getPath().get(0).getPaint().getStrokeWidth(), 0);
		} finally {
			paint.setColor(color);
			paint.setStrokeWidth(width);
			// The text element paint's colour is also reset, to the sketch paint's original
			// colour.
			PaintLibrary.getLibrary().getTextElementPaint().setColor(color);
		}
	}

	@Test
	public void textFieldIsAddedInTheMiddleOfTheView() {
		openDrawerOf(R.id.main_button_text_field);
		click(R.id.main_button_text_field);
		Dialog dialog = dialog();
		// OK with empty input leaves the dialog open.
		click(dialog, R.id.dialog_edit_text_button_ok);
		assertTrue(dialog.isShowing());

		type(dialog, R.id.dialog_edit_text_input, "Note");
		click(dialog, R.id.dialog_edit_text_button_ok);
		assertFalse(dialog.isShowing());
		TextField field = elementsOf(TextField.class).get(0);
		assertEquals("Note", field.getText());
		PointJ center = controller.getCenterOfCurrentViewInWorld();
		// Only the x coordinate is compared, within 1.
		assertEquals(center.x, field.getBoundaries().centerX(), 1);
	}

	@Test
	public void drawingAidDrawsTheChosenFigure() {
		openDrawerOf(R.id.main_button_drawing_aid);
		click(R.id.main_button_drawing_aid);
		Dialog dialog = dialog();
		Button line = (Button) dialog.findViewById(R.id.dialog_drawing_aid_button_line);
		// The line figure starts as the chosen one, shown by its selected drawable; choosing the
		// rectangle switches the line button back to its default drawable.
		assertEquals(R.drawable.drawing_aid_line_selected, shadowOf(line.getBackground()).getCreatedFromResId());

		click(dialog, R.id.dialog_drawing_aid_button_rectangle);
		assertEquals(R.drawable.drawing_aid_line_default, shadowOf(line.getBackground()).getCreatedFromResId());
		click(dialog, R.id.dialog_drawing_aid_button_ok);
		// With the rectangle aid, a stroke from (40, 40) to (160, 120) gives a symbol whose bounds
		// follow start and end: left 40, bottom 120.
		touch(40, 40, 100, 80, 160, 120);

		RectJ bounds = elements.getSymbols().get(0).getBoundaries();
		assertEquals(40, bounds.left, 0.01);
		assertEquals(120, bounds.bottom, 0.01);
	}

	@Test
	public void undoAndRedo() {
		drawRectangle(20, 20, 100, 100);

		menu(R.id.menu_undo);
		assertTrue(elements.getElements().isEmpty());
		// Undo vibrates for 100 ms; a second undo with nothing left shows the undo info toast
		// instead, and the same holds for redo.
		assertEquals(100, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		menu(R.id.menu_undo);
		assertEquals(activity.getString(R.string.options_undo_info), ShadowToast.getTextOfLatestToast());

		menu(R.id.menu_redo);
		assertEquals(1, elements.getSymbols().size());
		menu(R.id.menu_redo);
		assertEquals(activity.getString(R.string.options_redo_info), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Two fingers down at the given points and moving sideways, the first by dx1, the second by
	 * dx2: apart for a pinch, alike for a pan.
	 */
	private void twoFingers(float x1, float y1, float x2, float y2, float dx1, float dx2) {
		// All events share one down time; pointer down comes 10 ms later, each move 20 ms after
		// the last, and the two ups at 200 and 210 ms.
		long time = SystemClock.uptimeMillis();
		MotionEvent.PointerProperties[] properties = { properties(0), properties(1) };
		editor.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x1, y1, 0));
		// Pointer index 1 is shifted into the action's pointer-index bits, so the event reads as
		// the second pointer going down while the first stays.
		editor.dispatchTouchEvent(MotionEvent.obtain(time, time + 10,
				MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, properties,
				coords(x1, y1, x2, y2), 0, 0, 1, 1, 0, 0, 0, 0));
		for (int step = 1; step <= 5; step++) {
			// f runs from 0.2 to 1.0, moving each finger a fifth of its distance per step; with
			// dx1 = -50, step 2 puts the first finger at x1 - 20. Only x changes.
			float f = step / 5f;
			editor.dispatchTouchEvent(MotionEvent.obtain(time, time + 10 + 20 * step, MotionEvent.ACTION_MOVE, 2,
					properties, coords(x1 + dx1 * f, y1, x2 + dx2 * f, y2), 0, 0, 1, 1, 0, 0, 0, 0));
		}
		editor.dispatchTouchEvent(MotionEvent.obtain(time, time + 200,
				MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, properties,
				coords(x1 + dx1, y1, x2 + dx2, y2), 0, 0, 1, 1, 0, 0, 0, 0));
		// The last finger lifts at the first pointer's end point.
		editor.dispatchTouchEvent(MotionEvent.obtain(time, time + 210, MotionEvent.ACTION_UP, x1 + dx1, y1, 0));
		idle();
	}

	/**
	 * The ids 0 and 1 match the pointer indices used in the actions, and both pointers are
	 * fingers.
	 */
	private static MotionEvent.PointerProperties properties(int id) {
		MotionEvent.PointerProperties result = new MotionEvent.PointerProperties();
		result.id = id;
		result.toolType = MotionEvent.TOOL_TYPE_FINGER;
		return result;
	}

	private static MotionEvent.PointerCoords[] coords(float x1, float y1, float x2, float y2) {
		MotionEvent.PointerCoords first = new MotionEvent.PointerCoords();
		first.x = x1;
		first.y = y1;
		first.pressure = 1;
		first.size = 1;
		MotionEvent.PointerCoords second = new MotionEvent.PointerCoords();
		second.x = x2;
		second.y = y2;
		second.pressure = 1;
		second.size = 1;
		return new MotionEvent.PointerCoords[] { first, second };
	}
}
