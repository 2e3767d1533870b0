/*
 * Drives the context menus of each element kind through taps, button clicks and dialogs, then
 * checks the model in the elements container after each step. Each test draws its own elements,
 * selects one and looks it up again by server ID after every change. A text box hangs on its
 * symbol or link through the parent's server ID, which several assertions compare. The label
 * helper, shared by the text box tests, taps a symbol, adds a text box through the dialog and
 * returns the newest one.
 */
package ch.uzh.ifi.rerg.flexisketch.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ToggleButton;

import ch.uzh.ifi.rerg.flexisketch.R;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.states.MergeState;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.Link;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.LinkAppearance;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.Symbol;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.TextBox;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.TextField;
import ch.uzh.ifi.rerg.flexisketch.java.models.util.PointJ;

import java.util.List;

import org.junit.Test;

/**
 * The context menus of a selected symbol, link, text box and text field, button by button.
 */
public class ContextMenuTest extends AppTestCase {

	@Test
	public void symbolMenuTypesLabelsMergesScalesAndDeletes() {
		Symbol symbol = drawRectangle(20, 20, 100, 100);
		Symbol other = drawRectangle(160, 20, 240, 100);
		// The tap inside the first rectangle selects it, and the menu buttons that follow act on
		// that selection.
		tap(60, 60);

		click(R.id.main_menu_button_add_type);
		Dialog dialog = dialog();
		type(dialog, R.id.dialog_new_type_edit, "Box");
		click(dialog, R.id.dialog_new_type_button_ok);
		// Read back through the container by server ID, so the assertion sees the element the
		// model now holds.
		assertEquals("Box", ((Symbol) elements.getElementByServerId(symbol.getServerID())).getType());

		click(R.id.main_menu_button_text_box_symbol);
		dialog = dialog();
		type(dialog, R.id.dialog_edit_text_input, "Door");
		click(dialog, R.id.dialog_edit_text_button_ok);
		TextBox label = elementsOf(TextBox.class).get(0);
		assertEquals("Door", label.getText());
		// The label is tied to the symbol by the symbol's server ID, not by reference.
		assertEquals(symbol.getServerID(), label.getParent());

		// Each later block selects the symbol again, so it does not depend on what the previous
		// dialog left selected.
		select(symbol, 60, 60);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.main_menu_scale).getVisibility());
		float width = elements.getSymbols().get(0).getBoundaries().width();
		View scale = activity.findViewById(R.id.main_menu_scale_symbol);
		// Drags the scale handle 40 px along both axes with three events that share one down time;
		// the width must grow by the same 40, so a width near 80 should end near 120, within 1.
		long time = SystemClock.uptimeMillis();
		scale.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 5, 5, 0));
		scale.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_MOVE, 45, 45, 0));
		scale.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_UP, 45, 45, 0));
		idle();
		assertEquals(width + 40, elements.getElementByServerId(symbol.getServerID()).getBoundaries().width(), 1);

		select(symbol, 60, 60);
		// With merge mode on, tapping the second rectangle at (200, 60) merges it into the first:
		// one symbol remains, its path holds both strokes, and the second's server ID no longer
		// resolves.
		click(R.id.main_menu_toggle_button_merge_symbol);
		tap(200, 60);
		assertEquals(1, elements.getSymbols().size());
		assertEquals(2, elements.getSymbols().get(0).getPath().size());
		assertNull(elements.getElementByServerId(other.getServerID()));

		select(elements.getSymbols().get(0), 60, 60);
		click(R.id.main_menu_delete_symbol);
		assertTrue(elements.getSymbols().isEmpty());
		// Deleting the last symbol also hides the symbol menu.
		assertEquals(View.GONE, activity.findViewById(R.id.main_menu_symbol).getVisibility());
	}

	@Test
	public void mergeToggleIsUncheckedWhenMergeModeEnds() {
		Symbol symbol = drawRectangle(20, 20, 100, 100);
		drawRectangle(160, 20, 240, 100);
		select(symbol, 60, 60);
		// Held across the steps, so the assertions read the same button that the clicks act on.
		ToggleButton merge = (ToggleButton) activity.findViewById(R.id.main_menu_toggle_button_merge_symbol);
		click(R.id.main_menu_toggle_button_merge_symbol);
		tap(200, 60);
		assertEquals(1, elements.getSymbols().size());
		// A finished merge unchecks the toggle and leaves it at full opacity.
		assertFalse(merge.isChecked());
		assertEquals(1f, merge.getAlpha(), 0);

		select(elements.getSymbols().get(0), 60, 60);
		click(R.id.main_menu_toggle_button_merge_symbol);
		// Checks that merge mode was really entered, so the reset below is what ends it;
		// afterwards the merged symbol must still be selected.
		assertTrue(controller.getInputState() instanceof MergeState);
		menu(R.id.menu_reset_view);
		assertFalse(merge.isChecked());
		assertEquals(1f, merge.getAlpha(), 0);
		assertEquals(elements.getSymbols().get(0), elements.getSelectedElement());
	}

	@Test
	public void linkMenuTypesLabelsRestylesAndDeletes() {
		drawRectangle(20, 150, 100, 230);
		drawRectangle(200, 150, 280, 230);
		// A stroke from inside one rectangle to inside the other becomes a link between them.
		sketch(60, 190, 150, 195, 240, 190);
		Link link = elementsOf(Link.class).get(0);
		// The link's middle point, between the two rectangles, serves as the tap target that
		// selects the link rather than a symbol.
		PointJ middle = link.getPoints()[1];
		tap(middle.x, middle.y);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.main_menu_link).getVisibility());

		click(R.id.main_menu_button_add_type_link);
		Dialog dialog = dialog();
		type(dialog, R.id.dialog_new_type_edit, "uses");
		click(dialog, R.id.dialog_new_type_button_ok);
		assertEquals("uses", elementsOf(Link.class).get(0).getType());

		click(R.id.main_menu_button_text_box_link);
		dialog = dialog();
		type(dialog, R.id.dialog_edit_text_input, "1..n");
		click(dialog, R.id.dialog_edit_text_button_ok);
		assertEquals(link.getServerID(), elementsOf(TextBox.class).get(0).getParent());

		select(link, middle.x, middle.y);
		click(R.id.main_menu_button_edit_link);
		dialog = dialog();
		click(dialog, R.id.dialog_edit_link_button_arrowclosed);
		click(dialog, R.id.dialog_edit_link_button_ok);
		// Choosing the closed arrow in the edit dialog sets the link's end arrow.
		assertEquals(LinkAppearance.ArrowType.CLOSED, elementsOf(Link.class).get(0).getAppearance().getEndArrow());

		select(link, middle.x, middle.y);
		click(R.id.main_menu_delete_link);
		assertTrue(elementsOf(Link.class).isEmpty());
	}

	@Test
	public void textBoxMenuEditsHidesAndDeletes() {
		drawRectangle(20, 20, 100, 100);
		TextBox label = label(60, 60, "Door");
		tap(label.getBoundaries().centerX(), label.getBoundaries().centerY());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.main_menu_textBox).getVisibility());

		click(R.id.main_menu_button_edit_textBox);
		Dialog dialog = dialog();
		type(dialog, R.id.dialog_edit_text_input, "Gate");
		click(dialog, R.id.dialog_edit_text_button_ok);
		assertEquals("Gate", elementsOf(TextBox.class).get(0).getText());

		select(label, label.getBoundaries().centerX(), label.getBoundaries().centerY());
		click(R.id.main_menu_button_hide_textBox);
		assertTrue(elementsOf(TextBox.class).get(0).isHidden());

		// No new selection is made here: the hidden text box is still selected, and deleting it
		// leaves its symbol in place.
		click(R.id.main_menu_delete_textBox);
		assertTrue(elementsOf(TextBox.class).isEmpty());
		assertEquals(1, elements.getSymbols().size());
	}

	@Test
	public void hideToggleShowsTheStateOfTheSelectedTextBox() {
		drawRectangle(20, 20, 100, 100);
		drawRectangle(160, 20, 240, 100);
		TextBox first = label(60, 60, "Door");
		TextBox second = label(200, 60, "Gate");
		// Hiding the first text box must not carry over to the second: selecting the second shows
		// the toggle unchecked, and clicking it hides the second.
		select(first, first.getBoundaries().centerX(), first.getBoundaries().centerY());
		click(R.id.main_menu_button_hide_textBox);

		select(second, second.getBoundaries().centerX(), second.getBoundaries().centerY());
		assertFalse(((ToggleButton) activity.findViewById(R.id.main_menu_button_hide_textBox)).isChecked());
		click(R.id.main_menu_button_hide_textBox);
		assertTrue(((TextBox) elements.getElementByServerId(second.getServerID())).isHidden());
	}

	@Test
	public void textFieldMenuEditsAndDeletes() {
		// The text field button sits in a drawer that has to be opened before the click.
		openDrawerOf(R.id.main_button_text_field);
		click(R.id.main_button_text_field);
		Dialog dialog = dialog();
		type(dialog, R.id.dialog_edit_text_input, "Note");
		click(dialog, R.id.dialog_edit_text_button_ok);
		TextField field = elementsOf(TextField.class).get(0);
		tap(field.getBoundaries().centerX(), field.getBoundaries().centerY());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.main_menu_textField).getVisibility());

		click(R.id.main_menu_button_edit_textField);
		dialog = dialog();
		// The edit dialog opens filled with the field's current text.
		assertEquals("Note", ((android.widget.EditText) dialog.findViewById(R.id.dialog_edit_text_input)).getText().toString());
		type(dialog, R.id.dialog_edit_text_input, "Memo");
		click(dialog, R.id.dialog_edit_text_button_ok);
		assertFalse(dialog.isShowing());
		assertEquals("Memo", elementsOf(TextField.class).get(0).getText());

		select(field, field.getBoundaries().centerX(), field.getBoundaries().centerY());
		click(R.id.main_menu_delete_textField);
		assertTrue(elementsOf(TextField.class).isEmpty());
	}

	/**
	 * Gives the symbol at the point a text box with the text.
	 */
	private TextBox label(float x, float y, String text) {
		tap(x, y);
		click(R.id.main_menu_button_text_box_symbol);
		Dialog dialog = dialog();
		type(dialog, R.id.dialog_edit_text_input, text);
		click(dialog, R.id.dialog_edit_text_button_ok);
		// The newest text box is taken as the last one in the container's list; if none was made,
		// get throws IndexOutOfBoundsException.
		List<TextBox> boxes = elementsOf(TextBox.class);
		return boxes.get(boxes.size() - 1);
	}
}
