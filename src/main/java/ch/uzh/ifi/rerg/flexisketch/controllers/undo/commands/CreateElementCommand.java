/*
 * Records that one element was created and undoes it by taking that element out of the model by
 * its kind, or redoes it by putting it back. The element is held as a plain element and checked
 * against symbol, link, text box and text field in that order.
 */
package ch.uzh.ifi.rerg.flexisketch.controllers.undo.commands;

import ch.uzh.ifi.rerg.flexisketch.models.Model;
import ch.uzh.ifi.rerg.flexisketch.models.elements.Element;
import ch.uzh.ifi.rerg.flexisketch.models.elements.Link;
import ch.uzh.ifi.rerg.flexisketch.models.elements.Symbol;
import ch.uzh.ifi.rerg.flexisketch.models.elements.TextBox;
import ch.uzh.ifi.rerg.flexisketch.models.elements.TextField;

public class CreateElementCommand extends StdCommand {
	private Element element;
	private Model model;

	/**
	 *
	 * Constructor for the {@link CreateElementCommand} class.
	 *
	 * @param model the model
	 * @param element the element which was created
	 */
	public CreateElementCommand(Model model, Element element) {
		this.model = model;
		this.element = element;
	}

	/**
	 * Only the first matching kind is handled; an element of none of the four kinds makes undo do
	 * nothing.
	 */
	public final void undo() {
		if (this.element instanceof Symbol) {
			this.model.removeSymbol((Symbol) this.element);
		} else if (this.element instanceof Link) {
			this.model.removeLink((Link) this.element);
		} else if (this.element instanceof TextBox) {
			this.model.removeTextBox((TextBox) this.element);
		} else if (this.element instanceof TextField) {
			this.model.removeTextField((TextField) this.element);
		}
	}

	/**
	 * Redo mirrors undo with the same type checks, so a symbol a tool already placed in the model
	 * is added again only after an undo.
	 */
	public final void redo() {
		if (this.element instanceof Symbol) {
			this.model.addSymbol((Symbol) this.element);
		} else if (this.element instanceof Link) {
			this.model.addLink((Link) this.element);
		} else if (this.element instanceof TextBox) {
			this.model.addTextBox((TextBox) this.element);
		} else if (this.element instanceof TextField) {
			this.model.addTextField((TextField) this.element);
		}
	}

}
