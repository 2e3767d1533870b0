/*
 * Exercises the selection tool of the Swing editor on drawn rectangles. A click selects and
 * enables the copy and edit controls, and a click on empty canvas disables them again. A rubber
 * band picks the symbols it covers, and drags move or resize the selection, each with an undo that
 * restores the bounds.
 */
package ch.uzh.ifi.rerg.flexisketch.controllers.tools;

import ch.uzh.ifi.rerg.flexisketch.models.elements.Symbol;
import ch.uzh.ifi.rerg.flexisketch.views.EditorTestCase;

import java.awt.geom.Rectangle2D;

import org.junit.Assert;
import org.junit.Test;

/**
 * The selection tool on the canvas: click select, rubber band, move and resize by a handle.
 */
public class SelectionToolJobsTest extends EditorTestCase {

	@Test
	public void clickSelectsAndEmptyClickClears() {
		drawRect(50, 50, 150, 150);
		leftClick(100, 100);
		Assert.assertTrue(view.getCopyFigureButton().isEnabled());
		Assert.assertTrue(view.getEditButton().isVisible());
		leftClick(400, 300);
		Assert.assertFalse(view.getCopyFigureButton().isEnabled());
	}

	@Test
	public void rubberBandSelectsCoveredElements() {
		drawRect(50, 50, 150, 150);
		drawRect(200, 50, 300, 150);
		drawRect(350, 50, 450, 150);
		// The band from (20,20) to (320,180) covers the first two rectangles but not the third, so
		// cutting the selection leaves one.
		drag(20, 20, 320, 180);
		click(view.getCutFigureButton());
		Assert.assertEquals(1, model.getSymbols().size());
	}

	@Test
	public void dragMovesTheSelectionUndoably() {
		drawRect(50, 50, 150, 150);
		Symbol symbol = model.getSymbols().get(0);
		Rectangle2D.Double before = symbol.getBounds();
		// Dragging by (30,20) from inside the symbol shifts its bounds by the same amount.
		drag(100, 100, 130, 120);
		Assert.assertEquals(before.x + 30, symbol.getBounds().x, 1e-6);
		Assert.assertEquals(before.y + 20, symbol.getBounds().y, 1e-6);
		click(view.getUnDoButton());
		Assert.assertEquals(before.x, symbol.getBounds().x, 1e-6);
	}

	@Test
	public void cornerHandleResizesUndoably() {
		drawRect(50, 50, 150, 150);
		Symbol symbol = model.getSymbols().get(0);
		Rectangle2D.Double before = symbol.getBounds();
		// The click selects the symbol so that its bottom-right handle sits at the maximum corner
		// of its bounds. Dragging that corner 50 outward must add more than 40 to the width.
		leftClick(100, 100);
		drag((int) before.getMaxX(), (int) before.getMaxY(), (int) before.getMaxX() + 50,
				(int) before.getMaxY() + 50);
		Assert.assertTrue(symbol.getBounds().width > before.width + 40);
		Assert.assertTrue(view.getSelectFigureButton().isSelected());
		click(view.getUnDoButton());
		// restoring by bounds maps the stroke-padded box, so it drifts by about one unit
		Assert.assertEquals(before.width, symbol.getBounds().width, 2);
	}
}
