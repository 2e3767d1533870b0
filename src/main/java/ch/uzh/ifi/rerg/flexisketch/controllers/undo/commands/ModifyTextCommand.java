/*
 * Undoable change of the text in a text box or text field. The old text is passed in, and the new
 * text is read from the element when the command is built. Undo and redo then write one or the
 * other back.
 */
package ch.uzh.ifi.rerg.flexisketch.controllers.undo.commands;

import ch.uzh.ifi.rerg.flexisketch.models.elements.Element;
import ch.uzh.ifi.rerg.flexisketch.models.elements.TextBox;
import ch.uzh.ifi.rerg.flexisketch.models.elements.TextField;

public class ModifyTextCommand extends StdCommand {
	private Element text;
	private String oldText;
	private String newText;

	/**
	 *
	 * Constructor for the {@link ModifyTextCommand} class.
	 *
	 * @param text
	 *            the text element
	 * @param oldText
	 *            the text before the change was performed
	 */
	public ModifyTextCommand(Element text, String oldText) {
		// The command must be created after the edit, because the element's current text is taken
		// as the new text.
		this.text = text;
		this.oldText = oldText;

		// For an element that is neither a text box nor a text field, the new text stays null.
		if (text instanceof TextBox) {
			this.newText = ((TextBox) text).getText();
		} else if (text instanceof TextField) {
			this.newText = ((TextField) text).getText();
		}
	}

	/**
	 * Undo writes back the text passed in; an element of another type is left untouched.
	 */
	public final void undo() {
		if (this.text instanceof TextBox) {
			((TextBox) this.text).setText(this.oldText);
		} else if (this.text instanceof TextField) {
			((TextField) this.text).setText(this.oldText);
		}
	}

	/**
	 * Redo writes the text read at construction back into the element.
	 */
	public final void redo() {
		if (this.text instanceof TextBox) {
			((TextBox) this.text).setText(this.newText);
		} else if (this.text instanceof TextField) {
			((TextField) this.text).setText(this.newText);
		}
	}
}
