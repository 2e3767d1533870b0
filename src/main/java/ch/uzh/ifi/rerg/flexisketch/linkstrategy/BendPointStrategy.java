/*
 * Places link ends on symbol anchor points and uses the link's center as a movable bend point.
 * Each anchor method takes its symbol's anchor nearest that center. If the center lies inside that
 * symbol's bounds, it instead draws a line from the center to the other symbol's nearest anchor
 * and takes where that line meets the bounds' edges. The center is the midpoint of the closest
 * anchor pair when link.noCrossing() is true; otherwise it is the midpoint of the two bounds
 * centers, from StdLinkStrategy.
 */
package ch.uzh.ifi.rerg.flexisketch.linkstrategy;

import ch.uzh.ifi.rerg.flexisketch.models.elements.Link;

import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;

public class BendPointStrategy extends StdLinkStrategy {
	
	@Override
	final public Point2D.Double calculateFirstAnchor(Link link){
		if(link.getFirstSymbol().getBounds().contains(link.getCenter())){
			ArrayList<Point2D.Double> anchorsSecond = link.getSecondSymbol().getAnchors();
			Point2D.Double closestSecond = getClosestPoint(link.getCenter(), anchorsSecond);
			Line2D.Double centertoClosestSecond = new Line2D.Double(link.getCenterX(), link.getCenterY(), closestSecond.x, closestSecond.y);
			return getIntersection(link.getFirstSymbol().getBounds(), centertoClosestSecond);
		}
		else{
			ArrayList<Point2D.Double> anchorsFirst = link.getFirstSymbol().getAnchors();
			return getClosestPoint(link.getCenter(), anchorsFirst);
		}
	}
	
	@Override
	final public Point2D.Double calculateSecondAnchor(Link link){
		if(link.getSecondSymbol().getBounds().contains(link.getCenter())){
			ArrayList<Point2D.Double> anchorsFirst = link.getFirstSymbol().getAnchors();
			Point2D.Double closestFirst = getClosestPoint(link.getCenter(), anchorsFirst);
			Line2D.Double centertoClosestFirst = new Line2D.Double(link.getCenterX(), link.getCenterY(), closestFirst.x, closestFirst.y);
			return getIntersection(link.getSecondSymbol().getBounds(), centertoClosestFirst);
		}
		else{
			ArrayList<Point2D.Double> anchorsSecond = link.getSecondSymbol().getAnchors();
			return getClosestPoint(link.getCenter(), anchorsSecond);
		}
	}

	@Override
	final public Point2D.Double calculateCenter(Link link) {
		if (link.noCrossing()) {
			ArrayList<Point2D.Double> anchorsFirst = link.getFirstSymbol().getAnchors();
			ArrayList<Point2D.Double> anchorsSecond = link.getSecondSymbol().getAnchors();
			Point2D.Double[] anchors = getClosestPoints(anchorsFirst, anchorsSecond);
			
			// Halfway from anchors[0] toward anchors[1]; e.g. (0,0) and (10,4) give (5,2).
			double x = (anchors[1].x - anchors[0].x)/2 + anchors[0].x;
			double y = (anchors[1].y - anchors[0].y)/2 + anchors[0].y;
						
			return new Point2D.Double(x,y);
		}
		else {
			return super.calculateCenter(link);
		}
	}
	
}
