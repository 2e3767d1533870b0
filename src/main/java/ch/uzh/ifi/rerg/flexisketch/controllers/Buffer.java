/*
 * Holds elements for cut, copy and paste and hands out fresh copies of them. The symbols map links
 * each buffered original to its latest copy, and that copy stays null until getCopiedSymbols runs.
 * getCopiedLinks and getCopiedTextBoxes look up those copies, so getCopiedSymbols must be called
 * first on each paste. Otherwise the copied links and text boxes attach to null or stale symbols.
 */
package ch.uzh.ifi.rerg.flexisketch.controllers;

import ch.uzh.ifi.rerg.flexisketch.models.elements.Element;
import ch.uzh.ifi.rerg.flexisketch.models.elements.Link;
import ch.uzh.ifi.rerg.flexisketch.models.elements.Symbol;
import ch.uzh.ifi.rerg.flexisketch.models.elements.TextBox;
import ch.uzh.ifi.rerg.flexisketch.models.elements.TextField;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

public class Buffer {
	/**
	 * Each key is a buffered original, and its value is the copy made by the latest
	 * getCopiedSymbols call.
	 */
	private HashMap<Symbol, Symbol> symbols;
	private HashSet<Link> links;
	private List<TextField> textFields;
	private List<TextBox> textBoxes;

	public Buffer() {
		this.symbols = new HashMap<Symbol, Symbol>();
		this.links = new HashSet<Link>();
		this.textFields = new ArrayList<TextField>();
		this.textBoxes = new ArrayList<TextBox>();
	}

	public final void put(Link link) {
		this.links.add(link);
	}

	public final void put(TextBox text) {
		this.textBoxes.add(text);
	}

	/**
	 * Buffering a symbol also buffers its links and text boxes. Links go into a set, so a link
	 * shared by two buffered symbols is kept once.
	 */
	public final void put(Symbol orig) {
		assert orig != null;
		this.symbols.put(orig, null);
		for (Link link : orig.getLinks())
			this.links.add(link);
		for (TextBox tb : orig.getTextBoxes())
			this.textBoxes.add(tb);
	}

	public final void put(TextField tf) {
		this.textFields.add(tf);
	}

	public final void clear() {
		this.symbols.clear();
		this.textFields.clear();
		this.links.clear();
		this.textBoxes.clear();
	}

	/**
	 * Only symbols and text fields are counted. A buffer holding only links or text boxes reports
	 * zero, which hides Paste in the context menu.
	 */
	public final int size() {
		return this.symbols.size() + this.textFields.size();
	}

	public final Collection<Symbol> getCopiedSymbols() {
		// Every call makes new copies and overwrites the map values, so each paste yields distinct
		// objects.
		for (Symbol orig : this.symbols.keySet()) {
			Symbol copie = new Symbol(orig);
			// The copy drops the links and text boxes it took over from the original. Copies of
			// those come later through getCopiedLinks and getCopiedTextBoxes.
			for (Link link : copie.getLinks())
				copie.removeLink(link);
			for (TextBox tb : copie.getTextBoxes())
				copie.removeTextBox(tb);
			copie.setVisibility(true);
			this.symbols.put(orig, copie);
		}
		return this.symbols.values();
	}

	public final List<TextField> getCopiedTextFields() {
		List<TextField> copies = new ArrayList<TextField>();
		for (TextField orig : this.textFields) {
			TextField copie = new TextField(orig);
			copie.setVisibility(true);
			copies.add(copie);
		}
		return copies;
	}

	public final Collection<Link> getCopiedLinks() {
		List<Link> copies = new ArrayList<Link>();
		for (Link orig : this.links) {
			// A link is copied only when both of its end symbols are buffered. It is then
			// reconnected to their copies and given a new random id.
			if (this.symbols.keySet().contains(orig.getFirstSymbol())
					&& this.symbols.keySet().contains(orig.getSecondSymbol())) {
				Link copie = new Link(this.symbols.get(orig.getFirstSymbol()),
						this.symbols.get(orig.getSecondSymbol()), orig.getModel(), UUID.randomUUID());
				copie.setCenterX(orig.getCenterX());
				copie.setCenterY(orig.getCenterY());
				copie.setVisibility(true);
				copies.add(copie);
			}
		}
		return copies;
	}

	public final Collection<TextBox> getCopiedTextBoxes() {
		List<TextBox> copies = new ArrayList<TextBox>();
		for (TextBox orig : this.textBoxes) {
			// A text box is copied only when its parent symbol is buffered. Unlike the other
			// copies, it keeps the original's visibility instead of being made visible.
			if (this.symbols.keySet().contains(orig.getParent())) {
				TextBox copie = new TextBox(orig.getText(), this.symbols.get(orig.getParent()), orig.getModel(),
						UUID.randomUUID());
				copie.setLeft(orig.getLeft());
				copie.setTop(orig.getTop());
				copie.setVisibility(orig.isVisible());
				copies.add(copie);
			}
		}
		return copies;
	}

	/**
	 * The originals are returned, not copies.
	 */
	public final List<Element> getAllElements() {
		List<Element> all = new LinkedList<Element>();
		all.addAll(this.symbols.keySet());
		all.addAll(this.links);
		all.addAll(this.textBoxes);
		all.addAll(this.textFields);
		return all;
	}
}
