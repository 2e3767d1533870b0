/*
 * Converts mobile model elements (symbols, links, text boxes, text fields and pictures) into
 * desktop elements attached to a given Model. Each converted element keeps its server ID, so both
 * sides name the same element. Symbol strokes are rebuilt by replaying each traced path's move,
 * line and quad actions into a GeneralPath with that path's color and stroke width. Links and text
 * boxes look up already converted elements in the model by server ID, so the symbols they refer to
 * must be in the model first. All methods are static and synchronized on the class.
 */
package ch.uzh.ifi.rerg.flexisketch.network.models.tools;

import ch.uzh.ifi.rerg.flexisketch.java.models.elements.LinkAppearance;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.Picture;
import ch.uzh.ifi.rerg.flexisketch.java.models.paths.IPathAction;
import ch.uzh.ifi.rerg.flexisketch.java.models.paths.PathActionLine;
import ch.uzh.ifi.rerg.flexisketch.java.models.paths.PathActionMove;
import ch.uzh.ifi.rerg.flexisketch.java.models.paths.PathActionQuad;
import ch.uzh.ifi.rerg.flexisketch.java.models.paths.TracedPath;
import ch.uzh.ifi.rerg.flexisketch.java.models.util.PaintJ;
import ch.uzh.ifi.rerg.flexisketch.java.models.util.RectJ;
import ch.uzh.ifi.rerg.flexisketch.models.Model;
import ch.uzh.ifi.rerg.flexisketch.models.elements.Link;
import ch.uzh.ifi.rerg.flexisketch.models.elements.Symbol;
import ch.uzh.ifi.rerg.flexisketch.models.elements.TextBox;
import ch.uzh.ifi.rerg.flexisketch.models.elements.TextField;
import ch.uzh.ifi.rerg.flexisketch.models.elements.components.Line;
import ch.uzh.ifi.rerg.flexisketch.models.elements.components.Paint;
import ch.uzh.ifi.rerg.flexisketch.settings.Settings;

import java.awt.Color;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

public class MobileToDesktopConverter {

	/**
	 * Builds one desktop Line per traced path, in path order, and wraps the lines in a Symbol
	 * carrying the mobile symbol's server ID and type. An empty path list gives a symbol with no
	 * lines.
	 */
	public static synchronized Symbol getConvertedSymbol(ch.uzh.ifi.rerg.flexisketch.java.models.elements.Symbol symbol, Model model) {
		List<TracedPath> paths = symbol.getPath();
		List<Line> allLines = new ArrayList<Line>();
		Line line = null;
		
		for (TracedPath path : paths) {
			List<IPathAction> trace = path.getTrace();
			GeneralPath desktopPath = new GeneralPath();

			// Actions of any other type are skipped. A quad action passes (X1, Y1) as the control
			// point and (X2, Y2) as the end point. A trace must start with a move, because
			// GeneralPath throws IllegalPathStateException on a line or quad that comes before any
			// move.
			for (IPathAction action : trace) {
				if (action instanceof PathActionMove) {
					desktopPath.moveTo(((PathActionMove)action).getX(), ((PathActionMove)action).getY());
					
				} else if (action instanceof PathActionLine) {
					desktopPath.lineTo(((PathActionLine)action).getX(), ((PathActionLine)action).getY());
					
				} else if (action instanceof PathActionQuad) {
					desktopPath.quadTo(((PathActionQuad)action).getX1(), ((PathActionQuad)action).getY1(), 
							((PathActionQuad)action).getX2(), ((PathActionQuad)action).getY2());
				}
			}
			
			PaintJ mobilePaint = path.getPaint();
			Paint desktopPaint = new Paint();
			desktopPaint.setColor(mobilePaint.getColor());
			desktopPaint.setStrokeWidth(mobilePaint.getStrokeWidth());
			
			line = new Line(desktopPath, desktopPaint);
			allLines.add(line);
		}
		
		
		Symbol desktopSymbol = new Symbol(allLines, model, symbol.getServerID());
		desktopSymbol.setType(symbol.getType());
		
		return desktopSymbol;
	}

	/**
	 * Returns the link already in the model under the same server ID, so converting a link twice
	 * does not create a duplicate. Otherwise it links the elements found under the from and to
	 * IDs. Those elements must be Symbols, or the cast throws ClassCastException.
	 */
	public static synchronized Link getConvertedLink(ch.uzh.ifi.rerg.flexisketch.java.models.elements.Link link, Model model) {
		Link desktopLink = null;
		desktopLink = (Link) model.getElementByID(link.getServerID());
		
		if (desktopLink == null) {
			Symbol desktopSymbol1 = (Symbol) model.getElementByID(link.getFrom());
			Symbol desktopSymbol2 = (Symbol) model.getElementByID(link.getTo());
			desktopLink = new Link(desktopSymbol1, desktopSymbol2, model, link.getServerID());
			// Only the presence of an arrow at each end matters; open and closed arrows map alike.
			desktopLink.setType(convertLinkStyle(link.getAppearance().getStartArrow(), link.getAppearance().getEndArrow()));
		}
		return desktopLink;
	}

