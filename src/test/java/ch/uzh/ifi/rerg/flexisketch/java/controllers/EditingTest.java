/*
 * Drives the Controller with world-coordinate touches to check editing. Tapping selects an element
 * and switches to the move state, and drags and the scale button change bounds. Merge, text,
 * picture and delete operations change the element container, and each change is one undo step.
 * The last test sets a display, zoom and scroll, then checks that getWorldPoint and the view
 * centre agree with them.
 */
package ch.uzh.ifi.rerg.flexisketch.java.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import ch.uzh.ifi.rerg.flexisketch.java.controllers.states.MoveState;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.states.SelectState;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.UserMessage.MessageContent;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.IElement;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.Link;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.Picture;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.Symbol;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.TextBox;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.TextField;
import ch.uzh.ifi.rerg.flexisketch.java.models.util.PointJ;
import ch.uzh.ifi.rerg.flexisketch.java.models.util.RectJ;
import ch.uzh.ifi.rerg.flexisketch.java.util.observables.IOnChangeListener;

import java.util.List;

import org.junit.Test;

/**
 * Selecting, moving, scaling, merging, text, pictures and deleting, each with its undo; and the
 * view's mapping of screen points.
 */
public class EditingTest extends ControllerTestCase {

	/**
	 * Left edge of the first symbol, used to follow moves.
	 */
	private float left() {
		return elements.getSymbols().get(0).getBoundaries().left;
	}

	@Test
	public void tapSelectsDragMovesUndoAndRedoRestore() {
		// With an empty history, undo reports false.
		assertFalse(controller.performUndo());
		Symbol symbol = drawRectangle(0, 0, 100, 100);
		touch(50, 50);
		assertSame(symbol, controller.getSelectedElement());
		assertTrue(controller.getInputState() instanceof MoveState);

		// The drag moves by (60,20) from press to lift, so the rectangle's left goes from 0 to 60
		// and its top from 0 to 20.
		touch(50, 50, 80, 50, 110, 70);
		assertEquals(60, left(), 0.01);
		assertEquals(20, elements.getSymbols().get(0).getBoundaries().top, 0.01);

		assertTrue(controller.performUndo());
		assertEquals(0, left(), 0.01);
		assertTrue(controller.performRedo());
		assertEquals(60, left(), 0.01);

		// A tap on empty canvas clears the selection.
		touch(500, 500);
		assertNull(controller.getSelectedElement());
	}

	@Test
	public void tapOnSelectionGoesThroughOverlappingElements() {
		Symbol big = drawRectangle(0, 0, 200, 200);
		Symbol small = drawRectangle(50, 50, 110, 110);

		// Repeated taps on a point covered by both symbols cycle through them: the small one
		// first, then the big one, then the small one again.
		touch(75, 75);
		assertSame(small, controller.getSelectedElement());
		touch(75, 75);
		assertSame(big, controller.getSelectedElement());
		touch(75, 75);
		assertSame(small, controller.getSelectedElement());
	}

	@Test
	public void undoOfRedoneMoveKeepsEachMovesPositions() {
		// Two moves, by 60 and then by 40, with an undo and redo of the first between them. Two
		// undos must end at 0 and one redo at 60, so each history entry keeps its own start and
		// end.
		drawRectangle(0, 0, 100, 100);
		touch(50, 50);
		touch(50, 50, 110, 50);
		controller.performUndo();
		controller.performRedo();
		touch(110, 50);
		touch(110, 50, 150, 50);

		controller.performUndo();
		controller.performUndo();
		assertEquals(0, left(), 0.01);
		controller.performRedo();
		assertEquals(60, left(), 0.01);
	}

	@Test
	public void scaleButtonScalesToTheTouchAndUndoes() {
		drawRectangle(0, 0, 100, 100);
		touch(50, 50);

		// The scale button releases before each of its touches and gives its own coordinates.
		controller.release();
		// Scaling starts at (5,5) and the touch ends at (55,55), 50 further on each axis. That
		// must grow the 100 by 100 rectangle to 150 by 150.
		controller.scaleElementStart(5, 5);
		controller.editorInputActionDown(new PointJ(5, 5));
		for (float p : new float[] { 25, 45, 55 }) {
			controller.release();
			controller.editorInputActionMove(new PointJ(p, p));
		}
		controller.release();
		controller.editorInputActionUp(new PointJ(55, 55));

		RectJ bounds = elements.getSymbols().get(0).getBoundaries();
		assertEquals(150, bounds.width(), 0.5);
		assertEquals(150, bounds.height(), 0.5);
		// After scaling, the controller is back in the move state.
		assertTrue(controller.getInputState() instanceof MoveState);
		controller.performUndo();
		assertEquals(100, elements.getSymbols().get(0).getBoundaries().width(), 0.5);
	}

