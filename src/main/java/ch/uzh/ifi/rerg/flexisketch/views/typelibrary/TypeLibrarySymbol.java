package ch.uzh.ifi.rerg.flexisketch.views.typelibrary;

import ch.uzh.ifi.rerg.flexisketch.models.elements.Symbol;
import ch.uzh.ifi.rerg.flexisketch.models.elements.components.Line;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

import javax.swing.Icon;

/**
 * Creates an icon representing the given symbol.
 */
public class TypeLibrarySymbol implements Icon {
	
	/**
	 * Defines the size of the icon.
	 */
	public static final int SYMBOL_ICON_SIZE = 50;
	
	/**
	 * Horizontal inset in pixels before the scaled symbol is drawn.
	 */
	private static final int ICON_OFFSET_X = 5;
	/**
	 * Symbol to create an icon for.
	 */
	private Symbol symbol;
	
	/**
	 * @param symbol is the symbol for which this icon should be created.
	 */
	public TypeLibrarySymbol(final Symbol symbol) {
		this.symbol = symbol;
	}
	
	/**
	 * draws an icon representing the symbol which was set to this object.
	 */
	public final void paintIcon(Component c, Graphics g, int x, int y) {
		// Drawing on a copy of the graphics keeps the hints, strokes and colours set below out of
		// the caller's Graphics.
		Graphics2D g2 = (Graphics2D) g.create();
		
		// store current transformation to restore it later on.
		AffineTransform oldTransform = g2.getTransform();
		
		AffineTransform toIconSize = new AffineTransform(g2.getTransform());
		Rectangle2D.Double bounds = symbol.getBounds();
		
		// move to the icon position.
		toIconSize.translate(x, y);

		// The longer side is scaled to 50 pixels and the shorter one is centred, e.g. 200x100
		// bounds give scale 0.25, a height of 25 and a vertical offset of (50 - 25) / 2 = 12.5.
		if (bounds.width > bounds.height) {
			double scale = SYMBOL_ICON_SIZE / bounds.width;
			toIconSize.translate(ICON_OFFSET_X, (SYMBOL_ICON_SIZE - bounds.height * scale) / 2);
			toIconSize.scale(scale, scale);
		} else {
			double scale = SYMBOL_ICON_SIZE / bounds.height;
			toIconSize.translate(ICON_OFFSET_X + (SYMBOL_ICON_SIZE - bounds.width * scale) / 2, 0);
			toIconSize.scale(scale, scale);
		}
		g2.setTransform(toIconSize);
		
		// Draw all lines of icons.
		for (Line line : symbol.getLines()) {
			
			// Hints are set again for each line because each line carries its own paint settings.
			if (line.getPaint().isAntiAlias()) {
				g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			} else {
				g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
			}
			
			if (line.getPaint().isDither()) {
				g2.setRenderingHint(RenderingHints.KEY_DITHERING, RenderingHints.VALUE_DITHER_ENABLE);
			} else {
				g2.setRenderingHint(RenderingHints.KEY_DITHERING, RenderingHints.VALUE_DITHER_DISABLE);
			}

			g2.setStroke(new BasicStroke((float) line.getPaint().getStrokeWidth(), 
					line.getPaint().getStrokeCap(), 
					line.getPaint().getStrokeJoin()));

			// The paint colour is a packed RGB int; Color(int) reads only the low 24 bits and sets
			// alpha to 255.
			g2.setColor(new Color(line.getPaint().getColor()));
			g2.draw(line.getPath());
		}
		// restore transformation.
		g2.setTransform(oldTransform);
		g2.dispose();
	}

	/**
	 * returns the width of the icon.
	 */
	public final int getIconWidth() {
		// The icon is always 50x50, whatever the size of the symbol.
		return SYMBOL_ICON_SIZE;
	}

	/**
	 * returns the height of the icon.
	 */
	public final int getIconHeight() {
		return SYMBOL_ICON_SIZE;
	}

	/**
	 * returns the current symbol of this object.
	 * @return the symbol of this class.
	 */
	public final Symbol getSymbol() {
		return symbol;
	}
	
}
