package ch.uzh.ifi.rerg.flexisketch.java.models.types;

import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.Logging;
import ch.uzh.ifi.rerg.flexisketch.java.models.paths.IPathAction;
import ch.uzh.ifi.rerg.flexisketch.java.models.paths.PathActionLine;
import ch.uzh.ifi.rerg.flexisketch.java.models.paths.PathActionMove;
import ch.uzh.ifi.rerg.flexisketch.java.models.paths.PathActionQuad;
import ch.uzh.ifi.rerg.flexisketch.java.models.paths.TracedPath;
import ch.uzh.ifi.rerg.flexisketch.java.models.util.PointJ;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Encodes strokes as an 8-direction chain code for symbol comparison. Each stroke gives digits 1
 * to 8, rotated to the numerically smallest order, followed by a "0" separator.
 */
public class ChainCode {

	private Logger log = LoggerFactory.getLogger(ChainCode.class);

	private List<TracedPath> lines;

	private String chainCode;

	/**
	 * Constructor of the ChainCode class. The chain code of the given
	 * {@link List} of lines is immediately built on construction.
	 * 
	 * @param l
	 *            A List containing {@link TracedPath} objects representing a
	 *            stroke of the symbol
	 */
	public ChainCode(List<TracedPath> l) {
		this.lines = l;
		try {
			buildChainCode();
		} catch (Exception e) {
			log.warn(Logging.MM, "Could not build chaincode for symbol recognition!", e);
			// On any failure the code falls back to "0", the same result as a single stroke
			// without segments.
			this.chainCode = "0";
		}
	}

	/**
	 * Returns the chain code of the according lines, stored in a
	 * {@link String}.
	 * 
	 * @return The chain code.
	 */
	public String getCode() {
		return this.chainCode;
	}

