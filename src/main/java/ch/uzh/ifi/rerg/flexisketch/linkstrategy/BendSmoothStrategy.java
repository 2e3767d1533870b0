/*
 * Computes each link end as the point where a line through the link's center meets a symbol's
 * bounds, so the ends follow the handle as it moves. Each anchor method chooses one of three
 * lines: from the bounds' center toward the handle when link.isHandleOutside() is true; from the
 * handle toward the other symbol's center when the handle lies inside this symbol; and otherwise
 * from the handle toward this symbol's own center. The default center is the midpoint of the two
 * bounds centers.
 */
package ch.uzh.ifi.rerg.flexisketch.linkstrategy;

import ch.uzh.ifi.rerg.flexisketch.models.elements.Link;

import java.awt.geom.Line2D;
import java.awt.geom.Point2D;

public class BendSmoothStrategy extends StdLinkStrategy {

	
	@Override
	final public Point2D.Double calculateFirstAnchor(Link link){
		if(link.isHandleOutside()){
			return getIntersection(link.getFirstSymbol().getBounds(), link.getCenter());
		}
		else if(link.getFirstSymbol().getBounds().contains(link.getCenter())){
			Point2D.Double centerSecond = new Point2D.Double(link.getSecondSymbol().getBounds().getCenterX(), link.getSecondSymbol().getBounds().getCenterY());
			Line2D.Double handleToCenterSecond = new Line2D.Double(link.getCenter(), centerSecond);
			
			return getIntersection(link.getFirstSymbol().getBounds(), handleToCenterSecond);
		}
		else{
			// The handle lies outside these bounds here, so the segment to this symbol's center
			// crosses the edge that faces the handle.
			Point2D.Double centerFirst = new Point2D.Double(link.getFirstSymbol().getBounds().getCenterX(), link.getFirstSymbol().getBounds().getCenterY());
			Line2D.Double handleToCenterFirst = new Line2D.Double(link.getCenter(), centerFirst);
			
			return getIntersection(link.getFirstSymbol().getBounds(), handleToCenterFirst);
		}
	}
	
	@Override
	final public Point2D.Double calculateSecondAnchor(Link link){
		if(link.isHandleOutside()){
			return getIntersection(link.getSecondSymbol().getBounds(), link.getCenter());
		}
		else if(link.getSecondSymbol().getBounds().contains(link.getCenter())){
			Point2D.Double centerFirst = new Point2D.Double(link.getFirstSymbol().getBounds().getCenterX(), link.getFirstSymbol().getBounds().getCenterY());
			Line2D.Double handleToCenterFirst = new Line2D.Double(link.getCenter(), centerFirst);
			
			return getIntersection(link.getSecondSymbol().getBounds(), handleToCenterFirst);
		}
		else{
			Point2D.Double centerSecond = new Point2D.Double(link.getSecondSymbol().getBounds().getCenterX(), link.getSecondSymbol().getBounds().getCenterY());
			Line2D.Double handleToCenterSecond = new Line2D.Double(link.getCenter(), centerSecond);
			
			return getIntersection(link.getSecondSymbol().getBounds(), handleToCenterSecond);
		}
	}
		
	@Override
	final public Point2D.Double calculateCenter(Link link){
		// Example: bounds centers (0,0) and (8,6) give the center (4,3).
		double x = (link.getSecondSymbol().getBounds().getCenterX() - link.getFirstSymbol().getBounds().getCenterX())/2 + link.getFirstSymbol().getBounds().getCenterX();
		double y = (link.getSecondSymbol().getBounds().getCenterY() - link.getFirstSymbol().getBounds().getCenterY())/2 + link.getFirstSymbol().getBounds().getCenterY();
		
		return new Point2D.Double(x,y);
	}
}
