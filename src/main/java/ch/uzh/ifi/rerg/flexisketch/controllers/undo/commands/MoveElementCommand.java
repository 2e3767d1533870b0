package ch.uzh.ifi.rerg.flexisketch.controllers.undo.commands;

import ch.uzh.ifi.rerg.flexisketch.models.elements.Element;

import java.util.LinkedList;
import java.util.List;

public class MoveElementCommand extends StdCommand {
	private List<Element> elements = new LinkedList<Element>();
	private double deltaX;
	private double deltaY;

	/**
	 *
	 * Constructor for the {@link MoveElementCommand} class.
	 *
	 * @param e
	 *            the elements which are to be moved / undone
	 * @param deltaX
	 *            the delta x value
	 * @param deltaY
	 *            the delta y value
	 */
	public MoveElementCommand(List<Element> e, double deltaX, double deltaY) {
		// Copied into an own list, so later changes to the caller's list don't alter what is
		// moved.
		this.elements.addAll(e);
		this.deltaX = deltaX;
		this.deltaY = deltaY;
	}

	/**
	 *
	 * Returns the elements which were moved.
	 *
	 * @return the elements which were moved
	 */
	public final List<Element> getElements() {
		// Returns the internal list; StdCommandHandler compares it with containsAll to group
		// consecutive moves.
		return this.elements;
	}

	/**
	 * Every recorded element is shifted back, by the negated deltas: a move of (5, -3) is undone
	 * with (-5, 3).
	 */
	public final void undo() {
		for (Element element : this.elements) {
			element.move(-this.deltaX, -this.deltaY);
		}
	}

	public final void redo() {
		for (Element element : this.elements) {
			element.move(this.deltaX, this.deltaY);
		}
	}
}
