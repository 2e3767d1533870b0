/*
 * Drives the Swing editor through the EditorTestCase helpers with simulated mouse drags, clicks
 * and context menu choices. Each test then steps back and forth through undo and redo and checks
 * the model. It compares positions, element counts and the parent-child lists of symbols, links
 * and text boxes. Every test builds its sketch from scratch, so no history carries over between
 * tests.
 */
package ch.uzh.ifi.rerg.flexisketch.controllers;

import ch.uzh.ifi.rerg.flexisketch.models.elements.Link;
import ch.uzh.ifi.rerg.flexisketch.models.elements.Symbol;
import ch.uzh.ifi.rerg.flexisketch.models.elements.TextBox;
import ch.uzh.ifi.rerg.flexisketch.views.EditorTestCase;

import java.awt.geom.Rectangle2D;
import java.util.Arrays;
import java.util.List;

import org.junit.Assert;
import org.junit.Test;

/**
 * Undo and redo after a move, a merge, deletes, a cut, a blank text edit and a new file.
 */
public class UndoHistoryTest extends EditorTestCase {

	@Test
	public void movesOfATextBoxWithAndWithoutItsSymbolAreUndoneExactly() {
		drawRect(50, 50, 150, 150);
		contextAnswer(100, 100, "Add Text", "note");
		TextBox box = model.getTextBoxes().get(0);
		double left = box.getLeft();
		// The rubber band from (20,20) to (400,300) selects the rectangle, whose text box sits at
		// its centre. The next drag, from inside the selection, moves by (20,10), so the box's
		// left edge grows by 20.
		drag(20, 20, 400, 300);
		drag(100, 100, 120, 110);
		Assert.assertEquals(left + 20, box.getLeft(), 1e-6);
		click(view.getUnDoButton());
		Assert.assertEquals(left, box.getLeft(), 1e-6);
		click(view.getReDoButton());
		Assert.assertEquals(left + 20, box.getLeft(), 1e-6);
		// the text box alone, its parent not selected, goes back on undo too
		leftClick(400, 400);
		// Grabs the box 2 units inside its top-left corner, so the drag starts on the box and not
		// on its symbol. The 40 unit drag takes the left edge from left+20 to left+60.
		int x = (int) box.getLeft() + 2;
		int y = (int) box.getTop() + 2;
		drag(x, y, x + 40, y + 30);
		Assert.assertEquals(left + 60, box.getLeft(), 1e-6);
		// One undo must revert only this lone box move, back to left+20, and not the earlier move
		// of symbol and box.
		click(view.getUnDoButton());
		Assert.assertEquals(left + 20, box.getLeft(), 1e-6);
	}

	@Test
	public void undoOfAMergeBringsBackLinksToOtherSymbols() {
		drawRect(50, 50, 150, 150);
		drawRect(50, 200, 150, 300);
		drawRect(350, 50, 450, 150);
		click(view.getSelectLinkFiguresButton());
		// With the link tool chosen, a drag from the centre of the first symbol to the centre of
		// the third draws one link.
		drag(100, 100, 400, 100);
		// the rubber band takes the two left symbols, but not the link to the right one
		drag(20, 20, 180, 320);
		rightClick(100, 100);
		click(contextItem("Merge"));
		// After the merge and its undo, all three symbols and the link to the right symbol must be
		// back.
		click(view.getUnDoButton());
		Assert.assertEquals(3, model.getSymbols().size());
		Assert.assertEquals(1, model.getLinks().size());
	}

	@Test
	public void mergeKeepsEachTextBoxOnceThroughUndoRedoAndDelete() {
		drawRect(50, 50, 150, 150);
		contextAnswer(100, 100, "Add Text", "tb");
		// The list is taken before the merge. After the final undo, both the model's boxes and the
		// parent's boxes must equal it, so the box is neither lost nor doubled.
		List<TextBox> boxes = model.getTextBoxes();
		drawRect(200, 50, 300, 150);
		drag(20, 20, 320, 250);
		rightClick(100, 100);
		click(contextItem("Merge"));
		click(view.getUnDoButton());
		click(view.getReDoButton());
		Assert.assertEquals(1, model.getTextBoxes().size());
		// After undo and redo of the merge, the merged symbol's own boxes must equal the model's,
		// and there is one box only.
		Assert.assertEquals(model.getSymbols().get(0).getTextBoxes(), model.getTextBoxes());
		// This undo reverts the merge again, so the delete hits the first rectangle together with
		// its box.
		click(view.getUnDoButton());
		rightClick(100, 100);
		click(contextItem("Delete"));
		click(view.getUnDoButton());
		Assert.assertEquals(boxes, model.getTextBoxes());
		Assert.assertEquals(boxes, boxes.get(0).getParent().getTextBoxes());
	}

