package ch.uzh.ifi.rerg.flexisketch.views.typelibrary;

import ch.uzh.ifi.rerg.flexisketch.controllers.undo.CommandHandler;
import ch.uzh.ifi.rerg.flexisketch.controllers.undo.commands.CreateElementCommand;
import ch.uzh.ifi.rerg.flexisketch.models.Model;
import ch.uzh.ifi.rerg.flexisketch.models.elements.Symbol;
import ch.uzh.ifi.rerg.flexisketch.models.typelibrary.TypeLibrary;
import ch.uzh.ifi.rerg.flexisketch.views.StdView;
import ch.uzh.ifi.rerg.flexisketch.views.View;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

/**
 * Shows a visual representation of the the library of typed symbol.
 */
public class TypeLibraryPanel extends JPanel {

	/**
	 *  represents the type cursor.
	 */
	public static final String DRAG_N_DROP_CURSOR = "Type Cursor";

	private static final long serialVersionUID = 1L;
	
	// representing the lines of the shapeButtonPanel.
	private static final int SHAPE_BUTTON_PANEL_LAYOUT_RAWS = 1;
	
	// representing the columns of the shapeButtonPanel.
	private static final int SHAPE_BUTTON_PANEL_LAYOUT_COLUMNS = 4;
	
	// representing this at horizontal space between the menu buttons.
		private static final int H_GAP = 5;

	
	
	/**
	 * allows to change the size of the padding of the menus
	 */
	private static final Border PANEL_BORDER = new EmptyBorder(0, -20, 0, 0);

	/**
	 * represents the size and dimension of the menu
	 */
	private static final Dimension TYPE_LIB_DIM = new Dimension(150, 150);
	
	// used to load the button icons.
	private final ClassLoader cl  = TypeLibraryPanel.class.getClassLoader();
	
	/**
	 * allows to save the current list of types
	 */
	private JButton saveShapeListButton = new JButton(new ImageIcon(cl.getResource("img/fileSave.png")));
	
	/**
	 * allows to load the state of the typelibrarypanel. 
	 * Therefore it loads the list of types and updates the library according to the list
	 */
	private JButton loadShapeListButton = new JButton(new ImageIcon(cl.getResource("img/fileOpen.png")));
	
	/**
	 * is representing a button and allows you to delete a specific list of types
	 */
	private JButton deleteShapeFromListButton = new JButton(new ImageIcon(cl.getResource("img/trash.png")));
	
	/**
	 * enables you to replace a set of elements/symbol with a type.
	 */
	private JButton replaceTypesWithSymbol = new JButton(new ImageIcon(cl.getResource("img/replace.png")));
	
	/**
	 * is a container containing all elements for the type library menu bar.
	 */
	private JMenuBar shapeContainer = new JMenuBar();
	
	/**
	 * is a container containing all buttons of the type library view
	 */
	private JPanel shapeButtonPanel = new JPanel();
	
	/**
	 * is defining the model of the typelibrary panel
	 */
	private TypeLibrary typelibrary;
	
	/**
	 * defines the model of the view
	 */
	private Model model;
	
	/**
	 * defines the view of the typelibrary panel
	 */
	private View view;
	
	/**
	 * allows to execute commands for the undo/redo manager
	 */
	private CommandHandler commandHandler;

	/**
	 * @param library is a model of the typelibrarypanel
	 * @param model is the model of the view
	 * @param view is the instance of a view 
	 */
	public TypeLibraryPanel(TypeLibrary library, Model model, View view) {

		// set instances
		this.typelibrary = library;
		this.model = model;
		this.view = view;

		// set sizes of buttons
		this.saveShapeListButton.setPreferredSize(StdView.BUTTON_SIZE);
		this.loadShapeListButton.setPreferredSize(StdView.BUTTON_SIZE);
		this.deleteShapeFromListButton.setPreferredSize(StdView.BUTTON_SIZE);
		this.replaceTypesWithSymbol.setPreferredSize(StdView.BUTTON_SIZE);

		//acts like a wrapper for the buttons of the View
		GridLayout grid = new GridLayout(SHAPE_BUTTON_PANEL_LAYOUT_RAWS, SHAPE_BUTTON_PANEL_LAYOUT_COLUMNS);
		// One row of four columns puts the four buttons side by side with 5 pixels between them.
		grid.setHgap(H_GAP);

		// initialize button panel and add the buttons
		shapeButtonPanel.setLayout(grid);
		shapeButtonPanel.add(this.saveShapeListButton);
		shapeButtonPanel.add(this.loadShapeListButton);
		shapeButtonPanel.add(this.deleteShapeFromListButton);
		shapeButtonPanel.add(this.replaceTypesWithSymbol);

		this.setLayout(new BorderLayout());

		// A vertical BoxLayout stacks one menu per type instead of the usual horizontal menu bar
		// row.
		shapeContainer.setLayout(new BoxLayout(shapeContainer, BoxLayout.Y_AXIS));
		// The negative left inset shifts the menus 20 pixels to the left.
		shapeContainer.setBorder(PANEL_BORDER);

		// The button row sits above the scrollable list of type menus.
		this.add(shapeButtonPanel, BorderLayout.NORTH);

		// enables you to scroll through the content of the view.
		JScrollPane scrollable = new JScrollPane(this.shapeContainer);
		scrollable.setMaximumSize(TYPE_LIB_DIM);
		scrollable.setMinimumSize(TYPE_LIB_DIM);
		// Pins the scroll area at 150x150 when packed; the centre region of BorderLayout may still
		// resize it.
		scrollable.setPreferredSize(TYPE_LIB_DIM);

		this.add(scrollable, BorderLayout.CENTER);
	}

