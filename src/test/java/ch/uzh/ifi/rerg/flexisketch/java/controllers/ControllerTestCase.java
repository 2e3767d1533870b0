/*
 * Base for the controller tests. Before each test it builds a fresh Model with a Controller on it
 * and clears the shared message list. Its helpers feed touch sequences in world coordinates and
 * fire the sketch parser by hand. Strokes only turn into elements when the parser runs, so the
 * drawing helpers always call touch and then parse, in that order.
 */
package ch.uzh.ifi.rerg.flexisketch.java.controllers;

import ch.uzh.ifi.rerg.flexisketch.java.controllers.states.SketchState;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.MessageManager;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.UserMessage;
import ch.uzh.ifi.rerg.flexisketch.java.models.ElementsContainer;
import ch.uzh.ifi.rerg.flexisketch.java.models.Model;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.IElement;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.Symbol;
import ch.uzh.ifi.rerg.flexisketch.java.models.util.PointJ;

import java.util.LinkedList;
import java.util.List;

import org.junit.Before;

/**
 * A model and its controller, joined as the app joins them, with touches given in world
 * coordinates as the editor hands them on.
 */
public abstract class ControllerTestCase {

	protected Model model;
	protected Controller controller;
	protected ElementsContainer elements;

	@Before
	public void setUpController() {
		model = new Model();
		controller = new Controller(model);
		elements = model.getElementsContainer();
		// MessageManager keeps its messages statically, so without this messages from an earlier
		// test would reach published.
		MessageManager.clearMessages();
	}

	/**
	 * Touches down at the first point, moves through the others and lifts at the last.
	 */
	protected void touch(float... xy) {
		// xy holds x,y pairs and needs at least one pair and an even length. The last pair is sent
		// both as the final move and as the lift, so touch(1,2,3,4) gives down(1,2), move(3,4),
		// up(3,4). A single pair is a plain tap.
		controller.editorInputActionDown(new PointJ(xy[0], xy[1]));
		for (int i = 2; i < xy.length; i += 2) {
			controller.editorInputActionMove(new PointJ(xy[i], xy[i + 1]));
		}
		controller.editorInputActionUp(new PointJ(xy[xy.length - 2], xy[xy.length - 1]));
	}

	/**
	 * Runs the sketch parser, as the app's timer does once the waiting time is over.
	 */
	protected void parse() {
		((SketchState) controller.getInputState()).run();
	}

	/**
	 * Sketches a rectangle in one stroke and returns the symbol it becomes.
	 */
	protected Symbol drawRectangle(float left, float top, float right, float bottom) {
		// Five points visit the four corners and close back at the start, all in one stroke.
		touch(left, top, right, top, right, bottom, left, bottom, left, top);
		parse();
		List<Symbol> symbols = elements.getSymbols();
		// The new symbol is taken to be the last one in the container's list.
		return symbols.get(symbols.size() - 1);
	}

	/**
	 * Sketches two rectangles side by side, (0,0)-(100,100) and (200,0)-(300,100), and a link from
	 * the first to the second.
	 */
	protected void drawLinkedRectangles() {
		drawRectangle(0, 0, 100, 100);
		drawRectangle(200, 0, 300, 100);
		// The link stroke runs from the centre of the first rectangle to the centre of the second,
		// so it starts and ends on a symbol.
		touch(50, 50, 150, 50, 250, 50);
		parse();
	}

	/**
	 * Keeps the container's order and includes elements of any subclass of kind.
	 */
	protected <T extends IElement> List<T> elementsOf(Class<T> kind) {
		List<T> result = new LinkedList<T>();
		for (IElement element : elements.getElements()) {
			if (kind.isInstance(element)) {
				result.add(kind.cast(element));
			}
		}
		return result;
	}

	/**
	 * True when any message published since setup has this content. Contents are compared by
	 * identity.
	 */
	protected boolean published(UserMessage.MessageContent content) {
		for (UserMessage message : MessageManager.getMessages()) {
			if (message.getMessageContent() == content) {
				return true;
			}
		}
		return false;
	}
}
