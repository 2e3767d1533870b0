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
 * A text box associated with a symbol.
 *
 */
public class TextBox extends StdElement {
	
	/**
	 * The constructors also register this box in the parent's text box list.
	 */
	private Symbol parent;
	private String text;
	
	private Rectangle2D.Double bounds;
	
	private FontMetrics metrics;
	
	private Settings settings= Settings.init();
	
	private Color textColor;
	
	/**
	 * 
	 * Constructor.<br>
	 *   Creates an empty text box
	 *
	 * @param parent
	 *          The symbol to which the text box is linked
	 * @param model
	 *          The model object holding that text box
	 * @param
	 *          Id for this element.
	 * */
	public TextBox(Symbol parent,	Model model, UUID id) {
		super(id, model);
		assert(parent!=null);
		
		this.parent= parent;
		
		// Initialisation of bounds
		double left= parent.getBounds().getMinX();
		// The box starts under the parent's bottom-left corner and is 5 wide until the first draw
		// measures the text.
		double top= parent.getBounds().getMaxY();
		bounds= new Rectangle2D.Double(left, top, TEXT_WIDTH_ZERO, TEXT_HEIGHT);
		
		// Move down until no other text box of the parent overlaps
		while (true) {
			boolean overlapping= false;
			for (TextBox tb: parent.getTextBoxes()) {
				if (!tb.getBounds().intersects(this.getBounds())) continue;
				overlapping= true;
				this.move(0, TEXT_HEIGHT);
			}
			if (!overlapping) break;
		}
		
		text= "";

		// The box is registered only after placement, for the reason above.
		this.parent.addTextBox(this);
		
		textColor= settings.getColor();
		
		visible= true;
	}
	
	/**
	 * 
	 * Constructor.<br>
	 *   Allows to pass an initial text.
	 *
	 * @param text
	 *          The initial text of the text box. Can be null.
	 * @param parent
	 *          The symbol to which the text box is linked
	 * @param model
	 *          The model object holding that text box
	 * @param
	 *          Id for this element.
	 * */
	public TextBox(String text, Symbol parent, Model model, UUID id) {
		this(parent, model, id);
		// A null text keeps the text empty, as the other constructor set it.
		this.text= text == null ? "" : text;
		this.textColor= settings.getColor();
	}
	
	/**
	 * 
	 * Copy constructor.<br>
	 *
	 * @throws
	 * @return
	 */
	public TextBox(TextBox orig) {
		super(orig);
		text= orig.text;
		// The copy shares its parent and color object with the original. It joins the parent at
		// the same position, without the downward shift.
		parent= orig.parent;
		textColor= orig.textColor;
		bounds= new Rectangle2D.Double(orig.getBounds().x, orig.getBounds().y, orig.getBounds().width, orig.getBounds().height);
		parent.addTextBox(this);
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
			// Width and height come from the real font on every draw. The metrics are kept so
			// setText can measure before the next draw.
			bounds.width= metrics.stringWidth(text);
			bounds.height= metrics.getHeight();
			
			graphic.setColor(textColor);
			// The baseline is the bottom edge minus the descent. With y 100, height 16 and descent
			// 4, the baseline is at 112.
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
		// Only the position is taken from rect; the measured width and height stay.
		bounds= new Rectangle2D.Double(rect.x, rect.y, bounds.width, bounds.height);
		notifyElementListeners();
	}
	

	/*
	 * (non-Javadoc)
	 * @see ch.uzh.ifi.rerg.flexisketch.models.elements.Element#getBounds()
	 */
	@Override
	public final Rectangle2D.Double getBounds() {
		// Returns a copy, so changing it does not move the box.
		return new Rectangle2D.Double(bounds.x, bounds.y, bounds.width, bounds.height);
	}

	/**
	 * 
	 * The text box's parent symbol.
	 *
	 * @throws
	 * @return
	 */
	public final Symbol getParent() {
	  return parent;
  }
	
	/**
	 * 
	 * The x position of the left border of the textbox.
	 *
	 * @throws
	 * @return
	 */
	public final double getLeft() {
	  return bounds.x;
  }
	
	/**
	 * 
	 * The y top position of the textbox.
	 *
	 * @throws
	 * @return
	 */
	public final double getTop() {
	  return bounds.y;
  }
	
	/**
	 * 
	 * The text of the text box.
	 *
	 * @throws
	 * @return
	 */
	public final String getText() {
	  return text;
  }
	
	/**
	 * 
	 * Changes the parent symbol for this text box.<br>
	 * <strong>!Caution: does not change anything about the parent or the current symbol!</strong>
	 *
	 * @param parent
	 * @throws
	 * @return
	 */
	public final void setParent(Symbol parent) {
		this.parent= parent;
	}
	
	/**
	 * 
	 * Changes the left position of the text box and adjusts bounds.
	 *
	 * @param left
	 * @throws
	 * @return
	 */
	public final void setLeft(double left) {
	  this.bounds.x= left;
	  notifyElementListeners();
  }
	
	/**
	 * 
	 * Changes the top position of the text box and adjusts bounds.
	 *
	 * @param top
	 * @throws
	 * @return
	 */
	public final void setTop(double top) {
		this.bounds.y= top;
	  notifyElementListeners();
  }
	
	/**
	 * 
	 * Changes the text of the text box and adjusts bounds.<br/>
	 * If no font metrics are set because the text box has never been drawn,
	 * the width of the bounds is set to 5 pixels and the height is kept.
	 *
	 * @param text
	 * @throws
	 * @return
	 */
	public final void setText(String text) {
	  // A null text throws NullPointerException here. The width is measured with the metrics from
	  // the last draw.
	  this.text= new String(text);
	  
	  double width= TEXT_WIDTH_ZERO;
	  if(this.metrics!=null) {
	  	width= metrics.stringWidth(text);
	  	bounds.height= metrics.getHeight();
	  }
	  bounds.width= width;
	  notifyElementListeners();
  }

	/**
	 * 
	 * Returns the color in which the text is drawn.<br>
	 *   Attention: returns a pointer to the text box's text color.<br>
	 *
	 * @throws
	 * @return
	 */
	public final Color getColor() {
  	return textColor;
  }

	/**
	 * 
	 * Changes the text color.<br>
	 *   Stores a pointer to the color passed into this method (! does not clone it)
	 *
	 * @param color
	 * @throws
	 * @return
	 */
	public final void setColor(Color color) {
  	// Unlike the position setters, this does not notify listeners.
  	this.textColor= color;
  }
	
	/**
	 * 
	 * Returns a pointer to an identical clone of this text box.<br>
	 *
	 * @throws
	 * @return
	 */
	@Override
	public final TextBox clone() {
		return new TextBox(this);
	}

	
}