	/**
	 * updates the typelibrary menu according to the provided model (typelibrary).
	 */
	public final void update() {

		// removes all elements of the current menu.
		this.shapeContainer.removeAll();

		// Every call removes all menus and rebuilds one menu for each non-empty list, where each
		// list holds the symbols of one type.
		for (List<Symbol> l : this.typelibrary.getAll()) {
			if (l.size() > 0) {
											
				// The first symbol of the list gives the menu its type name and its icon.
				final LibraryMenu menu = new LibraryMenu(l.get(0).getType(), new TypeLibrarySymbol(l.get(0)));

				// iterate through and updates all menu items of the current menu.
				for (Symbol s : l) {
					
					final TypeLibrarySymbol typeLibrarySymbol = new TypeLibrarySymbol(s);
					// The empty item text means only the symbol icon is shown.
					final JMenuItem newItem = new JMenuItem("", typeLibrarySymbol);
					
					// enables you to drag an element out of a specific type (menu).
					newItem.addMouseListener(new MouseAdapter() {
						
						public void mousePressed(MouseEvent e) {
							// The move cursor signals that the item is being dragged toward the
							// drawing.
							newItem.setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
							super.mousePressed(e);
						}

						// On release, a copy of the item's symbol is added to the drawing at the
						// release point.
						public void mouseReleased(MouseEvent e) {
							newItem.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
							// cancels the operation to drag a symbol out of a menu: a release on this
							// panel or on the menu's list of symbols.
							Point onPanel = e.getLocationOnScreen();
							SwingUtilities.convertPointFromScreen(onPanel, TypeLibraryPanel.this);
							Point onList = SwingUtilities.convertPoint(newItem, e.getPoint(), menu.getPopupMenu());
							if(TypeLibraryPanel.this.contains(onPanel) || menu.getPopupMenu().contains(onList)){
								return;
							}
							((StdView) view).getDrawWindow().setCursor(Cursor.getDefaultCursor());

							// determines the world coordinates and creates a cloned symbol on that position. 
							double xPos = (double)e.getLocationOnScreen().x - ((StdView) view).getDrawWindow().getLocationOnScreen().x;
							double yPos = (double)e.getLocationOnScreen().y - ((StdView) view).getDrawWindow().getLocationOnScreen().y;
							Point2D.Double worldCoord = model.getGlobalData().screenToWorldCoordinates(new Point2D.Double(xPos, yPos));
							
							// clones the symbol.
							Symbol copy = new Symbol(typeLibrarySymbol.getSymbol());

							// create a new position and sets the new symbol to this position.
							Rectangle2D.Double position = copy.getBounds();
							// Only x and y change, so the copy keeps its width and height and its
							// top-left corner lands on the release point.
							position.x = worldCoord.x;
							position.y = worldCoord.y;

							copy.setBounds(position);
							
							// update Draw Window
							((StdView) view).getDrawWindow().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
							model.addSymbol(copy);
							
							// add this command to the command handler.
							if(commandHandler != null){
								// An undo entry is recorded only once setCommandHandler has been
								// called; otherwise the symbol is added but not recorded.
								commandHandler.addCommand(new CreateElementCommand(model, copy));
							}
						}
					});

					 menu.addMenuDragMouseListener(null);
					
					menu.add(newItem);
				}
				
				// adds the menu to the shapeContainer
				shapeContainer.add(menu);
			}
		}

		// The menus were replaced, so the container and its parent in the scroll pane must lay out
		// again before the new menus appear.
		this.shapeContainer.validate();
		this.shapeContainer.repaint();
		this.shapeContainer.getParent().validate();
	}

	/**
	 * Sets the commandHandler of the TypeLibraryPanel
	 * @param commandHandler represents thecurrent command handler.
	 */
	public final void setCommandHandler(final CommandHandler commandHandler) {
		// May be null, in which case dragged symbols are added without undo entries.
		this.commandHandler = commandHandler;
	}

	/**
	 * returns the button responsible for the deletion of a specific list of types
	 */
	public final JButton getDeleteButton() {
		return this.deleteShapeFromListButton;
	}

	/**
	 * returns the button responsible for the replacement of a list of elements/symbols with a type.
	 */
	public final JButton getReplaceButton() {
		return this.replaceTypesWithSymbol;
	}

	/**
	 * returns the button responsible for recreating the typelibrarypanel from a type library XML file
	 */
	public final JButton getOpenButton() {
		return this.loadShapeListButton;
	}

	/**
	 * returns the button responsible for saving the type library to a file
	 */
	public final JButton getSaveButton() {
		return this.saveShapeListButton;
	}
	
	/**
	 * returns the container holding all type library menus
	 */
	public final JMenuBar getShapeContainer(){
		return this.shapeContainer;
	}

}
