package ch.uzh.ifi.rerg.flexisketch.models;

import ch.uzh.ifi.rerg.flexisketch.events.ElementEvent;
import ch.uzh.ifi.rerg.flexisketch.events.ModelEvent;
import ch.uzh.ifi.rerg.flexisketch.events.ModelListener;
import ch.uzh.ifi.rerg.flexisketch.java.models.actions.IAction;
import ch.uzh.ifi.rerg.flexisketch.models.elements.Element;
import ch.uzh.ifi.rerg.flexisketch.models.elements.Link;
import ch.uzh.ifi.rerg.flexisketch.models.elements.StdElement;
import ch.uzh.ifi.rerg.flexisketch.models.elements.Symbol;
import ch.uzh.ifi.rerg.flexisketch.models.elements.TextBox;
import ch.uzh.ifi.rerg.flexisketch.models.elements.TextField;
import ch.uzh.ifi.rerg.flexisketch.models.globaldata.GlobalData;
import ch.uzh.ifi.rerg.flexisketch.models.globaldata.StdGlobalData;
import ch.uzh.ifi.rerg.flexisketch.models.typelibrary.StdTypeLibrary;
import ch.uzh.ifi.rerg.flexisketch.models.typelibrary.TypeLibrary;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * This class represents the model of the application. The Model does
 * only contain the 'essential data' such as the elements, the typeLibrary,
 * global data and actions.
 */
public class StdModel implements Model {

	// inner members for containing the model data
	private List<Symbol> symbols = new ArrayList<Symbol>();
	private List<Link> links = new ArrayList<Link>();
	private List<TextBox> textBoxes = new ArrayList<TextBox>();
	private List<TextField> textFields = new ArrayList<TextField>();
	
	/**
	 * Notified in registration order. Each listener gets its own ModelEvent instance.
	 */
	private List<ModelListener> modelListeners;

	private GlobalData globalData = new StdGlobalData();
	private TypeLibrary typeLibrary;
	
	/**
	 *  This flag is set to true if something (elements, global data, typeLibrary) in the model has changed or false otherwise.
	 */
	private boolean changed;
	
	/**
	 * Lists that contain the removed elements.
	 */
	private List<Link> removedLinks;
	private List<Symbol> removedSymbols;
	private List<TextBox> removedTextBoxes;
	private List<TextField> removedTextFields;
	
	/**
	 * List of all action triggers that are specified in the model.
	 */
	private List<IAction> actions;

	/**
	 * Map of the action triggers and the corresponding actions invoked to
	 * execute.
	 */
	private Map<UUID, IAction> actionsMap;

	/**
	 * Starts with a 1024 x 600 display, a new type library and changed false, so a fresh model
	 * does not count as modified.
	 */
	public StdModel() {
		this.globalData.setDisplayWidth(1024);
		this.globalData.setDisplayHeight(600);
		this.typeLibrary = new StdTypeLibrary();
		this.modelListeners = new ArrayList<ModelListener>();
		this.removedLinks = new ArrayList<Link>();
		this.removedSymbols = new ArrayList<Symbol>();
		this.removedTextBoxes = new ArrayList<TextBox>();
		this.removedTextFields = new ArrayList<TextField>();
		this.actions = new ArrayList<IAction>();
		this.actionsMap = new HashMap<UUID, IAction>();
		this.changed = false;
	}

	@Override
	public final void addSymbol(Symbol s) {
		// Null is rejected here only when assertions are enabled. Otherwise the listener call
		// below throws NullPointerException.
		assert (s != null);
		// Duplicates are found with contains, which uses equals. A repeat add registers no second
		// listener and fires no event.
		if (!this.symbols.contains(s)) {
			s.addElementListener(this);
			this.symbols.add(s);
			this.changed = true;
			notifyModelListener(s, ModelEvent.ModelEventType.ELEMENT_ADDED);
		}
		// Runs even for an element already present, so re-adding a removed element takes it off
		// the removed record. List.remove drops only one entry.
		this.removedSymbols.remove(s); 
	}

