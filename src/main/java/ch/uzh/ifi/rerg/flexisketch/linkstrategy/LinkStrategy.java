package ch.uzh.ifi.rerg.flexisketch.linkstrategy;

import ch.uzh.ifi.rerg.flexisketch.models.elements.Link;

import java.awt.geom.Point2D;

/**
 * Computes the two anchor points and the center of a link. Anchors computed by intersection may be
 * null when the lines are parallel.
 */
public interface LinkStrategy {
	
	/**
	 * Calculates the coordinates of the first anchor.
	 * 
	 * @param link the link with all necessary informations
	 * @return the coordinates of the first anchor
	 */
	public Point2D.Double calculateFirstAnchor(Link link);
	
	/**
	 * Calculates the coordinates of the second anchor.
	 * 
	 * @param link the link with all necessary informations
	 * @return the coordinates of the second anchor
	 */
	public Point2D.Double calculateSecondAnchor(Link link);
	
	/**
	 * Calculates the coordinates of the center.
	 * 
	 * @param link the link with all necessary informations
	 * @return the coordinates of the center
	 */
	public Point2D.Double calculateCenter(Link link);
}
