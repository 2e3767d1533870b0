/*
 * Undoable grouping of two or more elements through the selection. Redo rebuilds the group from
 * the stored elements. Undo releases it again, using one member to identify the group.
 */
package ch.uzh.ifi.rerg.flexisketch.controllers.undo.commands;

import ch.uzh.ifi.rerg.flexisketch.controllers.Selection;
import ch.uzh.ifi.rerg.flexisketch.models.elements.Element;

import java.util.List;

public class GroupCommand extends StdCommand {
	private Selection selection;
	private List<Element> group;

	/**
	 *
	 * Constructor for the {@link GroupCommand} class.
	 *
	 * @param selection
	 *            the selection
	 * @param elements
	 *            the elements
	 */
	public GroupCommand(Selection selection, List<Element> elements) {
		// At least two elements are required, which makes the first element always present for
		// undo.
		assert selection != null && elements != null && elements.size() > 1;
		this.selection = selection;
		this.group = elements;
	}

	public final void undo() {
		// The first element stands for the whole group when it is released.
		this.selection.releaseGroup(this.group.get(0));
	}

	public final void redo() {
		// The user's current selection is replaced by the stored elements, so grouping acts on
		// exactly them.
		this.selection.clear();
		this.selection.addAll(this.group);
		this.selection.createGroupFromCurrentSelection();
	}
}