	@Test
	public void scalingTallerKeepsAnInsideTextBoxInProportion() {
		drawRectangle(0, 0, 100, 100);
		touch(50, 50);
		controller.addTextBoxToSelectedElement("note");
		TextBox box = elementsOf(TextBox.class).get(0);
		// the text box starts below the symbol; it is dragged up inside it, 20 below its top
		touch(45, 130);
		touch(45, 130, 45, 50);
		assertEquals(-80, box.offset.y, 0.01);

		// The tap at (95,50) selects the symbol itself rather than the box.
		touch(95, 50);
		controller.release();
		controller.scaleElementStart(5, 5);
		controller.editorInputActionDown(new PointJ(5, 5));
		controller.release();
		// The scale touch moves 50 down only, so the height goes from 100 to 150. The box offset
		// scales in the same ratio: -80 times 1.5 gives -120.
		controller.editorInputActionMove(new PointJ(5, 55));
		controller.release();
		controller.editorInputActionUp(new PointJ(5, 55));

		assertEquals(150, elements.getSymbols().get(0).getBoundaries().height(), 0.5);
		assertEquals(-120, elementsOf(TextBox.class).get(0).offset.y, 0.5);
	}

	@Test
	public void mergeJoinsSymbolsWithTheirLinksAndTextBoxesAndUndoes() {
		Symbol first = drawRectangle(0, 0, 100, 100);
		Symbol second = drawRectangle(200, 0, 300, 100);
		Symbol third = drawRectangle(0, 300, 100, 400);
		// Links the first symbol to the second, then the second to the third. The second symbol
		// then gets a text box.
		touch(50, 50, 150, 50, 250, 50);
		parse();
		touch(250, 50, 150, 200, 50, 350);
		parse();
		touch(250, 50);
		controller.addTextBoxToSelectedElement("note");
		assertEquals(2, elements.getLinks().size());

		// Selects the first symbol, turns on merge mode and taps the second to merge the two.
		touch(50, 50);
		controller.mergeEnabled();
		touch(250, 50);

		assertEquals(2, elements.getSymbols().size());
		// The merged symbol is expected at index 1 with two paths, one from each rectangle.
		Symbol merged = elements.getSymbols().get(1);
		assertEquals(2, merged.getPath().size());
		// The link between the merged pair is gone. The link to the third symbol now starts at the
		// merged symbol, and the text box moves to it as well.
		List<Link> links = elements.getLinks();
		assertEquals(1, links.size());
		assertEquals(merged.getServerID(), links.get(0).getFrom());
		assertEquals(third.getServerID(), links.get(0).getTo());
		assertEquals(merged.getServerID(), elementsOf(TextBox.class).get(0).getParent());
		assertTrue(controller.getInputState() instanceof SelectState);

		// One undo restores three symbols, both links, the box's parent and the first symbol's ID.
		controller.performUndo();
		assertEquals(3, elements.getSymbols().size());
		assertEquals(2, elements.getLinks().size());
		assertEquals(second.getServerID(), elementsOf(TextBox.class).get(0).getParent());
		assertTrue(elements.containsElement(first.getServerID()));
	}

	@Test
	public void textFieldAndTextBoxAreAddedAndEdited() {
		// With an 800 by 600 display, a new text field is centred horizontally at 400.
		controller.setDisplay(800, 600);
		// Blank text is refused and publishes the empty-name error.
		assertFalse(controller.addTextField(" "));
		assertTrue(published(MessageContent.ERR_ANNOTATION_NAME_EMPTY));
		assertTrue(controller.addTextField("Note"));
		TextField field = elementsOf(TextField.class).get(0);
		assertEquals(400, field.getBoundaries().centerX(), 0.5);

		touch(400, 300);
		controller.editSelectedTextField("Memo");
		assertEquals("Memo", controller.getCurrentTextFieldText());

		drawRectangle(0, 0, 100, 100);
		touch(50, 50);
		controller.addTextBoxToSelectedElement("label");
		TextBox box = elementsOf(TextBox.class).get(0);
		// The box is selected directly on the container rather than by a touch.
		elements.setSelectedElement(box);
		controller.editSelectedTextBox("tag");
		assertEquals("tag", controller.getCurrentTextBoxText());
		controller.hideSelectedTextBox(true);
		assertTrue(((TextBox) controller.getSelectedElement()).isHidden());

		// Two undos revert the hide and then the edit, so the text is "label" again and the box is
		// visible.
		controller.performUndo();
		controller.performUndo();
		assertEquals("label", elementsOf(TextBox.class).get(0).getText());
		assertFalse(elementsOf(TextBox.class).get(0).isHidden());
	}

