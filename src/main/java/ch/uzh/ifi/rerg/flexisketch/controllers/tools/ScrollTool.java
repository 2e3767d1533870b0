/*
 * Pans the view by changing the scroll offsets held in GlobalData, and creates no undo command.
 * mouseDown and mouseDrag track the event's screen pixel position, not the world x and y passed
 * in. Each drag step is converted into world units through the scale factor. mouseUp checks
 * whether the world point at the display center is still inside the int range. If it is not, it
 * resets the offending scroll axis and tells the user in a dialog.
 */
package ch.uzh.ifi.rerg.flexisketch.controllers.tools;

import ch.uzh.ifi.rerg.flexisketch.controllers.undo.Command;
import ch.uzh.ifi.rerg.flexisketch.models.globaldata.GlobalData;

import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

import javax.swing.JOptionPane;

/**
 * The scroll tool offers to move the view area.
 */
public class ScrollTool implements Tool {

	private int tmpX;
	private int tmpY;
	private GlobalData globalData;
	
	public ScrollTool(GlobalData m) {
		this.globalData = m;
	}
	
	public final void mouseDown(double x, double y, MouseEvent e) {
		// Screen pixels from the event are kept here; the world x and y arguments are ignored.
		tmpX = e.getX();
		tmpY = e.getY();
	}

	public final void mouseDrag(double x, double y, MouseEvent e) {
		int deltax = tmpX - e.getX();
		int deltay = tmpY - e.getY();
		tmpX = e.getX();
		tmpY = e.getY();
		// The pixel delta is divided by the scale factor. At scale 2, dragging 10 pixels right
		// gives deltax -10, which adds 5 to scrollX.
		this.globalData.setScrollX(globalData.getScrollX() - deltax * (1.0 / globalData.getScaleFactor()));
		this.globalData.setScrollY(globalData.getScrollY() - deltay * (1.0 / globalData.getScaleFactor()));
	}

	public final Command mouseUp(double x, double y, MouseEvent e) {
		// check if reached the border of the sheet
		boolean valid = true;
		// Halving the display size picks the view's center in screen coordinates, which is then
		// mapped to world coordinates.
		Point2D.Double center = new Point2D.Double(this.globalData.getDisplayWidth() / 2, 
				this.globalData.getDisplayHeight() / 2);
		Point2D.Double p = this.globalData.screenToWorldCoordinates(center);
		// Each axis is checked on both sides. An overflow sets that axis's scroll to the opposite
		// int extreme.
		if (p.x > Integer.MAX_VALUE) {
			valid = false;
			this.globalData.setScrollX(Integer.MIN_VALUE);
		}
		if (p.x < Integer.MIN_VALUE) {
			valid = false;
			this.globalData.setScrollX(Integer.MAX_VALUE);
		}
		if (p.y > Integer.MAX_VALUE) {
			valid = false;
			this.globalData.setScrollY(Integer.MIN_VALUE);
		}
		if (p.y < Integer.MIN_VALUE) {
			valid = false;
			this.globalData.setScrollY(Integer.MAX_VALUE);
		}
		// inform user
		if (!valid) {
			String information = "You arrived at the border of the working sheet\n" +
					"You can't scroll further in this direction.";
			JOptionPane.showMessageDialog(null, information, "Information", JOptionPane.ERROR_MESSAGE);
		}
		// Scrolling is never recorded for undo.
		return null;
	}

	public final Cursor getCursor() {
		return new Cursor(Cursor.HAND_CURSOR);
	}

	public final String getName() {
		return "Scrolling";
	}
}
