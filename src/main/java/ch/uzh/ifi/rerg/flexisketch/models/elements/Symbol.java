package ch.uzh.ifi.rerg.flexisketch.models.elements;

import ch.uzh.ifi.rerg.flexisketch.events.ElementListener;
import ch.uzh.ifi.rerg.flexisketch.models.Model;
import ch.uzh.ifi.rerg.flexisketch.models.elements.components.Line;
import ch.uzh.ifi.rerg.flexisketch.settings.Settings;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

/**
 * A symbol like a UML class, a UML note etc. Can hold symbol components such as lines, link anchors, and text boxes
 * to circumscribe the symbol.
 */
public class Symbol extends StdElement implements Cloneable {

	/**
	 * An empty type marks the symbol as untyped, and draw outlines untyped symbols in red when
	 * that setting is on. setType turns null into the empty string, so this field is never null.
	 */
	private String type;

	private List<Line> lines;
	private List<Link> links;
	private List<TextBox> textBoxes;
	
	private Settings settings= Settings.init();

	private boolean boundsVisible= true;

	public static final int MIN_SIZE= 10;
	/**
	 * This is the square of MIN_SIZE: 10*10 = 100.
	 */
	public static final int MIN_SQUARE= MIN_SIZE*MIN_SIZE;
	
	private static final int NON_TYPE_BOUNDARY_STROKE= 10;
	private static final int NON_TYPE_ARC= 3;

	/**
	 * An alpha of 100 out of 255 makes the bounds fill translucent, so it does not hide what lies
	 * beneath.
	 */
	public static final Color BOUNDS_COLOR= new Color(230, 230, 255, 100);

	/**
	 * 
	 * Constructor.<br>
	 *   Creates an initially empty symbol object to be filled in later.
	 *
	 * @param model
	 *          Pointer to the model holding this symbol
	 * @param id
	 *          Id for the symbol.
	 * @throws
	 * @return
	 */
	public Symbol(Model model, UUID id) {
		super(id, model);
		assert (model!=null);

		type= "";
		lines= new ArrayList<Line>();
		links= new ArrayList<Link>();
		textBoxes= new ArrayList<TextBox>();

	}
	
	/**
	 * 
	 * Constructor.<br>
	 *   Creates a symbol object from a set of vector graphics lines.
	 *
	 * @param model
	 *          Pointer to the model holding this symbol
	 * @param id
	 *          Id for the symbol.
	 * @param Lines
	 *          Vector graphics lines defining the symbol
	 * @throws
	 * @return
	 */
	public Symbol(List<Line> lines, Model model, UUID id) {
		super(id, model);
		assert (lines!=null);
		assert (!lines.isEmpty());
		assert (model!=null);

		type= "";
		// The caller's list is kept as is, not copied, so later changes to it change this symbol.
		this.lines= lines;
		links= new ArrayList<Link>();
		textBoxes= new ArrayList<TextBox>();

	}

	/**
	 * 
	 * Copy constructor. <br>
	 */
	public Symbol(Symbol symbol) {
		super(symbol);
		assert (symbol!=null);

		// Each line is copied through the Line copy constructor. Links and text boxes start empty.
		// The copy holds the same listener objects as the original, in a new list.
		type= new String(symbol.type);

		lines= new ArrayList<Line>();
		links= new ArrayList<Link>();
		textBoxes= new ArrayList<TextBox>();
		
		for (Line line: symbol.lines) {
			Line newLine= new Line(line);
			lines.add(newLine);
		}

	}

