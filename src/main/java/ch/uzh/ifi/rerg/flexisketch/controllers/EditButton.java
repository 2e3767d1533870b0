/*
 * Provides an icon button that floats beside the current selection on the canvas. It starts
 * hidden. updatePosition places it next to the selection's top-right corner in screen coordinates,
 * and setSelection must be called before it.
 */
package ch.uzh.ifi.rerg.flexisketch.controllers;

import ch.uzh.ifi.rerg.flexisketch.models.Model;
import ch.uzh.ifi.rerg.flexisketch.views.StdView;

import java.awt.geom.Point2D;

import javax.swing.ImageIcon;
import javax.swing.JButton;

public class EditButton extends JButton {
	private static final long serialVersionUID = 1L;

	private Model model;
	private Selection selection;
	
	public EditButton(ImageIcon icon, Model model) {
		this.model = model;
		this.setIcon(icon);
		this.setPreferredSize(StdView.BUTTON_SIZE);
		this.setVisible(false);
	}

	/**
	 * With an empty selection the bounds stay as they were.
	 */
	public final void updatePosition() {
		if (this.selection.size() > 0) {
			// The world-space corner is converted to screen space and the button is set 10 pixels
			// to its right. For example, a rectangle with x 100, width 50 and y 20 gives the
			// corner 150,20 before conversion. Each part is truncated to int separately.
			int right = (int) this.selection.getSelectionRect().x + (int) this.selection.getSelectionRect().width;
			int top = (int) this.selection.getSelectionRect().y;
			Point2D.Double curr = this.model.getGlobalData().worldToScreenCoordinates(
					new Point2D.Double(right, top));
			this.setBounds((int) curr.x + 10, (int) curr.y, StdView.BUTTON_SIZE.width,
					StdView.BUTTON_SIZE.height);
		}
	}
	
	public final void setSelection(Selection selection) {
		this.selection = selection;
	}
}
