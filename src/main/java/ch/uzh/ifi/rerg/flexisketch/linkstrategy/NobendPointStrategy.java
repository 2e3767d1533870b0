/*
 * Joins two symbols by the straight segment between their closest anchor pair and ignores the
 * link's own center. Both anchor methods and calculateCenter recompute the same pair through
 * getClosestPoints: index 0 comes from the first symbol and index 1 from the second. The center is
 * that pair's midpoint.
 */
package ch.uzh.ifi.rerg.flexisketch.linkstrategy;

import ch.uzh.ifi.rerg.flexisketch.models.elements.Link;

import java.awt.geom.Point2D;
import java.util.ArrayList;

public class NobendPointStrategy extends StdLinkStrategy {

	@Override
	final public Point2D.Double calculateFirstAnchor(Link link){
		ArrayList<Point2D.Double> anchorsFirst = link.getFirstSymbol().getAnchors();
		ArrayList<Point2D.Double> anchorsSecond = link.getSecondSymbol().getAnchors();
		return getClosestPoints(anchorsFirst, anchorsSecond)[0];
	}
	
	@Override
	final public Point2D.Double calculateSecondAnchor(Link link){
		ArrayList<Point2D.Double> anchorsFirst = link.getFirstSymbol().getAnchors();
		ArrayList<Point2D.Double> anchorsSecond = link.getSecondSymbol().getAnchors();
		return getClosestPoints(anchorsFirst, anchorsSecond)[1];
	}
	
	@Override
	final public Point2D.Double calculateCenter(Link link) {
		ArrayList<Point2D.Double> anchorsFirst = link.getFirstSymbol().getAnchors();
		ArrayList<Point2D.Double> anchorsSecond = link.getSecondSymbol().getAnchors();
		Point2D.Double[] anchors = getClosestPoints(anchorsFirst, anchorsSecond);

		// For example, anchors (2,2) and (6,10) give the center (4,6).
		double x = (anchors[1].x - anchors[0].x)/2 + anchors[0].x;
		double y = (anchors[1].y - anchors[0].y)/2 + anchors[0].y;
		
		return new Point2D.Double(x,y);
	}
}
