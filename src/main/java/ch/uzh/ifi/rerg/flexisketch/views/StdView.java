/*
 * Builds the main Swing window: a menu bar and two toolbars across the top, a type library toolbar
 * on the right, and a drawing canvas in the center. The inner DrawWindow paints every model
 * element through the model's global transform, then draws selection handles and a scale label in
 * plain screen pixels. The view registers itself as a model listener and repaints on every model
 * event, while the selection handler and rubber band rectangle are pushed in from outside and read
 * only during painting. No listeners are attached here; components are exposed through getters,
 * and main builds the model, the view and a StdController in that order.
 */
package ch.uzh.ifi.rerg.flexisketch.views;

import ch.uzh.ifi.rerg.flexisketch.controllers.EditButton;
import ch.uzh.ifi.rerg.flexisketch.controllers.Selection;
import ch.uzh.ifi.rerg.flexisketch.controllers.StdController;
import ch.uzh.ifi.rerg.flexisketch.controllers.handles.ElementHandle;
import ch.uzh.ifi.rerg.flexisketch.events.ModelEvent;
import ch.uzh.ifi.rerg.flexisketch.models.Model;
import ch.uzh.ifi.rerg.flexisketch.models.StdModel;
import ch.uzh.ifi.rerg.flexisketch.models.elements.Element;
import ch.uzh.ifi.rerg.flexisketch.settings.Settings;
import ch.uzh.ifi.rerg.flexisketch.views.typelibrary.TypeLibraryPanel;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.event.InputEvent;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

/**
 * GUI for FlexiSketch using Swing
 */

public class StdView extends JFrame implements View {

	private static final long serialVersionUID = 1L;

	/**
	 * Frame size in pixels, applied by setSize at the end of the constructor.
	 */
	public static final int DEFAULT_WIDTH = 1024;
	public static final int DEFAULT_HEIGHT = 600;

	/**
	 * Classpath folder prefix for every icon; each icon field joins it with a file name and
	 * resolves it through the class loader.
	 */
	public static final String ICON_PATH = "img/";

	

	/**
	 * Drawing window
	 *
	 */
	public class DrawWindow extends JPanel {

		private static final long serialVersionUID = 1L;

		/**
		 * Blue with alpha 50 of 255, so elements under the rubber band stay visible through it.
		 */
		private final Color colorSelect = new Color(100, 100, 255, 50);

		@Override
		public final void paint(final Graphics g) {
			super.paint(g);
		}

		@Override
		public final void paintComponent(final Graphics g) {
			super.paintComponent(g);
			Graphics2D g2 = (Graphics2D) g.create();
			
			// The device transform is saved both to restore it later and as input to the model's
			// matrix, which is built on top of it.
			AffineTransform before = g2.getTransform();
			// From here on, drawing uses model coordinates, so zoom and scroll in the global data
			// apply to everything up to the restore.
			g2.setTransform(model.getGlobalData().getTransformMatrix(before));
			
			
			// Selection stays null until setSelectionHandler is called, so painting must work
			// without it.
			if (selection != null) {
				selection.drawSelectionBounds(g2);
			}
			// Elements are drawn in the order the model returns them, so later ones cover earlier
			// ones.
			for (Element element : model.getAllElements()) {
				element.draw(g2);
			}

			// draw selection
			if (selectionRectangle != null) {
				// The rubber band is filled while the model transform is active, so it is taken to
				// be in model coordinates and scales with zoom.
				g2.setColor(colorSelect);
				g2.fill(selectionRectangle);
			}
			
			// Back to the device transform: handles and the scale label keep a fixed pixel size
			// whatever the zoom.
			g2.setTransform(before);
			
			if (selection != null) {
				for (ElementHandle h : selection.getSelectionHandles()) {
					// Handles get the model, presumably to place themselves in screen space from
					// model positions.
					h.draw(g2, model);
				}
			}
			
			// Drawn last, so the scale label sits on top of elements, band and handles.
			drawGlobalInfo(g2);
			
		}
		