	@Override
	public final Symbol clone() {
		return new Symbol(this);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see Element#draw(java.awt.Graphics2D)
	 */
	@Override
	public final void draw(Graphics2D graphic) {
		assert (graphic!=null);

		// The order sets the layering: the bounds fill first, then the red untyped outline, then
		// the lines over both, and the type name last.
		if (isVisible()) {

			if (boundsVisible) {
				graphic.setColor(BOUNDS_COLOR);
				graphic.fill(getBounds());
			}
			
			if (settings.isNonTypeVisible() && type.isEmpty()) {
				BasicStroke nonTypeStroke= new BasicStroke(NON_TYPE_BOUNDARY_STROKE);
				graphic.setStroke(nonTypeStroke);
				graphic.setColor(Color.RED);
				// Coordinates are truncated to int, so fractional bounds are drawn shifted toward
				// zero by less than a pixel.
				graphic.drawRoundRect((int)getBounds().x, (int)getBounds().y, (int)getBounds().width, (int)getBounds().height,
				    NON_TYPE_ARC, NON_TYPE_ARC);
			}

			for (Line line: lines) {
				// Hints, stroke and color are set again for every line because each line carries
				// its own paint. The graphics keep the last line's settings after this method
				// returns.
				if (line.getPaint().isAntiAlias()) {
					graphic.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				} else {
					graphic.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
				}
				if (line.getPaint().isDither()) {
					graphic.setRenderingHint(RenderingHints.KEY_DITHERING, RenderingHints.VALUE_DITHER_ENABLE);
				} else {
					graphic.setRenderingHint(RenderingHints.KEY_DITHERING, RenderingHints.VALUE_DITHER_DISABLE);
				}
				graphic.setStroke(new BasicStroke((float) line.getPaint().getStrokeWidth(), line.getPaint().getStrokeCap(), line.getPaint()
				    .getStrokeJoin()));
				graphic.setColor(new Color(line.getPaint().getColor()));
				graphic.draw(line.getPath());
			}

			if (settings.isTypeNameVisible()) {
				FontMetrics metrics= graphic.getFontMetrics(settings.getScreenFont());
				graphic.setFont(settings.getScreenFont());
				graphic.setColor(Color.BLACK);
				int height= metrics.getHeight();
				int width= metrics.stringWidth(this.type);
				// The name is right-aligned to the bounds and placed one font height below the
				// bottom edge. With bounds x 10, width 50 and text 20 wide, it starts at x 40.
				graphic.drawString(type, (float)(getBounds().x+getBounds().width)-width, 
				    (float)(getBounds().y+getBounds().height+height));
			}

		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see Element#move(double, double)
	 */
	@Override
	public final void move(double deltaX, double deltaY) {

		AffineTransform transformer= new AffineTransform();
		transformer.translate(deltaX, deltaY);

		for (Line line: lines) {
			line.getPath().transform(transformer);
		}

		for (TextBox textBox: textBoxes) {
			textBox.move(deltaX, deltaY);
		}
		
		for (Link link: links) {
			// Links shift by half the delta, so a move of (10, 4) moves each link by (5, 2).
			link.move(deltaX/2.0, deltaY/2.0);
		}

		// Listeners receive one event, after lines, text boxes and links have all moved.
		notifyElementListeners();

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see Element#contains(java.awt.geom.Point2D)
	 */
	@Override
	public final boolean contains(Point2D point) {
		assert (point!=null);

		// An invisible symbol never contains a point.
		if (getBounds().contains(point)&&visible) {
			return true;
		} else {
			return false;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see Element#setBounds(java.awt.geom.Rectangle2D.Double)
	 */
	@Override
	public final void setBounds(Rectangle2D.Double rect) {
		// Maps the current padded bounds onto rect: each x becomes m00*x + m02, so p1 lands on p1s
		// and p2 on p2s. With old x from 0 to 10 and new x from 20 to 40, m00 = 2 and m02 = (20*10
		// - 0*40)/10 = 20. Only lines are transformed; text boxes and links stay where they are.
		Point2D.Double p1= new Point2D.Double(getBounds().getMinX(), getBounds().getMinY());
		Point2D.Double p2= new Point2D.Double(getBounds().getMaxX(), getBounds().getMaxY());
		Point2D.Double p1s= new Point2D.Double(rect.getMinX(), rect.getMinY());
		Point2D.Double p2s= new Point2D.Double(rect.getMaxX(), rect.getMaxY());

		// An old width or height of zero makes the divisor zero and the factors infinite or NaN.
		double m00= (p2s.x-p1s.x)/(p2.x-p1.x);
		double m11= (p2s.y-p1s.y)/(p2.y-p1.y);
		double m02= (p1s.x*p2.x-p1.x*p2s.x)/(p2.x-p1.x);
		double m12= (p1s.y*p2.y-p1.y*p2s.y)/(p2.y-p1.y);

		AffineTransform at= new AffineTransform(m00, 0d, 0d, m11, m02, m12);

		for (Line line: this.lines) {
			line.getPath().transform(at);
		}

		notifyElementListeners();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see Element#getBounds()
	 */
	@Override
	public final Rectangle2D.Double getBounds() {

		// Needs at least one line. With none, r stays null and the return throws
		// NullPointerException.
		Rectangle2D r= null;
		double thickestLine= 0;
		for (Line line: lines) {
			if (line.getPaint().getStrokeWidth()>thickestLine) {
				thickestLine= line.getPaint().getStrokeWidth();
			}
			if (r==null) {
				r= line.getPath().getBounds2D();
			} else {
				r.add(line.getPath().getBounds2D());
			}
		}	

		// Pads the union of the path bounds by half the thickest stroke on every side. A path box
		// (1, 1, 1, 1) with stroke 2 gives (0, 0, 3, 3).
		return new Rectangle2D.Double(r.getMinX()-thickestLine/2d, r.getMinY()-thickestLine/2d, r.getWidth()+thickestLine, r
		    .getHeight()+thickestLine);
	}

	/**
	 * 
	 * Add a text box, if not already there.
	 *
	 * @param textbox
	 * @throws
	 * @return
	 */
	public final void addTextBox(TextBox textBox) {
		assert (textBox!=null);

		// A text box already in the list by equals is not added again.
		if (!textBoxes.contains(textBox)) {
			textBoxes.add(textBox);
		}
	}

	/**
	 * 
	 * Removes a text box.
	 *
	 * @param textbox
	 * @throws
	 * @return
	 */
	public final void removeTextBox(TextBox textBox) {
		textBoxes.remove(textBox);
	}

	/**
	 * 
	 * Adds a line.<br>
	 *   Indifferent wether the line where empty or not
	 *
	 * @param line
	 * @throws
	 * @return
	 */
	public final void addLine(Line line) {
		assert (line!=null);
		// The duplicate check is only an assert, so with assertions off the same line is appended
		// again.
		assert (!lines.contains(line));

		lines.add(line);

	}

	/**
	 * 
	 * Remove a line
	 *
	 * @throws
	 * @return
	 */
	public final void removeLine(Line line) {
		this.lines.remove(line);
	}

	/**
	 * 
	 * Adds a link.<br>
	 *   Indifferent wether the link was empty or not.
	 *
	 * @param link
	 * @throws
	 * @return
	 */
	public final void addLink(Link link) {
		assert (link!=null);
		if (!links.contains(link)) {
			links.add(link);
		}
	}

	/**
	 * 
	 * Remove a link from this symbol's links.
	 *
	 * @param link
	 * @throws
	 * @return
	 */
	public final void removeLink(Link link) {
		this.links.remove(link);
	}

	/**
	 * 
	 * All listeners of that symbol.
	 *
	 * @throws
	 * @return
	 */
	public final List<ElementListener> getListeners() {
		// Returns a copy of the list, so callers cannot add or remove listeners through it. The
		// listener objects themselves are shared.
		return new LinkedList<ElementListener>(this.listeners);
	}

	/**
	 * 
	 * The type of the symbol such as Class, Object...
	 *
	 * @throws
	 * @return
	 */
	public final String getType() {
		return type;
	}

	public final List<Line> getLines() {
		// Only the list is copied; the Line objects are the symbol's own.
		return new LinkedList<Line>(this.lines);
	}

	public final List<Link> getLinks() {
		return new LinkedList<Link>(this.links);
	}

	public final List<TextBox> getTextBoxes() {
		return new LinkedList<TextBox>(this.textBoxes);
	}

	/**
	 * 
	 * Sets the type of the symbol.<br>
	 *   If <code>null</code> is passed, an empty string will be set.
	 *
	 * @param type
	 * @throws
	 * @return
	 */
	public final void setType(String type) {
		if (type==null) type= "";
		this.type= type;
		notifyElementListeners();
	}

	/**
	 * Stores the given list itself. The non-empty assert keeps getBounds working.
	 */
	public final void setLines(List<Line> lines) {
		assert(lines!=null);
		assert (!lines.isEmpty());
		
		this.lines= lines;
		notifyElementListeners();
	}

	public final void setLinks(List<Link> links) {
		assert(links!=null);
		this.links= links;
	}

	public final void setTextBoxes(List<TextBox> textBoxes) {
		assert(textBoxes!=null);
		this.textBoxes= textBoxes;
	}

	public final void setListeners(List<ElementListener> listeners) {
		assert(listeners!=null);
		this.listeners= listeners;
	}
	
	public final void setBoundsVisible(boolean isVisible) {
		this.boundsVisible= isVisible;
	}
	
	/**
	 * 
	 * Get a list of anchor positions according to current anchor setting.
	 *
	 * @throws
	 * @return
	 */
	public final ArrayList<Point2D.Double> getAnchors() {
		// This local variable hides the field of the same name.
		Settings settings= Settings.init();
		Settings.AnchorType anchorType= settings.getAnchorType();
		ArrayList<Point2D.Double> anchors= new ArrayList<Point2D.Double>();
		
		// Four points run clockwise from top center; eight points run clockwise from the top-left
		// corner. SMOOTH and any other type return null, so callers must check for it.
		switch (anchorType) {
			case FOUR_POINTS: {
				anchors.add(new Point2D.Double(getBounds().getCenterX(), getBounds().getMinY()));
				anchors.add(new Point2D.Double(getBounds().getMaxX(), getBounds().getCenterY()));
				anchors.add(new Point2D.Double(getBounds().getCenterX(), getBounds().getMaxY()));
				anchors.add(new Point2D.Double(getBounds().getMinX(), getBounds().getCenterY()));
				return anchors;
			}
			case EIGHT_POINTS: {
				anchors.add(new Point2D.Double(getBounds().getMinX(), getBounds().getMinY()));
				anchors.add(new Point2D.Double(getBounds().getCenterX(), getBounds().getMinY()));
				anchors.add(new Point2D.Double(getBounds().getMaxX(), getBounds().getMinY()));
				anchors.add(new Point2D.Double(getBounds().getMaxX(), getBounds().getCenterY()));
				anchors.add(new Point2D.Double(getBounds().getMaxX(), getBounds().getMaxY()));
				anchors.add(new Point2D.Double(getBounds().getCenterX(), getBounds().getMaxY()));
				anchors.add(new Point2D.Double(getBounds().getMinX(), getBounds().getMaxY()));
				anchors.add(new Point2D.Double(getBounds().getMinX(), getBounds().getCenterY()));
				return anchors;
			}
			case SMOOTH: return null;
		}
		return null;
	}
	
	
}
