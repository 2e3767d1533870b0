package ch.uzh.ifi.rerg.flexisketch.models.elements;

import ch.uzh.ifi.rerg.flexisketch.models.Model;
import ch.uzh.ifi.rerg.flexisketch.settings.Settings;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.UUID;

/**
 * A text field not contained in a symbol.
 *
 */
public class TextField extends StdElement {
	
	private String text;
	
	private Rectangle2D.Double bounds;
	
	private FontMetrics metrics;
	
	private Settings settings= Settings.init();
	
	private Color color;
	
	/**
	 * 
	 * Constructor.<br>
	 *   Creates an empty text field
	 *
	 * @param left
	 *          Left x position of the text field
	 * @param top
	 *          Top y position of the text field
	 * @param model
	 *          The model object holding that text field
	 * @param
	 *          Id for this element.
	 * */
	public TextField(double left, double top, Model model, UUID id) {
		// Visibility is left as the base element sets it, whereas TextBox sets it to true itself.
		super(id, model);
		
		// The text starts empty rather than null, so draw and the copy constructor have a string
		// to work on.
		text= "";
		
		// Initialisation of bounds
		bounds= new Rectangle2D.Double(left, top, TEXT_WIDTH_ZERO, TEXT_HEIGHT);
		
		color= settings.getColor();
	}
	
	/**
	 * 
	 * Constructor.<br>
	 *   Allows to pass an initial text.
	 *
	 * @param text
	 *          The initial text of the text field. Can be null.
	 * @param left
	 *          Left x position of the text field
	 * @param top
	 *          Top y position of the text field
	 * @param model
	 *          The model object holding that text field
	 * @param
	 *          Id for this element.
	 * */
	public TextField(String text, double left, double top, Model model, UUID id) {
		// This constructor does not chain to the other one. A null text starts empty, as in the
		// other constructor.
		super(id, model);
		this.text= text == null ? "" : text;
		this.color= settings.getColor();
		this.bounds= new Rectangle2D.Double(left, top, TEXT_WIDTH_ZERO, TEXT_HEIGHT);
	}
	
	/**
	 * 
	 * Copy constructor.<br>
	 *
	 * @throws
	 * @return
	 */
	public TextField(TextField orig) {
		super(orig);
		// Position and size are copied, but the font metrics are not, so setText on the copy uses
		// width 5 until the copy is drawn.
		this.bounds= new Rectangle2D.Double(orig.getLeft(), orig.getTop(), orig.getBounds().width, orig.getBounds().height);
		this.text= new String(orig.text);
		// The alpha bits are kept, so a translucent color stays translucent in the copy.
		this.color= new Color(orig.color.getRGB(), true);
	}

	
	/*
	 * (non-Javadoc)
	 * @see ch.uzh.ifi.rerg.flexisketch.models.elements.Element#draw(java.awt.Graphics2D)
	 */
	@Override
	public final void draw(Graphics2D graphic) {
		if (isVisible()) {
			graphic.setFont(settings.getScreenFont());
			metrics= graphic.getFontMetrics(settings.getScreenFont());
			// As in TextBox, the size follows the real font on every draw.
			bounds.width= metrics.stringWidth(text);
			bounds.height= metrics.getHeight();
			
			graphic.setColor(color);
			graphic.drawString(text, (float)bounds.x, (float)(bounds.y+bounds.height-metrics.getDescent()));
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see ch.uzh.ifi.rerg.flexisketch.models.elements.Element#move(double, double)
	 */
	@Override
	public final void move(double deltaX, double deltaY) {
		bounds.x+= deltaX;
		bounds.y+= deltaY;
    notifyElementListeners();
	}
	
	/*
	 * (non-Javadoc)
	 * @see ch.uzh.ifi.rerg.flexisketch.models.elements.Element#contains(java.awt.geom.Point2D)
	 */
	@Override
	public final boolean contains(Point2D point) {
		if (getBounds().contains(point) && visible) {
			return true;
		} else {
			return false;
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see ch.uzh.ifi.rerg.flexisketch.models.elements.Element#setBounds(java.awt.geom.Rectangle2D.Double)
	 */
	@Override
	public final void setBounds(Rectangle2D.Double rect) {
		// Keeps the measured width and height; only the position is taken from rect.
		this.bounds= new Rectangle2D.Double(rect.x, rect.y, bounds.width, bounds.height);
		this.notifyElementListeners();
	}
	
	/*
	 * (non-Javadoc)
	 * @see ch.uzh.ifi.rerg.flexisketch.models.elements.Element#getBounds()
	 */
	@Override
	public final Rectangle2D.Double getBounds() {
		return new Rectangle2D.Double(bounds.x, bounds.y, bounds.width, bounds.height);
	}

	/**
	 * 
	 * The x position of the left border of the text field.
	 *
	 * @throws
	 * @return
	 */
	public final double getLeft() {
	  return bounds.x;
  }
	
	/**
	 * 
	 * The y top position of the text field.
	 *
	 * @throws
	 * @return
	 */
	public final double getTop() {
	  return bounds.y;
  }
	
	/**
	 * 
	 * The text of the text field.
	 *
	 * @throws
	 * @return
	 */
	public final String getText() {
	  // Returns a new String.
	  return new String(text);
  }
	
	/**
	 * 
	 * Changes the left position of the text field and adjusts bounds.
	 *
	 * @param left
	 * @throws
	 * @return
	 */
	public final void setLeft(double left) {
	  bounds.x= left;
	  this.notifyElementListeners();
  }
	
	/**
	 * 
	 * Changes the top position of the text field and adjusts bounds.
	 *
	 * @param top
	 * @throws
	 * @return
	 */
	public final void setTop(double top) {
		this.bounds.y= top;
		this.notifyElementListeners();
  }
	
	/**
	 * 
	 * Changes the text of the text field and adjusts bounds.<br/>
	 * If no font metrics are set because the text field has never been drawn,
	 * the width of the bounds is set to 5 pixels and the height is kept.
	 *
	 * @param text
	 * @throws
	 * @return
	 */
	public final void setText(String text) {
	  this.text= new String(text);
	  double width= TEXT_WIDTH_ZERO;
	  if(this.metrics!=null) {
	  	width= metrics.stringWidth(text);
	  	this.bounds.height= metrics.getHeight();
	  }
	  this.bounds.width= width;
	  this.notifyElementListeners();
  }

	/**
	 * 
	 * Returns the color in which the text field is drawn.
	 *   Attention: returns a pointer to the text field's color.<br>
	 *
	 * @throws
	 * @return
	 */
	public final Color getColor() {
  	return color;
  }

	/**
	 * 
	 * Changes the text color.
	 *   Stores a pointer to the color passed into this method (! does not clone it)
	 *
	 * @param color
	 * @throws
	 * @return
	 */
	public final void setColor(Color color) {
  	// This does not notify listeners.
  	this.color= color;
  }
	
	/**
	 * 
	 * Returns a pointer to an identical clone of this text field.
	 *
	 * @throws
	 * @return
	 */
	@Override
	public final TextField clone() {
		return new TextField(this);
	}

	
}
