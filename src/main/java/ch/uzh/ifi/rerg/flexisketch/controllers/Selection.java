/*
 * Tracks which diagram elements are selected, sorting each added element by kind into separate
 * sets for symbols, links, text boxes and text fields, and keeps a separate list of element groups
 * that outlives the selection. Changes go through add, remove and clear, and each of these
 * notifies the registered ActionListeners with an event whose id tells what happened. The
 * is...Possible predicates read only the set sizes and the groups. Drawing, the union rectangle
 * and the resize handles are worked out from the same four sets on every call.
 */
package ch.uzh.ifi.rerg.flexisketch.controllers;

import ch.uzh.ifi.rerg.flexisketch.controllers.handles.ElementHandle;
import ch.uzh.ifi.rerg.flexisketch.controllers.handles.NorthEastHandle;
import ch.uzh.ifi.rerg.flexisketch.controllers.handles.NorthWestHandle;
import ch.uzh.ifi.rerg.flexisketch.controllers.handles.SouthEastHandle;
import ch.uzh.ifi.rerg.flexisketch.controllers.handles.SouthWestHandle;
import ch.uzh.ifi.rerg.flexisketch.models.elements.Element;
import ch.uzh.ifi.rerg.flexisketch.models.elements.Link;
import ch.uzh.ifi.rerg.flexisketch.models.elements.Symbol;
import ch.uzh.ifi.rerg.flexisketch.models.elements.TextBox;
import ch.uzh.ifi.rerg.flexisketch.models.elements.TextField;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Rectangle2D;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * This class manages the current selection. It stores the selected Elements,
 * such as Symbols, Links, TextBoxes and TextFields, and the groups of
 * Elements, and provides the selection operations.
 * 
 * @see Element
 * @see ElementHandle
 * @see SelectionTest
 */
public class Selection {

	/**
	 * Passed as the ActionEvent id in notifyObservers, so a listener can tell a clear from an add
	 * or a remove through getID.
	 */
	public static final int SELECTION_EVENT_CLEARED = 0;
	public static final int SELECTION_EVENT_ADDED = 1;
	public static final int SELECTION_EVENT_REMOVED = 2;

	/** color in which selected elements are marked */
	private final Color colorSelected = new Color(100, 100, 255, 100);

	private static final float TEXTBOX_LINK_WIDTH = (float) 0.5;

	private final Collection<Symbol> symbols;
	private final Collection<Link> links;
	private final Collection<TextBox> textBoxes;
	private final Collection<TextField> textFields;
	/**
	 * Each group is a snapshot of the elements selected when it was made. Groups may share
	 * members, since nothing checks for overlap.
	 */
	private final Collection<HashSet<Element>> groups;

	/**
	 * The four corner handles are created once here, and getSelectionHandles hands out copies of
	 * this list.
	 */
	private final Collection<ElementHandle> handles;

	private final Collection<ActionListener> observers;

	public Selection() {
		symbols = new HashSet<Symbol>();
		links = new HashSet<Link>();
		textBoxes = new HashSet<TextBox>();
		textFields = new HashSet<TextField>();
		groups = new LinkedList<HashSet<Element>>();

		observers = new LinkedList<ActionListener>();

		handles = new LinkedList<ElementHandle>();
		handles.add(new SouthEastHandle(this));
		handles.add(new SouthWestHandle(this));
		handles.add(new NorthEastHandle(this));
		handles.add(new NorthWestHandle(this));
	}

	/**
	 * A listener registered twice is still called only once per event, and listeners are notified
	 * in the order they were registered.
	 */
	public final void addObserver(ActionListener listener) {
		if (!this.observers.contains(listener)) {
			this.observers.add(listener);
		}
	}

	public final void removeObserver(ActionListener listener) {
		this.observers.remove(listener);
	}

	/**
	 * A new ActionEvent is built for each listener, and every listener runs before the changing
	 * method returns.
	 */
	public final void notifyObservers(int change) {
		for (ActionListener obs : this.observers) {
			obs.actionPerformed(new ActionEvent(this, change, "Selection changed"));
		}
	}

	/**
	 * Only symbols and text fields count, so a selection of links or text boxes alone gives false.
	 */
	public final boolean isCutOrCopyPossible() {
		if (symbols.size() > 0 || textFields.size() > 0) {
			return true;
		} else
			return false;
	}

