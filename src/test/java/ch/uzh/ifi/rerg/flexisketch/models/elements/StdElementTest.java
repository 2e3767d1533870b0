/*
 * Exercises the StdElement behaviour through Symbol: constructor and copy-constructor assertions,
 * listener registration and removal, change notification and visibility.
 */
package ch.uzh.ifi.rerg.flexisketch.models.elements;

import ch.uzh.ifi.rerg.flexisketch.events.ElementEvent;
import ch.uzh.ifi.rerg.flexisketch.events.ElementListener;
import ch.uzh.ifi.rerg.flexisketch.models.StdModel;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class StdElementTest {

    Symbol symbol;
    StdModel model;
    Symbol nullSymbol;
    ElementListener listener;
    ElementListener nullListener;
    /**
     * JUnit creates a new test instance per test method, so calls starts at zero in each test.
     */
    int calls = 0;

    @Before
    public void setUp() throws Exception {
        model = new StdModel();
        listener = new ElementListener() {

            @Override
            public void elementChanged(ElementEvent event) {
            }
        };

        symbol = new Symbol(model, null);

    }

    @After
    public void tearDown() throws Exception {
    }

    @Test
    public void testStdElement() {

        StdModel m = null;
        // The catch only checks the error type; if assertions are disabled nothing is thrown and
        // the test still passes.
        try {
            symbol = new Symbol(m, null);
        } catch (Error e) {
            Assert.assertTrue(e instanceof AssertionError);
        }

    }

    @Test
    public void testStdElementStdElement() {

        try {
            // nullSymbol is never assigned, so this hands null to the copy constructor.
            symbol = new Symbol(nullSymbol);
        } catch (Error e) {
            Assert.assertTrue(e instanceof AssertionError);
        }

        Symbol copy = new Symbol(symbol);
        // assertNotSame compares references; the copy's id is a fresh random UUID.
        Assert.assertNotSame(copy.getID(), symbol.getID());
        Assert.assertTrue(copy.visible == symbol.visible);
        Assert.assertTrue(copy.model == symbol.model);
        // The copy constructor adds every source listener to a new list, so the copy holds the
        // same listener objects.
        Assert.assertTrue(copy.getListeners().containsAll(symbol.getListeners()));

    }

    @Test
    public void testAddElementListener() {

        try {
            symbol.addElementListener(null);
        } catch (Error e) {
            Assert.assertTrue(e instanceof AssertionError);
        }

        // The second add is ignored as a duplicate, so a single remove leaves the listener gone.
        symbol.addElementListener(listener);
        symbol.addElementListener(listener);
        symbol.removeElementListener(listener);
        Assert.assertFalse(symbol.getListeners().contains(listener));

    }

    @Test
    public void testRemoveElementListener() {

        try {
            symbol.removeElementListener(null);
        } catch (Error e) {
            Assert.assertTrue(e instanceof AssertionError);
        }

        symbol.addElementListener(listener);
        symbol.removeElementListener(listener);
        Assert.assertFalse(symbol.getListeners().contains(listener));

    }

    @Test
    public void testNotifyListeners() {

        symbol.addElementListener(new ElementListener() {
            @Override
            public void elementChanged(ElementEvent event) {
                calls++;
            }
        });

        // Each move, including a zero one, is expected to notify exactly once.
        symbol.move(1, 1);
        Assert.assertEquals(1, calls);
        symbol.move(0, 0);
        Assert.assertEquals(2, calls);
    }

    @Test
    public void testIsVisible() {
        symbol.setVisibility(true);
        Assert.assertTrue(symbol.isVisible());
        symbol.setVisibility(false);
        Assert.assertFalse(symbol.isVisible());
    }

}
