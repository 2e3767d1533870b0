/*
 * Tests TextBox construction, moving, listener notification and copying, each on a text box from
 * setUp that is attached to a symbol holding one diagonal line. The TextBox constructor places the
 * box at the parent's lower-left corner and registers it with the parent.
 */
package ch.uzh.ifi.rerg.flexisketch.models.elements;

import ch.uzh.ifi.rerg.flexisketch.events.ElementEvent;
import ch.uzh.ifi.rerg.flexisketch.events.ElementListener;
import ch.uzh.ifi.rerg.flexisketch.models.Model;
import ch.uzh.ifi.rerg.flexisketch.models.StdModel;
import ch.uzh.ifi.rerg.flexisketch.models.elements.components.Line;
import ch.uzh.ifi.rerg.flexisketch.models.elements.components.Paint;

import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class TextBoxTest {

	private Symbol parent;
	private Model model;
	private TextBox t;
	
	private int count;
	
	@Before
	public void setUp() throws Exception {
		model= new StdModel();
		parent= new Symbol(model, null);
		parent.addLine(new Line(new GeneralPath(new Line2D.Double(0, 0, 10, 10)), new Paint()));
		// The model is replaced before the text box is made, so the box is created with a
		// different model from the one its parent symbol holds.
		model= new StdModel();
		t= new TextBox("Hello", parent, model, null);
	}

	@After
	public void tearDown() throws Exception {
	}

	@Test
	public void testTextBox() {
		// The constructor asserts that the parent is non-null, so this needs assertions enabled.
		Assert.assertThrows(AssertionError.class, () -> new TextBox("Hello", null, model, null));
		Assert.assertThrows(AssertionError.class, () -> new TextBox("Hello", parent, null, null));
		// Null text is accepted at construction, and the box draws.
		TextBox empty= new TextBox(null, parent, model, null);
		empty.draw(new BufferedImage(100, 50, BufferedImage.TYPE_INT_RGB).createGraphics());
	}

	@Test
	public void testMove() {
		double origx= t.getLeft();
		double origy= t.getTop();
	
		t.move(10,13);
		
		Assert.assertEquals(origx+10, t.getLeft(), 0);
		Assert.assertEquals(origy+13, t.getTop(), 0);
	}
	
	
	@Test
	public void testListeners() {
		count= 0;
		
		t.addElementListener(new ElementListener() {
			@Override
			public void elementChanged(ElementEvent event) {
				count++;
			}
		});
		
		Assert.assertEquals(0, count);
		
		// setBounds takes only the position of the rectangle and keeps the width and height,
		// moving the box to (0,0); each of the three setters notifies once, so the count rises by
		// one per call.
		t.setBounds(new Rectangle2D.Double());
		Assert.assertEquals(1, count);
		
		t.setLeft(0);
		Assert.assertEquals(2, count);
		
		t.setTop(0);
		Assert.assertEquals(3, count);
	}
	

	@Test
	public void testClone() {
    // The copy constructor also adds the copy to the same parent, so the parent then holds both
    // boxes.
    TextBox t2= new TextBox(t);
    Assert.assertNotSame(t, t2);
  }
	
	

}