	/**
	 * True as soon as any selected element belongs to any group, even when the rest of that group
	 * is not selected.
	 */
	public final boolean isUngroupPossible() {
		for (Element elem : getAllElements()) {
			if (isInAGroup(elem))
				return true;
		}
		return false;
	}

	public final boolean isGroupPossible() {
		if (size() > 1)
			return true;
		else
			return false;
	}

	public final boolean isMergePossible() {
		if (symbols.size() > 1)
			return true;
		else
			return false;
	}

	public final boolean isEditTextPossible() {
		if (size() == 1 && (textBoxes.size() == 1 || textFields.size() == 1)) {
			return true;
		} else
			return false;
	}

	public final boolean isEditLinePossible() {
		if (size() == 1 && links.size() == 1) {
			return true;
		} else
			return false;
	}

	public final boolean isDeletePossible() {
		if (size() > 0)
			return true;
		else
			return false;
	}

	/**
	 * Requires exactly one selected symbol, but ignores how many links, text boxes or text fields
	 * are selected with it.
	 */
	public final boolean isAddTypePossible() {
		// only empty symbols can be typed in
		if (symbols.size() == 1 && symbols.iterator().next().getType().isEmpty()) {
			return true;
		} else
			return false;
	}

	public final boolean isAddTextPossible() {
		if (size() == 1 && symbols.size() == 1) {
			return true;
		} else
			return false;
	}

	/**
	 * The instanceof checks are independent rather than else-if, so the element lands in every set
	 * whose type it matches. An invisible element is dropped with no event, while a visible
	 * element that is already selected still fires ADDED.
	 */
	public final void add(Element element) {
		assert (element != null);
		
		if(!element.isVisible())
			return;
		
		if (element instanceof Symbol) {
			symbols.add((Symbol) element);
		}
		if (element instanceof Link) {
			links.add((Link) element);
		}
		if (element instanceof TextBox) {
			textBoxes.add((TextBox) element);
		}
		if (element instanceof TextField) {
			textFields.add((TextField) element);
		}

		notifyObservers(SELECTION_EVENT_ADDED);
	}

	public final void addAll(Collection<Element> elements) {
		assert (elements != null);

		for (Element elem : elements)
			add(elem);
	}

	/**
	 * Removing a symbol also deselects its text boxes and links, so a later remove of those finds
	 * nothing. REMOVED fires even when the element was not selected.
	 */
	public final void remove(Element element) {

		if (symbols.remove(element)) {
			Symbol sym = (Symbol) element;
			textBoxes.removeAll(sym.getTextBoxes());
			links.removeAll(sym.getLinks());
		}
		links.remove(element);
		textBoxes.remove(element);
		textFields.remove(element);

		notifyObservers(SELECTION_EVENT_REMOVED);
	}

	public final void removeAll(Collection<Element> elements) {
		assert (elements != null);

		for (Element elem : elements) {
			remove(elem);
		}
	}

	/**
	 * Groups are kept, which lets addGroupToSelection restore a group after the selection is
	 * cleared.
	 */
	public final void clear() {
		symbols.clear();
		links.clear();
		textBoxes.clear();
		textFields.clear();

		notifyObservers(SELECTION_EVENT_CLEARED);
	}

	public final boolean isEmpty() {
		if (size() == 0)
			return true;
		else
			return false;
	}

	public final int size() {
		return symbols.size() + links.size() + textBoxes.size() + textFields.size();
	}

	public final boolean contains(Element element) {
		if (!symbols.contains(element) && !links.contains(element) && !textBoxes.contains(element)
				&& !textFields.contains(element)) {
			return false;
		} else
			return true;
	}

	/**
	 * Returns a new list ordered by kind: symbols, then links, text boxes and text fields.
	 * Changing the list does not change the selection.
	 */
	public final List<Element> getAllElements() {
		List<Element> all = new LinkedList<Element>();
		all.addAll(symbols);
		all.addAll(links);
		all.addAll(textBoxes);
		all.addAll(textFields);
		return all;
	}

	/**
	 * At least two elements must be selected, and this is checked only when assertions are
	 * enabled.
	 */
	public final void createGroupFromCurrentSelection() {
		assert (size() > 1);
		HashSet<Element> newGroup = new HashSet<Element>(getAllElements());
		groups.add(newGroup);
	}