	@Test
	public void deleteTakesLinksAndTextBoxesAlongInOneStep() {
		// Two symbols, a link and a box make four elements. Deleting the first symbol takes its
		// link and box with it and leaves one element, and a single undo brings all four back.
		drawLinkedRectangles();
		touch(50, 50);
		controller.addTextBoxToSelectedElement("note");
		touch(50, 50);

		controller.deleteSelectedElement();
		assertEquals(1, elements.getElements().size());

		controller.performUndo();
		assertEquals(4, elements.getElements().size());
	}

	@Test
	public void pictureIsAddedAndCopiedAndUndoes() {
		// The picture is 200 by 100 with its top-left corner at the origin. Undo and redo must
		// re-add it before the tap at its centre can select it.
		controller.addPicture("aW1hZ2U=", new RectJ(0, 0, 200, 100));
		controller.performUndo();
		controller.performRedo();
		touch(100, 50);
		controller.copyPicture();

		// After copyPicture, the next drag from (50,20) to (150,80) places the copy. Its left is
		// 50, its bottom is 80, and the copy becomes the selection in the move state.
		touch(50, 20, 150, 80);

		List<Picture> pictures = elementsOf(Picture.class);
		assertEquals(2, pictures.size());
		RectJ copy = pictures.get(1).getBoundaries();
		assertEquals(50, copy.left, 0.01);
		assertEquals(80, copy.bottom, 0.01);
		assertSame(pictures.get(1), controller.getSelectedElement());
		assertTrue(controller.getInputState() instanceof MoveState);
	}

	@Test
	public void widePictureIsLimitedTo500AndLeavesTheGivenBoxAsItWas() {
		// The 1000 by 250 box is cut to 500 wide and keeps its ratio: 250 times 0.5 gives 125, so
		// the bottom is 50 plus 125, which is 175. The RectJ that was passed in must keep its
		// right edge at 1100.
		RectJ box = new RectJ(100, 50, 1100, 300);
		controller.addPicture("aW1hZ2U=", box);
		RectJ bounds = elementsOf(Picture.class).get(0).getBoundaries();
		assertEquals(100, bounds.left, 0.01);
		assertEquals(600, bounds.right, 0.01);
		assertEquals(175, bounds.bottom, 0.01);
		assertEquals(1100, box.right, 0.01);
	}

	@Test
	public void zoomAndScrollMapScreenPointsToWorld() {
		// A one-element array lets the anonymous listener count changes.
		final int[] changes = { 0 };
		controller.addListener(new IOnChangeListener<Controller>() {
			@Override
			public void onChange(Controller c) {
				changes[0]++;
			}
		});
		Symbol symbol = drawRectangle(250, 150, 350, 250);
		controller.setDisplay(800, 600);
		controller.setScaleFactor(2);
		controller.setScrolling(-100, -50);

		// Scale 2 and scroll (-100,-50) on an 800 by 600 display must put the view centre at world
		// (300,200). This fits halving the screen centre (400,300) to (200,150) and then
		// subtracting the scroll.
		PointJ center = controller.getCenterOfCurrentViewInWorld();
		assertEquals(300, center.x, 0.01);
		assertEquals(200, center.y, 0.01);
		// The screen centre maps to world (300,200), the symbol's centre, so pressing and lifting
		// there selects it.
		controller.editorInputActionDown(controller.getWorldPoint(400, 300));
		controller.editorInputActionUp(controller.getWorldPoint(400, 300));
		assertSame(symbol, controller.getSelectedElement());
		// Exactly two change notifications are expected between the listener's registration and
		// this point.
		assertEquals(2, changes[0]);

		controller.resetScaleFactor();
		controller.resetScrolling();
		// After both resets, a screen point maps to the same world point.
		PointJ world = controller.getWorldPoint(400, 300);
		assertEquals(400, world.x, 0.01);
		assertEquals(300, world.y, 0.01);
	}

}
