/*
 * Tests Symbol's constructors, copying, moving, listener handling and hit testing, each on a fresh
 * symbol from setUp that holds one short diagonal line. Symbol derives its bounds from its lines,
 * so that line gives every test a known box to check against. The expected AssertionErrors come
 * from the constructors' assert checks and so hold only when assertions are enabled.
 */
package ch.uzh.ifi.rerg.flexisketch.models.elements;

import ch.uzh.ifi.rerg.flexisketch.events.ElementEvent;
import ch.uzh.ifi.rerg.flexisketch.events.ElementListener;
import ch.uzh.ifi.rerg.flexisketch.models.Model;
import ch.uzh.ifi.rerg.flexisketch.models.StdModel;
import ch.uzh.ifi.rerg.flexisketch.models.elements.components.Line;
import ch.uzh.ifi.rerg.flexisketch.models.elements.components.Paint;

import java.awt.Point;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class SymbolTest {

	private Model model;
	private Symbol symbol;
	private int changes;
	
	
	
	@Before
	public void setUp() throws Exception {
		model= new StdModel();
		// getBounds builds its box from the lines, so the symbol needs the line added below before
		// any test reads bounds or calls contains.
		symbol= new Symbol(model, null);
		
		Line line1= new Line(new GeneralPath(new Line2D.Double(1, 1, 2, 2)), new Paint());
		symbol.addLine(line1);
	}

	@After
	public void tearDown() throws Exception {
	}

	@Test
	public void testSymbol() {
		// Two nulls select the (Model, UUID) constructor, and a single null selects the copy
		// constructor, the only one that takes one argument.
		Assert.assertThrows(AssertionError.class, () -> new Symbol(null, null));
		
		Assert.assertThrows(AssertionError.class, () -> new Symbol(null));
		
		new Symbol(model, null);
		
		Symbol symbol2= new Symbol(symbol);
		Assert.assertNotSame(symbol2, symbol);
		
		List<Line> lines= new ArrayList<Line>();
		lines.add(new Line(new GeneralPath(new Line2D.Double(7, 3, 19, 4)), new Paint()));
		new Symbol(lines, model, null);
		
	}

	@Test
	public void testClone() {
		Symbol symbol2= new Symbol(symbol);
		Assert.assertNotSame(symbol2, symbol);
	}

	@Test
	public void testMove() {
		double origx= symbol.getBounds().x;
		double origy= symbol.getBounds().y;
		
		// move translates every line path by the same delta and leaves the stroke padding
		// unchanged, so the box corner shifts exactly, e.g. min x 1 minus half the stroke becomes
		// 11 minus half the stroke.
		symbol.move(10,13);
		
		Assert.assertEquals(origx+10, symbol.getBounds().x, 0);
		Assert.assertEquals(origy+13, symbol.getBounds().y, 0);
	}

	@Test
	public void testListeners() {
		ElementListener listener= new ElementListener() {
			@Override
			public void elementChanged(ElementEvent event) {
				changes++;
			}
		};
		// getListeners and setListeners work on the list that addElementListener fills and the
		// changes are told to.
		symbol.addElementListener(listener);
		Assert.assertEquals(Collections.singletonList(listener), symbol.getListeners());
		symbol.setListeners(new ArrayList<ElementListener>());
		symbol.move(1, 1);
		// move still notifies, but the replaced empty list has no listener to call, so the count
		// stays at zero.
		Assert.assertEquals(0, changes);
	}

	@Test
	public void testContains() {
		// Rectangle2D.contains counts the lower edges as inside, so (1,1), the start of the line,
		// is inside even with no stroke padding.
		Assert.assertTrue(symbol.contains(new Point(1,1)));
		Assert.assertFalse(symbol.contains(new Point(5,5)));
	}

	
}