		/**
		 * Writes the current scale factor near the top right corner of the canvas.
		 */
		private void drawGlobalInfo(Graphics2D g2) {
			
			// Distance of the label from the right edge; a display width of 1024 puts the text at
			// x = 944.
			int x = 80;
			int lineIdx = 1;
			
			g2.setStroke(new BasicStroke(Settings.init().getStrokeWidth()));
			g2.setColor(Color.BLACK);
			g2.setFont(FONT_SCALE_INFO);
			
			// "%2.2f" keeps two decimals, so a scale factor of 1.5 shows as "Scale: 1.50".
			String scaleText = "Scale: " + String.format("%2.2f", model.getGlobalData().getScaleFactor());
			int fmHeight = g2.getFontMetrics().getHeight();
			
			// Uses the display width stored in the model's global data, not this panel's
			// getWidth(), so the label follows whatever main or later code stored there.
			int x1 = model.getGlobalData().getDisplayWidth() - x;
			
			g2.drawString(scaleText, x1, fmHeight*lineIdx++);
			
			g2.finalize();
		}
		
	}

	
	/**
	 * Must stay declared above the icon fields: instance initializers run in textual order, and
	 * the icon fields call cl.getResource as they are initialized.
	 */
	private final ClassLoader cl = StdView.class.getClassLoader();

	/**
	 * Shared 30x30 preferred size for toolbar buttons and for the height of the vertical
	 * separators.
	 */
	public final static Dimension BUTTON_SIZE = new Dimension(30, 30);
	/**
	 * Smaller size for the four entries in the line thickness drop-down.
	 */
	private final Dimension lineStrokeContainerSize = new Dimension(30, 20);
	
	/**
	 * Static so the inner canvas can use it in drawGlobalInfo without building a font on every
	 * repaint.
	 */
	private static final Font FONT_SCALE_INFO = new Font("Arial", Font.PLAIN, 12);

	public static final Font STD_FONT = new Font("Sans", Font.PLAIN, 12);

	/**
	 * Set once in the constructor; the canvas reads it on each paint.
	 */
	private Model model;
	/**
	 * Supplied later through setSelectionHandler; null until then.
	 */
	private Selection selection;

	// Menu, Menu-Item, Views
	private JPanel topMenu = new JPanel();
	private JPanel topView = new JPanel();
	private JPanel topToolboxView = new JPanel();
	/**
	 * Left-aligned flow panels, so buttons line up from the left in insertion order.
	 */
	private JPanel topToolboxButtonpanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
	private JPanel drawButtonpanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
	 
	/**
	 * Built in the constructor because it needs the model's type library and this view.
	 */
	private TypeLibraryPanel shapeToolbox;
	/**
	 * An inner class instance, so a field initializer can create it with this view as its
	 * enclosing instance.
	 */
	private DrawWindow drawWindow = new DrawWindow();
	/**
	 * Created with the view and only handed out by getAboutView.
	 */
	private JFrame aboutView = new AboutView();
	private JMenuBar mainMenu = new JMenuBar();

	private JMenu fileMenuItem = new JMenu("File");
	private JMenuItem menuNewFile = new JMenuItem("New File");
	private JMenuItem menuOpenfile = new JMenuItem("Open File");
	private JMenuItem menuSaveFile = new JMenuItem("Save File");
	private JMenuItem menuSaveAs = new JMenuItem("Save As...");
	private JMenuItem menuExportJPG = new JMenuItem("Export Jpg");
	private JMenuItem menuQuit = new JMenuItem("Quit");

	private JMenu editMenuItem = new JMenu("Edit");
	private JMenuItem menuUndo = new JMenuItem("Undo");
	private JMenuItem menuRedo = new JMenuItem("Redo");
	private JMenuItem menuCopy = new JMenuItem("Copy");
	private JMenuItem menuCut = new JMenuItem("Cut");
	private JMenuItem menuPaste = new JMenuItem("Paste");
	/**
	 * A check box placed directly in the Edit menu; its initial state comes from Settings in the
	 * constructor.
	 */
	private JCheckBox menuNonTypesCheckBox = new JCheckBox("Non-Types visible");
	private JMenuItem menuClearScreen = new JMenuItem("Clear Screen");
	private JMenuItem menuSettings = new JMenuItem("Settings");
	
