/*
 * Sets only its title, icon and size, and the callers add one item for each symbol. The maximum
 * width is unbounded while the maximum height stays the preferred one, so a layout can stretch the
 * menu sideways but not downwards.
 */
package ch.uzh.ifi.rerg.flexisketch.views.typelibrary;

import java.awt.Dimension;

import javax.swing.JMenu;

/**
 * The menu of one type in the type library panel: titled with the type name, showing the icon of
 * the type's first symbol, and holding one item per symbol of the type.
 */
public class LibraryMenu extends JMenu {

	private static final long serialVersionUID = 1L;

	/**
	 * @param type
	 *            the type name
	 * @param icon
	 *            the icon of the type's first symbol
	 */
	public LibraryMenu(String type, TypeLibrarySymbol icon) {
		super(type);
		setIcon(icon);
		// the menus fill the width of the panel's vertical bar
		setMaximumSize(new Dimension(Integer.MAX_VALUE, getPreferredSize().height));
	}
}