	@Test
	public void undoOfTwoDeletesBringsBackTheLinkWithItsSecondSymbol() {
		drawLinkedRects();
		// Deletes the right symbol first, which takes the link with it, then deletes the left one.
		rightClick(350, 100);
		click(contextItem("Delete"));
		rightClick(100, 100);
		click(contextItem("Delete"));
		click(view.getUnDoButton());
		Assert.assertEquals(1, model.getSymbols().size());
		Assert.assertTrue(model.getLinks().isEmpty());
		// Undoing the first delete must bring back the second symbol and the link along with it.
		click(view.getUnDoButton());
		Assert.assertEquals(2, model.getSymbols().size());
		Assert.assertEquals(1, model.getLinks().size());
	}

	@Test
	public void undoOfADeleteAfterACutOrMergeOfItsPartnerBringsBackNoLink() {
		drawLinkedRects();
		drawRect(300, 200, 400, 300);
		Symbol a = model.getSymbols().get(0);
		Symbol b = model.getSymbols().get(1);
		// Runs the same steps twice: once cutting the right symbol, once merging it with the third
		// rectangle below it, which the drag selects together with it.
		for (Runnable cutOrMerge : new Runnable[] {() -> click(contextItem("Cut")), () -> {
			drag(280, 30, 420, 320);
			rightClick(350, 100);
			click(contextItem("Merge"));
		}}) {
			rightClick(350, 100);
			cutOrMerge.run();
			rightClick(100, 100);
			click(contextItem("Delete"));
			// Undoing the delete restores only the left symbol. Its partner was cut or merged
			// away, so no link may return, either in the model or in the symbol's own list.
			click(view.getUnDoButton());
			Assert.assertTrue(model.getLinks().isEmpty());
			Assert.assertTrue(a.getLinks().isEmpty());
			// Undoing the cut or merge must restore the link and list it on both of its ends.
			click(view.getUnDoButton());
			Link link = model.getLinks().get(0);
			Assert.assertEquals(Arrays.asList(link), a.getLinks());
			Assert.assertEquals(Arrays.asList(link), b.getLinks());
		}
		// A single redo repeats the merge of the second round, after which the left symbol must
		// hold no links.
		click(view.getReDoButton());
		Assert.assertTrue(a.getLinks().isEmpty());
	}

	@Test
	public void blankEditTextIsUndoneInOneStep() {
		click(view.getSelectTextFieldButton());
		later(() -> drag(50, 50, 60, 60));
		answer("hello", 0);
		drawRect(200, 50, 300, 150);
		contextAnswer(250, 100, "Add Text", "note");
		TextBox box = model.getTextBoxes().get(0);
		Rectangle2D b = box.getBounds();
		// Blanks first the text field at (60,60), then the text box, grabbed 2 units inside its
		// left edge at mid height. Each blank edit is followed by exactly one undo.
		for (int[] at : new int[][] {{60, 60}, {(int) b.getX() + 2, (int) b.getCenterY()}}) {
			contextAnswer(at[0], at[1], "Edit Text", "");
			click(view.getMenuUndo());
		}
		// One undo per blank edit must restore the field's text and keep the box as the only one,
		// still holding its text.
		Assert.assertEquals("hello", model.getTextFields().get(0).getText());
		Assert.assertEquals(Arrays.asList(box), model.getTextBoxes());
		Assert.assertEquals("note", box.getText());
	}

	@Test
	public void undoAfterNewFileLeavesTheNewSketchEmpty() {
		drawRect(50, 50, 150, 150);
		rightClick(100, 100);
		click(contextItem("Delete"));
		later(() -> click(view.getMenuNewFile()));
		answer(null, 1); // Save changes? No
		// After choosing not to save, the new sketch starts empty, and undo must not bring back
		// the rectangle from the previous sketch's history.
		click(view.getMenuUndo());
		Assert.assertTrue(model.getSymbols().isEmpty());
	}
}
