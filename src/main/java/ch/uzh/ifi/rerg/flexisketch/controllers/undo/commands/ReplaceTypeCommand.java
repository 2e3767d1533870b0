/*
 * Undo step for replacing the lines of several symbols: undo gives each symbol its old line list
 * and redo its new one, matching the three lists by index.
 */
package ch.uzh.ifi.rerg.flexisketch.controllers.undo.commands;

import ch.uzh.ifi.rerg.flexisketch.models.elements.Symbol;
import ch.uzh.ifi.rerg.flexisketch.models.elements.components.Line;

import java.util.List;

public class ReplaceTypeCommand extends StdCommand {
	private List<Symbol> replaced;
	private List<List<Line>> oldLines;
	private List<List<Line>> newLines;

	/**
	 *
	 * Constructor for the {@link ReplaceTypeCommand} class. The three lists line up by index.
	 *
	 * @param replaced
	 *            the symbols whose lines were replaced
	 * @param oldLines
	 *            each symbol's lines before
	 * @param newLines
	 *            each symbol's lines after
	 */
	public ReplaceTypeCommand(List<Symbol> replaced, List<List<Line>> oldLines, List<List<Line>> newLines) {
		// The lists are kept as given, not copied, so the caller must leave them unchanged while
		// the command is in the history.
		this.replaced = replaced;
		this.oldLines = oldLines;
		this.newLines = newLines;
	}

	public final void undo() {
		// Runs over replaced.size(), so each line list needs at least that many entries for get(i)
		// to succeed.
		for (int i = 0; i < this.replaced.size(); i++) {
			this.replaced.get(i).setLines(this.oldLines.get(i));
		}
	}

	public final void redo() {
		for (int i = 0; i < this.replaced.size(); i++) {
			this.replaced.get(i).setLines(this.newLines.get(i));
		}
	}
}
