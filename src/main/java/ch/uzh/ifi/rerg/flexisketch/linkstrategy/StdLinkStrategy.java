package ch.uzh.ifi.rerg.flexisketch.linkstrategy;

import ch.uzh.ifi.rerg.flexisketch.models.elements.Link;
import ch.uzh.ifi.rerg.flexisketch.settings.Settings;

import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shared geometry for link strategies; subclasses only choose which points to join.
 */
public abstract class StdLinkStrategy implements LinkStrategy {

	@Override
	abstract public Point2D.Double calculateFirstAnchor(Link link);

	@Override
	abstract public Point2D.Double calculateSecondAnchor(Link link);

	@Override
	public Point2D.Double calculateCenter(Link link) {
		// Midpoint of both bounds centers as (b - a) / 2 + a; centers at x 10 and 30 give 20.
		double x = (link.getSecondSymbol().getBounds().getCenterX() - link.getFirstSymbol().getBounds().getCenterX()) / 2 + 
				link.getFirstSymbol().getBounds().getCenterX();
		double y = (link.getSecondSymbol().getBounds().getCenterY() - link.getFirstSymbol().getBounds().getCenterY()) / 2 + 
				link.getFirstSymbol().getBounds().getCenterY();

		return new Point2D.Double(x, y);
	}

	/**
	 * Calculates the intersection between the bounds of a symbol and the straight line from the center of the symbol to the connection point.
	 * 
	 * @param rect bounds of the symbol
	 * @param center connection point
	 * @return intersection point between the bounds of a symbol and the straight line from the center of the symbol to the connection point
	 */

	final public Point2D.Double getIntersection(Rectangle2D rect,Point2D.Double center) {
		// Runs from the rectangle center outward to the given point.
		Line2D.Double connection = new Line2D.Double(rect.getCenterX(),rect.getCenterY(),center.x,center.y);
		return getIntersection(rect, connection);
	}

	/**
	 * Calculates the intersection between the bounds of a symbol and the given line.
	 * 
	 * @param rect the bounds of the symbol
	 * @param line the given line
	 * @return the intersection between the bounds of a symbol and the given straight line
	 */

	final public Point2D.Double getIntersection(Rectangle2D rect,Line2D.Double line) {		
		// Edges are tested in the order maxX, maxY, minX; the first edge hit wins when the line
		// crosses two. The minY edge is used without a test, so a line hitting no edge is still
		// intersected with it.
		if(line.intersectsLine(rect.getMaxX(), rect.getMaxY(), rect.getMaxX(), rect.getMinY())){
			return getIntersection(rect.getMaxX(), rect.getMaxY(), rect.getMaxX(), rect.getMinY(), line);
		}
		else if(line.intersectsLine(rect.getMaxX(), rect.getMaxY(), rect.getMinX(), rect.getMaxY())){
			return getIntersection(rect.getMaxX(), rect.getMaxY(), rect.getMinX(), rect.getMaxY(), line);
		}
		else if(line.intersectsLine(rect.getMinX(), rect.getMaxY(), rect.getMinX(), rect.getMinY())){
			return getIntersection(rect.getMinX(), rect.getMaxY(), rect.getMinX(), rect.getMinY(), line);
		}
		else{
			return getIntersection(rect.getMinX(), rect.getMinY(), rect.getMaxX(), rect.getMinY(), line);
		}
	}

	/**
	 * Calculates the intersection point between two lines.
	 * 
	 * @param x1 x-coordinate of start point of the first line
	 * @param y1 y-coordinate of start point of the first line
	 * @param x2 x-coordinate of end point of the first line
	 * @param y2 y-coordinate of end point of the first line
	 * @param line a given line
	 * @return a point between two lines
	 */

