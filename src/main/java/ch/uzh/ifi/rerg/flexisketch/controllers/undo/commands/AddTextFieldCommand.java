package ch.uzh.ifi.rerg.flexisketch.controllers.undo.commands;

import ch.uzh.ifi.rerg.flexisketch.models.Model;
import ch.uzh.ifi.rerg.flexisketch.models.elements.TextField;

/**
 * Records a text field already added to the model; constructing it changes nothing, only undo and
 * redo do.
 */
public class AddTextFieldCommand extends StdCommand {
	private Model model;
	private TextField text;

	/**
	 *
	 * Constructor for the {@link AddTextFieldCommand} class.
	 *
	 * @param model the model
	 * @param textField the text field to add
	 */
	public AddTextFieldCommand(Model model, TextField textField) {
		this.model = model;
		this.text = textField;
	}

	public final void undo() {
		this.model.removeTextField(this.text);
	}

	public final void redo() {
		this.model.addTextField(this.text);
	}
}