	/**
	 * Constructs the chain code of the stored lines.
	 * */
	private void buildChainCode() {
		// list of lists containing the points of the traced lines. One the
		// inner list represents one stroke.
		ArrayList<ArrayList<PointJ>> quantizedStrokes = new ArrayList<ArrayList<PointJ>>();

		// this value determines, the grid on which all symbols are aligned for
		// better comparison
		int grid = 10;

		// Every TracedPath ends at least one stroke. A move inside its trace splits off another
		// stroke.
		for (TracedPath path : lines) {
			// list to hold the current stroke! Everything starting from a move
			// action!
			ArrayList<PointJ> quantizedStroke = new ArrayList<PointJ>();

			List<IPathAction> currentTrace = path.getTrace();

			// convert each of the lines to one which is traced on a grid
			// build up new Paths for each segment
			for (int i = 0; i < currentTrace.size(); i++) {

				IPathAction pathAction = currentTrace.get(i);

				if (pathAction instanceof PathActionLine) {

					// get the points from the lineTo action
					PathActionLine actionLine = (PathActionLine) pathAction;
					// Snap to the 10-unit grid: 23.4 gives 20, and 25 gives 30, because Math.round
					// rounds halves up.
					float p_x = Math.round(actionLine.getX() / grid) * grid;
					float p_y = Math.round(actionLine.getY() / grid) * grid;

					// check if current point is equal to the point proceeding
					// it!
					if (!(i > 0 && p_x == quantizedStroke.get(quantizedStroke.size() - 1).x
							&& p_y == quantizedStroke.get(quantizedStroke.size() - 1).y)) {
						// Points falling in the same grid cell as the previous point are dropped.
						// The first action always adds a point, so for i > 0 the list is never
						// empty.
						PointJ p = new PointJ(p_x, p_y);
						quantizedStroke.add(p);
					}
				}

				// quadTo-actions are approximated by a line to their end
				// point
				else if (pathAction instanceof PathActionQuad) {

					// get the end point from the quadTo action and
					// check if current point is equal to the point proceeding
					// it!
					float p_x = Math.round(((PathActionQuad) pathAction).getX2() / grid) * grid;
					// Only the end point of a quad is kept, so the curve counts as a straight
					// segment.
					float p_y = Math.round(((PathActionQuad) pathAction).getY2() / grid) * grid;
					if (!(i > 0 && p_x == quantizedStroke.get(quantizedStroke.size() - 1).x
							&& p_y == quantizedStroke.get(quantizedStroke.size() - 1).y)) {
						PointJ p = new PointJ(p_x, p_y);
						quantizedStroke.add(p);
					}

				} else if (pathAction instanceof PathActionMove) {

					// get the points from the moveTo action
					PathActionMove actionMove = (PathActionMove) pathAction;
					float p_x = Math.round(actionMove.getX() / grid) * grid;
					float p_y = Math.round(actionMove.getY() / grid) * grid;

					// is a Move-action in the middle of the trace --> multiple
					// strokes in one symbol!
					if (i > 0) {
						// A move after the first action closes the current stroke and opens a new
						// one. A move at i == 0 only starts the first stroke.
						quantizedStrokes.add(quantizedStroke);
						quantizedStroke = new ArrayList<PointJ>();
					}

					PointJ p = new PointJ(p_x, p_y);
					quantizedStroke.add(p);
				}

			}
			// no more lines in trace? add the segments to the list of paths!
			quantizedStrokes.add(quantizedStroke);
		}

		// now, quantizedStrokes contains the quantized strokes. lineTo actions
		// are stored as points, quadTo actions are reduced to their end point.
		// make the lines uniform by placing additional points on sections which
		// have length larger than 1
		for (ArrayList<PointJ> stroke : quantizedStrokes) {
			// close the stroke by connecting its end point back to its start
			// point

			if ((1 < stroke.size()) && (stroke.get(0).x != stroke.get(stroke.size() - 1).x
					|| stroke.get(0).y != stroke.get(stroke.size() - 1).y)) {
				// Closing the stroke makes it a loop. Rotating its code in normalize then compares
				// the same outline from any start point.
				stroke.add(new PointJ(stroke.get(0).x, stroke.get(0).y));
			}

			// check lengths of segments and make longer segments uniform
			for (int i = 0; i < stroke.size(); i++) {

				// calculate the lengths of the segment in x and y directions!
				// if a segment spans more than one grid cell, its midpoint is
				// inserted until all segments span at most one cell
				if (i < stroke.size() - 1) {

					float delta_x = stroke.get(i + 1).x - stroke.get(i).x;
					float delta_y = stroke.get(i + 1).y - stroke.get(i).y;

					// divide the lengths by the grid size to see how many
					// points can be placed
					if ((Math.abs(delta_x / grid) > 1) || (Math.abs(delta_y / grid) > 1)) {
						// Insert the grid-snapped midpoint and recheck the same segment until both
						// deltas are at most one cell. Example: 0→40 becomes 0→20→40, then
						// 0→10→20→30→40.
						stroke.add(i + 1, new PointJ(stroke.get(i).x + Math.round(0.5f * delta_x / grid) * grid,
								stroke.get(i).y + Math.round(0.5f * delta_y / grid) * grid));
						// reset the counter to check the new line-segment!
						i = i - 1;

					}
				}

			}

		}

		// now, all points of the stroke lie on the quantized grid
		// now we can calculate the angles between the points on a stroke and
		// determine the chain code for the stroke!
		String code = "";

		for (ArrayList<PointJ> stroke : quantizedStrokes) {
			String s = "";

			for (int i = 0; i < stroke.size();) {

				// if not at the end of the trace, go on
				if (i + 1 != stroke.size()) {
					// atan2(dx, -dy) measures clockwise from screen-up, with y growing downward.
					// Up gives 0 → "1", right gives π/2 → "3", down gives π → "5", left gives -π/2
					// → "7". Up-right gives π/4 → "2".
					float x1 = stroke.get(i).x;
					float y1 = stroke.get(i).y;
					float x2 = stroke.get(i + 1).x;
					float y2 = stroke.get(i + 1).y;

					// calculate the relative angle between these two points!
					// the relative angle consists of y1-y2 and x2-x1. The order
					// is this way! -- tangent: depends on the canvas in which
					// the line is being drawn. Do not assume direction to be
					// counterclockwise!
					float angle = (float) (Math.atan2(x2 - x1, y1 - y2));

					// normalize the angle to 45 degree steps!
					if ((+Math.PI / 8) >= angle && angle > (-Math.PI / 8)) {
						s += "1";
					} else if ((+3 * Math.PI / 8) >= angle && angle > (Math.PI / 8)) {
						s += "2";
					} else if ((+5 * Math.PI / 8) >= angle && angle > (3 * Math.PI / 8)) {
						s += "3";
					} else if ((+7 * Math.PI / 8) >= angle && angle > (5 * Math.PI / 8)) {
						s += "4";
					} else if ((-7 * Math.PI / 8) < angle && angle <= (-5 * Math.PI / 8)) {
						s += "6";
					} else if ((-5 * Math.PI / 8) < angle && angle <= (-3 * Math.PI / 8)) {
						s += "7";
					} else if ((-3 * Math.PI / 8) < angle && angle <= (-Math.PI / 8)) {
						s += "8";
					} else {
						// Reached for angles above 7π/8 or at or below -7π/8, meaning roughly
						// downward.
						s += "5";
					}
				}

				i = i + 1;
			}

			// no points, no angle, no chain code....
			if (s.length() == 0) {
				// A stroke with fewer than two points gives no direction digits and contributes
				// only the separator.
				code += "0";
			} else {
				// "0" never occurs among the direction digits, so the strokes stay separable in
				// the combined code.
				code += normalize(s) + "0";
			}
		}
		this.chainCode = code;
	}

	/**
	 * Normalization is rotating the stored chain code and then take the minimum
	 * of all rotated ones. That means the beginning of the chain code may vary,
	 * but we ignore this fact.
	 * 
	 * @param chainCode
	 *            We normalize the chain code that is passed
	 * @return We return the normalized chain code.
	 */
	private String normalize(String chainCode) {
		// if the length of the chain is 1, we cannot normalize - so just return
		// the argument!
		if (chainCode.length() == 1)
			return chainCode;

		// Each rotation is parsed as a number and the smallest is kept. For "3121" the rotations
		// are 1213, 2131, 1312 and 3121, so the result is 1213. BigInteger is used because long
		// strokes exceed the range of long.
		LinkedList<BigInteger> normalize = new LinkedList<BigInteger>();
		int length = chainCode.length();
		for (int i = 0; i < length; i++) {
			// take first char and append to back: 1232 --> 2321
			chainCode += chainCode.charAt(0);
			chainCode = chainCode.substring(1, length + 1);
			normalize.add(new BigInteger(chainCode));
		}
		// All rotations have the same length and no leading zero, so the numeric minimum equals
		// the lexical minimum.
		return Collections.min(normalize).toString();
	}

}
