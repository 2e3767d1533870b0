/*
 * Drives the desktop editor's right-click menu through EditorTestCase helpers. Shapes come from
 * drawRect and rubber-band drags, and the menu opens with rightClick at a point. Items are picked
 * by label with contextItem or by position with lineItem, and the model is checked afterwards.
 */
package ch.uzh.ifi.rerg.flexisketch.controllers;

import ch.uzh.ifi.rerg.flexisketch.models.elements.Link;
import ch.uzh.ifi.rerg.flexisketch.models.elements.Symbol;
import ch.uzh.ifi.rerg.flexisketch.views.EditorTestCase;

import org.junit.Assert;
import org.junit.Test;

/**
 * The context menu on the canvas: group, ungroup, merge, edit text, line arrows, delete, add type
 * and add text.
 */
public class ContextMenuTest extends EditorTestCase {

	/** Draws two rectangles and selects both with a rubber band. */
	private void twoSelectedRects() {
		// The rubber band from (20, 20) to (320, 180) encloses both rectangles, so both are
		// selected.
		drawRect(50, 50, 150, 150);
		drawRect(200, 50, 300, 150);
		drag(20, 20, 320, 180);
	}

	@Test
	public void groupMakesAClickSelectTheWholeGroup() {
		twoSelectedRects();
		rightClick(100, 100);
		click(contextItem("Group"));
		// A click on empty space at (400, 300) clears the selection. A click on one rectangle then
		// selects the whole group, so cut removes both.
		leftClick(400, 300);
		leftClick(100, 100);
		click(view.getCutFigureButton());
		Assert.assertTrue(model.getSymbols().isEmpty());
	}

	@Test
	public void ungroupReleasesTheGroup() {
		twoSelectedRects();
		rightClick(100, 100);
		click(contextItem("Group"));
		rightClick(100, 100);
		click(contextItem("Ungroup"));
		leftClick(400, 300);
		leftClick(100, 100);
		// After ungrouping, the click selects only the hit rectangle, so cut leaves one.
		click(view.getCutFigureButton());
		Assert.assertEquals(1, model.getSymbols().size());
	}

	@Test
	public void mergeJoinsTheSymbols() {
		twoSelectedRects();
		// The merged symbol must hold every line of both.
		int lines = model.getSymbols().get(0).getLines().size() + model.getSymbols().get(1).getLines().size();
		rightClick(100, 100);
		click(contextItem("Merge"));
		Assert.assertEquals(1, model.getSymbols().size());
		Assert.assertEquals(lines, model.getSymbols().get(0).getLines().size());
	}

	@Test
	public void editTextChangesATextField() {
		click(view.getSelectTextFieldButton());
		// The drag opens a text input dialog, so it is queued with later while answer fills in
		// hello.
		later(() -> drag(50, 50, 60, 60));
		answer("hello", 0);
		contextAnswer(60, 60, "Edit Text", "bye");
		Assert.assertEquals("bye", model.getTextFields().get(0).getText());
	}

	@Test
	public void lineArrowsSetTheLinkType() {
		drawLinkedRects();
		Link link = model.getLinks().get(0);
		rightClick((int) link.getCenterX(), (int) link.getCenterY());
		// Line item 0 gives link type 3, and item 2 gives type 2.
		click(lineItem(0));
		Assert.assertEquals(3, link.getType());
		rightClick((int) link.getCenterX(), (int) link.getCenterY());
		click(lineItem(2));
		Assert.assertEquals(2, link.getType());
	}

	@Test
	public void deleteRemovesUndoably() {
		drawRect(50, 50, 150, 150);
		rightClick(100, 100);
		click(contextItem("Delete"));
		Assert.assertTrue(model.getSymbols().isEmpty());
		// The delete went through the undo history, so undo restores the symbol.
		click(view.getUnDoButton());
		Assert.assertEquals(1, model.getSymbols().size());
	}

	@Test
	public void addTypeNamesTheSymbolAndFillsTheLibrary() {
		drawRect(50, 50, 150, 150);
		contextAnswer(100, 100, "Add Type", "Box");
		Assert.assertEquals("Box", model.getSymbols().get(0).getType());
		// Add Type also enters Box in the type library and adds one entry to the library panel.
		Assert.assertEquals("Box", model.getTypeLibrary().getAllTypes().get(0));
		Assert.assertEquals(1, view.getTypeLibraryPanel().getShapeContainer().getMenuCount());
	}

	@Test
	public void addTextPutsATextBoxOnTheSymbol() {
		drawRect(50, 50, 150, 150);
		Symbol symbol = model.getSymbols().get(0);
		contextAnswer(100, 100, "Add Text", "note");
		Assert.assertEquals("note", model.getTextBoxes().get(0).getText());
		// assertSame requires the parent to be the very symbol object, not an equal one.
		Assert.assertSame(symbol, model.getTextBoxes().get(0).getParent());
	}
}
