package ch.uzh.ifi.rerg.flexisketch.controllers.tools;

import ch.uzh.ifi.rerg.flexisketch.controllers.Selection;
import ch.uzh.ifi.rerg.flexisketch.controllers.handles.ElementHandle;
import ch.uzh.ifi.rerg.flexisketch.controllers.undo.Command;
import ch.uzh.ifi.rerg.flexisketch.controllers.undo.commands.MoveElementCommand;
import ch.uzh.ifi.rerg.flexisketch.models.Model;
import ch.uzh.ifi.rerg.flexisketch.models.StdModel;
import ch.uzh.ifi.rerg.flexisketch.models.elements.Element;
import ch.uzh.ifi.rerg.flexisketch.models.elements.Link;
import ch.uzh.ifi.rerg.flexisketch.models.elements.TextBox;
import ch.uzh.ifi.rerg.flexisketch.settings.Settings;
import ch.uzh.ifi.rerg.flexisketch.views.StdView;
import ch.uzh.ifi.rerg.flexisketch.views.View;

import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.swing.SwingUtilities;

/** 
 * The selection tool class contains the code of the selection interaction.
 * 
 * Generally the selection tool is used to select elements as Symbol, Links and TextBoxes
 * which are drawn in the sketch.
 * 
 * Clicking on an element selects the smallest element underneath the mouse.
 * Clicking with the control (or meta) key pressed toggles the selection status of that element.
 * 
 * Dragging a rectangle on the empty canvas selects all completely covered elements.
 * Dragging a selected element moves the whole selection.
 *  
 */
public class SelectionTool implements Tool {

	/**
	 * tmpX and tmpY follow the last pointer position for step-by-step moves; startX and startY
	 * stay at the press point.
	 */
	private double tmpX;
	private double tmpY;
	private double startX;
	private double startY;
	private Selection selection;
	private Model model;
	private View view;
	private ElementHandle currentHandle;
	/**
	 * Selection mode: set on a control/meta click or a click on the empty canvas.
	 */
	private boolean selMode = false;
	/**
	 * The elements that move() has moved since the press; the move command records exactly these.
	 */
	private Set<Element> movedElements = new LinkedHashSet<Element>();

	/**
	 * Initializes the SelectionTool (has access to selection, view and model).
	 * 
	 * @param selection
	 *            the current selection
	 * @param model
	 *            the view model
	 * @param view
	 *            the current view
	 */
	public SelectionTool(final Selection selection, final Model model, final View view) {
		this.selection = selection;
		this.model = model;
		this.view = view;
	}

	/**
	 * Stores the mouse pressed position.
	 * 
	 * Sets selection mode to true if nothing is underneath the mouse.
	 * 
	 * Selection mode could also be true if the control key is pressed.
	 * 
	 * Selection mode is false if click on an selected element or other click events happen on an not selected
	 * element
	 * 
	 * {@inheritDoc}
	 */
	public final void mouseDown(final double x, final double y, final MouseEvent e) {
		movedElements.clear();
		startX = x;
		startY = y;
		Point2D.Double p = new Point2D.Double(x, y);

		// get all figures and add them to a list
		List<Element> figures = ((StdModel) model).getElementsAt(p);

		// A control or meta click toggles only the smallest element and its group, leaving the
		// rest selected. It also enters rubberband mode, so a drag that follows adds covered
		// elements.
		if (isControllAndMouseDown(e)) { //Control is pressed: selection mode (like draging a rubberband, this selection is only toggled to the current selection)
			selMode = true;
			// get smallest element
			Element small = ((StdModel) model).getSmallestElement(figures);
			if (small != null) {
				if (selection.contains(small)) {
					selection.remove(small);
					if (selection.isInAGroup(small)) {
						selection.removeGroupFromSelection(small);
					}
				} else {
					selection.add(small);
					if (selection.isInAGroup(small)) {
						selection.addGroupToSelection(small);
					}
				}
			}
		} else if (figures.isEmpty()) { //Nothing is underneath the mouse (clear selection and go to the selection mode)
			// A click on empty canvas clears the selection and starts a rubberband.
			selection.clear();
			selMode = true;
		} else { //Mouse is over any element (not selection mode)
			boolean mouseIsOnSelection = isMouseOnSelection(p);

			// if there is no current element or if the found element is
			// not inside the current selection
			// we try to determine the new smallest element and set it
			// to new selection
			Element small = ((StdModel) model).getSmallestElement(figures);

			// A click on an element already selected keeps the whole selection so it can be
			// dragged together. Otherwise the selection becomes just the smallest element under
			// the mouse, plus its group.
			if (!mouseIsOnSelection || !selection.contains(small)) {
				selection.clear();
				selection.add(small);
				if (selection.isInAGroup(small)) {
					selection.addGroupToSelection(small);
				}

			}
			selMode = false;
		}

		// for doing moves later we need information from the previous state
		tmpX = x;
		tmpY = y;
		// startX is a fixed reference for doing moves that is needed when exporting our
		// undo/redo move command
		startX = x;
		startY = y;
	}