	@Override
	public final void addLink(Link link) {
		assert (link != null);
		if (!this.links.contains(link)) {
			link.addElementListener(this);
			this.links.add(link);
			this.changed = true;
			notifyModelListener(link, ModelEvent.ModelEventType.ELEMENT_ADDED);
		}
		this.removedLinks.remove(link); 
	}
	
	@Override
	public final void addTextBox(TextBox tb) {
		assert (tb != null);
		if (!this.textBoxes.contains(tb)) {
			tb.addElementListener(this);
			this.textBoxes.add(tb);
			this.changed = true;
			notifyModelListener(tb, ModelEvent.ModelEventType.ELEMENT_ADDED);
		}
		this.removedTextBoxes.remove(tb); 
	}

	@Override
	public final void addTextField(TextField tf) {
		assert (tf != null);
		if (!this.textFields.contains(tf)) {
			tf.addElementListener(this);
			this.textFields.add(tf);
			this.changed = true;
			notifyModelListener(tf, ModelEvent.ModelEventType.ELEMENT_ADDED);
		}
		this.removedTextFields.remove(tf); 
	}

	@Override
	public final void removeSymbol(Symbol s) {
		assert (s != null);
		// Only an element actually held fires events. A second removal changes nothing but the
		// record below.
		if (this.symbols.remove(s)) {
			// Attached links and text boxes go first, so listeners see their ELEMENT_REMOVED
			// events before the symbol's own.
			for (Link link : s.getLinks()) {
				removeLink(link);
			}
			for (TextBox tb : s.getTextBoxes()) {
				removeTextBox(tb);
			}
			s.removeElementListener(this);
			this.changed = true;
			notifyModelListener(s, ModelEvent.ModelEventType.ELEMENT_REMOVED);
		}
		// Recorded even when the symbol was not in the model, so repeated removals add repeated
		// entries.
		this.removedSymbols.add(s);
	}

	@Override
	public final void removeLink(Link link) {
		assert (link != null);
		if (this.links.remove(link)) {
			link.removeElementListener(this);
			this.changed = true;
			notifyModelListener(link, ModelEvent.ModelEventType.ELEMENT_REMOVED);
		}
		this.removedLinks.add(link);
	}

	@Override
	public final void removeTextBox(TextBox tb) {
		assert (tb != null);
		if (this.textBoxes.remove(tb)) {
			tb.removeElementListener(this);
			this.changed = true;
			notifyModelListener(tb, ModelEvent.ModelEventType.ELEMENT_REMOVED);
		}
		this.removedTextBoxes.add(tb);
	}

	@Override
	public final void removeTextField(TextField tf) {
		assert (tf != null);
		if (this.textFields.remove(tf)) {
			tf.removeElementListener(this);
			this.changed = true;
			notifyModelListener(tf, ModelEvent.ModelEventType.ELEMENT_REMOVED);
		}
		this.removedTextFields.add(tf);
	}

	@Override
	public final synchronized void removeElementByID(UUID elementID) {
		// Matches are collected first and removed afterwards. Removing a symbol also removes its
		// links and text boxes, so one ID can take several elements with it.
		ArrayList<Element> toRemove = new ArrayList<Element>();
		// search the element
		for (Element elem : this.getAllElements()) {
			if (elem.getID().equals(elementID)) {
				toRemove.add(elem);
			}
		}
		for (Element element : toRemove) {
			// remove, if the right one is found
			if (element instanceof Symbol) {
				this.removeSymbol((Symbol) element);
			}
			if (element instanceof Link) {
				this.removeLink((Link) element);
			}
			if (element instanceof TextBox) {
				this.removeTextBox((TextBox) element);
			}
			if (element instanceof TextField) {
				this.removeTextField((TextField) element);
			}
		}
	}

