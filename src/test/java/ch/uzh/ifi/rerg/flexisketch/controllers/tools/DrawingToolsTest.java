/*
 * Clicks each button of the Swing editor's draw toolbar and checks what the next drag adds to the
 * model. Shape tools add one symbol each and hand control back to the selection tool, while the
 * pencil stays active. The scroll tool moves the global scroll offsets, and colour and stroke
 * choices reach the paint of the next line drawn.
 */
package ch.uzh.ifi.rerg.flexisketch.controllers.tools;

import ch.uzh.ifi.rerg.flexisketch.models.elements.Link;
import ch.uzh.ifi.rerg.flexisketch.models.elements.components.Paint;
import ch.uzh.ifi.rerg.flexisketch.views.EditorTestCase;

import java.awt.Color;

import javax.swing.AbstractButton;

import org.junit.Assert;
import org.junit.Test;

/**
 * The draw toolbar: the six shape tools, pencil, text field, link, scroll, colour and line
 * thickness.
 */
public class DrawingToolsTest extends EditorTestCase {

	@Test
	public void shapeToolsAddASymbolAndReturnToSelection() {
		AbstractButton[] tools = { view.getSelectDrawTriangleButton(), view.getSelectDrawElipsButton(),
				view.getSelectDrawRectangleButton(), view.getSelectDrawRhombusButton(),
				view.getSelectDrawLineButton(), view.getSelectDrawActorButton() };
		for (int i = 0; i < tools.length; i++) {
			click(tools[i]);
			// Each shape is dragged in its own 70-wide column, 90 apart, so no drag lands on an
			// earlier symbol and the count grows by one per tool.
			drag(20 + 90 * i, 50, 90 + 90 * i, 150);
			Assert.assertEquals(i + 1, model.getSymbols().size());
			Assert.assertTrue(view.getSelectFigureButton().isSelected());
		}
	}

	@Test
	public void pencilJoinsQuickStrokesAndStaysActive() {
		click(view.getSelectDrawModeButton());
		// Two crossing strokes drawn right after each other join into a single symbol.
		drag(50, 50, 150, 150);
		drag(50, 150, 150, 50);
		Assert.assertEquals(1, model.getSymbols().size());
		Assert.assertTrue(view.getSelectDrawModeButton().isSelected());
	}

	@Test
	public void textFieldToolAsksForTheText() {
		click(view.getSelectTextFieldButton());
		later(() -> drag(50, 50, 60, 60));
		answer("hello", 0);
		Assert.assertEquals("hello", model.getTextFields().get(0).getText());
	}

	@Test
	public void linkToolJoinsTwoSymbols() {
		drawLinkedRects();
		Assert.assertEquals(1, model.getLinks().size());
		Link link = model.getLinks().get(0);
		Assert.assertSame(model.getSymbols().get(0), link.getFirstSymbol());
		Assert.assertSame(model.getSymbols().get(1), link.getSecondSymbol());
	}

	@Test
	public void scrollToolPansTheView() {
		click(view.getSelectScrollModeButton());
		// The drag from (200,200) to (150,180) moves by (-50,-20), and the scroll offsets must
		// take exactly those values.
		drag(200, 200, 150, 180);
		Assert.assertEquals(-50, model.getGlobalData().getScrollX(), 1e-9);
		Assert.assertEquals(-20, model.getGlobalData().getScrollY(), 1e-9);
	}

	@Test
	public void colourAndThicknessApplyToNewLines() {
		// Colour button index 3 and stroke item 4 are expected to give blue and a width of 12 on
		// the line drawn next.
		click(view.getSelectColorMenu().getColorButtons().get(3));
		click(view.getSelectStrokeItem4());
		click(view.getSelectDrawLineButton());
		drag(50, 50, 150, 150);
		Paint paint = model.getSymbols().get(0).getLines().get(0).getPaint();
		Assert.assertEquals(Color.BLUE.getRGB(), paint.getColor());
		Assert.assertEquals(12, paint.getStrokeWidth(), 1e-9);
	}
}