	public static synchronized TextBox getConvertedTextBox(ch.uzh.ifi.rerg.flexisketch.java.models.elements.TextBox textBox, Model model) {
		TextBox desktopTextBox = null;
		
		// Returns null when the parent ID does not resolve to a desktop Symbol, including when no
		// element has that ID, so callers must handle null.
		if (model.getElementByID(textBox.getParent()) instanceof Symbol) {
			
			Symbol desktopParent = (Symbol) model.getElementByID(textBox.getParent());
			desktopTextBox = new TextBox(textBox.getText(), desktopParent, model, textBox.getServerID());
			
			Rectangle2D.Double bounds = new Rectangle2D.Double();
			// Places the box below its parent. The x value is the parent's left edge plus the
			// offset's x. The y value is the parent's bottom edge plus the offset's y; for
			// example, a parent at y 100 with height 40 and an offset y of 5 gives y 145.
			bounds.setRect(desktopParent.getBounds().x + textBox.offset.x,desktopParent.getBounds().y + desktopParent.getBounds().height + textBox.offset.y, bounds.width, bounds.height);
			desktopTextBox.setBounds(bounds);
			
			// The mobile color is a packed RGB int, and new Color(int) ignores the alpha bits, so
			// the desktop color is opaque.
			desktopTextBox.setColor(new Color(textBox.getTextColor()));		
		}
		
		return desktopTextBox;
	}

	public static synchronized TextField getConvertedTextField(ch.uzh.ifi.rerg.flexisketch.java.models.elements.TextField textField, Model model) {	
		TextField desktopTextField = new TextField(textField.getText(), textField.getOrigin().x, textField.getOrigin().y, model, textField.getServerID());
		desktopTextField.setColor(new Color(textField.getPaint().getColor()));		
		return desktopTextField;
	}

	/**
	 * Draws the picture as one line: its bounding rectangle crossed by both diagonals, in the
	 * default color at width 3. The symbol keeps the picture's server ID and type.
	 */
	public static synchronized Symbol getPicturePlaceholder(Picture picture, Model model) {
		List<Line> allLines = new ArrayList<Line>();
		Line line = null;
		RectJ bounds = picture.getBoundaries();
		GeneralPath desktopPath = new GeneralPath();
		
		desktopPath.moveTo(bounds.left, bounds.top);
		desktopPath.lineTo(bounds.right, bounds.top);
		desktopPath.lineTo(bounds.right, bounds.bottom);
		desktopPath.lineTo(bounds.left, bounds.bottom);
		desktopPath.lineTo(bounds.left, bounds.top);
		desktopPath.lineTo(bounds.right, bounds.bottom);		
		// The fresh move keeps a segment from joining the end of the first diagonal to the start
		// of the second.
		desktopPath.moveTo(bounds.right, bounds.top);
		desktopPath.lineTo(bounds.left, bounds.bottom);
		
		Paint desktopPaint = new Paint();
		desktopPaint.setColor(Settings.DEFAULT_COLOR.getRGB());
		desktopPaint.setStrokeWidth(3.0);
		
		line = new Line(desktopPath, desktopPaint);
		allLines.add(line);
		
		Symbol desktopSymbol = new Symbol(allLines, model, picture.getServerID());
		desktopSymbol.setType(picture.getType());
		
		return desktopSymbol;	
	}
	
	/**
	 * Any arrow type other than OPEN or CLOSED counts as no arrow, null included. The two flags
	 * pick one of four Link constants; for example, a CLOSED start with a non-arrow end gives
	 * ARROW_TO_FIRST.
	 */
	public static synchronized int convertLinkStyle(LinkAppearance.ArrowType start, LinkAppearance.ArrowType end) {
		boolean hasStartArrow = false;
		boolean hasEndArrow = false;

		if (start == LinkAppearance.ArrowType.OPEN || start == LinkAppearance.ArrowType.CLOSED) {
			hasStartArrow = true;
		}
		if (end == LinkAppearance.ArrowType.OPEN || end == LinkAppearance.ArrowType.CLOSED) {
			hasEndArrow = true;
		}

		if (!hasStartArrow && !hasEndArrow) {
			return Link.ARROW_TO_NONE;
		}
		else if (hasStartArrow && !hasEndArrow) {
			return Link.ARROW_TO_FIRST;
		}
		else if (!hasStartArrow && hasEndArrow) {
			return Link.ARROW_TO_SECOND;
		}
		else {
			return Link.ARROW_TO_BOTH;
		}
	}

}
