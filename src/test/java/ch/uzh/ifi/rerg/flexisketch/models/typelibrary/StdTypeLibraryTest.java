/*
 * JUnit 4 tests for StdTypeLibrary. Before each test, setUp builds an empty library and two
 * symbols on one StdModel. Each test sets the types it needs before adding, since add asserts a
 * non-empty type.
 */
package ch.uzh.ifi.rerg.flexisketch.models.typelibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ch.uzh.ifi.rerg.flexisketch.models.StdModel;
import ch.uzh.ifi.rerg.flexisketch.models.elements.Symbol;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class StdTypeLibraryTest {

	StdTypeLibrary tl;
	Symbol symbol1;
	Symbol symbol2;
	
	@Before
	public void setUp() throws Exception {
		tl = new StdTypeLibrary();
		StdModel model = new StdModel();
		symbol1 = new Symbol(model, null);
		symbol2 = new Symbol(model, null);
	}

	@After
	public void tearDown() throws Exception {
		tl = null;
	}

	@Test
	public void testStdTypeLibrary() {
		assertNotNull(tl);
		assertNotNull(tl.getAll());
		assertEquals(0, tl.getAll().size());
	}

	@Test
	public void testAdd() {
		symbol1.setType("test");
		symbol2.setType("test");
		
		tl.add(symbol1);
		assertTrue(tl.getAll().get(0).get(0).getType().equals("test"));
		assertEquals(symbol1, tl.getAll().get(0).get(0));
		
		tl.add(symbol2);
		assertTrue(tl.getAll().get(0).get(1).getType().equals("test"));
		assertTrue(tl.getSymbolsOfType("test").contains(symbol1));
		// assertSame on ints compares boxed Integers; it holds here because small values come from
		// the Integer cache.
		assertSame(1, tl.getAllTypes().size()); 
		assertSame(2, tl.getSymbolsOfType("test").size());
	}

	@Test
	public void testRemove() {
		symbol1.setType("test");
		symbol2.setType("test");
		
		tl.add(symbol1);	
		tl.add(symbol2);
		
		assertTrue(tl.getAllTypes().contains("test"));

		tl.remove("test", symbol2);
		assertTrue(tl.getAllTypes().contains("test"));
		assertFalse(tl.getSymbolsOfType("test").contains(symbol2));
		assertEquals(symbol1, tl.getSymbolsOfType("test").get(0));
		
		try {
			// After the removal only symbol1 is left, so index 1 is past the end of the returned
			// copy.
			tl.getSymbolsOfType("test").get(1);
			fail("Expected an IndexOutOfBoundsException");
		} catch (IndexOutOfBoundsException e) {
			
		}
	}
	
	@Test
	public void testClear() {
		symbol1.setType("test");
		tl.add(symbol1);
		// The same symbol added twice ends up twice in one group; clear drops the group anyway.
		tl.add(symbol1);
		
		tl.clear();
		assertEquals(0, tl.getAll().size());
	}

	@Test
	public void testRemoveType() {
		// A type the library does not hold is no error: nothing is removed.
		tl.removeType("test");
		assertEquals(0, tl.getAllTypes().size());

		// These asserts only pass when the JVM runs with assertions enabled, as with -ea.
		assertThrows(AssertionError.class, () -> tl.removeType(""));
		
		assertThrows(AssertionError.class, () -> tl.removeType(null));
	
		symbol1.setType("test");
		tl.add(symbol1);
		int size = tl.getAllTypes().size();
		tl.removeType("test");
		assertFalse(tl.getAllTypes().contains("test"));
		// Worked through: size is 1 after the add, so the library must report 0 types once the
		// group is gone.
		assertSame(size-1,tl.getAllTypes().size());
	}
}
