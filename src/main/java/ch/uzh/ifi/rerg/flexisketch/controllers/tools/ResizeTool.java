package ch.uzh.ifi.rerg.flexisketch.controllers.tools;

import ch.uzh.ifi.rerg.flexisketch.controllers.handles.ElementHandle;
import ch.uzh.ifi.rerg.flexisketch.controllers.undo.Command;
import ch.uzh.ifi.rerg.flexisketch.controllers.undo.commands.ResizeElementCommand;
import ch.uzh.ifi.rerg.flexisketch.models.elements.Element;

import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

/**
 * Like other tool but this one is driven by an element handle.
 * <p>
 * In fact the action of mouseDown mouseDrag mouseUp is outsourced to the 
 * startAction dragAction and stopAction method which is implemented in the
 * respective handle.
 * </p>
 */
public class ResizeTool implements Tool {

	/**
	 * elements, oldSizes and newSizes are parallel lists: index i of each size list belongs to
	 * element i.
	 */
	private List<Element> elements;
	
	private List<Rectangle2D.Double> oldSizes;
	
	private List<Rectangle2D.Double> newSizes;
	
	/**
	 * Handle which has to be clicked
	 */
	private ElementHandle currentHandle;

	/**
	 * Starts the handle action and remembers the bounds of the affected elements.
	 */
	public final void mouseDown(final double x, final double y, final MouseEvent event) {
				
		// currentHandle must be set through setCurrentHandle before this call; the handle decides
		// which elements take part.
		elements = this.getCurrentHandle().startAction(x, y, event);
		
		oldSizes = new ArrayList<Rectangle2D.Double>(elements.size());
		newSizes = new ArrayList<Rectangle2D.Double>(elements.size());
				
		for(Element e : elements) {
			// Copies are stored so later changes to an element's bounds cannot reach the recorded
			// old size. The cast requires getBounds to return a Rectangle2D.Double.
			oldSizes.add((Rectangle2D.Double) e.getBounds().clone());
		}
		
	}
	
	/**
	 * Forwards the drag to the current handle.
	 */
	public final void mouseDrag(final double x, final double y, final MouseEvent e) {
		
		this.getCurrentHandle().dragAction(x, y, e);

	}

	/**
	 * Calls stopAction and creates the resize command.
	 */
	public final Command mouseUp(final double x, final double y, final MouseEvent event) {

		this.getCurrentHandle().stopAction(x, y, event);
		
		// New sizes are read only after stopAction, so any adjustment the handle makes on release
		// is included.
		for(Element e :elements) {
			newSizes.add((Rectangle2D.Double) e.getBounds().clone());
		}
		// A command is returned even when no size changed.
		return new ResizeElementCommand(elements, oldSizes, newSizes);
	}
	
	/**
	 * No Implementation
	 */
	public final Cursor getCursor() {
		
		return null;
	}

	/**
	 * @return this tool's name
	 */
	public final String getName() {
		return "Resize Tool";
	}
	
	/**
	 * 
	 * @return the currentHandle
	 */
	public final ElementHandle getCurrentHandle() {
		return currentHandle;
	}

	/**
	 * 
	 * @param currentHandle sets currentHandle
	 */
	public final void setCurrentHandle(final ElementHandle currentHandle) {
		this.currentHandle = currentHandle;
	}
	

}
