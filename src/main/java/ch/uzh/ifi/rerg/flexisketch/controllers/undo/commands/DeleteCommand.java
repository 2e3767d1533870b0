/*
 * Undoable deletion of given symbols, links, text boxes and text fields. Redo removes each from
 * the model. A symbol also takes its attached text boxes and links out of the model but keeps them
 * in its own lists. A directly deleted link or text box is also detached from its end symbols or
 * parent. Undo reverses this from the same four lists, all of which must be non-null.
 */
package ch.uzh.ifi.rerg.flexisketch.controllers.undo.commands;

import ch.uzh.ifi.rerg.flexisketch.models.Model;
import ch.uzh.ifi.rerg.flexisketch.models.elements.Link;
import ch.uzh.ifi.rerg.flexisketch.models.elements.Symbol;
import ch.uzh.ifi.rerg.flexisketch.models.elements.TextBox;
import ch.uzh.ifi.rerg.flexisketch.models.elements.TextField;

import java.util.List;

public class DeleteCommand extends StdCommand {
	private List<Symbol> deletedSymbols;
	private List<Link> deletedLinks;
	private List<TextBox> deletedTextBoxes;
	private List<TextField> deletedTextFields;
	private Model model;

	/**
	 *
	 * Constructor for the {@link DeleteCommand} class.
	 *
	 * @param model the model
	 * @param deletedSymbols the deleted symbols
	 * @param deletedLinks the deleted links
	 * @param deletedTextBoxes the deleted text boxes
	 * @param deletedTextFields the deleted text fields
	 */
	public DeleteCommand(Model model, List<Symbol> deletedSymbols, List<Link> deletedLinks, List<TextBox> deletedTextBoxes, List<TextField> deletedTextFields) {
		this.model = model;
		this.deletedSymbols = deletedSymbols;
		this.deletedLinks = deletedLinks;
		this.deletedTextBoxes = deletedTextBoxes;
		this.deletedTextFields = deletedTextFields;
	}

	/**
	 * Explicitly deleted links go back first, both into the model and onto each end symbol,
	 * because redo detached them from those symbols.
	 */
	public final void undo() {
		for (Link link : this.deletedLinks) {
			this.model.addLink(link);
			Symbol parent = link.getFirstSymbol();
			parent.addLink(link);
			parent = link.getSecondSymbol();
			parent.addLink(link);
		}
		for (Symbol symbol : this.deletedSymbols) {
			this.model.addSymbol(symbol);
			// Text boxes and links of a restored symbol are only added to the model, since redo
			// left them in the symbol's own lists.
			for (TextBox box : symbol.getTextBoxes()) {
				this.model.addTextBox(box);
			}
			for (Link link : symbol.getLinks()) {
				this.model.addLink(link);
			}
		}
		for (TextBox box : this.deletedTextBoxes) {
			this.model.addTextBox(box);
			// A directly deleted text box is reattached to its parent symbol, which therefore must
			// still be set.
			Symbol parent = box.getParent();
			parent.addTextBox(box);
		}
		for (TextField field : this.deletedTextFields) {
			this.model.addTextField(field);
		}
	}

	public final void redo() {
		// Symbols are removed before the explicitly deleted links, the reverse of the order undo
		// uses.
		for (Symbol symbol : this.deletedSymbols) {
			this.model.removeSymbol(symbol);
			for (TextBox box : symbol.getTextBoxes()) {
				this.model.removeTextBox(box);
			}
			// Links are taken from the model only; the symbol keeps them so undo can find them
			// again.
			for (Link link : symbol.getLinks()) {
				this.model.removeLink(link);
			}
		}
		for (Link link : this.deletedLinks) {
			this.model.removeLink(link);
			Symbol parent = link.getFirstSymbol();
			parent.removeLink(link);
			parent = link.getSecondSymbol();
			parent.removeLink(link);
		}
		for (TextBox box : this.deletedTextBoxes) {
			this.model.removeTextBox(box);
			Symbol parent = box.getParent();
			parent.removeTextBox(box);
		}
		for (TextField field : this.deletedTextFields) {
			this.model.removeTextField(field);
		}
	}
}