	public final void releaseGroup(Element element) {
		// Uses the iterator so groups can be dropped during the loop without a
		// ConcurrentModificationException. Every group that holds the element is released, not
		// just the first.
		Iterator<HashSet<Element>> it = groups.iterator();
		while (it.hasNext()) {
			if (it.next().contains(element)) {
				it.remove();
			}
		}
	}

	public final boolean isInAGroup(Element element) {
		boolean isInGroup = false;
		for (Collection<Element> group : groups) {
			if (group.contains(element)) {
				isInGroup = true;
				break;
			}
		}
		return isInGroup;
	}

	/**
	 * Each member goes through add, so one ADDED event fires per member and invisible members are
	 * skipped.
	 */
	public final void addGroupToSelection(Element element) {
		for (Collection<Element> group : groups) {
			if (group.contains(element))
				addAll(group);
		}
	}

	/**
	 * Because remove cascades from symbols, this can also deselect text boxes and links that are
	 * outside the group.
	 */
	public final void removeGroupFromSelection(Element element) {
		for (Collection<Element> group : groups) {
			if (group.contains(element))
				removeAll(group);
		}
	}

	/**
	 * With assertions disabled and no text field selected, toArray()[0] throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public final TextField getSingleTextField() {
		assert (size() == 1 && textFields.size() == 1);

		return (TextField) textFields.toArray()[0];
	}

	public final TextBox getSingleTextBox() {
		assert (size() == 1 && textBoxes.size() == 1);

		return (TextBox) textBoxes.toArray()[0];
	}

	public final Link getSingleLink() {
		assert (size() == 1 && links.size() == 1);

		return (Link) links.toArray()[0];
	}

	public final Symbol getSingleSymbol() {
		assert (size() == 1 && symbols.size() == 1);

		return (Symbol) symbols.toArray()[0];
	}

	public final void drawSelectionBounds(Graphics2D graphics) {
		graphics.setColor(colorSelected);
		for (Element elem : getAllElements()) {
			graphics.fill(elem.getBounds());
		}

		for (TextBox elem : textBoxes) {
			// Each connector runs from the center of the parent's bounds to the text box's
			// bottom-left corner, at its left edge and at its top plus its height.
			graphics.setStroke(new BasicStroke(TEXTBOX_LINK_WIDTH, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
			Rectangle2D r = elem.getParent().getBounds();
			graphics.drawLine((int) r.getCenterX(), (int) r.getCenterY(), (int) elem.getLeft(), (int) (elem.getTop() + elem
					.getBounds().height));
		}
	}

	public final List<Symbol> getSymbols() {
		List<Symbol> all = new LinkedList<Symbol>();
		all.addAll(symbols);
		return all;
	}

	/**
	 * Only the list is copied: the HashSets inside are the same objects, so changing one changes
	 * the stored group.
	 */
	public final List<HashSet<Element>> getGroups() {
		return new LinkedList<HashSet<Element>>(this.groups);
	}

	public final List<TextField> getTextFields() {
		List<TextField> all = new LinkedList<TextField>();
		all.addAll(textFields);
		return all;
	}

	public final List<TextBox> getTextBoxes() {
		List<TextBox> all = new LinkedList<TextBox>();
		all.addAll(textBoxes);
		return all;
	}

	public final List<Link> getLinks() {
		List<Link> all = new LinkedList<Link>();
		all.addAll(links);
		return all;
	}

	/**
	 * Returns null for an empty selection. Example: bounds (0,0,10,10) and (20,20,10,10) grow to
	 * the union (0,0,30,30).
	 */
	public final Rectangle2D.Double getSelectionRect() {
		Rectangle2D.Double rect = null;
		for (Element e : getAllElements()) {
			if (rect == null) {
				// copy the first bounds so the union does not change the element
				rect = ((Rectangle2D.Double) e.getBounds().clone());
				continue;
			}
			rect.add(e.getBounds());
		}
		return rect;
	}

	/**
	 * No handles are offered when nothing is selected or when exactly one text box, text field or
	 * link is selected alone. Otherwise all four corners come back in a new list.
	 */
	public final List<ElementHandle> getSelectionHandles() {
		List<ElementHandle> retHandles = new LinkedList<ElementHandle>();
		if (isEmpty() || isEditTextPossible() || isEditLinePossible()) {
			return retHandles;
		}

		retHandles = new LinkedList<ElementHandle>(this.handles);
		return retHandles;
	}
}
