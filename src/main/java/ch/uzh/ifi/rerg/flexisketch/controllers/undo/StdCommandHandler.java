/*
 * Keeps the undo and redo history as two stacks of commands and tells registered listeners after
 * every change. Adding a command clears the redo stack. Undo moves commands onto the redo stack,
 * and redo moves them back. Commands that share a nonzero group number travel together, so one
 * call can undo or redo several of them. Consecutive moves of the same elements get such a group
 * as they are added.
 */
package ch.uzh.ifi.rerg.flexisketch.controllers.undo;

import ch.uzh.ifi.rerg.flexisketch.controllers.undo.commands.MoveElementCommand;
import ch.uzh.ifi.rerg.flexisketch.controllers.undo.commands.StdCommand;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;
import java.util.List;
import java.util.Stack;

public class StdCommandHandler implements CommandHandler {
	/**
	 * Largest number of commands kept for undo; the oldest entries are dropped beyond it.
	 */
	private final static int MAX_UNDO = 100;

	private final Stack<Command> undoStack;
	private final Stack<Command> redoStack;
	private final List<ActionListener> listeners;

	/**
	 *
	 * Constructor for the {@link StdCommandHandler} class.
	 *
	 */
	public StdCommandHandler() {
		this.undoStack = new Stack<Command>();
		this.redoStack = new Stack<Command>();
		this.listeners = new LinkedList<ActionListener>();
	}

	/**
	 * Any new command makes the redone future invalid, so the redo stack is emptied first.
	 */
	public final void addCommand(Command command) {
		this.redoStack.clear();
		if (!undoStack.isEmpty()) {
			Command last = this.undoStack.peek();
			// consecutive moves of the same elements are grouped so they are undone together
			if (last instanceof MoveElementCommand && command instanceof MoveElementCommand) {
				MoveElementCommand lastmove = (MoveElementCommand) last;
				MoveElementCommand moveCommand = (MoveElementCommand) command;
				// The new move joins the group only if every element it moves was also moved by
				// the previous command.
				if (lastmove.getElements().containsAll(moveCommand.getElements())) {
					long group = lastmove.getCommandGroup();
					// Group 0 means ungrouped, so a fresh group number is taken and given to the
					// earlier move as well.
					if (group == 0L) {
						group = StdCommand.getFreeGroupNumber();
						lastmove.setCommandGroup(group);
					}
					command.setCommandGroup(group);
				}
			}
		}
		this.undoStack.push(command);
		if (this.undoStack.size() > MAX_UNDO) {
			// Index 0 is the bottom of the stack, so the oldest command is discarded when a 101st
			// arrives.
			this.undoStack.remove(0);
		}
		changedStack();
	}

	/**
	 * Commands are popped until the next one has another group or the current group is 0; three
	 * moves in group 7 are undone in one call.
	 */
	public final void undo() {
		if (!undoStack.isEmpty()) {
			Command command;
			do {
				command = undoStack.pop();
				command.undo();
				redoStack.push(command);
			} while (!this.undoStack.isEmpty() && this.undoStack.peek().getCommandGroup() == command.getCommandGroup()
					&& command.getCommandGroup() != 0L);
		}
		// Listeners are told even when there was nothing to undo.
		changedStack();
	}

	public final void redo() {
		if (!redoStack.isEmpty()) {
			Command command;
			do {
				command = this.redoStack.pop();
				command.redo();
				this.undoStack.push(command);
			} while (!this.redoStack.isEmpty() && this.redoStack.peek().getCommandGroup() == command.getCommandGroup() && command.getCommandGroup() != 0L);
		}
		this.changedStack();
	}

	public final boolean undoPossible() {
		return !this.undoStack.isEmpty();
	}

	public final boolean redoPossible() {
		return !this.redoStack.isEmpty();
	}

	public final void clearHistory() {
		this.redoStack.clear();
		this.undoStack.clear();
		changedStack();
	}

	/**
	 *
	 * Notifies all ActionListeners that the undo / redo stacks have changed their status.
	 *
	 */
	private void changedStack() {
		for (ActionListener listener : this.listeners) {
			listener.actionPerformed(new ActionEvent(this, 0, "Changed Stack"));
		}
	}

	/**
	 * A newly registered listener triggers a notification to all listeners so they can read the
	 * current undo and redo state.
	 */
	public final void addListener(ActionListener listener) {
		if (!this.listeners.contains(listener)) {
			this.listeners.add(listener);
			changedStack();
		}
	}

	public final void removeListener(ActionListener listener) {
		if (this.listeners.contains(listener)) {
			this.listeners.remove(listener);
			changedStack();
		}
	}
}
