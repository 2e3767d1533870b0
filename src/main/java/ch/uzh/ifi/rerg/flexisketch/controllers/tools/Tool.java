package ch.uzh.ifi.rerg.flexisketch.controllers.tools;

import ch.uzh.ifi.rerg.flexisketch.controllers.undo.Command;

import java.awt.Cursor;
import java.awt.event.MouseEvent;

/**
 * The Tool interface is implemented by all tools which react
 * to mouse input on the canvas and may create an undo command.
 * Calls come as one mouseDown, any number of mouseDrag, then one mouseUp. Tools keep state
 * between these calls and build on what mouseDown set up.
 */
public interface Tool {

	/**
	 * Flatness with which tools flatten curves into straight segments.
	 */
	double SMOOTHNESS = 0.005;
    /**
     * Invoked when the mouse button is pressed above the canvas
     * @param x mouse x position (world coordinates)
     * @param y mouse y position (world coordinates)
     * @param e The original mouse event
     */
	void mouseDown(double x, double y, MouseEvent e);
	/**
	 * Invoked if the mouse is dragged over the canvas
	 * @param x mouse x position (world coordinates)
     * @param y mouse y position (world coordinates)
     * @param e The original mouse event
	 */
	void mouseDrag(double x, double y, MouseEvent e);
	/**
	 * Invoked when the mouse button is released
	 * @param x mouse x position (world coordinates)
     * @param y mouse y position (world coordinates)
     * @param e The original mouse event
	 * @return Returns an {@link Command} if applicable or null if no undo is required
	 */
	Command mouseUp(double x, double y, MouseEvent e);
	
	/**
	 * Returns the cursor of this tool, possibly null.
	 */
	Cursor getCursor();
	/**
	 * Returns the name of this tool.
	 */
	String getName();
}