	/**
	 * Paints the selection rubberband (selection mode) or performs dragging of elements (not selection mode)
	 * {@inheritDoc}
	 */
	public final void mouseDrag(final double x, final double y, final MouseEvent e) {

		// disable edit button
		((StdView) view).getEditButton().setVisible(false);

		// The rubberband is rebuilt from the fixed start point on every drag, so shrinking it
		// drops elements it no longer covers.
		if (selMode) {
			// try to fill the selection with elements that lie inside the rubberband
			Set<Element> sel = new HashSet<Element>();
			Rectangle2D.Double selRectangle = new Rectangle2D.Double();
			selRectangle.setFrameFromDiagonal(startX, startY, x, y);
			for (Element f : view.getModel().getAllElements()) {
				// Only elements whose bounds lie fully inside count; partial overlap is ignored.
				if (selRectangle.contains(f.getBounds())) {
					// all completly covered elements are selected
					sel.add(f);
				}
			}
			// we clear the current selection on mousedrag if no control or meta key is pressed
			if (!e.isControlDown() && !e.isMetaDown()) {
				// Without control or meta, the selection is rebuilt from scratch on each drag
				// event. With either, as for the press, covered elements are added on top and
				// none are removed during this drag.
				selection.clear();
			}
			// we try to add the figures (elements) which are lying in the rubberband
			// to the current selection.
			for (Element f : sel) {
				selection.add(f);
				if (selection.isInAGroup(f)) {
					selection.addGroupToSelection(f);
				}
			}
			// send the current rubberband to the view so that it can be rendered
			view.setSelectionRubberBand(selRectangle);
		} else {
			// no selMode means the user drags a element around the
			// current canvas
			move(x, y);
			// for having a current state for the next mouseDrag action we set tmpX and
			// tmpY to the current position of x,y
			tmpX = x;
			tmpY = y;
		}
	}

	/**
	 * Stops the dragging/moving action and generates the undo/redo command. Empties the selection rubberband.
	 * 
	 * @return the undo/redo command object. This is not null if elements have been dragged, null else.
	 */
	public final Command mouseUp(double x, double y, final MouseEvent e) {

		if (currentHandle != null) {
			currentHandle = null;
		}

		// The edit button is shown only while something is selected.
		if (selection.size() > 0) {
			((StdView) view).getEditButton().setVisible(true);
			((StdView) view).getEditButton().updatePosition();
		} else {
			((StdView) view).getEditButton().setVisible(false);
		}

		Command command = null;

		if (selMode) {
			selMode = false;
			// send "null" to the view => remove selection rubberband
			view.setSelectionRubberBand(null);
		} else if (!selection.isEmpty()) {
			// generate command only if selection has elements (moving empty selections does not
			// make any sense so we do not create a command in that case)
			// and if elements have moved
			if (tmpX != startX || tmpY != startY) {
				command = new MoveElementCommand(new LinkedList<Element>(movedElements), tmpX - startX, tmpY - startY);
			}
		}
		return command;
	}

	/**
	 * {@inheritDoc}
	 */
	public final Cursor getCursor() {
		// return the handle's cursor, if user hovers over a handle
		if (currentHandle != null) {
			return currentHandle.getCursor();
		} else {
			return Cursor.getDefaultCursor();
		}
	}

	/**
	 * @return this tool's name
	 */
	public final String getName() {
		return "Select";
	}

	/**
	 * Moves all selected elements around the screen
	 */
	private void move(final double x, final double y) {
		// Each element is moved by the step since the previous drag. A text box moves on its own
		// only when its parent is not selected.
		for (Element element : selection.getAllElements()) {
			if (element instanceof TextBox) {
				TextBox tb = (TextBox) element;
				if (!selection.contains(tb.getParent())) {
					element.move(x - tmpX, y - tmpY);
					movedElements.add(element);
				}
			} else if (element instanceof Link) {
				Link link = (Link) element;
				if (!selection.contains(link.getFirstSymbol()) && !selection.contains(link.getSecondSymbol())) {
					// a link is moved on its own only if neither end is selected and bent linking is enabled
					if (Settings.init().isBendLinking()) {
						link.move(x - tmpX, y - tmpY);
						movedElements.add(link);
					}
				}
			} else {
				element.move(x - tmpX, y - tmpY);
				movedElements.add(element);
			}
		}
	}

	/**
	 * Checks whether the control or meta key is held together with the left mouse button.
	 */
	private boolean isControllAndMouseDown(final MouseEvent e) {
		if ((e.isControlDown() || e.isMetaDown()) && SwingUtilities.isLeftMouseButton(e)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns true if any selected element contains the point; an empty selection gives false.
	 */
	private boolean isMouseOnSelection(final java.awt.geom.Point2D.Double p) {
		boolean ret = false;
		for (Element element : selection.getAllElements()) {
			if (element.contains(p)) {
				ret = true;
				break;
			}
		}
		return ret;
	}
}
