/*
 * Converts a list of path actions into an Android Path and computes a bounding rectangle from the
 * same kind of list. Both walk the actions in order and dispatch on the concrete type (move, line
 * or quad), so any other IPathAction type is skipped by both. The conversion replays each action
 * as the matching Path call. The bounds pass seeds the rectangle from the first move point and
 * then grows it with union.
 */
package ch.uzh.ifi.rerg.flexisketch.android.models.util;

import android.graphics.Path;

import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.Logging;
import ch.uzh.ifi.rerg.flexisketch.java.models.paths.IPathAction;
import ch.uzh.ifi.rerg.flexisketch.java.models.paths.PathActionLine;
import ch.uzh.ifi.rerg.flexisketch.java.models.paths.PathActionMove;
import ch.uzh.ifi.rerg.flexisketch.java.models.paths.PathActionQuad;
import ch.uzh.ifi.rerg.flexisketch.java.models.util.RectJ;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility class to convert a {@linkplain IPathAction} list to an {@linkplain Path} object.
 * 
 */
public class ConverterPath {

    private static Logger log = LoggerFactory.getLogger(ConverterPath.class);

	public static Path getAndroidPath(List<IPathAction> paths) {

        log.trace(Logging.APP, "Converting from IPathAction list to android.graphics.Path");

		return convertPathActions(paths);

	}

	private static Path convertPathActions(List<IPathAction> paths) {

		// The Path starts empty with its pen at the origin, so a line or quad that comes before
		// any move is drawn from (0,0).
		Path result = new Path();

		PathActionLine tempLine = null;
		PathActionMove tempMove = null;
		PathActionQuad tempQuad = null;
		// Order matters: each lineTo and quadTo continues from the end of the action before it, so
		// the list must be kept in drawing order.
		for (IPathAction path : paths) {

			if (path instanceof PathActionLine) {
				tempLine = (PathActionLine) path;
				result.lineTo(tempLine.getX(), tempLine.getY());
			} else if (path instanceof PathActionMove) {
				tempMove = (PathActionMove) path;
				result.moveTo(tempMove.getX(), tempMove.getY());
			} else if (path instanceof PathActionQuad) {
				tempQuad = (PathActionQuad) path;
				// In quadTo, (x1,y1) is the control point and (x2,y2) is the end point.
				result.quadTo(tempQuad.getX1(), tempQuad.getY1(),
						tempQuad.getX2(), tempQuad.getY2());
			}

		}

        log.trace(Logging.APP, "Returning converted Path");

		return result;

	}

	
	/**
	 * Calculates the path's bounds.
	 * 
	 * @param actions
	 *            Path.
	 * @return Bounds of the path.
	 */
	public static RectJ getPathBounds(List<IPathAction> actions) {
		
        log.trace(Logging.APP, "Calculating bounds of Path");
		
		RectJ bounds = new RectJ();
		
		for (IPathAction action : actions) {
			
			if (action instanceof PathActionMove) {
				
				// While the rectangle still reports being at zero, a move point sets all four
				// edges, giving a zero-size box at that point instead of one stretched back to the
				// origin.
				if (bounds.isAtZero()) {
					bounds.left = ((PathActionMove)action).getX();
					bounds.right = ((PathActionMove)action).getX();
					bounds.top = ((PathActionMove)action).getY();
					bounds.bottom = ((PathActionMove)action).getY();
				} else {
					bounds.union(((PathActionMove)action).getX(), ((PathActionMove)action).getY());
				}
				
			} 
			
			if (action instanceof PathActionLine) {
				bounds.union(((PathActionLine)action).getX(), ((PathActionLine)action).getY());
			}
			
			if (action instanceof PathActionQuad) {
				// Both the control point and the end point are added, so the box covers the
				// control point even when the curve itself stays inside it.
				bounds.union(((PathActionQuad)action).getX1(), ((PathActionQuad)action).getY1());
				bounds.union(((PathActionQuad)action).getX2(), ((PathActionQuad)action).getY2());
			}
			
		}
		
		return bounds;
		
	}
	
}