	private JMenu helpMenuItem = new JMenu("Help");
	private JMenuItem menuAbout = new JMenuItem("About");
	private JMenuItem menuHelp = new JMenuItem("Help");
	
	private JMenu serverMenuItem = new JMenu("Server");
	private JMenuItem menuStartServer = new JMenuItem("Start Server");
	/**
	 * Starts checked but disabled, as does Unlock All; nothing in this class enables them, only
	 * the getters expose them.
	 */
	private JCheckBox menuToggleLocking = new JCheckBox("Locking Enabled");
	private JMenuItem menuUnlockAllElements = new JMenuItem("Unlock All");
	

	// for toolBarPanel
	private JToolBar topToolBar = new JToolBar(SwingConstants.HORIZONTAL);
	/**
	 * Each icon is loaded from the classpath under ICON_PATH while the view is being constructed.
	 */
	private JButton openFileButton = new JButton(new ImageIcon(cl.getResource(ICON_PATH +"fileOpen.png")));
	private JButton saveFileButton = new JButton(new ImageIcon(cl.getResource(ICON_PATH +"fileSave.png")));
	private JButton copyFigureButton = new JButton(new ImageIcon(cl.getResource(ICON_PATH +"editCopy.png")));
	private JButton cutFigureButton = new JButton(new ImageIcon(cl.getResource(ICON_PATH +"editCut.png")));
	private JButton pasteFigureButton = new JButton(new ImageIcon(cl.getResource(ICON_PATH +"editPaste.png")));
	private JButton unDoButton = new JButton(new ImageIcon(cl.getResource(ICON_PATH +"editUndo.png")));
	private JButton reDOButton = new JButton(new ImageIcon(cl.getResource(ICON_PATH +"editRedo.png")));
	private JButton clearScreenButton = new JButton(new ImageIcon(cl.getResource(ICON_PATH +"trashCross.png")));
	private JButton zoomInButton = new JButton(new ImageIcon(cl.getResource(ICON_PATH +"zoomIn.png")));
	private JButton zoomOutButton = new JButton(new ImageIcon(cl.getResource(ICON_PATH +"zoomOut.png")));

	/**
	 * Created in the constructor because it needs the model.
	 */
	private EditButton editButton;

	// for drawToolBar

	private JToolBar drawToolBar = new JToolBar(SwingConstants.HORIZONTAL);
	private JToggleButton selectFigureButton = new JToggleButton(new ImageIcon(cl.getResource(ICON_PATH +"selectionTool.png")));
	private JToggleButton selectDrawModeButton = new JToggleButton(new ImageIcon(cl.getResource(ICON_PATH +"pencil.png")));
	private JToggleButton selectScrollModeButton = new JToggleButton(new ImageIcon(cl.getResource(ICON_PATH +"hand.png")));
	private JToggleButton selectLinkFiguresButton = new JToggleButton(new ImageIcon(cl.getResource(ICON_PATH +"createElbowConnection.png")));

	/**
	 * Separate menu bar so the color menu can sit as a drop-down inside the flow panel.
	 */
	private JMenuBar selectColorBar = new JMenuBar();
	private ColorMenu selectColorMenu = new ColorMenu(selectColorBar);

	private JToggleButton selectTextFieldButton = new JToggleButton(new ImageIcon(cl.getResource(ICON_PATH + "createTextArea.png")));

	/**
	 * Line thickness drop-down; its icon and the four stroke items are set up in the constructor.
	 */
	private JMenu selectLineThicknessMenuButton = new JMenu();
	private JMenuItem selectStrokeItem1 = new JMenuItem(new ImageIcon(cl.getResource(ICON_PATH + "line1.png")));
	private JMenuItem selectStrokeItem2 = new JMenuItem(new ImageIcon(cl.getResource(ICON_PATH + "line2.png")));
	private JMenuItem selectStrokeItem3 = new JMenuItem(new ImageIcon(cl.getResource(ICON_PATH + "line3.png")));
	private JMenuItem selectStrokeItem4 = new JMenuItem(new ImageIcon(cl.getResource(ICON_PATH + "line4.png")));

