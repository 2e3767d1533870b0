/*
 * Tests the type-library panel on the editor that EditorTestCase starts. loadLibrary writes
 * LIBRARY to a temporary file and opens it through the panel's open button and file chooser. The
 * tests then drag the type's first symbol onto the canvas, release it over the panel, or pick a
 * replacement shape in the replace dialog. A drag is simulated by dispatching a press and a
 * release directly to the menu item that shows the symbol, with the release's screen coordinates
 * deciding where it drops.
 */
package ch.uzh.ifi.rerg.flexisketch.views.typelibrary;

import ch.uzh.ifi.rerg.flexisketch.models.elements.Symbol;
import ch.uzh.ifi.rerg.flexisketch.views.EditorTestCase;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The type-library panel: load a library, drag a type onto the canvas, replace a type.
 */
public class TypeLibraryPanelTest extends EditorTestCase {

	/** A library with one type, "Frame": a rectangle of one line and a cross of two lines. */
	private static final String LIBRARY = "<FlexiSketch><TypeSet><Type typeName=\"Frame\">"
			+ "<Symbol type=\"Frame\" id=\"8f8e3c3e-6a43-4d3c-9a43-1c1f1d3b0a01\" visible=\"true\"><Line><Path>"
			+ "<MoveTo x=\"0\" y=\"0\"/><LineTo x=\"80\" y=\"0\"/><LineTo x=\"80\" y=\"60\"/>"
			+ "<LineTo x=\"0\" y=\"60\"/><LineTo x=\"0\" y=\"0\"/></Path><Paint/></Line></Symbol>"
			+ "<Symbol type=\"Frame\" id=\"8f8e3c3e-6a43-4d3c-9a43-1c1f1d3b0a02\" visible=\"true\">"
			+ "<Line><Path><MoveTo x=\"0\" y=\"0\"/><LineTo x=\"80\" y=\"60\"/></Path><Paint/></Line>"
			+ "<Line><Path><MoveTo x=\"0\" y=\"60\"/><LineTo x=\"80\" y=\"0\"/></Path><Paint/></Line></Symbol>"
			+ "</Type></TypeSet></FlexiSketch>";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** Loads the library through the panel's open button. */
	private void loadLibrary() throws Exception {
		// The TemporaryFolder rule deletes the file after each test.
		File file = folder.newFile("library.xml");
		Files.write(file.toPath(), LIBRARY.getBytes("UTF-8"));
		// The open button shows a modal file chooser, so it is clicked through later and choose
		// approves the file.
		later(() -> click(view.getTypeLibraryPanel().getOpenButton()));
		choose(file);
	}

	/** Presses on the type's first symbol in the panel and releases it over the canvas. */
	private void dragFirstSymbolTo(int x, int y) {
		onEdt(() -> {
			// Menu 0 is the "Frame" type and item 0 its first symbol, the rectangle.
			JMenuItem item = ((LibraryMenu) view.getTypeLibraryPanel().getShapeContainer().getMenu(0)).getItem(0);
			Point canvasOnScreen = canvas.getLocationOnScreen();
			item.dispatchEvent(new MouseEvent(item, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, 5, 5,
					1, false, MouseEvent.BUTTON1));
			// The release's x of -500 lies outside the item, while the screen position, canvas
			// origin plus (x, y), puts the drop at that canvas point.
			item.dispatchEvent(new MouseEvent(item, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0, -500, 5,
					canvasOnScreen.x + x, canvasOnScreen.y + y, 1, false, MouseEvent.BUTTON1));
		});
	}

	@Test
	public void loadLibraryAddsItsTypes() throws Exception {
		loadLibrary();
		// Two symbols for "Frame": the rectangle and the cross.
		Assert.assertEquals(2, model.getTypeLibrary().getSymbolsOfType("Frame").size());
		Assert.assertEquals("Frame", view.getTypeLibraryPanel().getShapeContainer().getMenu(0).getText());
	}

	@Test
	public void draggingATypeOntoTheCanvasPlacesACopy() throws Exception {
		loadLibrary();
		dragFirstSymbolTo(200, 300);
		Symbol placed = model.getSymbols().get(0);
		Assert.assertEquals("Frame", placed.getType());
		// The copy's top-left lands at the drop point (200, 300), within 1e-6.
		Assert.assertEquals(200, placed.getBounds().x, 1e-6);
		Assert.assertEquals(300, placed.getBounds().y, 1e-6);
	}

	/** Opens the type's menu, presses on its first symbol and releases it at the point of the item. */
	private JMenuItem pressAndRelease(int x, int y) {
		JMenu menu = view.getTypeLibraryPanel().getShapeContainer().getMenu(0);
		JMenuItem item = menu.getItem(0);
		onEdt(() -> {
			// Opening the menu makes the item show; getLocationOnScreen throws on a component that
			// is not showing.
			menu.doClick(0);
			Point onScreen = item.getLocationOnScreen();
			item.dispatchEvent(new MouseEvent(item, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, 5, 5,
					1, false, MouseEvent.BUTTON1));
			item.dispatchEvent(new MouseEvent(item, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0, x, y,
					onScreen.x + x, onScreen.y + y, 1, false, MouseEvent.BUTTON1));
		});
		return item;
	}

	@Test
	public void aDropCountsWhereTheSymbolIsReleased() throws Exception {
		loadLibrary();
		// released on the list of symbols: cancelled, and the move cursor is gone
		JMenuItem item = pressAndRelease(5, 5);
		Assert.assertTrue(model.getSymbols().isEmpty());
		Assert.assertEquals(Cursor.DEFAULT_CURSOR, item.getCursor().getType());
		// released on the canvas near the library, under the list: placed there
		int below = item.getParent().getHeight() - item.getY() + 30;
		pressAndRelease(2, below);
		Assert.assertEquals(1, model.getSymbols().size());
	}

	@Test
	public void replaceTypeGivesTheSymbolsTheChosenShapeUndoably() throws Exception {
		loadLibrary();
		dragFirstSymbolTo(200, 300);
		Symbol placed = model.getSymbols().get(0);
		later(() -> click(view.getTypeLibraryPanel().getReplaceButton()));
		JDialog d = dialog();
		// Selects the second entry of the dialog's list; the assertions show it is the two-line
		// cross.
		onEdt(() -> find(d, JList.class).get(0).setSelectedIndex(1));
		answer(null, 0); // Replace
		// The symbol goes from one line to two while keeping its x of 200; undo brings back the
		// single line.
		Assert.assertEquals(2, placed.getLines().size());
		Assert.assertEquals(200, placed.getBounds().x, 1e-6);
		click(view.getUnDoButton());
		Assert.assertEquals(1, placed.getLines().size());
	}
}
