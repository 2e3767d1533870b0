/*
 * JUnit 4 tests for Selection. Before every test, setUp builds a fresh Selection and StdModel with
 * two symbols drawn from separate paths, a free text field, a text box created with the first
 * symbol, and a link from the first symbol to the second, so no state carries between tests. Each
 * test adds or removes these fixtures and checks the predicates, the counts and the group list.
 */
package ch.uzh.ifi.rerg.flexisketch.controllers;

import ch.uzh.ifi.rerg.flexisketch.models.StdModel;
import ch.uzh.ifi.rerg.flexisketch.models.elements.Element;
import ch.uzh.ifi.rerg.flexisketch.models.elements.Link;
import ch.uzh.ifi.rerg.flexisketch.models.elements.Symbol;
import ch.uzh.ifi.rerg.flexisketch.models.elements.TextBox;
import ch.uzh.ifi.rerg.flexisketch.models.elements.TextField;
import ch.uzh.ifi.rerg.flexisketch.models.elements.components.Line;
import ch.uzh.ifi.rerg.flexisketch.models.elements.components.Paint;

import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class SelectionTest {

	Selection selection;
	Symbol symbol;
	TextField textField;
	TextBox textBox;
	Link link;
	Symbol symbol2;

	@Before
	public void setUp() throws Exception {
		selection = new Selection();
		StdModel model = new StdModel();

		symbol = new Symbol(model, null);
		// The symbol is drawn as a diagonal from (0,0) to (10,10), apart from symbol2's square
		// spanning (20,20) to (30,30).
		symbol.addLine(new Line(new GeneralPath(new Line2D.Double(0, 0, 10, 10)), new Paint()));
		textField = new TextField(0, 0, model, null);
		// The text box is created with symbol, and testRemove relies on this when removing the
		// symbol is expected to deselect the box.
		textBox = new TextBox(symbol, model, null);

		symbol2 = new Symbol(model, null);
		symbol2.addLine(new Line(new GeneralPath(new Rectangle2D.Double(20, 20, 10, 10)), new Paint()));

		// The link joins symbol and symbol2, and removing symbol is expected to deselect it as
		// well.
		link = new Link(symbol, symbol2, model, null);
	}

	@After
	public void tearDown() throws Exception {
	}

	@Test
	public void testSelection() {
		assertNotNull(selection);
	}

	@Test
	public void testIsCutOrCopyPossible() {
		assertFalse(selection.isCutOrCopyPossible());

		selection.add(symbol);
		assertTrue(selection.isCutOrCopyPossible());
		selection.remove(symbol);

		assertFalse(selection.isCutOrCopyPossible());
		// A text field alone is enough to allow cut or copy, whereas links or text boxes alone
		// would not be.
		selection.add(textField);
		assertTrue(selection.isCutOrCopyPossible());
	}

	@Test
	public void testIsUngroupPossible() {
		assertFalse(selection.isUngroupPossible());

		selection.add(symbol);
		selection.add(textField);
		assertFalse(selection.isUngroupPossible());

		// Two elements are selected, which meets the more-than-one precondition of
		// createGroupFromCurrentSelection.
		selection.createGroupFromCurrentSelection();
		assertTrue(selection.isUngroupPossible());
	}

	@Test
	public void testIsGroupPossible() {
		assertFalse(selection.isGroupPossible());

		selection.add(symbol);
		selection.add(textField);
		assertTrue(selection.isGroupPossible());
	}

	@Test
	public void testIsMergePossible() {
		assertFalse(selection.isMergePossible());

		selection.add(symbol);
		assertFalse(selection.isMergePossible());
		// Text fields do not count toward merging; only the number of symbols matters.
		selection.add(textField);
		assertFalse(selection.isMergePossible());
		selection.add(symbol2);
		assertTrue(selection.isMergePossible());
		// Back to one symbol, so merging is off again. The removal also drops symbol's links and
		// text boxes, none of which is selected here.
		selection.remove(symbol);
		assertFalse(selection.isMergePossible());

	}

	@Test
	public void testAdd() {
		assertEquals(selection.getAllElements().size(), 0);

		selection.add(symbol);
		assertEquals(selection.getSymbols().size(), 1);

		selection.add(textField);
		assertEquals(selection.getTextFields().size(), 1);

		selection.add(textBox);
		assertEquals(selection.getTextBoxes().size(), 1);

		selection.add(link);
		assertEquals(selection.getLinks().size(), 1);

		// This expects the AssertionError from the assert in add, so it passes only when the JVM
		// runs with assertions enabled.
		assertThrows(AssertionError.class, () -> selection.add(null));
	}

	@Test
	public void testAddAll() {
		assertEquals(selection.getAllElements().size(), 0);

		LinkedList<Element> elements = new LinkedList<Element>();
		elements.add(symbol);
		elements.add(textField);
		elements.add(textBox);
		elements.add(link);
		selection.addAll(elements);

		assertEquals(selection.getAllElements().size(), elements.size());
		assertTrue(selection.contains(symbol));
		assertTrue(selection.contains(textField));
		assertTrue(selection.contains(textBox));
		assertTrue(selection.contains(link));

		assertThrows(AssertionError.class, () -> selection.addAll(null));
	}

	@Test
	public void testRemove() {
		int sizeBefor, sizeAfter;

		// Removing from an empty selection must leave it unchanged and throw nothing.
		sizeBefor = selection.getAllElements().size();
		selection.remove(symbol);
		sizeAfter = selection.getAllElements().size();
		assertEquals(sizeBefor, sizeAfter);

		selection.add(symbol);
		selection.add(textBox);
		selection.add(textField);
		selection.add(link);
		assertEquals(selection.getAllElements().size(), 4);

		selection.remove(textField);
		selection.remove(textBox);
		selection.remove(link);
		assertEquals(selection.getTextFields().size(), 0);
		assertFalse(selection.contains(textField));
		assertEquals(selection.getTextBoxes().size(), 0);
		assertFalse(selection.contains(textBox));
		assertEquals(selection.getLinks().size(), 0);
		assertFalse(selection.contains(link));

		selection.add(link);
		selection.add(textBox);
		// Only the symbol is removed, yet the link and the text box must go too, because
		// Selection.remove also drops the symbol's own text boxes and links. This holds only if
		// symbol lists them.
		selection.remove(symbol);
		assertEquals(selection.getSymbols().size(), 0);
		assertFalse(selection.contains(symbol));
		assertEquals(selection.getLinks().size(), 0);
		assertFalse(selection.contains(link));
		assertEquals(selection.getTextBoxes().size(), 0);
		assertFalse(selection.contains(textBox));

	}

	@Test
	public void testRemoveAll() {
		// Checked before anything is added, so the assert on the null argument fires before any
		// loop runs.
		assertThrows(AssertionError.class, () -> selection.removeAll(null));

		LinkedList<Element> elements = new LinkedList<Element>();
		elements.add(symbol);
		elements.add(textField);
		elements.add(textBox);
		elements.add(link);
		selection.addAll(elements);

		// The symbol comes first in the list, so its removal already deselects the text box and
		// the link, and their later removes find nothing. The selection still ends empty.
		selection.removeAll(elements);
		assertTrue(selection.isEmpty());
	}

	@Test
	public void testClear() {
		selection.add(symbol);
		selection.add(textField);
		selection.add(textBox);
		selection.add(link);
		assertFalse(selection.isEmpty());

		selection.clear();
		assertTrue(selection.isEmpty());
	}

	@Test
	public void testIsEmpty() {
		assertTrue(selection.isEmpty());
		selection.add(symbol);
		selection.add(textField);
		selection.add(textBox);
		selection.add(link);
		assertFalse(selection.isEmpty());
	}

	@Test
	public void testSize() {
		assertEquals(selection.size(), 0);
		LinkedList<Element> elements = new LinkedList<Element>();
		elements.add(symbol);
		elements.add(textField);
		elements.add(textBox);
		elements.add(link);
		selection.addAll(elements);
		assertEquals(selection.size(), 4);

		// The same cascade as in testRemoveAll applies: removing symbol takes the text box and the
		// link with it, and the count drops from 4 to 0.
		selection.removeAll(elements);
		assertEquals(selection.size(), 0);
	}

	@Test
	public void testContains() {
		assertFalse(selection.contains(symbol));
		assertFalse(selection.contains(textField));
		assertFalse(selection.contains(textBox));
		assertFalse(selection.contains(link));

		selection.add(symbol);
		selection.add(textField);
		selection.add(textBox);
		selection.add(link);

		assertTrue(selection.contains(symbol));
		assertTrue(selection.contains(textField));
		assertTrue(selection.contains(textBox));
		assertTrue(selection.contains(link));
		// HashSet.contains accepts null and reports false, so contains(null) returns false rather
		// than throwing.
		assertFalse(selection.contains(null));
	}

	@Test
	public void testGetAllElements() {
		assertEquals(selection.getAllElements().size(), 0);
		LinkedList<Element> elements = new LinkedList<Element>();
		elements.add(symbol);
		elements.add(textField);
		elements.add(textBox);
		elements.add(link);
		selection.addAll(elements);
		assertEquals(selection.getAllElements().size(), 4);

		List<Element> col = selection.getAllElements();
		assertNotNull(col);
		assertTrue(col.contains(symbol));
		assertTrue(col.contains(textField));
		assertTrue(col.contains(textBox));
		assertTrue(col.contains(link));
	}

	@Test
	public void testCreateGroup() {
		List<HashSet<Element>> groups = selection.getGroups();
		assertNotNull(groups);
		assertEquals(groups.size(), 0);

		LinkedList<Element> elements = new LinkedList<Element>();
		elements.add(symbol);
		elements.add(textField);
		elements.add(textBox);
		elements.add(link);
		selection.addAll(elements);
		// All four selected elements go into one new group, so the group list grows from zero to
		// one.
		selection.createGroupFromCurrentSelection();
		assertEquals(selection.getGroups().size(), 1);

		groups = selection.getGroups();
		assertTrue(groups.get(0).containsAll(elements));
	}

	@Test
	public void testReleaseGroup() {
		selection.add(symbol);
		selection.add(textField);
		selection.createGroupFromCurrentSelection();

		// clear deselects everything but keeps the first group, so a second, disjoint group can be
		// built from symbol2 and the text box.
		selection.clear();
		selection.add(symbol2);
		selection.add(textBox);
		selection.createGroupFromCurrentSelection();

		assertEquals(selection.getGroups().size(), 2);
		// Only the group that holds symbol is removed, and the group of symbol2 stays as the only
		// entry.
		selection.releaseGroup(symbol);
		assertEquals(selection.getGroups().size(), 1);

		List<HashSet<Element>> groups = selection.getGroups();
		assertTrue(groups.get(0).contains(symbol2));
		assertFalse(groups.get(0).contains(symbol));
	}

	@Test
	public void testIsInAGroup() {
		assertFalse(selection.isInAGroup(symbol));
		assertFalse(selection.isInAGroup(textField));
		assertFalse(selection.isInAGroup(textBox));
		assertFalse(selection.isInAGroup(link));

		selection.add(symbol);
		selection.add(textField);
		selection.add(textBox);
		selection.add(link);
		selection.createGroupFromCurrentSelection();
		assertTrue(selection.isInAGroup(symbol));
		assertTrue(selection.isInAGroup(textField));
		assertTrue(selection.isInAGroup(textBox));
		assertTrue(selection.isInAGroup(link));
		// null belongs to no group, so the check gives false without throwing.
		assertFalse(selection.isInAGroup(null));
	}

	@Test
	public void testSetGroupToSelection() {
		selection.add(symbol);
		selection.add(textField);
		selection.add(textBox);
		selection.add(link);
		selection.createGroupFromCurrentSelection();

		// The groups remain after clear, which is what lets addGroupToSelection bring all four
		// elements back from symbol alone.
		selection.clear();
		assertFalse(selection.contains(symbol));
		assertFalse(selection.contains(textField));
		assertFalse(selection.contains(textBox));
		assertFalse(selection.contains(link));

		// One member is enough to reselect the whole group. All four must report visible, since
		// add skips invisible elements.
		selection.addGroupToSelection(symbol);
		assertTrue(selection.contains(symbol));
		assertTrue(selection.contains(textField));
		assertTrue(selection.contains(textBox));
		assertTrue(selection.contains(link));
		assertFalse(selection.contains(null));
	}

}