	private JToggleButton selectDrawTriangleButton = new JToggleButton(new ImageIcon(cl.getResource(ICON_PATH + "createTriangle.png")));
	private JToggleButton selectDrawRectangleButton = new JToggleButton(new ImageIcon(cl.getResource(ICON_PATH +"createRectangle.png")));
	private JToggleButton selectDrawElipsButton = new JToggleButton(new ImageIcon(cl.getResource(ICON_PATH +"createEllipse.png")));
	private JToggleButton selectDrawRhombusButton = new JToggleButton(new ImageIcon(cl.getResource(ICON_PATH +"turnRect.png")));
	private JToggleButton selectDrawLineButton = new JToggleButton(new ImageIcon(cl.getResource(ICON_PATH +"createLine.png")));
	private JToggleButton selectDrawActorButton = new JToggleButton(new ImageIcon(cl.getResource(ICON_PATH +"actor.png")));

	/**
	 * Vertical toolbar holding the type library panel, placed on the east side of the frame.
	 */
	private JToolBar shapeToolBar = new JToolBar(SwingConstants.VERTICAL);

	private BorderLayout alloverLayout = new BorderLayout();
	private BorderLayout topViewLayout = new BorderLayout();
	/**
	 * One row, two equal cells: file and edit buttons on the left, drawing tools on the right.
	 */
	private GridLayout topToolboxViewLayout = new GridLayout(1, 2);

	private BorderLayout topMenuLayout = new BorderLayout();

	// Selection rectangle
	private Rectangle2D selectionRectangle;

