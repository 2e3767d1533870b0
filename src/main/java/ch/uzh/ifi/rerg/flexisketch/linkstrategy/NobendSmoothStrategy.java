/*
 * Places each end where the line between the two symbols' bounds centers crosses that symbol's
 * bounds, and puts the center at the midpoint of both bounds centers. None of the three methods
 * reads the link's own center, so the link stays the straight center-to-center segment clipped at
 * each symbol.
 */
package ch.uzh.ifi.rerg.flexisketch.linkstrategy;

import ch.uzh.ifi.rerg.flexisketch.models.elements.Link;

import java.awt.geom.Point2D;

public class NobendSmoothStrategy extends StdLinkStrategy {

	@Override
	final public Point2D.Double calculateFirstAnchor(Link link){
		Point2D.Double centerSecond = new Point2D.Double(link.getSecondSymbol().getBounds().getCenterX(), link.getSecondSymbol().getBounds().getCenterY());
		// getIntersection draws the line from the first bounds' center to centerSecond.
		return getIntersection(link.getFirstSymbol().getBounds(), centerSecond);
	}
	
	@Override
	final public Point2D.Double calculateSecondAnchor(Link link){
		Point2D.Double centerFirst = new Point2D.Double(link.getFirstSymbol().getBounds().getCenterX(), link.getFirstSymbol().getBounds().getCenterY());
		return getIntersection(link.getSecondSymbol().getBounds(), centerFirst);
	}
	
	@Override
	final public Point2D.Double calculateCenter(Link link){
		double x = (link.getSecondSymbol().getBounds().getCenterX() - link.getFirstSymbol().getBounds().getCenterX())/2 + link.getFirstSymbol().getBounds().getCenterX();
		double y = (link.getSecondSymbol().getBounds().getCenterY() - link.getFirstSymbol().getBounds().getCenterY())/2 + link.getFirstSymbol().getBounds().getCenterY();
		
		return new Point2D.Double(x,y);
	}
}
