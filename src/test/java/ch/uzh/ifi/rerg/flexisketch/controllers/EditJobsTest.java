/*
 * Tests the desktop Edit and Help menus and the top toolbar against the model and the Settings
 * store. Actions that open a modal dialog are started with later, so the test can then answer the
 * dialog by button index or close it. Settings is a shared store read through Settings.init(), so
 * values set in one step are seen in the next.
 */
package ch.uzh.ifi.rerg.flexisketch.controllers;

import ch.uzh.ifi.rerg.flexisketch.settings.Settings;
import ch.uzh.ifi.rerg.flexisketch.views.EditorTestCase;

import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.geom.Point2D;

import javax.swing.JCheckBox;

import org.junit.Assert;
import org.junit.Test;

/**
 * The Edit and Help menus and the top toolbar: undo/redo, copy/cut/paste, clear screen,
 * settings, about, zoom and wheel zoom.
 */
public class EditJobsTest extends EditorTestCase {

	@Test
	public void undoAndRedoStepThroughTheHistory() {
		drawRect(50, 50, 150, 150);
		click(view.getUnDoButton());
		Assert.assertTrue(model.getSymbols().isEmpty());
		click(view.getMenuRedo());
		Assert.assertEquals(1, model.getSymbols().size());
	}

	@Test
	public void copyCutAndPaste() {
		drawRect(50, 50, 150, 150);
		// The click selects the rectangle. Copy then paste adds a second symbol, cut removes the
		// selected one, and paste brings one back.
		leftClick(100, 100);
		click(view.getCopyFigureButton());
		click(view.getPasteFigureButton());
		Assert.assertEquals(2, model.getSymbols().size());
		click(view.getMenuCut());
		Assert.assertEquals(1, model.getSymbols().size());
		click(view.getMenuPaste());
		Assert.assertEquals(2, model.getSymbols().size());
	}

	@Test
	public void clearScreenEmptiesTheSketchUndoably() {
		drawRect(50, 50, 150, 150);
		later(() -> click(view.getClearScreenButton()));
		answer(null, 0); // Sketch
		Assert.assertTrue(model.getSymbols().isEmpty());
		click(view.getUnDoButton());
		Assert.assertEquals(1, model.getSymbols().size());
	}

	@Test
	public void closingTheClearScreenDialogKeepsTheSketch() {
		drawRect(50, 50, 150, 150);
		later(() -> click(view.getMenuClearScreen()));
		// Closing the dialog without a choice leaves the sketch untouched.
		closeDialog();
		Assert.assertEquals(1, model.getSymbols().size());
	}

	@Test
	public void settingsApplyStoresTheChoices() {
		// The font size is set first, so the check can tell whether Apply overwrote it.
		Settings.init().setScreenFontSize(20);
		later(() -> click(view.getMenuSettings()));
		click(settingsBox("type"));
		answer(null, 0); // Apply
		Assert.assertFalse(Settings.init().isTypeNameVisible());
		// the font size spinner was not touched, so the stored size stays
		Assert.assertEquals(20, Settings.init().getScreenFont().getSize());
	}

	@Test
	public void settingsShowTheStoredValuesAfterACancel() {
		later(() -> click(view.getMenuSettings()));
		// The box is toggled and the dialog cancelled. When reopened, it must show the stored
		// state again, which is selected.
		click(settingsBox("bent"));
		answer(null, 1); // Cancel
		later(() -> click(view.getMenuSettings()));
		Assert.assertTrue(settingsBox("bent").isSelected());
		// Cancel closes the second dialog.
		answer(null, 1);
	}

	/** Returns the check box of the showing Settings dialog whose text holds the part. */
	private static JCheckBox settingsBox(String part) {
		// The first box whose text contains the part wins. If none matches, an AssertionError
		// fails the test and names the missing label.
		for (JCheckBox box : find(dialog(), JCheckBox.class)) {
			if (box.getText().contains(part)) {
				return box;
			}
		}
		throw new AssertionError("no check box " + part);
	}

	@Test
	public void aboutShowsTheAboutWindow() {
		click(view.getMenuAbout());
		Assert.assertTrue(view.getAboutView().isVisible());
	}

	@Test
	public void zoomButtonsScaleTheView() {
		// One step in gives a scale of 1.1, and one step out returns it to 1.0.
		click(view.getZoomInButton());
		Assert.assertEquals(1.1, model.getGlobalData().getScaleFactor(), 1e-9);
		click(view.getZoomOutButton());
		Assert.assertEquals(1.0, model.getGlobalData().getScaleFactor(), 1e-9);
	}

	@Test
	public void wheelZoomsAroundTheCursor() {
		// A wheel event at (100, 80) with rotation -1, dispatched on the event thread, zooms in
		// one step. The world point under the cursor must stay the same, so the zoom pivots on the
		// cursor.
		Point2D.Double before = model.getGlobalData().screenToWorldCoordinates(new Point2D.Double(100, 80));
		onEdt(() -> canvas.dispatchEvent(new MouseWheelEvent(canvas, MouseEvent.MOUSE_WHEEL,
				System.currentTimeMillis(), 0, 100, 80, 0, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 3, -1)));
		Assert.assertEquals(1.1, model.getGlobalData().getScaleFactor(), 1e-9);
		Point2D.Double after = model.getGlobalData().screenToWorldCoordinates(new Point2D.Double(100, 80));
		Assert.assertEquals(before.x, after.x, 1e-6);
		Assert.assertEquals(before.y, after.y, 1e-6);
	}
}
