/*
 * Undo history contract: record commands, step back or forward, query, clear.
 */
package ch.uzh.ifi.rerg.flexisketch.controllers.undo;

public interface CommandHandler {
	void addCommand(Command command);

	void undo();

	void redo();

	boolean undoPossible();

	boolean redoPossible();

	void clearHistory();
}
