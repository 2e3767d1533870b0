package ch.uzh.ifi.rerg.flexisketch.controllers.tools;

import ch.uzh.ifi.rerg.flexisketch.controllers.undo.Command;
import ch.uzh.ifi.rerg.flexisketch.controllers.undo.commands.AddTextFieldCommand;
import ch.uzh.ifi.rerg.flexisketch.models.Model;
import ch.uzh.ifi.rerg.flexisketch.models.elements.TextField;

import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.util.UUID;

import javax.swing.JOptionPane;

/**
 * Tool for adding text fields to the canvas.
 * When the mouse is released an input dialog is opened to enter the content of the text field.
 */
public class TextFieldTool implements Tool {
	
	private TextField textField;
	private Model model;
	
	public TextFieldTool(Model m) {
		this.model = m;
	}

	public final void mouseDown(double x, double y, MouseEvent e) {
		// A placeholder field is added at the press so it shows during the drag.
		textField = new TextField("enter text", x, y, model, UUID.randomUUID());
		model.addTextField(textField);
	}

	public final void mouseDrag(double x, double y, MouseEvent e) {
		// Dragging moves the field's top-left corner to the pointer; it does not resize it.
		textField.setLeft(x);
		textField.setTop(y);
			
	}

	public final Command mouseUp(double x, double y, MouseEvent e) {
		String content = JOptionPane.showInputDialog(e.getComponent(), "Add a text field");
		Command command = null;
		// Cancelling the dialog gives null: the field is removed and no command is returned.
		// Confirming an empty entry still keeps the field, with empty text.
		if (content != null) {
			textField.setText(content);
			command = new AddTextFieldCommand(model, textField);
		} else {
			//remove textfield
			model.removeTextField(textField);
		}
		return command;
	}

	public final Cursor getCursor() {
		return new Cursor(Cursor.TEXT_CURSOR);
	}

	public final String getName() {
		return "Text";
	}

}
