/*
 * Undo step for releasing a group: undo selects the released elements and groups them again, while
 * redo releases each element's group through the selection.
 */
package ch.uzh.ifi.rerg.flexisketch.controllers.undo.commands;

import ch.uzh.ifi.rerg.flexisketch.controllers.Selection;
import ch.uzh.ifi.rerg.flexisketch.models.elements.Element;

import java.util.LinkedList;
import java.util.List;

public class UnGroupCommand extends StdCommand {
	private Selection selection;
	private List<Element> group;

	/**
	 *
	 * Constructor for the {@link UnGroupCommand} class. The group is already released.
	 *
	 * @param selection
	 *            the selection
	 * @param elements
	 *            the elements of the released group
	 */
	public UnGroupCommand(Selection selection, List<Element> elements) {
		this.selection = selection;
		// Copied, so the command keeps the released elements even if the caller's list changes
		// later.
		this.group = new LinkedList<Element>(elements);
	}

	/**
	 * Groups the elements again, if there are at least two.
	 */
	public final void undo() {
		// Clearing first makes the new group hold exactly these elements, with nothing left over
		// from the previous selection.
		this.selection.clear();
		this.selection.addAll(this.group);
		if (this.group.size() > 1) {
			this.selection.createGroupFromCurrentSelection();
		}
	}

	public final void redo() {
		for (Element element : this.group) {
			this.selection.releaseGroup(element);
		}
	}
}
