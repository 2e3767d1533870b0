/*
 * Undo step for resizing several elements: undo sets each element's bounds to its old rectangle
 * and redo to its new one, matching the three lists by index.
 */
package ch.uzh.ifi.rerg.flexisketch.controllers.undo.commands;

import ch.uzh.ifi.rerg.flexisketch.models.elements.Element;

import java.awt.geom.Rectangle2D;
import java.util.List;

public class ResizeElementCommand extends StdCommand {
	private List<Element> elements;
	private List<Rectangle2D.Double> oldSizes;
	private List<Rectangle2D.Double> newSizes;

	/**
	 *
	 * Constructor for the {@link ResizeElementCommand} class. The three lists line up by index.
	 *
	 * @param elements
	 *            the resized elements
	 * @param oldSizes
	 *            each element's bounds before
	 * @param newSizes
	 *            each element's bounds after
	 */
	public ResizeElementCommand(List<Element> elements, List<Rectangle2D.Double> oldSizes,
			List<Rectangle2D.Double> newSizes) {
		// The lists are stored as given, so the rectangles in them are the very ones setBounds
		// receives; changing them later changes what undo and redo restore.
		this.elements = elements;
		this.oldSizes = oldSizes;
		this.newSizes = newSizes;
	}

	public final void undo() {
		// Counts by elements.size(), so both size lists need at least as many entries.
		for (int i = 0; i < this.elements.size(); i++) {
			this.elements.get(i).setBounds(this.oldSizes.get(i));
		}
	}

	public final void redo() {
		for (int i = 0; i < this.elements.size(); i++) {
			this.elements.get(i).setBounds(this.newSizes.get(i));
		}
	}
}
