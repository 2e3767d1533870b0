package ch.uzh.ifi.rerg.flexisketch.controllers.undo.commands;

import ch.uzh.ifi.rerg.flexisketch.models.Model;
import ch.uzh.ifi.rerg.flexisketch.models.elements.Element;
import ch.uzh.ifi.rerg.flexisketch.models.elements.Link;
import ch.uzh.ifi.rerg.flexisketch.models.elements.Symbol;
import ch.uzh.ifi.rerg.flexisketch.models.elements.TextBox;
import ch.uzh.ifi.rerg.flexisketch.models.elements.TextField;

import java.util.List;

public class MergeCommand extends StdCommand {
	private final List<Element> unmerged;
	private final Symbol merged;
	private final Model model;
	private final List<TextBox> textBoxes;

	/**
	 *
	 * Constructor for the {@link MergeCommand} class.
	 *
	 * @param model the model
	 * @param unmerged the elements which were merged into the created object
	 * @param merged the merged object
	 * @param newTextBoxes the text boxes which were added to the merged object
	 */
	public MergeCommand(Model model, List<Element> unmerged, Symbol merged, List<TextBox> newTextBoxes) {
		// A merge combines at least two elements; newTextBoxes must not be null since both
		// directions iterate it.
		assert unmerged != null && unmerged.size() > 1;
		this.unmerged = unmerged;
		this.merged = merged;
		this.model = model;
		this.textBoxes = newTextBoxes;
	}

	/**
	 * Undo removes the merged symbol, then restores each original element by type (each link also
	 * on both end symbols) and removes the new text boxes.
	 */
	public final void undo() {
		this.model.removeSymbol(this.merged);
		for (Element element : this.unmerged) {
			if (element instanceof Symbol) {
				this.model.addSymbol((Symbol) element);
			}
			if (element instanceof Link) {
				Link link = (Link) element;
				this.model.addLink(link);
				link.getFirstSymbol().addLink(link);
				link.getSecondSymbol().addLink(link);
			}
			if (element instanceof TextBox) {
				this.model.addTextBox((TextBox) element);
			}
			if (element instanceof TextField) {
				this.model.addTextField((TextField) element);
			}
		}
		for (TextBox textBox : this.textBoxes) {
			this.model.removeTextBox(textBox);
		}
	}

	public final void redo() {
		// Redo runs the steps in reverse order: the new text boxes return and the originals leave
		// the model before the merged symbol returns.
		for (TextBox textBox : this.textBoxes) {
			this.model.addTextBox(textBox);
		}
		for (Element element : this.unmerged) {
			if (element instanceof Symbol) {
				this.model.removeSymbol((Symbol) element);
			}
			if (element instanceof Link) {
				Link link = (Link) element;
				this.model.removeLink(link);
				link.getFirstSymbol().removeLink(link);
				link.getSecondSymbol().removeLink(link);
			}
			if (element instanceof TextBox) {
				this.model.removeTextBox((TextBox) element);
			}
			if (element instanceof TextField) {
				this.model.removeTextField((TextField) element);
			}
		}
		this.model.addSymbol(this.merged);
	}

}