	@Override
	public final void clear() {
		// Listeners are detached before the lists are replaced. Later edits to discarded elements
		// then no longer reach this model or set the changed flag.
		for (Symbol symbol : this.symbols) {
			symbol.removeElementListener(this);
		}
		for (Link link : this.links) {
			link.removeElementListener(this);
		}
		for (TextBox textBox : this.textBoxes) {
			textBox.removeElementListener(this);
		}
		for (TextField textField : this.textFields) {
			textField.removeElementListener(this);
		}
		// These are new list instances rather than cleared ones, so lists obtained earlier from
		// the getters keep the old elements.
		this.symbols = new ArrayList<Symbol>();
		this.links = new ArrayList<Link>();
		this.textBoxes = new ArrayList<TextBox>();
		this.textFields = new ArrayList<TextField>();
		this.actions.clear();
		this.actionsMap.clear();
		this.globalData.setScaleFactor(1);
		this.globalData.setScrollX(0);
		this.globalData.setScrollY(0);
		// A single DRAWING_CLEARED event with a null element stands in for per-element
		// ELEMENT_REMOVED events. The removed records stay as they were.
		notifyModelListener(null, ModelEvent.ModelEventType.DRAWING_CLEARED);
		this.changed = true;
	}

	@Override
	public final List<Symbol> getSymbols() {
		// The live list is returned. Adding to it directly bypasses listener registration, events
		// and the changed flag.
		return this.symbols;
	}

	@Override
	public final List<Link> getLinks() {
		return this.links;
	}

	@Override
	public final List<TextBox> getTextBoxes() {
		return this.textBoxes;
	}

	@Override
	public final List<TextField> getTextFields() {
		return this.textFields;
	}

	@Override
	public final GlobalData getGlobalData() {
		return this.globalData;
	}

	@Override
	public final TypeLibrary getTypeLibrary() {
		return this.typeLibrary;
	}

	@Override
	public final List<IAction> getActions() {
		return this.actions;
	}

	@Override
	public final Map<UUID, IAction> getActionsMap() {
		return this.actionsMap;
	}

	@Override
	public final void setSymbols(List<Symbol> list) {
		// remove all current symbols
		for (Symbol s : new ArrayList<Symbol>(this.symbols)) {
			removeSymbol(s);
		}
		for (Symbol s : list) {
			addSymbol(s);
		}
		this.changed = true;
	}

	@Override
	public final void setLinks(List<Link> list) {
		// remove all current links
		for (Link link : new ArrayList<Link>(this.links)) {
			removeLink(link);
		}
		for (Link link : list) {
			addLink(link);
		}
		this.changed = true;
	}

	@Override
	public final void setTextBoxes(List<TextBox> list) {
		// remove all current text boxes
		for (TextBox tb : new ArrayList<TextBox>(this.textBoxes)) {
			removeTextBox(tb);
		}
		for (TextBox tb : list) {
			addTextBox(tb);
		}
		this.changed = true;
	}

	@Override
	public final void setTextFields(List<TextField> list) {
		// remove all current text fields
		for (TextField tf : new ArrayList<TextField>(this.textFields)) {
			removeTextField(tf);
		}
		for (TextField tf : list) {
			addTextField(tf);
		}
		this.changed = true;
	}

	@Override
	public final void setGlobalData(GlobalData gd) {
		this.globalData = gd;
		this.changed = true;
	}

	@Override
	public final void setTypeLibrary(TypeLibrary tl) {
		this.typeLibrary = tl;
		this.changed = true;
	}

	@Override
	public final void setActions(List<IAction> list) {
		// Neither this nor setActionsMap sets the changed flag.
		this.actions = list;
	}

	@Override
	public final void setActionsMap(Map<UUID, IAction> map) {
		this.actionsMap = map;
	}

	@Override
	public final boolean isChanged() {
		return this.changed;
	}

	@Override
	public final void setChanged(boolean b) {
		this.changed = b;
	}
	
