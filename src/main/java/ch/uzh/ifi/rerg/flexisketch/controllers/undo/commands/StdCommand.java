/*
 * Base of the undo commands: holds each command's group number and hands out new group numbers
 * from a counter shared by all commands.
 */
package ch.uzh.ifi.rerg.flexisketch.controllers.undo.commands;

import ch.uzh.ifi.rerg.flexisketch.controllers.undo.Command;

/**
 * Base of the commands: holds the command group, 0 (ungrouped) unless the handler sets one.
 */
public abstract class StdCommand implements Command {
	private static long lastGroupNumber = 0L;

	private long commandGroup = 0L;

	/**
	 * Returns a group number that no command has had before; never 0.
	 *
	 * @return the new group number
	 */
	public static synchronized long getFreeGroupNumber() {
		// Pre-increment on a synchronized counter: the first call returns 1, and two threads never
		// receive the same number.
		return ++lastGroupNumber;
	}

	public final long getCommandGroup() {
		return this.commandGroup;
	}

	public final void setCommandGroup(long group) {
		this.commandGroup = group;
	}
}
