/*
 * Tests how types are given to elements, proposed for new symbols and deleted, all through the
 * controller and element store that ControllerTestCase supplies. Each test draws and parses
 * strokes, then selects an element by touching it, because every type call acts on the current
 * selection. The results are then read back from the element store and from the model's type
 * library. The order of touch and type calls therefore matters.
 */
package ch.uzh.ifi.rerg.flexisketch.java.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.UserMessage.MessageContent;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.Symbol;
import ch.uzh.ifi.rerg.flexisketch.java.models.types.Proposal;
import ch.uzh.ifi.rerg.flexisketch.java.models.types.TypeLibrary;
import ch.uzh.ifi.rerg.flexisketch.java.models.types.TypeProposals;

import org.junit.Test;

/**
 * Types given to elements, proposed for new symbols and deleted, through the type dialogs' calls.
 */
public class TypesTest extends ControllerTestCase {

	/**
	 * Looks the symbol up again by its server id, so the check sees the instance the store holds
	 * rather than the test's own object.
	 */
	private String typeOf(Symbol symbol) {
		return ((Symbol) elements.getElementByServerId(symbol.getServerID())).getType();
	}

	@Test
	public void typeIsGivenProposedForSimilarSymbolAndDeleted() {
		TypeLibrary library = model.getTypeLibrary();
		// A three-point horizontal stroke, parsed and then touched at its midpoint, so "Line" goes
		// to whatever element parsing made of it.
		touch(0, 300, 100, 300, 200, 300);
		parse();
		touch(100, 300);
		controller.setTypeForSelectedElement("Line");
		Symbol box = drawRectangle(0, 0, 100, 100);
		touch(50, 50);
		assertTrue(controller.verifyTypeValidity("Box"));
		controller.setTypeForSelectedElement("Box");
		assertEquals("Box", typeOf(box));
		assertTrue(library.containsSymbolType("Box"));

		// A box spanning 300..390 by 0..95 is nearly the 100 by 100 one, so the library has a
		// proposal ready at once, with "Box" ranked first.
		Symbol similar = drawRectangle(300, 0, 390, 95);
		TypeProposals proposals = library.getCurrentProposal();
		assertEquals(similar.getServerID(), proposals.getSymbol().getServerID());
		Proposal first = proposals.getTypeProposals().get(0);
		assertEquals("Box", first.getType());
		first.choose();
		controller.changeSymbolTypeAfterSketchRecognition(proposals);
		assertEquals("Box", typeOf(similar));

		// Deleting the type clears it from both boxes; undo restores the library entry and the
		// similar box's type together.
		controller.deleteType("Box");
		assertFalse(library.containsSymbolType("Box"));
		assertEquals("", typeOf(box));
		assertEquals("", typeOf(similar));
		controller.performUndo();
		assertTrue(library.containsSymbolType("Box"));
		assertEquals("Box", typeOf(similar));
	}

	@Test
	public void undoOfNewTypeTakesItsRepresentativeOutOfTheLibrary() {
		Symbol box = drawRectangle(0, 0, 100, 100);
		touch(50, 50);
		controller.setTypeForSelectedElement("Box");

		controller.performUndo();
		assertFalse(model.getTypeLibrary().containsSymbolType("Box"));
		assertEquals("", typeOf(box));
		controller.performRedo();
		assertTrue(model.getTypeLibrary().containsSymbolType("Box"));
		assertEquals("Box", typeOf(box));
	}

	@Test
	public void typeListIsOfferedOnlyWhenTheElementsKindHasTypes() {
		drawLinkedRectangles();
		touch(50, 50);
		assertTrue(controller.checkTypesAvailableForCurrentElement());
		controller.setTypeForSelectedElement("Box");
		touch(250, 50);
		assertFalse(controller.checkTypesAvailableForCurrentElement());
		assertEquals("Box", controller.getTypes()[0]);

		// The link is selected directly through the store rather than by a touch.
		elements.setSelectedElement(elements.getLinks().get(0));
		assertTrue(controller.checkTypesAvailableForCurrentElement());
	}

	@Test
	public void typeNameOfTheOtherKindIsRefusedAndOfTheSameKindReused() {
		drawLinkedRectangles();
		touch(50, 50);
		controller.setTypeForSelectedElement("Box");

		touch(250, 50);
		assertTrue(controller.verifyTypeValidity("Box"));
		// For a second symbol, an existing symbol type name passes but raises a warning to reuse
		// it; for a link the same name is refused, so symbol and link types share one set of
		// names.
		assertTrue(published(MessageContent.WARN_USE_EXISTING_TYPE));
		elements.setSelectedElement(elements.getLinks().get(0));
		assertFalse(controller.verifyTypeValidity("Box"));
		assertTrue(published(MessageContent.ERR_LINK_SAME_TYPE_NAME_EXISTS));
	}
}
