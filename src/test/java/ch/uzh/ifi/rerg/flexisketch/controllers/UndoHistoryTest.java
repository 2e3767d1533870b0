package ch.uzh.ifi.rerg.flexisketch.controllers;

import ch.uzh.ifi.rerg.flexisketch.models.elements.TextBox;
import ch.uzh.ifi.rerg.flexisketch.views.EditorTestCase;

import org.junit.Assert;
import org.junit.Test;

/**
 * Undo and redo after a move, a merge, a blank text edit and a new file.
 */
public class UndoHistoryTest extends EditorTestCase {

	@Test
	public void moveOfASymbolWithItsTextBoxIsUndoneAndRedoneExactly() {
		drawRect(50, 50, 150, 150);
		rightClick(100, 100);
		later(() -> click(contextItem("Add Text")));
		answer("note", 0);
		TextBox box = model.getTextBoxes().get(0);
		double left = box.getLeft();
		drag(20, 20, 400, 300);
		drag(100, 100, 120, 110);
		Assert.assertEquals(left + 20, box.getLeft(), 1e-6);
		click(view.getUnDoButton());
		Assert.assertEquals(left, box.getLeft(), 1e-6);
		click(view.getReDoButton());
		Assert.assertEquals(left + 20, box.getLeft(), 1e-6);
	}

	@Test
	public void undoOfAMergeBringsBackLinksToOtherSymbols() {
		drawRect(50, 50, 150, 150);
		drawRect(50, 200, 150, 300);
		drawRect(350, 50, 450, 150);
		click(view.getSelectLinkFiguresButton());
		drag(100, 100, 400, 100);
		// the rubber band takes the two left symbols, but not the link to the right one
		drag(20, 20, 180, 320);
		rightClick(100, 100);
		click(contextItem("Merge"));
		click(view.getUnDoButton());
		Assert.assertEquals(3, model.getSymbols().size());
		Assert.assertEquals(1, model.getLinks().size());
	}

	@Test
	public void blankEditTextOnATextFieldCanBeUndone() {
		click(view.getSelectTextFieldButton());
		later(() -> drag(50, 50, 60, 60));
		answer("hello", 0);
		rightClick(60, 60);
		later(() -> click(contextItem("Edit Text")));
		answer("", 0);
		Assert.assertTrue(model.getTextFields().isEmpty());
		click(view.getMenuUndo());
		click(view.getMenuUndo());
		Assert.assertEquals("hello", model.getTextFields().get(0).getText());
	}

	@Test
	public void undoAfterNewFileLeavesTheNewSketchEmpty() {
		drawRect(50, 50, 150, 150);
		rightClick(100, 100);
		click(contextItem("Delete"));
		later(() -> click(view.getMenuNewFile()));
		answer(null, 1); // Save changes? No
		click(view.getMenuUndo());
		Assert.assertTrue(model.getSymbols().isEmpty());
	}
}