	final public Point2D.Double getIntersection(double x1,double y1,double x2,double y2, Line2D.Double line){
		// The crossing of two infinite lines, so a point beyond both segment ends can come back.
		// Lines (0,0)-(0,10) and (-5,5)-(5,5) give d = -100 and the point (0,5).
		double x3 = line.x1;
		double y3 = line.y1;
		double x4 = line.x2;
		double y4 = line.y2;

		double d = (x1 - x2)*(y3 - y4) - (y1 - y2)*(x3 - x4);

		// Parallel or coincident lines have no single crossing, so null is returned.
		if (d == 0) {
			return null;
		}else {
			double xi = ((x3 - x4)*(x1*y2 - y1*x2) - (x1 - x2)*(x3*y4 - y3*x4))/d;
			double yi = ((y3 - y4)*(x1*y2 - y1*x2) - (y1 - y2)*(x3*y4 - y3*x4))/d;

			return new Point2D.Double(xi,yi);
		}
	}

	/**
	 * Calculates (from a specified number of points) the points of two symbols, which are closest together.
	 * 
	 * @param first the points of the first symbol
	 * @param second the points of the second symbol
	 * @return an array of points which are closest together
	 */

	final public Point2D.Double[] getClosestPoints(ArrayList<Point2D.Double> first, ArrayList<Point2D.Double> second){	
		HashMap<String,Double> map = new HashMap<String,Double>();
		Point2D.Double[] anch = new Point2D.Double[2];
		for(int i = 0; i < first.size();i++){
			for(int j = 0; j < second.size();j++){
				// The key joins both indices as text; the index in each list is read back from one
				// character.
				map.put(Integer.toString(i)+Integer.toString(j), first.get(i).distance(second.get(j)));
			}
		}
		double min = Double.MAX_VALUE;
		String closestPair8Anchors = "";
		for (String s : map.keySet()) {
			// Strict less-than keeps the first minimum found, and the HashMap's iteration order
			// decides between equal distances.
			if (map.get(s) < min){
				min = map.get(s);
				closestPair8Anchors = s;
			}
		}
		anch[0] = first.get(closestPair8Anchors.charAt(0)-'0');
		anch[1] = second.get(closestPair8Anchors.charAt(1)-'0');
		
		// calculate 4 Anchors
		if(first.size() == Settings.AnchorType.EIGHT_POINTS.getValue()){
			ArrayList<Point2D.Double> firstWith4Points = new ArrayList<Point2D.Double>();
			firstWith4Points.add(first.get(0));
			firstWith4Points.add(first.get(2));
			firstWith4Points.add(first.get(4));
			firstWith4Points.add(first.get(6));
			
			ArrayList<Point2D.Double> secondWith4Points = new ArrayList<Point2D.Double>();
			secondWith4Points.add(second.get(0));
			secondWith4Points.add(second.get(2));
			secondWith4Points.add(second.get(4));
			secondWith4Points.add(second.get(6));
			
			Point2D.Double[] closestPoints4Anchors = getClosestPoints(firstWith4Points,secondWith4Points);
			// The even-indexed anchors are preferred only when they give exactly the same minimum
			// distance.
			if(closestPoints4Anchors[0].distance(closestPoints4Anchors[1]) == anch[0].distance(anch[1])){
				return closestPoints4Anchors;
			}
		}
		
		
		return anch;
	}

	/**
	 * Calculates (from a specified number of points) the point which is nearest to the given center point.
	 * 
	 * @param center of the link
	 * @param anchors the points of the symbol
	 * @return a points of symbol, what is nearest to center point 
	 */

	final public Point2D.Double getClosestPoint(Point2D.Double center, ArrayList<Point2D.Double> anchors){
		// The key is the index as a character, read back by subtracting '0'; equal distances
		// resolve by HashMap iteration order.
		HashMap<Character,Double> map = new HashMap<Character,Double>();
		for(int i = 0; i < anchors.size();i++){
			map.put((char)(i+'0'), anchors.get(i).distance(center));
		}

		double min = Double.MAX_VALUE;
		char closestPoint = '0';
		for (Character c : map.keySet()) {
			if (map.get(c) < min){
				min = map.get(c);
				closestPoint = c;
			}
		}

		// An empty anchor list makes this get(0) throw IndexOutOfBoundsException.
		return anchors.get(closestPoint-'0');
	}
}
