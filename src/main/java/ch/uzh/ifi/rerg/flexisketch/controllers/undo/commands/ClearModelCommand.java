/*
 * Undoable clearing of the whole model. The constructor copies the model's symbols, links, text
 * boxes and text fields into its own lists. It must therefore be built before the model is
 * cleared. Undo puts those lists back, and redo clears the model again.
 */
package ch.uzh.ifi.rerg.flexisketch.controllers.undo.commands;

import ch.uzh.ifi.rerg.flexisketch.models.Model;
import ch.uzh.ifi.rerg.flexisketch.models.elements.Link;
import ch.uzh.ifi.rerg.flexisketch.models.elements.Symbol;
import ch.uzh.ifi.rerg.flexisketch.models.elements.TextBox;
import ch.uzh.ifi.rerg.flexisketch.models.elements.TextField;

import java.util.LinkedList;
import java.util.List;

public class ClearModelCommand extends StdCommand {
	private List<Symbol> symbols;
	private List<Link> links;
	private List<TextBox> textBoxes;
	private List<TextField> textFields;
	private Model model;

	/**
	 *
	 * Constructor for the {@link ClearModelCommand} class.
	 *
	 * @param model the model in which all symbols, links and text should be cleared
	 */
	public ClearModelCommand(Model model) {
		// The snapshot is taken here, so anything added to the model after construction is not
		// restored on undo.
		this.model = model;
		this.symbols = new LinkedList<Symbol>();
		this.symbols.addAll(model.getSymbols());
		this.links = new LinkedList<Link>();
		this.links.addAll(model.getLinks());
		this.textBoxes = new LinkedList<TextBox>();
		this.textBoxes.addAll(model.getTextBoxes());
		this.textFields = new LinkedList<TextField>();
		this.textFields.addAll(model.getTextFields());
	}

	public final void undo() {
		// Symbols, links and text boxes are handed back as whole lists, while text fields are
		// added one at a time below.
		this.model.setSymbols(this.symbols);
		this.model.setLinks(this.links);
		this.model.setTextBoxes(this.textBoxes);
		for (TextField field : this.textFields) {
			this.model.addTextField(field);
		}
	}

	public final void redo() {
		this.model.clear();
	}
}
