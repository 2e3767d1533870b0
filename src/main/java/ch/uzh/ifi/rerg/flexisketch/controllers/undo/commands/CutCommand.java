package ch.uzh.ifi.rerg.flexisketch.controllers.undo.commands;

import ch.uzh.ifi.rerg.flexisketch.controllers.Buffer;
import ch.uzh.ifi.rerg.flexisketch.models.Model;
import ch.uzh.ifi.rerg.flexisketch.models.elements.Element;
import ch.uzh.ifi.rerg.flexisketch.models.elements.Link;
import ch.uzh.ifi.rerg.flexisketch.models.elements.Symbol;
import ch.uzh.ifi.rerg.flexisketch.models.elements.TextBox;
import ch.uzh.ifi.rerg.flexisketch.models.elements.TextField;

import java.util.List;

public class CutCommand extends StdCommand {
	private Model model;
	private Buffer buffer;
	private List<Element> elements;

	/**
	 *
	 * Constructor for the {@link CutCommand} class.
	 *
	 * @param model the model
	 * @param buffer the buffer
	 * @param elements the elements to be cut / undone
	 */
	public CutCommand(Model model, Buffer buffer, List<Element> elements) {
		this.model = model;
		this.buffer = buffer;
		// The list is kept as given, not copied, so the caller must not change it afterwards.
		this.elements = elements;
	}

	/**
	 * Undo puts each symbol back together with its text boxes, and each link back on both end
	 * symbols; the buffer keeps the cut contents.
	 */
	public final void undo() {
		for (Element element : this.elements) {
			if (element instanceof Symbol) {
				Symbol symbol = (Symbol) element;
				this.model.addSymbol(symbol);
				for (TextBox textBox : symbol.getTextBoxes()) {
					this.model.addTextBox(textBox);
				}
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
	}

	public final void redo() {
		// The buffer is emptied first so it holds only this cut. Only symbols and text fields go
		// into it; links and text boxes are removed from the model without being buffered. Each
		// symbol is buffered before its links come off both end symbols.
		this.buffer.clear();
		for (Element element : this.elements) {
			if (element instanceof Symbol) {
				this.buffer.put((Symbol) element);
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
				this.buffer.put((TextField) element);
				this.model.removeTextField((TextField) element);
			}
		}
	}
}
