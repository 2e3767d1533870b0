/*
 * Undo step for a paste: it keeps its own list of the pasted elements and, on undo and redo,
 * removes them from or adds them back to the model by kind. Symbols are handled in a pass apart
 * from links, text boxes and fields, in mirrored order, so the pasted symbols are in the model for
 * the whole time any pasted link, text box or field is.
 */
package ch.uzh.ifi.rerg.flexisketch.controllers.undo.commands;

import ch.uzh.ifi.rerg.flexisketch.models.Model;
import ch.uzh.ifi.rerg.flexisketch.models.elements.Element;
import ch.uzh.ifi.rerg.flexisketch.models.elements.Link;
import ch.uzh.ifi.rerg.flexisketch.models.elements.Symbol;
import ch.uzh.ifi.rerg.flexisketch.models.elements.TextBox;
import ch.uzh.ifi.rerg.flexisketch.models.elements.TextField;

import java.util.LinkedList;
import java.util.List;

public class PasteCommand extends StdCommand {
	private Model model;
	private List<Element> elements;

	/**
	 *
	 * Constructor for the {@link PasteCommand} class. The pasted elements are already in the
	 * model.
	 *
	 * @param model
	 *            the model
	 * @param elements
	 *            the pasted elements
	 */
	public PasteCommand(Model model, List<Element> elements) {
		this.model = model;
		// The list is copied, so later changes to the caller's list do not alter what undo and
		// redo touch; the elements themselves are shared with the model.
		this.elements = new LinkedList<Element>(elements);
	}

	/**
	 * Takes the links, text boxes and fields out first, then the symbols.
	 */
	public final void undo() {
		// Elements of none of the checked kinds are skipped here and in every loop below.
		for (Element element : this.elements) {
			if (element instanceof Link) {
				this.model.removeLink((Link) element);
			}
			if (element instanceof TextBox) {
				this.model.removeTextBox((TextBox) element);
			}
			if (element instanceof TextField) {
				this.model.removeTextField((TextField) element);
			}
		}
		// A second pass, so the symbols go only after all pasted links, text boxes and fields are
		// out, whatever their order in the list.
		for (Element element : this.elements) {
			if (element instanceof Symbol) {
				this.model.removeSymbol((Symbol) element);
			}
		}
	}

	/**
	 * Puts the symbols back first, then the links, text boxes and fields.
	 */
	public final void redo() {
		for (Element element : this.elements) {
			if (element instanceof Symbol) {
				this.model.addSymbol((Symbol) element);
			}
		}
		for (Element element : this.elements) {
			if (element instanceof Link) {
				this.model.addLink((Link) element);
			}
			if (element instanceof TextBox) {
				this.model.addTextBox((TextBox) element);
			}
			if (element instanceof TextField) {
				this.model.addTextField((TextField) element);
			}
		}
	}
}