	/**
	 * Constructor.
	 * 
	 * @param model
	 *            of the specific application
	 */
	public StdView(final StdModel model) {
		// Only checked when assertions are enabled with -ea; otherwise a null model fails later.
		assert model != null;
		this.model = model;
		setTitle("FlexiSketch");
		// From this call on, every model event triggers a repaint of the whole frame.
		model.addModelListener(this);

		
		// filemenu
		fileMenuItem.add(menuNewFile);
		fileMenuItem.add(menuOpenfile);
		fileMenuItem.add(menuSaveFile);
		fileMenuItem.add(menuSaveAs);
		fileMenuItem.add(menuExportJPG);
		fileMenuItem.add(menuQuit);
		
		// edit menu
		editMenuItem.add(menuUndo);
		editMenuItem.add(menuRedo);
		editMenuItem.add(menuCopy);
		editMenuItem.add(menuCut);
		editMenuItem.add(menuPaste);
		// dynamic check box
		menuNonTypesCheckBox.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
		// Initial state mirrors Settings; nothing in this class writes the choice back.
		menuNonTypesCheckBox.setSelected(Settings.init().isNonTypeVisible());
		editMenuItem.add(menuNonTypesCheckBox);
		editMenuItem.add(menuClearScreen);
		editMenuItem.add(menuSettings);
		
		// help menu
		helpMenuItem.add(menuAbout);
		helpMenuItem.add(menuHelp);
		
		// server menu
		serverMenuItem.add(this.menuStartServer);

		this.menuToggleLocking.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
		// Locking controls start checked and disabled, so they cannot be used until something
		// outside this class enables them.
		this.menuToggleLocking.setSelected(true);
		this.menuToggleLocking.setEnabled(false);
		this.menuUnlockAllElements.setEnabled(false);
		
		serverMenuItem.add(this.menuToggleLocking);
		serverMenuItem.add(this.menuUnlockAllElements);
		
		
		// add menuitems to menu
		mainMenu.add(fileMenuItem);
		mainMenu.add(editMenuItem);
		mainMenu.add(helpMenuItem);
		mainMenu.add(serverMenuItem);
		
		// prepare the view
		this.getContentPane().setLayout(alloverLayout);
		topMenu.setLayout(topMenuLayout);
		topMenu.add(mainMenu);
		
		

		// TopToolboxView ===========================================================
		
		// Buttons
		openFileButton.setPreferredSize(BUTTON_SIZE);
		openFileButton.setToolTipText("Open sketch");
		topToolboxButtonpanel.add(openFileButton);
		
		saveFileButton.setPreferredSize(BUTTON_SIZE);
		saveFileButton.setToolTipText("Save sketch");
		topToolboxButtonpanel.add(saveFileButton);
		
		clearScreenButton.setPreferredSize(BUTTON_SIZE);
		clearScreenButton.setToolTipText("Clear screen");
		topToolboxButtonpanel.add(clearScreenButton);
		
		JSeparator separator1 = new JSeparator(SwingConstants.VERTICAL);
		separator1.setPreferredSize(new Dimension(1, this.BUTTON_SIZE.height));
		drawButtonpanel.add(separator1);
		// A Swing component has only one parent, so this second add moves the separator out of
		// drawButtonpanel and into topToolboxButtonpanel.
		topToolboxButtonpanel.add(separator1);
		
		copyFigureButton.setPreferredSize(BUTTON_SIZE);
		// Copy, cut and paste start disabled; the getters let other code enable them.
		copyFigureButton.setEnabled(false);
		copyFigureButton.setToolTipText("Copy");
		topToolboxButtonpanel.add(copyFigureButton);
		
		cutFigureButton.setPreferredSize(BUTTON_SIZE);
		cutFigureButton.setEnabled(false);
		cutFigureButton.setToolTipText("Cut");
		topToolboxButtonpanel.add(cutFigureButton);
		
		pasteFigureButton.setPreferredSize(BUTTON_SIZE);
		pasteFigureButton.setEnabled(false);
		pasteFigureButton.setToolTipText("Paste");
		topToolboxButtonpanel.add(pasteFigureButton);
		
		unDoButton.setPreferredSize(BUTTON_SIZE);
		unDoButton.setToolTipText("Undo");
		topToolboxButtonpanel.add(unDoButton);
		
		reDOButton.setPreferredSize(BUTTON_SIZE);
		reDOButton.setToolTipText("Redo");
		topToolboxButtonpanel.add(reDOButton);
		
		zoomOutButton.setPreferredSize(this.BUTTON_SIZE);
		zoomOutButton.setToolTipText("Zoom out");
		topToolboxButtonpanel.add(zoomOutButton);
		
		zoomInButton.setPreferredSize(this.BUTTON_SIZE);
		zoomInButton.setToolTipText("Zoom in");
		topToolboxButtonpanel.add(zoomInButton);
				
		
		// Structure
		topToolBar.add(topToolboxButtonpanel);

		
		
		
		
		
		// Edit Button
		editButton = new EditButton(new ImageIcon(cl.getResource(ICON_PATH + "editButton.png")), model);
		this.drawWindow.add(editButton);
		
		
		
		
		// Buttons
		selectFigureButton.setPreferredSize(BUTTON_SIZE);
		drawButtonpanel.add(selectFigureButton);
		
		selectScrollModeButton.setPreferredSize(BUTTON_SIZE);
		drawButtonpanel.add(selectScrollModeButton);
		
		selectLinkFiguresButton.setPreferredSize(BUTTON_SIZE);
		drawButtonpanel.add(selectLinkFiguresButton);
		
		JSeparator separator2 = new JSeparator(SwingConstants.VERTICAL);
		separator2.setPreferredSize(new Dimension(1, this.BUTTON_SIZE.height));
		drawButtonpanel.add(separator2);
		
		// The color chooser icon sits on a menu inside its own menu bar, so clicking it opens a
		// drop-down.
		selectColorMenu.setIcon(new ImageIcon(cl.getResource(ICON_PATH +"colorChooser.png")));
		selectColorMenu.setPreferredSize(BUTTON_SIZE);
		selectColorBar.add(selectColorMenu);
		drawButtonpanel.add(selectColorBar);
		
		// Line strokes
		JMenuBar lineBar = new JMenuBar();
		selectLineThicknessMenuButton.setBackground(Color.WHITE);
		lineBar.add(selectLineThicknessMenuButton);
		selectLineThicknessMenuButton.setPreferredSize(BUTTON_SIZE);
		selectLineThicknessMenuButton.setIcon(new ImageIcon(cl.getResource(
				ICON_PATH +"line.png")));
		selectStrokeItem1.setBackground(Color.WHITE);
		selectStrokeItem2.setBackground(Color.WHITE);
		selectStrokeItem3.setBackground(Color.WHITE);
		selectStrokeItem4.setBackground(Color.WHITE);
		// All four stroke items share one preferred size, so the drop-down entries line up evenly.
		selectStrokeItem1.setPreferredSize(lineStrokeContainerSize);
		selectStrokeItem2.setPreferredSize(lineStrokeContainerSize);
		selectStrokeItem3.setPreferredSize(lineStrokeContainerSize);
		selectStrokeItem4.setPreferredSize(lineStrokeContainerSize);
		selectLineThicknessMenuButton.add(selectStrokeItem1);
		selectLineThicknessMenuButton.add(selectStrokeItem2);
		selectLineThicknessMenuButton.add(selectStrokeItem3);
		selectLineThicknessMenuButton.add(selectStrokeItem4);
		drawButtonpanel.add(lineBar);
		
		JSeparator separator3 = new JSeparator(SwingConstants.VERTICAL);
		separator3.setPreferredSize(new Dimension(1, this.BUTTON_SIZE.height));
		drawButtonpanel.add(separator3);
		
		selectTextFieldButton.setPreferredSize(BUTTON_SIZE);
		drawButtonpanel.add(selectTextFieldButton);
		
		selectDrawTriangleButton.setPreferredSize(BUTTON_SIZE);
		drawButtonpanel.add(selectDrawTriangleButton);
		
		selectDrawElipsButton.setPreferredSize(BUTTON_SIZE);
		drawButtonpanel.add(selectDrawElipsButton);
		
		selectDrawRectangleButton.setPreferredSize(BUTTON_SIZE);
		drawButtonpanel.add(selectDrawRectangleButton);
		
		selectDrawRhombusButton.setPreferredSize(BUTTON_SIZE);
		drawButtonpanel.add(selectDrawRhombusButton);
		
		selectDrawLineButton.setPreferredSize(BUTTON_SIZE);
		drawButtonpanel.add(selectDrawLineButton);
		
		selectDrawActorButton.setPreferredSize(BUTTON_SIZE);
		drawButtonpanel.add(selectDrawActorButton);
		
		selectDrawModeButton.setPreferredSize(BUTTON_SIZE);
		drawButtonpanel.add(selectDrawModeButton);
				

		// Structure
		drawToolBar.add(drawButtonpanel);

		// add toolbars
		topToolboxView.setLayout(topToolboxViewLayout);
		// Order fixes the grid cells: topToolBar in the left cell, drawToolBar in the right.
		topToolboxView.add(topToolBar);
		topToolboxView.add(drawToolBar);
		
		
		// top window
		topView.setLayout(topViewLayout);
		topView.add(topMenu, BorderLayout.NORTH);

		topView.add(topToolboxView, BorderLayout.SOUTH);
		
		//============================================================================
		
		
		shapeToolbox = new TypeLibraryPanel(model.getTypeLibrary(), this.model, this);
		shapeToolBar.add(shapeToolbox);
		
		
		drawWindow.setBackground(Color.white);
		// Double buffering avoids flicker because the canvas redraws every element on each
		// repaint.
		drawWindow.setDoubleBuffered(true);
		// Null layout: children such as the edit button are not arranged automatically.
		drawWindow.setLayout(null);
		
		
	   
		// Define accelerator keys
	    int ctrlKey = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
	    menuOpenfile.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, ctrlKey));
	    menuNewFile.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, ctrlKey));
	    menuSaveFile.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, ctrlKey));
	    menuExportJPG.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_E, ctrlKey));
	    menuQuit.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q, ctrlKey));
	    menuUndo.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Z, ctrlKey));
	    menuRedo.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Y, ctrlKey));
	    menuCut.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, ctrlKey));
	    menuCopy.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, ctrlKey));
	    menuPaste.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, ctrlKey));
	    // Clear Screen is Ctrl+Delete, so the Delete key alone does not trigger it.
	    menuClearScreen.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, ctrlKey));
	    // Settings uses Shift+S, not the shortcut modifier, so it does not clash with Save on
	    // shortcut+S.
	    menuSettings.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.SHIFT_MASK));
	    
		
		

		// Closing the window does nothing by itself; quitting is left to listeners registered on
		// this frame or the Quit item.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		getContentPane().add(topView, BorderLayout.NORTH);
		getContentPane().add(shapeToolBar, BorderLayout.EAST);
		getContentPane().add(drawWindow, BorderLayout.CENTER);

		setSize(DEFAULT_WIDTH, DEFAULT_HEIGHT);
		// Shown last, after all components are added, so the first layout includes every part.
		setVisible(true);
	}

	/**
	 * The main method.
	 * 
	 * @param args
	 *            are ignored
	 */
	public static void main(final String[] args) {
		// The view needs the model, and the controller needs both, so the creation order is fixed.
		StdModel model = new StdModel();
		StdView view = new StdView(model);
		new StdController(model, view);
		
		// adjust model
		model.getGlobalData().setDisplayWidth(view.getDrawWindow().getWidth());
		model.getGlobalData().setDisplayHeight(view.getDrawWindow().getHeight());
		
	}

	@Override
	public final Model getModel() {
		return model;
	}

	@Override
	public final void setSelectionRubberBand(final Rectangle2D rect) {
		// Only stores the rectangle; it shows on the next repaint, such as the one a model event
		// triggers.
		selectionRectangle = rect;
	}

	/**
	 * Returns the canvas as a plain JPanel, so callers see only panel methods.
	 */
	public final JPanel getDrawWindow() {
		return drawWindow;
	}

	public final JMenuItem getMenuNewFile() {
		return menuNewFile;
	}

	public final JMenuItem getMenuOpenfile() {
		return menuOpenfile;
	}

	public final JMenuItem getMenuSaveFile() {
		return menuSaveFile;
	}

	public final JMenuItem getMenuSaveAs() {
		return menuSaveAs;
	}

	/**
	 * Returns the "Export Jpg" item.
	 */
	public final JMenuItem getMenuScreenshot() {
		return menuExportJPG;
	}
	
	public final JMenuItem getMenuSettings() {
		return menuSettings;
	}
	
	public final JMenuItem getMenuQuit() {
		return menuQuit;
	}

	public final JMenuItem getMenuUndo() {
		return menuUndo;
	}

	public final JMenuItem getMenuRedo() {
		return menuRedo;
	}

	public final JMenuItem getMenuCopy() {
		return menuCopy;
	}

	public final JMenuItem getMenuCut() {
		return menuCut;
	}

	public final JMenuItem getMenuPaste() {
		return menuPaste;
	}

	/**
	 * Exposed so outside code can read and react to the non-type visibility check box.
	 */
	public final JCheckBox getMenuNonTypesCheckBox() {
		return menuNonTypesCheckBox;
	}

	public final JMenuItem getMenuClearScreen() {
		return menuClearScreen;
	}

	public final JMenuItem getMenuAbout() {
		return menuAbout;
	}

	public final JMenuItem getMenuHelp() {
		return menuHelp;
	}
	


	

	public final JButton getOpenFileButton() {
		return openFileButton;
	}

	public final JButton getSaveFileButton() {
		return saveFileButton;
	}

	public final JButton getCopyFigureButton() {
		return copyFigureButton;
	}

	public final JButton getCutFigureButton() {
		return cutFigureButton;
	}

	public final JButton getPasteFigureButton() {
		return pasteFigureButton;
	}

	public final JButton getUnDoButton() {
		return unDoButton;
	}

	public final JButton getReDoButton() {
		return reDOButton;
	}

	public final JButton getClearScreenButton() {
		return clearScreenButton;
	}

	public final JButton getZoomInButton() {
		return zoomInButton;
	}

	public final JButton getZoomOutButton() {
		return zoomOutButton;
	}

	public final JToggleButton getSelectFigureButton() {
		return selectFigureButton;
	}

	public final JToggleButton getSelectDrawModeButton() {
		return selectDrawModeButton;
	}

	public final JToggleButton getSelectScrollModeButton() {
		return selectScrollModeButton;
	}

	public final JToggleButton getSelectLinkFiguresButton() {
		return selectLinkFiguresButton;
	}

	/**
	 * The edit button that the constructor placed on the canvas.
	 */
	public final EditButton getEditButton() {
		return editButton;
	}

	/**
	 * Color drop-down; its menu bar is internal to this view.
	 */
	public final ColorMenu getSelectColorMenu() {
		return selectColorMenu;
	}

	public final JMenu getSelectLineThicknessMenuButton() {
		return selectLineThicknessMenuButton;
	}
	
	/**
	 * Four stroke items, in the same order as the icons line1 to line4 in the drop-down.
	 */
	public final JMenuItem getSelectStrokeItem1() {
		return selectStrokeItem1;
	}

	public final JMenuItem getSelectStrokeItem2() {
		return selectStrokeItem2;
	}

	public final JMenuItem getSelectStrokeItem3() {
		return selectStrokeItem3;
	}

	public final JMenuItem getSelectStrokeItem4() {
		return selectStrokeItem4;
	}

	public final JToggleButton getSelectTextFieldButton() {
		return selectTextFieldButton;
	}

	public final JToggleButton getSelectDrawTriangleButton() {
		return selectDrawTriangleButton;
	}

	public final JToggleButton getSelectDrawRectangleButton() {
		return selectDrawRectangleButton;
	}

	public final JToggleButton getSelectDrawElipsButton() {
		return selectDrawElipsButton;
	}

	public final JToggleButton getSelectDrawRhombusButton() {
		return selectDrawRhombusButton;
	}

	public final JToggleButton getSelectDrawLineButton() {
		return selectDrawLineButton;
	}

	public final JToggleButton getSelectDrawActorButton() {
		return selectDrawActorButton;
	}
	
	/**
	 * Type library panel created in the constructor, never null after it returns.
	 */
	public final TypeLibraryPanel getTypeLibraryPanel() {
		return shapeToolbox;
	}

	/**
	 * About window built at construction; showing it is up to the caller.
	 */
	public final JFrame getAboutView() {
		return aboutView;
	}
	
	
	public JMenuItem getMenuStartServer() {
		return menuStartServer;
	}

	public JCheckBox getMenuToggleLocking() {
		return menuToggleLocking;
	}
	
	public JMenuItem getMenuUnlockAllElements() {
		return menuUnlockAllElements;
	}
	
	/**
	 * Sets the Selection handler.
	 * 
	 * @param selection
	 *            for the view
	 */
	public final void setSelectionHandler(final Selection selection) {
		// Stored without a repaint; the canvas picks it up on its next paint and draws its bounds
		// and handles from then on.
		this.selection = selection;
	}

	@Override
	public final void modelChanged(final ModelEvent event) {
		// Repaints for any event type; Swing merges repeated repaint requests into fewer paints.
		repaint();
	}

	/**
	 * Leaves all eleven drawing and mode toggles unselected; push buttons, the color menu and the
	 * thickness menu are not touched.
	 */
	public final void deselectModeButtons() {
		selectDrawActorButton.setSelected(false);
		selectDrawElipsButton.setSelected(false);
		selectDrawLineButton.setSelected(false);
		selectDrawRectangleButton.setSelected(false);
		selectDrawRhombusButton.setSelected(false);
		selectDrawTriangleButton.setSelected(false);
		selectLinkFiguresButton.setSelected(false);
		selectFigureButton.setSelected(false);
		selectScrollModeButton.setSelected(false);
		selectDrawModeButton.setSelected(false);
		selectTextFieldButton.setSelected(false);
		selectFigureButton.setSelected(false);
	}
}
