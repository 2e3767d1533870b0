/*
 * Checks how StdModel keeps its element lists and fires model events. Before each test, setUp
 * builds a fresh model with two symbols, a link between them, a text box on the second symbol, a
 * free text field, and a listener that counts every ModelEvent the model fires. Each test then
 * calls the model's add, remove, clear or setter methods and checks the list sizes and how many
 * events arrived. The counts rely on the model firing an event only when a list really changes,
 * plus one event for clear.
 */
package ch.uzh.ifi.rerg.flexisketch.models;

import ch.uzh.ifi.rerg.flexisketch.events.ModelEvent;
import ch.uzh.ifi.rerg.flexisketch.events.ModelListener;
import ch.uzh.ifi.rerg.flexisketch.models.elements.Link;
import ch.uzh.ifi.rerg.flexisketch.models.elements.Symbol;
import ch.uzh.ifi.rerg.flexisketch.models.elements.TextBox;
import ch.uzh.ifi.rerg.flexisketch.models.elements.TextField;
import ch.uzh.ifi.rerg.flexisketch.models.elements.components.Line;
import ch.uzh.ifi.rerg.flexisketch.models.elements.components.Paint;

import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class StdModelTest {

	StdModel m;
	
	Symbol s1;
	Symbol s2;
	Link l;
	TextBox tb;
	TextField tf;
	
	int listenerCalls;
	ModelListener ml;
	
	@Before
	public void setUp() throws Exception {
		// A new model per test means the element lists and the listener set always start empty, so
		// no events leak between tests.
		this.m = new StdModel();
		this.s1 = new Symbol(this.m, null);
		this.s2 = new Symbol(this.m, null);
		this.s1.addLine(new Line(new GeneralPath(new Line2D.Double(0, 0, 10, 10)), new Paint()));
		this.s2.addLine(new Line(new GeneralPath(new Line2D.Double(20, 15, 10, 10)), new Paint()));
		this.l = new Link(this.s2, this.s1, this.m, null);
		this.tb = new TextBox(this.s2, this.m, null);
		this.tf = new TextField(10, 50, this.m, null);
		// The counter is reset here along with the model, so each test starts counting from zero.
		this.listenerCalls = 0;
		this.ml = new ModelListener() {
			@Override
			public void modelChanged(ModelEvent event) {
				StdModelTest.this.listenerCalls++;
			}
		};
		// The listener is registered only after every element is built, so only events from the
		// test's own model calls are counted.
		this.m.addModelListener(this.ml);
	}

	@After
	public void tearDown() throws Exception {
		// Guards the removal so tearDown does not pass null, which removeModelListener rejects
		// with an assert.
		if (this.ml != null) {
			this.m.removeModelListener(this.ml);
		}
	}

	@Test
	public void testAddSymbol() {
		// null check
		// Passes only with assertions enabled, since the model's null checks are assert
		// statements. Without them the call throws NullPointerException instead.
		Assert.assertThrows(AssertionError.class, () -> this.m.addSymbol(null));
		
		// add new symbol
		this.m.addSymbol(this.s1);
		Assert.assertEquals(1, this.m.getSymbols().size());
		Assert.assertTrue(this.m.getSymbols().get(0) == this.s1);
		// addSymbol fires one ELEMENT_ADDED only when the symbol was not yet in the list.
		Assert.assertEquals(1, this.listenerCalls);
		
		// add second symbol
		this.m.addSymbol(this.s2);
		Assert.assertEquals(2, this.m.getSymbols().size());
		// A second, different symbol passes the contains check, so it adds one more event and one
		// more list entry.
		Assert.assertEquals(2, this.listenerCalls);
		
	}

	@Test
	public void testAddLink() {
		// null check
		Assert.assertThrows(AssertionError.class, () -> this.m.addLink(null));
		
		// add new link
		this.m.addLink(this.l);
		Assert.assertEquals(1, this.m.getLinks().size());
		Assert.assertTrue(this.m.getLinks().get(0) == this.l);
		Assert.assertEquals(1, this.listenerCalls);
		
	}
	
	@Test
	public void testAddTextBox() {
		// null check
		Assert.assertThrows(AssertionError.class, () -> this.m.addTextBox(null));
		
		// add new TextBox
		this.m.addTextBox(this.tb);
		Assert.assertEquals(1, this.m.getTextBoxes().size());
		Assert.assertTrue(this.m.getTextBoxes().get(0) == this.tb);
		Assert.assertEquals(1, this.listenerCalls);
		
	}
	
	@Test
	public void testAddTextField() {
		// null check
		Assert.assertThrows(AssertionError.class, () -> this.m.addTextField(null));
		
		// add new TextField
		this.m.addTextField(this.tf);
		Assert.assertEquals(1, this.m.getTextFields().size());
		Assert.assertTrue(this.m.getTextFields().get(0) == this.tf);
		Assert.assertEquals(1, this.listenerCalls);
		
	}

	@Test
	public void testRemoveSymbol() {
		// null check
		Assert.assertThrows(AssertionError.class, () -> this.m.removeSymbol(null));
		
		// add new symbol
		this.m.addSymbol(this.s1);
		Assert.assertEquals(1, this.m.getSymbols().size());
		
		// remove symbol 
		this.m.removeSymbol(this.s1);
		Assert.assertEquals(0, this.m.getSymbols().size());
		
		// removing twice shouldnt cause problems
		this.m.removeSymbol(this.s1);
		// Two events: one for the add and one for the first removal. The second removeSymbol finds
		// nothing to remove from the list, so it fires nothing. Neither l nor tb was added to the
		// model here, so any cascade to the symbol's links or text boxes also fires no event.
		Assert.assertEquals(2, this.listenerCalls);
		
	}
	
	@Test
	public void testRemoveLink() {
		// null check
		Assert.assertThrows(AssertionError.class, () -> this.m.removeLink(null));
		
		// add link
		this.m.addLink(this.l);
		Assert.assertEquals(1, this.m.getLinks().size());
		
		// remove link 
		this.m.removeLink(this.l);
		Assert.assertEquals(0, this.m.getLinks().size());
		
		// removing twice shouldnt cause problems
		this.m.removeLink(this.l);
		// As with symbols, the second removeLink returns false from the list removal and skips the
		// notification.
		Assert.assertEquals(2, this.listenerCalls);
		
	}
	
	@Test
	public void testRemoveTextBox() {
		// null check
		Assert.assertThrows(AssertionError.class, () -> this.m.removeTextBox(null));
		
		// add TextBox
		this.m.addTextBox(this.tb);
		Assert.assertEquals(1, this.m.getTextBoxes().size());
		
		// remove TextBox 
		this.m.removeTextBox(this.tb);
		Assert.assertEquals(0, this.m.getTextBoxes().size());
		
		// removing twice shouldnt cause problems
		this.m.removeTextBox(this.tb);
		Assert.assertEquals(2, this.listenerCalls);
		
	}

	@Test
	public void testRemoveTextField() {
		// null check
		Assert.assertThrows(AssertionError.class, () -> this.m.removeTextField(null));
		
		// add TextField
		this.m.addTextField(this.tf);
		Assert.assertEquals(1, this.m.getTextFields().size());
		
		// remove TextField 
		this.m.removeTextField(this.tf);
		Assert.assertEquals(0, this.m.getTextFields().size());
		
		// removing twice shouldnt cause problems
		this.m.removeTextField(this.tf);
		Assert.assertEquals(2, this.listenerCalls);
		
	}
		
	@Test
	public void testClear() {
		// adding all the objects
		this.m.addSymbol(this.s1);
		this.m.addSymbol(this.s2);
		this.m.addLink(this.l);
		this.m.addTextBox(this.tb);
		this.m.addTextField(this.tf);
		
		// test clear
		this.m.clear();
		
		Assert.assertEquals(0, this.m.getSymbols().size());
		Assert.assertEquals(0, this.m.getLinks().size());
		Assert.assertEquals(0, this.m.getTextBoxes().size());
		Assert.assertEquals(0, this.m.getTextFields().size());
		
		// Six events: five ELEMENT_ADDED from the adds plus one DRAWING_CLEARED. clear detaches
		// the model from each element's listeners and swaps in empty lists without firing a
		// removal event per element.
		Assert.assertEquals(6, this.listenerCalls);
		
	}
	
	@Test
	public void testClearResetsTheView() {
		this.m.getGlobalData().setScaleFactor(2);
		this.m.getGlobalData().setScrollX(30);
		this.m.getGlobalData().setScrollY(40);
		this.m.clear();
		// A delta of 0 demands exact values, which holds because clear sets the scale to 1 and
		// both scroll offsets to 0 directly.
		Assert.assertEquals(1, this.m.getGlobalData().getScaleFactor(), 0);
		Assert.assertEquals(0, this.m.getGlobalData().getScrollX(), 0);
		Assert.assertEquals(0, this.m.getGlobalData().getScrollY(), 0);
	}

	@Test
	public void testSettersReplaceTheCurrentElements() {
		// Each setter replaces whatever the model holds, as ClearModelCommand.undo needs.
		Symbol s3 = new Symbol(this.m, null);
		s3.addLine(new Line(new GeneralPath(new Line2D.Double(30, 30, 40, 40)), new Paint()));
		TextField tf2 = new TextField(90, 90, this.m, null);
		this.m.addSymbol(this.s1);
		this.m.addSymbol(this.s2);
		this.m.addTextField(this.tf);
		this.m.addTextField(tf2);
		this.m.addLink(this.l);
		this.m.addTextBox(this.tb);
		// Links and text boxes first: setSymbols would take them away with their symbols.
		this.m.setLinks(java.util.Collections.<Link>emptyList());
		this.m.setTextBoxes(java.util.Collections.<TextBox>emptyList());
		// setSymbols first removes s1 and s2 through removeSymbol on a copy of the list, then adds
		// s3, so each old symbol's removal and the new symbol's addition go through the normal
		// paths.
		this.m.setSymbols(java.util.Collections.singletonList(s3));
		this.m.setTextFields(java.util.Collections.<TextField>emptyList());
		// List.equals compares element by element, so this confirms that s3 is the only symbol
		// left and that s1 and s2 are gone.
		Assert.assertEquals(java.util.Collections.singletonList(s3), this.m.getSymbols());
		Assert.assertEquals(0, this.m.getLinks().size());
		Assert.assertEquals(0, this.m.getTextBoxes().size());
		// setTextFields removes both tf and tf2, since it removes every current field before
		// adding the empty list's contents.
		Assert.assertEquals(0, this.m.getTextFields().size());
	}

}
