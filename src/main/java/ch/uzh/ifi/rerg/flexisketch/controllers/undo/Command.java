/*
 * Undoable action contract: undo, redo, and a group number linking commands.
 */
package ch.uzh.ifi.rerg.flexisketch.controllers.undo;

public interface Command {
	void undo();

	void redo();

	long getCommandGroup();

	void setCommandGroup(long group);
}
