/*
 * Checks how the controller turns touches into elements. Strokes wait until the parser runs, which
 * the tests fire by hand or through release. They then become a symbol, one joined symbol, or a
 * link between two symbols. A figure state adds its shape at once, and after each case the
 * controller is expected back in the select state.
 */
package ch.uzh.ifi.rerg.flexisketch.java.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ch.uzh.ifi.rerg.flexisketch.java.controllers.states.FigureDrawState;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.states.SelectState;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.Link;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.Symbol;
import ch.uzh.ifi.rerg.flexisketch.java.models.util.RectJ;

import org.junit.Test;

/**
 * Strokes become symbols and links once the sketch parser runs; figures of the drawing aid become
 * symbols at once.
 */
public class SketchingTest extends ControllerTestCase {

	@Test
	public void strokeBecomesSymbolOnceParserRuns() {
		touch(10, 10, 60, 10, 60, 40);
		// Before parsing, the stroke is only pending, so the container is still empty.
		assertTrue(elements.getElements().isEmpty());

		parse();

		assertEquals(1, elements.getSymbols().size());
		// The bounds follow the stroke's points: x from 10 to 60 and y down to 40.
		RectJ bounds = elements.getSymbols().get(0).getBoundaries();
		assertEquals(10, bounds.left, 0.01);
		assertEquals(60, bounds.right, 0.01);
		assertEquals(40, bounds.bottom, 0.01);
		assertTrue(controller.getInputState() instanceof SelectState);
		// The new symbol is one undo step.
		assertTrue(controller.performUndo());
		assertTrue(elements.getElements().isEmpty());
	}

	@Test
	public void tapOnEmptyCanvasDrawsNothing() {
		// A movement of only (2,1) counts as a tap, so nothing is drawn.
		touch(10, 10, 12, 11);
		assertTrue(controller.getInputState() instanceof SelectState);
		assertTrue(elements.getElements().isEmpty());
	}

	@Test
	public void strokesWithinWaitingTimeBecomeOneSymbol() {
		// Two crossing strokes given before one parse make one symbol with two paths.
		touch(0, 0, 100, 0);
		touch(50, -50, 50, 50);
		parse();

		assertEquals(1, elements.getElements().size());
		assertEquals(2, elements.getSymbols().get(0).getPath().size());
	}

	@Test
	public void strokeFromSymbolToSymbolBecomesLink() {
		Symbol first = drawRectangle(0, 0, 100, 100);
		Symbol second = drawRectangle(200, 0, 300, 100);

		// A stroke that starts on the first symbol and ends on the second becomes a link from the
		// first to the second, not a third symbol.
		touch(50, 50, 150, 55, 250, 50);
		parse();

		assertEquals(2, elements.getSymbols().size());
		Link link = elements.getLinks().get(0);
		assertEquals(first.getServerID(), link.getFrom());
		assertEquals(second.getServerID(), link.getTo());
	}

	@Test
	public void releaseParsesPendingStrokes() {
		touch(10, 10, 60, 10);
		// release parses the pending stroke at once, without a separate parse call.
		controller.release();

		assertEquals(1, elements.getSymbols().size());
		assertTrue(controller.getInputState() instanceof SelectState);
	}

	@Test
	public void figureOfDrawingAidIsAdded() {
		// In figure mode the rectangle spans the press and lift points, (400,400) to (500,480),
		// and no parse is needed.
		controller.setInputState(new FigureDrawState(FigureDrawState.Figure.RECTANGLE, controller));
		touch(400, 400, 450, 440, 500, 480);

		RectJ bounds = elements.getSymbols().get(0).getBoundaries();
		assertEquals(400, bounds.left, 0.01);
		assertEquals(480, bounds.bottom, 0.01);
		assertTrue(controller.getInputState() instanceof SelectState);
	}
}