	/**
	 * Implementation of the ElementListener fire element changed event.
	 * 
	 * @param event
	 *            ElementEvent
	 */
	@Override
	public final void elementChanged(ElementEvent event) {
		// Edits to any registered element are forwarded as ELEMENT_CHANGED and mark the model
		// changed.
		Element e = event.getElement();
		notifyModelListener(e, ModelEvent.ModelEventType.ELEMENT_CHANGED);
		this.changed = true;
	}

	@Override
	public final void addModelListener(ModelListener modelListener) {
		assert modelListener != null;
		// A listener registered twice is kept once, so it receives each event once.
		if (!this.modelListeners.contains(modelListener)) {
			this.modelListeners.add(modelListener);
		}
	}

	@Override
	public final void removeModelListener(ModelListener modelListener) {
		assert modelListener != null;
		if (this.modelListeners.contains(modelListener)) {
			this.modelListeners.remove(modelListener);
		}
	}

	/**
	 * Notify all Model listener if the element has changed.
	 * 
	 * @param element
	 *            Element
	 * @param eventType
	 *            ModelEventType
	 */
	@Override
	public final void notifyModelListener(Element element, ModelEvent.ModelEventType eventType) {
		for (ModelListener m : this.modelListeners) {
			m.modelChanged(new ModelEvent(this, element, eventType));
		}
	}

	/**
	 * This function returns elements that are placed in the neighborhood of a
	 * specific point. Links are also returned when the point lies within a
	 * small square around one of their connecting lines.
	 * 
	 * @param point
	 *            Point2D.Double
	 * @return List<Element>
	 */
	public final List<Element> getElementsAt(Point2D.Double point) {
		List<Element> list = new LinkedList<Element>();
		for (Element e : this.getAllElements()) {
			if (e.contains(point)) { // if point is within an element select it
				list.add(e);
			}
			if (e instanceof Link) { // if point is near a line of the link select it
				Link link = (Link) e;
				// A 10 x 10 square centred on the point gives a 5-unit tolerance each way. For a
				// click at (100, 40) it spans (95, 35) to (105, 45).
				Rectangle2D.Double rect = new Rectangle2D.Double(point.x - 5, point.y - 5, 10, 10);
				// A link containing the point was already added by the first check, so it can
				// appear twice. getSmallestElement is unaffected by repeats.
				if (rect.intersectsLine(link.getLineToFirstSymbol()) || rect.intersectsLine(link.getLineToSecondSymbol())
						|| link.contains(point)) {
					list.add(e);
				}
			}
		}
		return list;
	}

	/**
	 * This function returns the element with the smallest bounding box within a
	 * list of elements. The function is used to identify the smallest element
	 * out of a collection of detected elements (symbol, link, text) around a
	 * specified point.
	 * 
	 * @param elements
	 *            List<Element>
	 * @return Element
	 * @see getElementsAt
	 */
	public final Element getSmallestElement(List<Element> elements) {
		// Empty input returns null. With <= below, ties go to the later element: areas of 200 (20
		// x 10) and 200 (5 x 40) yield the second.
		double minValue = Double.MAX_VALUE;
		Element smallest = null;
		for (Element e : elements) {
			double tmpArea = e.getBounds().width * e.getBounds().height;
			if (tmpArea <= minValue) {
				minValue = tmpArea;
				smallest = e;
			}
		}
		return smallest;
	}
	
	@Override
	public final synchronized List<Element> getAllElements() {
		// A fresh list is built on each call, ordered symbols, links, text boxes, text fields.
		// Callers may therefore remove elements while iterating it.
		List<Element> list = new LinkedList<Element>();
		list.addAll(this.symbols);
		list.addAll(this.links);
		list.addAll(this.textBoxes);
		list.addAll(this.textFields);
		return list;
	}

	@Override
	public final Element getElementByID(UUID elementID) {
		if ((elementID == null) || (elementID.equals(""))) {
			return null;
		}
		List<Element> elements = this.getAllElements();
		// The first match in getAllElements order is returned.
		for (Element element : elements) {
			if (element instanceof Element) {
				if (element.getID().equals(elementID)) {
					return (StdElement) element;
				}
			}
		}
		return null;
	}

}
