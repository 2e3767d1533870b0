package ch.uzh.ifi.rerg.flexisketch.controllers.undo.commands;

import ch.uzh.ifi.rerg.flexisketch.models.Model;
import ch.uzh.ifi.rerg.flexisketch.models.elements.Symbol;
import ch.uzh.ifi.rerg.flexisketch.models.elements.TextBox;

/**
 * Records a text box added to a symbol. The box is tracked both by its symbol and by the model, so
 * both are updated in each direction.
 */
public class AddTextBoxCommand extends StdCommand {
	private Model model;
	private Symbol symbol;
	private TextBox text;

	/**
	 *
	 * Constructor for the {@link AddTextBoxCommand} class.
	 *
	 * @param model the model
	 * @param symbol the symbol with the text
	 * @param textBox the text box to add
	 */
	public AddTextBoxCommand(Model model, Symbol symbol, TextBox textBox) {
		this.model = model;
		this.symbol = symbol;
		this.text = textBox;
	}

	public final void undo() {
		this.symbol.removeTextBox(this.text);
		this.model.removeTextBox(this.text);
	}

	public final void redo() {
		this.symbol.addTextBox(this.text);
		this.model.addTextBox(this.text);
	}
}
