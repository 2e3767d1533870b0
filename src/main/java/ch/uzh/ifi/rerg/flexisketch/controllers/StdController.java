/*
 * Connects a Swing view to a sketch model. The constructor builds the drawing tools, the
 * selection, the copy buffer, the context menu and an undo command handler, defines one anonymous
 * listener per menu item, toolbar button and mouse input, and registers them all at the end. Mouse
 * events on the draw window are converted to world coordinates and passed to the active tool;
 * after a left-button release every tool except free draw and scroll hands control back to the
 * selection tool, and any command the tool returned goes onto the undo history. Editing actions
 * such as cut, paste, delete, merge, grouping and text edits change the model directly and then
 * record a matching command so undo can reverse them. File actions share one save and
 * resolve-changes path that tracks the current file and the model's changed flag, and zooming
 * rescales the global data while moving the scroll offset around a screen point.
 */
package ch.uzh.ifi.rerg.flexisketch.controllers;

import ch.uzh.ifi.rerg.flexisketch.controllers.handles.ElementHandle;
import ch.uzh.ifi.rerg.flexisketch.controllers.tools.ActorTool;
import ch.uzh.ifi.rerg.flexisketch.controllers.tools.CircleTool;
import ch.uzh.ifi.rerg.flexisketch.controllers.tools.FreeDrawTool;
import ch.uzh.ifi.rerg.flexisketch.controllers.tools.LineTool;
import ch.uzh.ifi.rerg.flexisketch.controllers.tools.LinkingTool;
import ch.uzh.ifi.rerg.flexisketch.controllers.tools.RectTool;
import ch.uzh.ifi.rerg.flexisketch.controllers.tools.ResizeTool;
import ch.uzh.ifi.rerg.flexisketch.controllers.tools.RhombusTool;
import ch.uzh.ifi.rerg.flexisketch.controllers.tools.ScrollTool;
import ch.uzh.ifi.rerg.flexisketch.controllers.tools.SelectionTool;
import ch.uzh.ifi.rerg.flexisketch.controllers.tools.TextFieldTool;
import ch.uzh.ifi.rerg.flexisketch.controllers.tools.Tool;
import ch.uzh.ifi.rerg.flexisketch.controllers.tools.TriangleTool;
import ch.uzh.ifi.rerg.flexisketch.controllers.undo.Command;
import ch.uzh.ifi.rerg.flexisketch.controllers.undo.CommandHandler;
import ch.uzh.ifi.rerg.flexisketch.controllers.undo.StdCommandHandler;
import ch.uzh.ifi.rerg.flexisketch.controllers.undo.commands.AddTextBoxCommand;
import ch.uzh.ifi.rerg.flexisketch.controllers.undo.commands.ClearModelCommand;
import ch.uzh.ifi.rerg.flexisketch.controllers.undo.commands.CutCommand;
import ch.uzh.ifi.rerg.flexisketch.controllers.undo.commands.DeleteCommand;
import ch.uzh.ifi.rerg.flexisketch.controllers.undo.commands.GroupCommand;
import ch.uzh.ifi.rerg.flexisketch.controllers.undo.commands.MergeCommand;
import ch.uzh.ifi.rerg.flexisketch.controllers.undo.commands.ModifyTextCommand;
import ch.uzh.ifi.rerg.flexisketch.controllers.undo.commands.PasteCommand;
import ch.uzh.ifi.rerg.flexisketch.controllers.undo.commands.ReplaceTypeCommand;
import ch.uzh.ifi.rerg.flexisketch.controllers.undo.commands.UnGroupCommand;
import ch.uzh.ifi.rerg.flexisketch.io.EditorStorageHelper;
import ch.uzh.ifi.rerg.flexisketch.io.ModelImage;
import ch.uzh.ifi.rerg.flexisketch.io.TypeStorageHelper;
import ch.uzh.ifi.rerg.flexisketch.models.Model;
import ch.uzh.ifi.rerg.flexisketch.models.StdModel;
import ch.uzh.ifi.rerg.flexisketch.models.elements.Element;
import ch.uzh.ifi.rerg.flexisketch.models.elements.Link;
import ch.uzh.ifi.rerg.flexisketch.models.elements.Symbol;
import ch.uzh.ifi.rerg.flexisketch.models.elements.TextBox;
import ch.uzh.ifi.rerg.flexisketch.models.elements.TextField;
import ch.uzh.ifi.rerg.flexisketch.models.elements.components.Line;
import ch.uzh.ifi.rerg.flexisketch.models.typelibrary.TypeLibrary;
import ch.uzh.ifi.rerg.flexisketch.network.controllers.IServerController;
import ch.uzh.ifi.rerg.flexisketch.network.controllers.ServerControllerImpl;
import ch.uzh.ifi.rerg.flexisketch.network.datasender.DataSenderImpl;
import ch.uzh.ifi.rerg.flexisketch.network.datasender.IDataSender;
import ch.uzh.ifi.rerg.flexisketch.network.server.ServerConfig;
import ch.uzh.ifi.rerg.flexisketch.network.server.ServerFactory;
import ch.uzh.ifi.rerg.flexisketch.network.server.exception.ServerFactoryException;
import ch.uzh.ifi.rerg.flexisketch.settings.Settings;
import ch.uzh.ifi.rerg.flexisketch.views.ReplaceTypeDialog;
import ch.uzh.ifi.rerg.flexisketch.views.SettingsView;
import ch.uzh.ifi.rerg.flexisketch.views.StdView;
import ch.uzh.ifi.rerg.flexisketch.views.View;
import ch.uzh.ifi.rerg.flexisketch.views.typelibrary.TypeLibraryPanel;

import java.awt.Color;
import java.awt.Desktop;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.border.LineBorder;

/**
 * Controller class for the FlexiSketch application
 * 
 */
public class StdController implements Controller {

	/** the current model object */
	private Model model;

	/** the current view object */
	private View view;

	/** indicates whether the left mouse button is down */
	private boolean mouseIsDown;

	/** currently active tool */
	private Tool activeTool;

	/** default tool */
	private Tool defaultTool;

	/** command handler for undo/redo */
	protected CommandHandler commandHandler;

	/** settings object */
	private Settings settings;

	/** selection object */
	private Selection selection;

	/** used as intermediate for copy/paste operations */
	private Buffer buffer;

	/** the current context menu */
	private ContextMenu contextMenu;

	/** reference file */
	private File fileSaved;

	/** settings pane */
	private SettingsView settingsView;

	/** the current mouse listener */
	private MouseListener listenerMouse;

	/** the current mouse motion listener */
	private MouseMotionListener listenerMouseMotion;

	/** the current mouse wheel listener */
	private MouseWheelListener listenerMouseWheel;

	/** the current abouts listener */
	private ActionListener listenerAbout;

	/**
	 * Opens the file named User Guide.pdf, resolved against the working directory, with the
	 * desktop's default application; an error dialog appears when opening fails or when the
	 * desktop API is not supported.
	 */
	private ActionListener listenerHelp;

	/** the current new file action listener */
	private ActionListener listenerNewFile;

	/** the current open file action listener */
	private ActionListener listenerOpenFile;

	/** the current paste action listener */
	private ActionListener listenerPaste;

	/** the current visible non types action listener */
	private ActionListener listenerVisibleNonTypes;

	/** the current quit action listener */
	private ActionListener listenerQuit;

	/** the current redo action listener */
	private ActionListener listenerReDo;

	/** the current undo action listener */
	private ActionListener listenerUnDo;

	/** the current save as action listener */
	private ActionListener listenerSaveAs;

	/** the current save action listener */
	private ActionListener listenerSaveFile;

	/** the current export as jpg action listener */
	private ActionListener listenerExportJPG;

	/** the current settings action listener */
	private ActionListener listenerSettings;

	/** the current zoom in action listener */
	private ActionListener listenerZoomIn;

	/** the current zoom out action listener */
	private ActionListener listenerZoomOut;

	/** the current toggle scroll action listener */
	private ActionListener listenerToggleScrollTool;

	/** the current toggle linking action listener */
	private ActionListener listenerToggleLinkingTool;

	/** the current toggle text field action listener */
	private ActionListener listenerToggleTextFieldTool;

	/**
	 * the current toggle drawActor action listener
	 * <p>
	 * draws a stickman
	 * </p>
	 */
	private ActionListener listenerToggleDrawActorTool;

	/**
	 * the current toggle drawElipse action listener
	 * <p>
	 * draws a circle
	 * </p>
	 */
	private ActionListener listenerToggleDrawElipseTool;

	/**
	 * the current toggle drawline action listener
	 * <p>
	 * draws a line
	 * </p>
	 */
	private ActionListener listenerToggleDrawLineTool;

	/**
	 * the current toggle draw free action listener
	 * <p>
	 * draws a free line (also known as pencil)
	 * </p>
	 */
	private ActionListener listenerToggleDrawFreeTool;

	/**
	 * the current toggle line stroke 1 action listener
	 */
	private ActionListener listenerToggleLineStroke1Tool;

	/**
	 * the current toggle thickness 2 action listener
	 */
	private ActionListener listenerToggleLineStroke2Tool;

	/**
	 * the current toggle thickness 3 action listener
	 */
	private ActionListener listenerToggleLineStroke3Tool;

	/**
	 * the current toggle thickness 4 action listener
	 */
	private ActionListener listenerToggleLineStroke4Tool;

	/**
	 * the current toggle draw rectangle action listener
	 * <p>
	 * draws a rectangle
	 * </p>
	 */
	private ActionListener listenerToggleDrawRectangleTool;

	/** the current toggle triangle tool action listener */
	private ActionListener listenerToggleDrawTriangleTool;

	/** the current toggle rhombus tool action listener */
	private ActionListener listenerToggleDrawRhombusTool;

	/**
	 * the current select action listener
	 * <p>
	 * reset tool
	 * </p>
	 */
	private ActionListener listenerToggleSelectionTool;

	/**
	 * the current select copy figure action listener
	 */
	private ActionListener listenerCopyFigure;

	/**
	 * action listener clearing the sketch
	 */
	private ActionListener listenerClearScreen;

	/**
	 * the current select cut figure action listener
	 */
	private ActionListener listenerCutFigure;

	/**
	 * the current trash action listener
	 * <p>
	 * deletes all selected elements
	 * </p>
	 */
	private ActionListener listenerTrash;

	/**
	 * the current group action listener
	 * <p>
	 * creates a new group
	 * </p>
	 */
	private ActionListener listenerGroup;

	/**
	 * the current un group action listener
	 * <p>
	 * ungroups the current elements
	 * </p>
	 */
	private ActionListener listenerUngroup;

	/**
	 * the current merge action listener
	 * <p>
	 * merges two or more elements
	 * </p>
	 */
	private ActionListener listenerMerge;

	/**
	 * the current add text action listener
	 * <p>
	 * adds a text box to the selected symbol
	 * </p>
	 */
	private ActionListener listenerAddTextBox;

	/**
	 * the current addType action listener
	 */
	private ActionListener listenerAddType;

	/**
	 * the current edit text action listener
	 */
	private ActionListener listenerEditText;

	/**
	 * the current edit line arrow first action listener
	 */
	private ActionListener listenerEditLineArrowFirst;

	/**
	 * the current edit line arrow second action listener
	 */
	private ActionListener listenerEditLineArrowSecond;

	/**
	 * the current edit line arrow both action listener
	 */
	private ActionListener listenerEditLineArrowBoth;

	/**
	 * the current edit line arrow none action listener
	 */
	private ActionListener listenerEditLineArrowNone;

	/**
	 * the current edit selection action listener
	 */
	private ActionListener listenerEditSelection;

	/**
	 * the current command handler action listener
	 */
	private ActionListener listenerCommandHandler;

	/**
	 * the current selection action listener
	 */
	private ActionListener listenerSelection;

	/**
	 * the current windows listener
	 */
	private ComponentListener listenerWindow;

	/**
	 * the current exit on close window listener
	 */
	private WindowListener exitOnCloseWindowListener;

	/**
	 * the current delete shape listener
	 */
	private ActionListener listenerDeleteShapeFromList;

	/**
	 * the current replace types in sketch listener
	 */
	private ActionListener listenerReplaceTypes;

	/**
	 * the current load typelibrary and append to current one listener
	 */
	private ActionListener listenerLoadTypeLibrary;

	/**
	 * the current save typelibrary listener
	 */
	private ActionListener listenerSaveTypeLibrary;

	/**
	 * the current start flexi sketch server listener
	 */
	private ActionListener listenerStartServer;

	/**
	 * Copies the state of the locking checkbox menu item into the static
	 * ServerConfig.isLockingEnabled flag each time the item is toggled.
	 */
	private ActionListener listenerToggleLocking;

	/**
	 * Asks the current server controller to unlock every element; its menu item is enabled only
	 * after a server start succeeded, which is also when serverController is assigned.
	 */
	private ActionListener listenerUnlockAllElements;

	/** instance of the current actor tool */
	private final Tool actorTool;

	/** instance of the current elips tool */
	private final Tool circleTool;

	/** instance of the current free tool */
	private final Tool freeDrawTool;

	/** instance of the current line tool */
	private final Tool lineTool;

	/** instance of the current rect tool */
	private final Tool rectTool;

	/** instance of the current rhombus tool */
	private final Tool rhombusTool;

	/** instance of the current textfield tool */
	private final Tool textFieldTool;

	/** instance of the current scroll tool */
	private final Tool scrollTool;

	/** instance of the current selection tool */
	private final Tool selectionTool;

	/** instance of the current triangle tool */
	private final Tool triangleTool;

	/** instance of the current linking tool */
	private final Tool linkingTool;

	/** instance of the current resize tool */
	private final Tool resizeTool;

	/**
	 * Created once in the constructor and handed both to the server factory and to each new server
	 * controller, so every server run shares this one sender.
	 */
	private IDataSender dataSender;

	/**
	 * Stays null until a server start succeeds; the clear listener checks for null before telling
	 * it to clear everything.
	 */
	private IServerController serverController;

	/**
	 * scaling speed factor
	 */
	private static final double SCALE_SPEED = 0.1;

	/**
	 * Builds every collaborator, tool and listener, then registers them last; the view must be a
	 * StdView, since it is cast to one throughout. All listener fields must be assigned before
	 * registerListeners reads them, and the selection and buffer must exist before the context
	 * menu and tools that are given them.
	 */
	public StdController(Model model, View view) {
		this.model = model;
		this.view = view;
		((StdView) view).setTitle("Flexisketch");

		fileSaved = null;

		// The draw window's size is stored in the global data; the zoom buttons use its half as
		// their pivot, and listenerWindow refreshes it on every resize.
		model.getGlobalData().setDisplayWidth(
				((StdView) view).getDrawWindow().getWidth());
		model.getGlobalData().setDisplayHeight(
				((StdView) view).getDrawWindow().getHeight());

		// One command handler is shared with the type library panel, so library actions and sketch
		// edits go into the same undo history.
		commandHandler = new StdCommandHandler();
		((StdView) view).getTypeLibraryPanel().setCommandHandler(
				commandHandler);

		// The single selection object is shared by the view, the edit button, the selection tool
		// and the context menu, so clearing it here clears it for all of them.
		selection = new Selection();

		((StdView) view).setSelectionHandler(selection);

		// The buffer holds copied or cut elements until the next copy, cut or delete empties it;
		// paste reads from it.
		buffer = new Buffer();
		// The context menu is built on the selection and the buffer, and getCurrentMenu is asked
		// for anew each time a menu is shown.
		contextMenu = new ContextMenu(selection, buffer);

		// Stroke width, link strategy and non-type visibility are read from and written to this
		// settings object by the listeners below.
		settings = Settings.init();

		/**
		 * init tools
		 */
		actorTool = new ActorTool(model);
		// The shape tools draw into the model; of the tools built here only free draw and
		// selection also receive the view.
		circleTool = new CircleTool(model);

		freeDrawTool = new FreeDrawTool(model, view);
		lineTool = new LineTool(model);
		rectTool = new RectTool(model);
		rhombusTool = new RhombusTool(model);
		// The scroll tool works on the global data alone, which holds the scroll offset and the
		// scale factor.
		scrollTool = new ScrollTool(model.getGlobalData());

		// The selection tool updates the shared selection, and the edit button gets the same
		// selection object so it can follow it.
		selectionTool = new SelectionTool(selection, model, view);
		((StdView) view).getEditButton().setSelection(selection);

		linkingTool = new LinkingTool(model);
		triangleTool = new TriangleTool(model);
		textFieldTool = new TextFieldTool(model);

		// The resize tool gets no model; its current handle is set in mousePressed just before it
		// becomes the active tool.
		resizeTool = new ResizeTool();

		dataSender = new DataSenderImpl();

		// The selection tool is both the fallback for setTool(null) and the tool active at start.
		defaultTool = selectionTool;
		activeTool = defaultTool;

		// Left-button presses and releases drive the active tool, while right clicks always go to
		// the selection tool and open the context menu.
		listenerMouse = new MouseListener() {
			@Override
			public void mouseClicked(MouseEvent event) {
				// The element under the pointer is found in world coordinates, and
				// getSmallestElement picks one of the elements at that point for the double-click
				// text editing below.
				StdModel m = (StdModel) model;
				Point2D.Double worldCoord = model.getGlobalData()
						.screenToWorldCoordinates(
								new Point2D.Double(event.getX(), event.getY()));
				Element e = m.getSmallestElement(m
						.getElementsAt(worldCoord));

				// A right click replays a full down, drag and up of the selection tool at the same
				// point, so the selection is updated for that spot before the context menu,
				// fetched after that update, is shown at the pointer.
				if (event.getButton() == MouseEvent.BUTTON3) {
					selectionTool.mouseDown(worldCoord.x, worldCoord.y, event);
					selectionTool.mouseDrag(worldCoord.x, worldCoord.y, event);
					selectionTool.mouseUp(worldCoord.x, worldCoord.y, event);
					((StdView) view).repaint();
					contextMenu.getCurrentMenu().show(
							((StdView) view).getDrawWindow(), event.getX(),
							event.getY());
					((StdView) view).repaint();
					// Returning here keeps a right click from also reaching the double-click text
					// editing below.
					return;
				}
				// A double click with the selection tool edits the text of a text box or text
				// field under the pointer; cancelling the input dialog yields null and leaves both
				// the text and the undo history untouched.
				if (event.getClickCount() == 2 && activeTool == selectionTool) {
					if (e instanceof TextBox) {
						TextBox textBox = (TextBox) e;
						String oldText = textBox.getText();
						String content = JOptionPane.showInputDialog(
								"Edit text", oldText);
						if (content != null) {
							textBox.setText(content);
							// The command is built with the old text after the new one is set, so
							// undo can put the old text back.
							commandHandler.addCommand(new ModifyTextCommand(
									textBox, oldText));
						}
					}
					// A text field goes through the same steps as a text box, with its own command
					// entry.
					if (e instanceof TextField) {
						TextField textField = (TextField) e;

						String oldText = textField.getText();
						String content = JOptionPane.showInputDialog(
								"Edit text", oldText);
						if (content != null) {
							textField.setText(content);
							commandHandler.addCommand(new ModifyTextCommand(
									textField, oldText));
						}
					}
				}
				((StdView) view).repaint();
			}

			@Override
			public void mouseEntered(MouseEvent event) {
			}

			@Override
			public void mouseExited(MouseEvent event) {
			}

			@Override
			public void mousePressed(MouseEvent event) {
				// Any press, with any button, first hides an open context menu.
				contextMenu.setVisible(false);
				if (event.getButton() == MouseEvent.BUTTON1) {
					// mouseIsDown gates mouseDragged, so drags with other buttons never reach the
					// tools.
					mouseIsDown = true;
					Point2D.Double worldCoord = model
							.getGlobalData()
							.screenToWorldCoordinates(
									new Point2D.Double(event.getX(), event
											.getY()));
					// Handles are tested in screen coordinates from the event, while the tools get
					// world coordinates; the first handle containing the point switches the active
					// tool to the resize tool for this press and sets its cursor.
					if (activeTool == selectionTool) {
						for (ElementHandle h : selection
								.getSelectionHandles()) {
							if (h.contains(event.getX(), event.getY(), model)) {
								activeTool = resizeTool;
								((ResizeTool) resizeTool)
										.setCurrentHandle(h);
								((StdView) view).getDrawWindow()
										.setCursor(h.getCursor());
								break;
							}
						}
					}
					// The press goes to whichever tool is active after the handle check, so
					// pressing on a handle starts a resize instead of a new selection.
					activeTool.mouseDown(worldCoord.x, worldCoord.y, event);
					((StdView) view).repaint();
				}
			}

			@Override
			public void mouseReleased(MouseEvent event) {
				Point2D.Double worldCoord = model
						.getGlobalData()
						.screenToWorldCoordinates(
								new Point2D.Double(event.getX(), event.getY()));
				// A right-button release repeats the selection update and shows the context menu
				// at the pointer, then returns before any left-button handling.
				if (event.getButton() == MouseEvent.BUTTON3) {
					selectionTool.mouseDown(worldCoord.x, worldCoord.y, event);
					selectionTool.mouseDrag(worldCoord.x, worldCoord.y, event);
					selectionTool.mouseUp(worldCoord.x, worldCoord.y, event);
					((StdView) view).repaint();
					contextMenu.getCurrentMenu().show(
							((StdView) view).getDrawWindow(), event.getX(),
							event.getY());
					((StdView) view).repaint();
					return;
				}

				if (event.getButton() == MouseEvent.BUTTON1) {
					// The tool's mouseUp may return an undoable command describing what it just
					// did, or null.
					mouseIsDown = false;
					Command lastAction = activeTool.mouseUp(worldCoord.x,
							worldCoord.y, event);

					// Shape, linking, text-field and resize tools act once: after the release
					// control falls back to the selection tool and its button is shown selected.
					// Free draw and scroll stay active for further strokes.
					if (activeTool != freeDrawTool
							&& activeTool != scrollTool) {
						activeTool = selectionTool;
						((StdView) view).deselectModeButtons();
						((StdView) view).getSelectFigureButton()
								.setSelected(true);
						((StdView) view).getEditButton()
								.updatePosition();
						// The edit button is made visible only when the release left something
						// selected.
						if (selection.size() > 0) {
							((StdView) view).getEditButton().setVisible(true);
						}
					}

					// Only non-null commands reach the undo history, so a release that produced no
					// command adds no entry.
					if (lastAction != null) {
						commandHandler.addCommand(lastAction);
					}

					((StdView) view).getDrawWindow().setCursor(
							activeTool.getCursor());
					((StdView) view).repaint();
				}
			}
		};

		listenerMouseMotion = new MouseMotionListener() {
			@Override
			public void mouseDragged(MouseEvent event) {
				// Drags count only between a left-button press and its release.
				if (!mouseIsDown) {
					return;
				}
				// Scrolling moves the canvas, so the edit button is repositioned to follow the
				// selection; while resizing it is hidden until the release shows it again.
				if (activeTool == scrollTool) {
					((StdView) view).getEditButton().updatePosition();
				} else if (activeTool == resizeTool) {
					((StdView) view).getEditButton().setVisible(false);
				}
				Point2D.Double worldCoord = model.getGlobalData()
						.screenToWorldCoordinates(
								new Point2D.Double(event.getX(), event.getY()));
				activeTool.mouseDrag(worldCoord.x, worldCoord.y, event);
				((StdView) view).repaint();
			}

			@Override
			public void mouseMoved(MouseEvent e) {
				// The cursor is reset only when it differs from the active tool's cursor; the
				// selection tool may then override it with a handle cursor.
				JPanel drawWindow = ((StdView) view).getDrawWindow();

				if (!drawWindow.getCursor().equals(activeTool.getCursor())) {
					drawWindow.setCursor(activeTool.getCursor());
				}

				if (activeTool == selectionTool) {
					((StdView) view).getEditButton().updatePosition();
					for (ElementHandle h : selection
							.getSelectionHandles()) {
						// Hovering over a selection handle shows that handle's cursor; the first
						// matching handle wins.
						if (h.contains(e.getX(), e.getY(), model)) {
							drawWindow.setCursor(h.getCursor());
							break;
						}
					}
				}
			}
		};

		listenerMouseWheel = new MouseWheelListener() {
			@Override
			public void mouseWheelMoved(MouseWheelEvent event) {
				// A wheel turned away from the user gives a negative rotation, which is negated
				// into a positive zoom step: a rotation of -1 zooms in one step around the
				// pointer.
				scale(-event.getWheelRotation(), event.getX(), event.getY());
				((StdView) view).getEditButton().updatePosition();
				((StdView) view).repaint();
			}
		};

		listenerAbout = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				((StdView) view).getAboutView().setVisible(true);
			}
		};

		listenerHelp = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
			
				if(Desktop.isDesktopSupported()){
					try {
						File myFile = new File("User Guide.pdf");
						Desktop.getDesktop().open(myFile);
					} catch (Exception ex) {
						JOptionPane
								.showMessageDialog(
										((StdView) view),
										"The User Guide must be in the same directorie as the application",
										"File not found", JOptionPane.ERROR_MESSAGE);
					}}
					else {

						JOptionPane
						.showMessageDialog(
								((StdView) view),
								"Please open the PDF by hand or install a PDF-Reader",
								"No PDF-Reader found", JOptionPane.ERROR_MESSAGE);
					}

			}
		};

		// Each stroke item sets the width used for new drawing, copies its icon onto the thickness
		// menu button and, after clearLineStrokeSelection removed the border from all four items,
		// marks itself with a black border.
		listenerToggleLineStroke1Tool = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				settings.setStrokeWidth(Settings.DEFAULT_STROKE_WIDTH_1);
				Icon icon = ((StdView) view).getSelectStrokeItem1()
						.getIcon();
				((StdView) view).getSelectLineThicknessMenuButton().setIcon(
						icon);
				clearLineStrokeSelection();
				((StdView) view).getSelectStrokeItem1().setBorder(
						new LineBorder(Color.BLACK));
			}
		};

		listenerToggleLineStroke2Tool = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				settings.setStrokeWidth(Settings.STROKE_WIDTH_2);
				Icon icon = ((StdView) view).getSelectStrokeItem2()
						.getIcon();
				((StdView) view).getSelectLineThicknessMenuButton().setIcon(
						icon);
				clearLineStrokeSelection();
				((StdView) view).getSelectStrokeItem2().setBorder(
						new LineBorder(Color.BLACK));
			}
		};
		listenerToggleLineStroke3Tool = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				settings.setStrokeWidth(Settings.STROKE_WIDTH_3);
				Icon icon = ((StdView) view).getSelectStrokeItem3()
						.getIcon();
				((StdView) view).getSelectLineThicknessMenuButton().setIcon(
						icon);
				clearLineStrokeSelection();
				((StdView) view).getSelectStrokeItem3().setBorder(
						new LineBorder(Color.BLACK));
			}
		};
		listenerToggleLineStroke4Tool = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				settings.setStrokeWidth(Settings.STROKE_WIDTH_4);
				Icon icon = ((StdView) view).getSelectStrokeItem4()
						.getIcon();
				((StdView) view).getSelectLineThicknessMenuButton().setIcon(
						icon);
				clearLineStrokeSelection();
				((StdView) view).getSelectStrokeItem4().setBorder(
						new LineBorder(Color.BLACK));
			}
		};

		listenerNewFile = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Nothing happens unless resolveChanges reports the changes saved or discarded;
				// then the model, undo history and selection are emptied and the current file is
				// forgotten, so the next save asks for a name.
				if (resolveChanges()) {
					model.clear();
					commandHandler.clearHistory();
					selection.clear();
					fileSaved = null;
					((StdView) view).setTitle("Flexisketch");
				}

			}

		};

		listenerOpenFile = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				// Cancelling the save prompt stops the open before the file chooser appears.
				boolean yesNo = resolveChanges();
				if (yesNo) {

					JFileChooser chooser = new JFileChooser();

					chooser.setDialogTitle("Load an other sketch");
					chooser.setApproveButtonText("Load");

					// Desktop XML and mobile ZIP sketches can both be opened; a ZIP then stays the
					// current file, and saveChanges sends any ZIP path to save-as.
					chooser.setFileFilter(new javax.swing.filechooser.FileNameExtensionFilter(
							"only FS Desktop XML or FS Mobile ZIP files",
							"xml", "zip"));

					int retVal = chooser
							.showOpenDialog((StdView) getView());
					if (retVal == JFileChooser.APPROVE_OPTION) {
						fileSaved = chooser.getSelectedFile();
						((StdView) view).setTitle("Flexisketch "
								+ fileSaved.getName());

						 // After loading, the undo history is cleared so undo cannot reach back
						 // into the previous sketch, and the changed flag and selection are reset.
						 EditorStorageHelper.load(fileSaved, getModel(),
						 getView());
						commandHandler.clearHistory();
						model.setChanged(false);
						selection.clear();
						 }
					if (retVal == JFileChooser.CANCEL_OPTION) {
						chooser.setVisible(false);
						return;
					}
				}
			}
		};

		listenerQuit = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				quit();
			}
		};

		exitOnCloseWindowListener = new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent event) {
				// Closing the window goes through quit like the menu item, so a cancelled prompt
				// keeps the window open.
				quit();
			}
		};

		listenerReDo = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				// The selection is cleared after redo and undo, as it may still hold elements the
				// command just took out of the model.
				commandHandler.redo();
				selection.clear();
			}
		};

		listenerUnDo = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				commandHandler.undo();
				selection.clear();
			}
		};

		listenerSaveAs = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				fileSaveAs();
			}
		};

		listenerSaveFile = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				saveChanges();

			}
		};

		listenerExportJPG = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				File selectedFile;
				int option;
				// The loop asks again while the user answers No to overwriting; option is reset to
				// APPROVE_OPTION on each pass, so choosing a file that does not exist ends the
				// loop.
				do {
					JFileChooser chooser = new JFileChooser();
					chooser.setDialogTitle("Save file as JPG");
					chooser.setFileFilter(new javax.swing.filechooser.FileNameExtensionFilter(
							"only jpg files", "jpg"));
					option = JFileChooser.APPROVE_OPTION;

					int saveDialogReturnValue = chooser
							.showSaveDialog(chooser);

					if (saveDialogReturnValue != JFileChooser.APPROVE_OPTION) {
						return;
					}

					selectedFile = chooser.getSelectedFile();
					// The .jpg suffix is added only when the name lacks it and no file of that
					// name exists: "plan" becomes "plan.jpg", while an existing file named "plan"
					// is kept and leads to the overwrite question.
					if (!selectedFile.toString().endsWith(".jpg")
							&& !selectedFile.exists()) {
						selectedFile = new File(selectedFile.toString()
								+ ".jpg");
					}

					if (selectedFile.exists()) {
						option = JOptionPane.showConfirmDialog(null,
								"Overwrite existing file?",
								"File already exists",
								JOptionPane.YES_NO_CANCEL_OPTION);

						if (option == JOptionPane.CANCEL_OPTION || option == JOptionPane.CLOSED_OPTION) {
							return;
						}
					}

				} while (option == JOptionPane.NO_OPTION);

				// Rendering failures, including Errors such as running out of memory, are caught
				// below; write failures are reported by the inner catch instead.
				ModelImage scrImage = new ModelImage(model);
				try {
					BufferedImage shot = scrImage.createImage();
					try {
						scrImage.writeImage(shot, selectedFile.toString());
					} catch (IOException e) {
						e.printStackTrace();
						JOptionPane.showMessageDialog(null,
								"Could not write the image:\n" + e.getMessage(),
								"Error", JOptionPane.ERROR_MESSAGE);
					}
				} catch (Exception e) {
					// The element count, not the kind of failure, decides the message: with
					// elements the sketch is reported as too large, with none as an empty drawing.
					if (model.getAllElements().size() > 0) {
						JOptionPane
								.showMessageDialog(
										null,
										"Not enough operative memory to save the sketch.\nThe sketch is too big.",
										"Error", JOptionPane.ERROR_MESSAGE);
					} else {
						JOptionPane.showMessageDialog(null,
								"There is nothing to be saved as JPG.",
								"No drawing", JOptionPane.PLAIN_MESSAGE);
					}
				} catch (Error e) {
					if (model.getAllElements().size() > 0) {
						JOptionPane
								.showMessageDialog(
										null,
										"Not enough operative memory to save the sketch.\nThe sketch is too big.",
										"Error", JOptionPane.ERROR_MESSAGE);
					} else {
						JOptionPane.showMessageDialog(null,
								"There is nothing to be saved as JPG.",
								"No drawing", JOptionPane.PLAIN_MESSAGE);
					}
				}
			}
		};

		listenerSettings = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				// A new dialog shows the stored settings. The link strategy is copied from the
				// settings into every link when setVisible returns.
				settingsView = new SettingsView();
				settingsView.setVisible(true);
				// Every link in the model gets the current strategy, whether or not the dialog
				// changed it.
				for (Link link : model.getLinks()) {
					link.setStrategy(settings.getCurrentLinkStrategy());
				}
				((StdView) view).repaint();
			}
		};

		listenerZoomIn = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The zoom buttons pivot on the display centre; integer division truncates, so an
				// 801-pixel wide window pivots at x = 400.
				scale(1, model.getGlobalData().getDisplayWidth() / 2,
						model.getGlobalData().getDisplayHeight() / 2);
				((StdView) view).repaint();
			}
		};

		listenerZoomOut = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				scale(-1, model.getGlobalData().getDisplayWidth() / 2,
						model.getGlobalData().getDisplayHeight() / 2);
				((StdView) view).repaint();
			}
		};

		listenerToggleLinkingTool = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				((StdView) view).deselectModeButtons();
				((StdView) view).getSelectLinkFiguresButton()
						.setSelected(true);
				// setTool also sets the cursor; this tool's button is selected after all mode
				// buttons were deselected.
				setTool(linkingTool);
			}
		};

		listenerToggleScrollTool = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				((StdView) view).deselectModeButtons();
				((StdView) view).getSelectScrollModeButton()
						.setSelected(true);
				// Scroll mode stays active after each drag, since mouseReleased does not reset it.
				setTool(scrollTool);
			}
		};

		listenerToggleTextFieldTool = new ActionListener() {

			public void actionPerformed(ActionEvent event) {
				((StdView) view).deselectModeButtons();
				((StdView) view).getSelectTextFieldButton().setSelected(
						true);
				setTool(textFieldTool);
			}
		};

		listenerToggleDrawActorTool = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				((StdView) view).deselectModeButtons();
				((StdView) view).getSelectDrawActorButton().setSelected(
						true);
				setTool(actorTool);
			}
		};

		listenerToggleDrawElipseTool = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				((StdView) view).deselectModeButtons();
				((StdView) view).getSelectDrawElipsButton().setSelected(
						true);
				setTool(circleTool);
			}
		};

		listenerToggleDrawLineTool = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				((StdView) view).deselectModeButtons();
				((StdView) view).getSelectDrawLineButton().setSelected(
						true);
				setTool(lineTool);
			}
		};

		listenerToggleDrawFreeTool = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				((StdView) view).deselectModeButtons();
				((StdView) view).getSelectDrawModeButton().setSelected(
						true);
				// Free draw likewise stays active across releases, unlike the other drawing tools.
				setTool(freeDrawTool);
			}
		};

		listenerToggleDrawRectangleTool = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				((StdView) view).deselectModeButtons();
				((StdView) view).getSelectDrawRectangleButton()
						.setSelected(true);
				setTool(rectTool);
			}
		};

		listenerToggleDrawTriangleTool = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				((StdView) view).deselectModeButtons();
				((StdView) view).getSelectDrawTriangleButton().setSelected(
						true);
				setTool(triangleTool);
			}
		};

		listenerToggleDrawRhombusTool = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				((StdView) view).deselectModeButtons();
				((StdView) view).getSelectDrawRhombusButton().setSelected(
						true);
				setTool(rhombusTool);
			}
		};

		listenerToggleSelectionTool = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				((StdView) view).deselectModeButtons();
				((StdView) view).getSelectFigureButton()
						.setSelected(true);
				setTool(selectionTool);
			}
		};

		listenerClearScreen = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				int answer = JOptionPane.showOptionDialog((StdView) view,
						"What do you want to clear?", "Clear sketch",
						JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE,
						null, new Object[] { "Sketch", "Sketch and Library",
								"Cancel" }, "Sketch");

				// The answer is the index into the option array: 0 is "Sketch", 1 is "Sketch and
				// Library", 2 is "Cancel"; closing the dialog gives CLOSED_OPTION.
				if (answer == 2 || answer == JOptionPane.CLOSED_OPTION) {
					// 2 -> cancel option
					return;
				}

				// The command is built while the model still holds its elements, before
				// model.clear runs.
				Command command = new ClearModelCommand(model);

				model.clear();
				selection.clear();

				// Answer 1 also empties the type library, refreshes its panel and, when a server
				// controller has been set, tells it to clear all.
				if (answer == 1) {
					// clear also typelibrary
					model.getTypeLibrary().clear();
					((StdView) view).getTypeLibraryPanel().update();
					if (serverController != null) {
						serverController.clearAll();
					}
				}
				// Clearing resets the zoom to 1.0 (model.clear already did, with the scroll offset).
				model.getGlobalData().setScaleFactor(1.0);
				// The whole clear is recorded as one command after all steps ran.
				commandHandler.addCommand(command);
			}
		};

		listenerCopyFigure = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				// Each copy replaces the buffer's content; only the selected symbols and text
				// fields are put into it, and paste becomes available.
				buffer.clear();
				for (Symbol symbol : selection.getSymbols()) {
					buffer.put(symbol);
				}
				for (TextField field : selection.getTextFields()) {
					buffer.put(field);
				}
				((StdView) view).getPasteFigureButton().setEnabled(
						true);
			}
		};

		listenerCutFigure = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				// Cut removes selected links and text boxes from the model as well, but buffers
				// only symbols and text fields, like copy. Like delete, it takes each cut link
				// off both end symbols, and the command gets the cut symbols' links too.
				List<Element> cutElements = selection.getAllElements();
				// Links of each cut symbol join cutElements before the symbol leaves the model, so
				// removeLinks can detach them and the command can bring them back.
				buffer.clear();
				for (Symbol symbol : selection.getSymbols()) {
					buffer.put(symbol);
					cutElements.addAll(symbol.getLinks());
					model.removeSymbol(symbol);
				}
				// removeLinks acts only on the Link entries among the cut elements, both the
				// selected links and those of the cut symbols.
				removeLinks(cutElements);
				for (TextBox textBox : selection.getTextBoxes()) {
					model.removeTextBox(textBox);
				}

				for (TextField textField : selection.getTextFields()) {
					buffer.put(textField);
					model.removeTextField(textField);
				}

				// The command gets the buffer and every cut element; the selection is cleared
				// afterwards because its elements are no longer in the model.
				commandHandler.addCommand(new CutCommand(model, buffer,
						cutElements));
				selection.clear();
				((StdView) view).getPasteFigureButton().setEnabled(
						true);
			}
		};

		listenerPaste = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				// The world point at the top-left screen corner is where the top-left corner of
				// the pasted group lands.
				Point2D.Double zero = model
						.getGlobalData()
						.screenToWorldCoordinates(
								new Point2D.Double(0.0, 0.0));
				double deltaX = zero.getX();
				double deltaY = zero.getY();

				// The pasted elements replace the current selection; the move below and the
				// command both take them from it.
				selection.clear();

				for (Symbol symbol : buffer.getCopiedSymbols()) {
					model.addSymbol(symbol);
					selection.add(symbol);
				}
				for (TextField field : buffer.getCopiedTextFields()) {
					model.addTextField(field);
					selection.add(field);
				}
				for (TextBox box : buffer.getCopiedTextBoxes()) {
					model.addTextBox(box);
					selection.add(box);
				}
				for (Link link : buffer.getCopiedLinks()) {
					model.addLink(link);
					selection.add(link);
				}

				// minX and minY start at Double.MAX_VALUE and become the smallest bounds corner
				// over all pasted elements; with an empty buffer they stay there, but nothing is
				// moved.
				double minX = Double.MAX_VALUE;
				double minY = Double.MAX_VALUE;

				for (Element el : selection.getAllElements()) {
					if (el.getBounds().getMinX() < minX) {
						minX = el.getBounds().getMinX();
					}
					if (el.getBounds().getMinY() < minY) {
						minY = el.getBounds().getMinY();
					}
				}

				// Symbols and text fields are shifted by the difference: with the visible corner
				// at world (100, 50) and the group's corner at (300, 200), each moves by (-200,
				// -150).
				for (Symbol el : selection.getSymbols()) {
					el.move(deltaX - minX, deltaY - minY);
				}
				for (TextField el : selection.getTextFields()) {
					el.move(deltaX - minX, deltaY - minY);
				}
				// The command records every pasted element, read from the selection after the
				// move.
				commandHandler.addCommand(new PasteCommand(model,
						selection.getAllElements()));
			}
		};

		listenerVisibleNonTypes = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				boolean result = ((StdView) view).getMenuNonTypesCheckBox()
						.isSelected();
				// The checkbox state is stored as the non-type visibility setting and takes effect
				// with the repaint.
				settings.setNonTypeVisible(result);
				((StdView) view).repaint();
			}
		};

		listenerWindow = new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent event) {
				// Keeping the stored size current keeps the zoom-button pivot at the window
				// centre.
				model.getGlobalData().setDisplayWidth(
						((StdView) view).getDrawWindow().getWidth());
				model.getGlobalData().setDisplayHeight(
						((StdView) view).getDrawWindow().getHeight());
			}
		};

		listenerTrash = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				List<Symbol> deletedSymbols = new LinkedList<Symbol>();
				List<Link> deletedLinks = new LinkedList<Link>();
				List<TextBox> deletedTextBoxes = new LinkedList<TextBox>();
				List<TextField> deletedTextFields = new LinkedList<TextField>();

				// Deleting a symbol also removes its text boxes and links from the model, and its
				// links from both end symbols. All of them are collected so the single
				// DeleteCommand can restore them together.
				for (Symbol symbol : selection.getSymbols()) {
					getModel().removeSymbol(symbol);
					deletedSymbols.add(symbol);
					for (TextBox box : symbol.getTextBoxes()) {
						getModel().removeTextBox(box);
						deletedTextBoxes.add(box);
					}
					for (Link link : symbol.getLinks()) {
						getModel().removeLink(link);
						link.getFirstSymbol().removeLink(link);
						link.getSecondSymbol().removeLink(link);
						deletedLinks.add(link);
					}
				}
				// Selected links are taken out of the model and off both of their end symbols.
				for (Link link : selection.getLinks()) {
					getModel().removeLink(link);

					Symbol parent = link.getFirstSymbol();
					parent.removeLink(link);
					parent = link.getSecondSymbol();
					parent.removeLink(link);
					deletedLinks.add(link);
				}
				// A selected text box is also taken off its parent symbol so the symbol no longer
				// lists it.
				for (TextBox box : selection.getTextBoxes()) {
					getModel().removeTextBox(box);
					Symbol parent = box.getParent();
					parent.removeTextBox(box);
					deletedTextBoxes.add(box);
				}
				for (TextField field : selection.getTextFields()) {
					getModel().removeTextField(field);
					deletedTextFields.add(field);
				}
				// One DeleteCommand covers all four lists, so a single undo restores everything
				// removed here.
				commandHandler.addCommand(new DeleteCommand(getModel(),
						deletedSymbols, deletedLinks, deletedTextBoxes,
						deletedTextFields));

				// The buffer is emptied after a delete, so a following paste adds nothing.
				buffer.clear();

				selection.clear();
			}
		};

		listenerGroup = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Grouping runs only when the selection allows it; the command captures the
				// selected elements after the group was made.
				if (selection.isGroupPossible()) {
					selection.createGroupFromCurrentSelection();
					commandHandler.addCommand(new GroupCommand(selection,
							selection.getAllElements()));
				}
			}
		};

		listenerUngroup = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Each selected element that belongs to a group is released from it, and the
				// command keeps the elements for undo.
				if (selection.isUngroupPossible()) {
					for (Element element : selection.getAllElements()) {
						if (selection.isInAGroup(element)) {
							selection.releaseGroup(element);
						}
					}
					commandHandler.addCommand(new UnGroupCommand(selection,
							selection.getAllElements()));
				}
			}
		};

		listenerMerge = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Merge builds one new symbol with a fresh id from the lines of all selected
				// symbols. The old symbols, their text boxes and links and the selected links leave
				// the model.
				Symbol newSymbol = new Symbol(model, UUID.randomUUID());

				List<Line> lines = new LinkedList<Line>();
				List<TextBox> textBoxes = new LinkedList<TextBox>();
				List<Element> removedElements = new LinkedList<Element>();

				// The lines of all selected symbols are collected, in selection order, for the new
				// symbol.
				for (Symbol symbol : selection.getSymbols()) {
					lines.addAll(symbol.getLines());
					for (TextBox textBox : symbol.getTextBoxes()) {
						textBoxes.add(textBox);
						model.removeTextBox(textBox);
						removedElements.add(textBox);
					}
					// removeSymbol also takes the symbol's links, so undo must bring them back.
					removedElements.addAll(symbol.getLinks());
					model.removeSymbol(symbol);
					removedElements.add(symbol);
				}

				removedElements.addAll(selection.getLinks());
				removeLinks(removedElements);

				newSymbol.setLines(lines);
				// Each text box is re-created as a copy attached to the new symbol alone (the copy
				// constructor also registers it with the old parent). The copies are handed to the
				// command.
				for (TextBox textBox : textBoxes) {
					TextBox newTextBox = new TextBox(textBox);
					textBox.getParent().removeTextBox(newTextBox);
					newTextBox.setParent(newSymbol);
					newSymbol.addTextBox(newTextBox);
					model.addTextBox(newTextBox);
				}
				// The command gets everything removed plus the new symbol with its copied text
				// boxes; the new symbol then joins the model and becomes the only selected
				// element.
				commandHandler.addCommand(new MergeCommand(model,
						removedElements, newSymbol, newSymbol.getTextBoxes()));
				selection.clear();
				selection.add(newSymbol);
				model.addSymbol(newSymbol);
			}
		};

		listenerAddTextBox = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// A text box is added only when exactly one element is selected, and that element
				// is taken as the parent symbol.
				if (selection.size() != 1) {
					return;
				}
				Symbol parent = selection.getSingleSymbol();
				TextBox textBox = new TextBox("", parent, getModel(),
						UUID.randomUUID());
				// The empty text box enters the model before the dialog opens; cancelling or
				// entering nothing removes it from the parent and the model again and records no
				// command.
				getModel().addTextBox(textBox);
				String content = JOptionPane.showInputDialog(
						((StdView) view), "Add a text box");
				if (content == null || content.isEmpty()) {
					parent.removeTextBox(textBox);
					getModel().removeTextBox(textBox);
				} else {
					textBox.setText(content);
					commandHandler.addCommand(new AddTextBoxCommand(
							getModel(), parent, textBox));
				}
			}
		};

		listenerAddType = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				TypeLibrary typeLibrary = model.getTypeLibrary();
				// The name is set as the selected symbol's type, and a clone of the symbol is
				// stored in the type library; cancelling or an empty name changes nothing.
				if (selection.isAddTypePossible()) {
					String type = JOptionPane.showInputDialog(
							((StdView) view), "Add new type");
					if (type == null || type.isEmpty()) {
						return;
					}

					Symbol symbol = selection.getSingleSymbol();
					symbol.setType(type);

					Symbol tmpSymbol = symbol.clone();

					// the library copy is stored at the origin
					Rectangle2D.Double bounds = tmpSymbol.getBounds();
					bounds.x = 0;
					bounds.y = 0;
					tmpSymbol.setBounds(bounds);
					typeLibrary.add(tmpSymbol);
					((StdView) view).getTypeLibraryPanel().update();
				}
			}
		};

		listenerEditText = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {

				// A single text field takes precedence over a single text box; with neither, the
				// listener only clears the selection and repaints.
				if (selection.getTextFields().size() == 1) {
					TextField textField = selection.getSingleTextField();

					String oldText = textField.getText();
					String content = JOptionPane.showInputDialog("Edit text",
							oldText);
					// Cancelling returns at once and leaves the selection as it is.
					if (content == null) {
						return;
					}
					// A blank answer, such as three spaces, deletes the field and records a
					// DeleteCommand built from the current selection lists.
					if (content.trim().isEmpty()) {
						model.removeTextField(textField);
						commandHandler.addCommand(new DeleteCommand(model,
								selection.getSymbols(), selection.getLinks(),
								selection.getTextBoxes(), selection
										.getTextFields()));
					} else if (!content.equals(oldText)) {
						// Otherwise a text change is recorded only when the text differs.
						textField.setText(content);
						commandHandler.addCommand(new ModifyTextCommand(
								textField, oldText));
					}
				} else if (selection.getTextBoxes().size() == 1) {
					TextBox textBox = selection.getSingleTextBox();

					String oldText = textBox.getText();
					String content = JOptionPane.showInputDialog("Edit text",
							oldText);

					// For a text box, cancelling falls through to clearing the selection, and a
					// blank answer takes the box off its parent and out of the model.
					if (content != null && content.trim().isEmpty()) {
						textBox.getParent().removeTextBox(textBox);
						model.removeTextBox(textBox);
						commandHandler.addCommand(new DeleteCommand(model,
								selection.getSymbols(), selection.getLinks(),
								selection.getTextBoxes(), selection
										.getTextFields()));
					} else if (content != null && !content.equals(oldText)) {
						textBox.setText(content);
						commandHandler.addCommand(new ModifyTextCommand(
								textBox, oldText));
					}
				}
				selection.clear();
				((StdView) view).repaint();
			}
		};

		listenerEditLineArrowFirst = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				// Each arrow entry sets one arrow type on the single selected link; the zero move
				// leaves the position unchanged while running the link's move logic with the new
				// type.
				Link link = selection.getSingleLink();
				link.setType(Link.ARROW_TO_FIRST);
				link.move(0, 0);
			}
		};

		listenerEditLineArrowSecond = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				Link link = selection.getSingleLink();
				link.setType(Link.ARROW_TO_SECOND);
				link.move(0, 0);
			}
		};

		listenerEditLineArrowBoth = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				Link link = selection.getSingleLink();
				link.setType(Link.ARROW_TO_BOTH);
				link.move(0, 0);
			}
		};

		listenerEditLineArrowNone = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				Link link = selection.getSingleLink();
				link.setType(Link.ARROW_TO_NONE);
				link.move(0, 0);
			}
		};

		listenerCommandHandler = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The event source is the notifying command handler; its undo and redo
				// availability enables or disables the two buttons.
				StdCommandHandler commandHandler = (StdCommandHandler) e
						.getSource();

				boolean undoPossible = commandHandler.undoPossible();
				boolean redoPossible = commandHandler.redoPossible();

				((StdView) view).getUnDoButton().setEnabled(undoPossible);
				((StdView) view).getReDoButton().setEnabled(redoPossible);
			}
		};

		listenerSelection = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				((StdView) view).getCopyFigureButton().setEnabled(
						selection.size() > 0);
				((StdView) view).getCutFigureButton().setEnabled(
						selection.size() > 0);
				// Copy and cut follow the selection size on every notification, and an empty
				// selection hides the edit button.
				if (selection.size() == 0) {
					((StdView) view).getEditButton().setVisible(false);
				}
			}
		};

		listenerEditSelection = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The menu opens just below the edit button: a button at (120, 40) with height 24
				// places it at (120, 64) in draw-window coordinates.
				contextMenu.getCurrentMenu().show(
						((StdView) view).getDrawWindow(),
						((StdView) view).getEditButton().getBounds().x,
						((StdView) view).getEditButton().getBounds().y
								+ ((StdView) view).getEditButton().getBounds().height);
			}
		};

		listenerDeleteShapeFromList = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				removeItemFromTypeLibrary();
			}
		};

		listenerReplaceTypes = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				ReplaceTypeDialog dialog = new ReplaceTypeDialog(
						model.getTypeLibrary());
				// Only a positive dialog result triggers the replacement, with the type and
				// replacing symbol read from the dialog.
				int ret = dialog.showDialog();
				if (ret > 0) {
					String type = dialog.getTypeToReplace();
					Symbol replacingSymbol = dialog.getReplacingSymbol();
					replaceAllSymbols(type, replacingSymbol);
				}
			}
		};

		listenerSaveTypeLibrary = new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent event) {
				JOptionPane.showMessageDialog((StdView) view,
						"This feature is not implemented");
			}
		};

		listenerLoadTypeLibrary = new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent event) {
				JFileChooser chooser = new JFileChooser();

				chooser.setDialogTitle("Import a typelibrary");
				chooser.setApproveButtonText("Import");

				chooser.setFileFilter(new javax.swing.filechooser.FileNameExtensionFilter(
						"only xml files", "xml"));

				int retVal = chooser.showOpenDialog((StdView) getView());
				if (retVal == JFileChooser.APPROVE_OPTION) {
					// The XML file's types are read into the model's library; the panel is
					// refreshed afterwards, also when the chooser returns an error value.
					TypeStorageHelper.readXmlIntoTypeLibrary(
							chooser.getSelectedFile(), model);
				} else if (retVal == JFileChooser.CANCEL_OPTION) {
					chooser.setVisible(false);
					return;
				}

				((StdView) view).getTypeLibraryPanel().update();
			}
		};

		listenerStartServer = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Toggles the server. A new server controller is created on every start and kept
				// only if the server starts, and the locking menu items are enabled only while it
				// runs.
				if (!ServerFactory.getInstance().isRunning()) {
					IServerController controller = new ServerControllerImpl(dataSender,
							getModel(), getView());
					try {
						ServerFactory.getInstance().startServer(
								ServerFactory.NETTY_SERVER, dataSender,
								controller);
						serverController = controller;
						((StdView) view).getMenuStartServer().setText(
								"Stop Server");

						((StdView) view).getMenuToggleLocking().setEnabled(
								true);
						((StdView) view).getMenuUnlockAllElements()
								.setEnabled(true);
					} catch (ServerFactoryException ex) {
						JOptionPane.showMessageDialog((StdView) view,
								ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					}
				} else {
					ServerFactory.getInstance().stopServer();
					((StdView) view).getMenuStartServer().setText(
							"Start Server");
					((StdView) view).getMenuToggleLocking()
							.setEnabled(false);
					((StdView) view).getMenuUnlockAllElements()
							.setEnabled(false);
				}
			}
		};

		listenerToggleLocking = new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent event) {
				ServerConfig.isLockingEnabled = ((StdView) view).getMenuToggleLocking().isSelected();
			}
		};

		listenerUnlockAllElements = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				serverController.unlockAllElements();
			}
		};

		// Drag and drop
		((StdView) view).getDrawWindow().setDropTarget(
				new DropTarget(((StdView) view).getDrawWindow(),
						new DropTargetAdapter() {
							@Override
							public void drop(DropTargetDropEvent event) {
								// The dropped transferable is read as a Symbol and added to the
								// model with a copy drop; any exception, including a failed cast,
								// rejects the drop.
								try {
									Symbol symbol = (Symbol) event
											.getTransferable().getTransferData(
													null);
									if (event.isDataFlavorSupported(null)) {
										event.acceptDrop(DnDConstants.ACTION_COPY);
										model.addSymbol(symbol);
										event.dropComplete(true);
									} else {
										event.rejectDrop();
									}
								} catch (Exception e) {
									e.printStackTrace();
									event.rejectDrop();
								}
							}
						}));

		// Registration comes last because it reads every listener field assigned above.
		registerListeners();
		setKeyboardActions();
	}

	@Override
	public final Model getModel() {
		return model;
	}

	@Override
	public final View getView() {
		return view;
	}

	@Override
	public final Tool getTool() {
		return activeTool;
	}

	@Override
	public final void setTool(Tool tool) {
		// A null tool falls back to the default tool, and the draw window cursor follows the new
		// tool.
		if (tool == null) {
			tool = defaultTool;
		}
		activeTool = tool;
		((StdView) view).getDrawWindow().setCursor(
				activeTool.getCursor());
	}

	@Override
	public final void setDefaultTool(Tool tool) {
		// Only the fallback for setTool(null) changes; the active tool stays as it is.
		defaultTool = tool;
	}

	/**
	 * registers all listeners to the gui objects
	 */
	private void registerListeners() {
		((StdView) view).getDrawWindow().addMouseListener(listenerMouse);
		((StdView) view).getDrawWindow().addMouseMotionListener(
				listenerMouseMotion);
		((StdView) view).getDrawWindow().addMouseWheelListener(
				listenerMouseWheel);
		((StdView) view).getMenuAbout().addActionListener(listenerAbout);
		((StdView) view).getMenuHelp().addActionListener(listenerHelp);
		((StdView) view).getMenuNewFile().addActionListener(listenerNewFile);
		((StdView) view).getOpenFileButton().addActionListener(
				listenerOpenFile);
		((StdView) view).getMenuOpenfile().addActionListener(listenerOpenFile);
		((StdView) view).getMenuPaste().addActionListener(listenerPaste);
		((StdView) view).getPasteFigureButton().addActionListener(
				listenerPaste);
		((StdView) view).getMenuQuit().addActionListener(listenerQuit);

		((StdView) view).getMenuRedo().addActionListener(listenerReDo);
		((StdView) view).getReDoButton().addActionListener(listenerReDo);
		((StdView) view).getMenuUndo().addActionListener(listenerUnDo);
		((StdView) view).getUnDoButton().addActionListener(listenerUnDo);
		((StdView) view).getMenuSaveAs().addActionListener(listenerSaveAs);

		((StdView) view).getMenuSaveFile().addActionListener(
				listenerSaveFile);
		((StdView) view).getSaveFileButton().addActionListener(
				listenerSaveFile);
		((StdView) view).getMenuScreenshot().addActionListener(
				listenerExportJPG);
		((StdView) view).getMenuSettings().addActionListener(
				listenerSettings);
		((StdView) view).getZoomInButton().addActionListener(listenerZoomIn);
		((StdView) view).getZoomOutButton().addActionListener(listenerZoomOut);
		((StdView) view).getSelectStrokeItem1().addActionListener(
				listenerToggleLineStroke1Tool);
		((StdView) view).getSelectStrokeItem2().addActionListener(
				listenerToggleLineStroke2Tool);
		((StdView) view).getSelectStrokeItem3().addActionListener(
				listenerToggleLineStroke3Tool);
		((StdView) view).getSelectStrokeItem4().addActionListener(
				listenerToggleLineStroke4Tool);
		((StdView) view).getSelectScrollModeButton().addActionListener(
				listenerToggleScrollTool);
		((StdView) view).getSelectLinkFiguresButton().addActionListener(
				listenerToggleLinkingTool);
		((StdView) view).getSelectTextFieldButton().addActionListener(
				listenerToggleTextFieldTool);

		((StdView) view).getSelectDrawActorButton().addActionListener(
				listenerToggleDrawActorTool);
		((StdView) view).getSelectDrawElipsButton().addActionListener(
				listenerToggleDrawElipseTool);
		((StdView) view).getSelectDrawLineButton().addActionListener(
				listenerToggleDrawLineTool);
		((StdView) view).getSelectDrawModeButton().addActionListener(
				listenerToggleDrawFreeTool);
		((StdView) view).getSelectDrawRectangleButton().addActionListener(
				listenerToggleDrawRectangleTool);
		((StdView) view).getSelectDrawTriangleButton().addActionListener(
				listenerToggleDrawTriangleTool);
		((StdView) view).getSelectDrawRhombusButton().addActionListener(
				listenerToggleDrawRhombusTool);

		((StdView) view).getSelectFigureButton().addActionListener(
				listenerToggleSelectionTool);
		((StdView) view).getSelectFigureButton().requestFocus();

		((StdView) view).getMenuCopy().addActionListener(listenerCopyFigure);
		((StdView) view).getCopyFigureButton().addActionListener(
				listenerCopyFigure);

		((StdView) view).getMenuClearScreen().addActionListener(
				listenerClearScreen);
		((StdView) view).getClearScreenButton().addActionListener(
				listenerClearScreen);

		((StdView) view).getMenuCut().addActionListener(listenerCutFigure);
		((StdView) view).getCutFigureButton().addActionListener(
				listenerCutFigure);

		((StdView) view).getDrawWindow().addComponentListener(listenerWindow);
		((StdCommandHandler) commandHandler)
				.addListener(listenerCommandHandler);

		((StdView) view).addWindowListener(exitOnCloseWindowListener);

		((StdView) view).getEditButton().addActionListener(
				listenerEditSelection);

		// The type library panel's delete, replace, open and save buttons get their listeners
		// here.
		TypeLibraryPanel library = ((StdView) view).getTypeLibraryPanel();
		library.getDeleteButton().addActionListener(
				listenerDeleteShapeFromList);

		((StdView) view).getMenuNonTypesCheckBox().addActionListener(
				listenerVisibleNonTypes);
		((StdView) view).getTypeLibraryPanel().getReplaceButton()
				.addActionListener(listenerReplaceTypes);

		((StdView) view).getTypeLibraryPanel().getOpenButton()
				.addActionListener(listenerLoadTypeLibrary);
		((StdView) view).getTypeLibraryPanel().getSaveButton()
				.addActionListener(listenerSaveTypeLibrary);
		((StdView) view).getMenuStartServer().addActionListener(
				listenerStartServer);
		((StdView) view).getMenuToggleLocking().addActionListener(
				listenerToggleLocking);
		((StdView) view).getMenuUnlockAllElements().addActionListener(
				listenerUnlockAllElements);

		// The selection notifies listenerSelection, which keeps copy, cut and the edit button in
		// step with its size.
		selection.addObserver(listenerSelection);

		// Context menu entries reuse the listeners of the menus and toolbar, so both paths behave
		// alike.
		contextMenu.getContextCut().addActionListener(listenerCutFigure);
		contextMenu.getContextCopy().addActionListener(listenerCopyFigure);
		contextMenu.getContextPaste().addActionListener(listenerPaste);

		contextMenu.getContextGroup().addActionListener(listenerGroup);
		contextMenu.getContextUngroup().addActionListener(listenerUngroup);
		contextMenu.getContextMerge().addActionListener(listenerMerge);
		contextMenu.getContextTrash().addActionListener(listenerTrash);
		contextMenu.getContextAddType().addActionListener(listenerAddType);
		contextMenu.getContextAddTextBox().addActionListener(
				listenerAddTextBox);
		contextMenu.getContextEditText().addActionListener(listenerEditText);

		// The four arrow entries each set one arrow type on the single selected link.
		contextMenu.arrowFirst().addActionListener(listenerEditLineArrowFirst);
		contextMenu.arrowSecond().addActionListener(
				listenerEditLineArrowSecond);
		contextMenu.arrowBoth().addActionListener(listenerEditLineArrowBoth);
		contextMenu.arrowNone().addActionListener(listenerEditLineArrowNone);
	}

	/**
	 * Sets keyboard actions
	 */
	private void setKeyboardActions() {
		((StdView) view)
				.getDrawWindow()
				.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
				.put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "delete");
		((StdView) view).getDrawWindow().getActionMap()
				.put("delete", new AbstractAction() {
					@Override
					public void actionPerformed(ActionEvent event) {
						// Delete runs the same listener as the trash entry, passing the key's
						// event.
						listenerTrash.actionPerformed(event);
					}
				});
		// Shortcuts use Ctrl, or the Meta key when the os.name property contains "mac".
		int ctrlKey = InputEvent.CTRL_MASK;
		String osName = System.getProperty("os.name").toLowerCase();
		if (osName.indexOf("mac") != -1) {
			ctrlKey = InputEvent.META_MASK;
		}

		((StdView) view)
				.getDrawWindow()
				.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
				.put(KeyStroke.getKeyStroke(KeyEvent.VK_A, ctrlKey), "selectAll");
		((StdView) view).getDrawWindow().getActionMap()
				.put("selectAll", new AbstractAction() {
					@Override
					public void actionPerformed(ActionEvent event) {
						// Select all adds every model element to the selection and repaints the
						// draw window.
						selection.addAll(model.getAllElements());
						((StdView) view).getDrawWindow().repaint();
					}
				});
	}

	/**
	 * prompts a file dialog where the user has the possibility to save the
	 * sketch
	 * 
	 * @return <code>true</code> if the sketch was saved, <code>false</code> if
	 *         the user has canceled the dialog or the file could not be written
	 */
	private boolean fileSaveAs() {
		int option;
		// The save target changes only when the file is written.
		File file;
		// Each pass opens a fresh chooser, and option is reset so that choosing a file that does
		// not exist ends the loop.
		do {
			JFileChooser chooser = new JFileChooser();
			chooser.setDialogTitle("Save current sketch");
			chooser.setFileFilter(new javax.swing.filechooser.FileNameExtensionFilter(
					"only xml files", "xml"));
			option = JFileChooser.APPROVE_OPTION;

			int saveDialogReturnValue = chooser.showSaveDialog(chooser);

			if (saveDialogReturnValue != JFileChooser.APPROVE_OPTION) {
				return false;
			}

			file = chooser.getSelectedFile();
			// ".xml" is appended only to a name lacking it that does not exist yet: "plan" becomes
			// "plan.xml".
			if (!file.toString().endsWith(".xml") && !file.exists()) {
				file = new File(file.toString() + ".xml");
			}

			// Yes overwrites, No asks for another name, and Cancel or closing the question aborts
			// the save.
			if (file.exists()) {
				option = JOptionPane.showConfirmDialog(null,
						"Overwrite existing file?", "File already exists",
						JOptionPane.YES_NO_CANCEL_OPTION);

				if (option == JOptionPane.CANCEL_OPTION || option == JOptionPane.CLOSED_OPTION) {
					return false;
				}
			}

		} while (option == JOptionPane.NO_OPTION);
		// A failed write leaves the save target, the title and the changed flag as they were.
		if (!EditorStorageHelper.save(file, model)) {
			return false;
		}
		fileSaved = file;

		((StdView) view).setTitle("Flexisketch " + fileSaved.getName());

		// The model counts as unchanged only after a successful write.
		model.setChanged(false);
		return true;
	}

	/**
	 * Takes each link among the elements out of the model and, as delete does, off both of its
	 * end symbols. Used by cut and merge.
	 */
	private void removeLinks(List<Element> elements) {
		// Elements other than links are skipped.
		for (Element element : elements) {
			if (element instanceof Link) {
				Link link = (Link) element;
				model.removeLink(link);
				link.getFirstSymbol().removeLink(link);
				link.getSecondSymbol().removeLink(link);
			}
		}
	}

	/**
	 * quits the application
	 */
	private void quit() {
		// With unsaved changes the user picks Yes, No or Cancel; closing the dialog matches none
		// of the branches and leaves the application running.
		if (model.isChanged()) {
			int value = JOptionPane.showConfirmDialog((StdView) view,
					"Save changes?", "Quit",
					JOptionPane.YES_NO_CANCEL_OPTION);
			if (value == JOptionPane.YES_OPTION) {
				// If the save is cancelled or fails, the application stays open.
				if (!saveChanges()) {
					return;
				}
				// The server is stopped before each exit.
				ServerFactory.getInstance().stopServer();
				System.exit(0);
			} else if (value == JOptionPane.CANCEL_OPTION) {
				return;
			} else if (value == JOptionPane.NO_OPTION) {
				ServerFactory.getInstance().stopServer();
				System.exit(0);
			}
		} else {
			ServerFactory.getInstance().stopServer();
			System.exit(0);
		}

	}

	/**
	 * saves the changes to the current file. If there is no current file, the
	 * method calls {@link #fileSaveAs()}
	 * 
	 * @return <code>true</code> if the sketch was saved, <code>false</code> if
	 *         the user has cancelled the dialog or the file could not be written
	 */
	private boolean saveChanges() {
		// Saving in place needs a current file whose path, ignoring case, does not contain ".zip":
		// "sketch.ZIP" goes to save-as instead.
		if (fileSaved != null
				&& !fileSaved.getPath().toLowerCase().contains(".zip")) {
			if (!EditorStorageHelper.save(fileSaved, model)) {
				return false;
			}
			model.setChanged(false);
			return true;
		} else {
			boolean saved = fileSaveAs();
			if (saved) {
				model.setChanged(false);
			}
			return saved;
		}
	}

	/**
	 * resolves changes within the model
	 * 
	 * @return <code>true</code> if the user either has changed nothing or has
	 *         saved the current changes. <code>false</code> if the client has
	 *         chosen cancel as choice how he wants to proceed.
	 */
	private boolean resolveChanges() {
		if (model.isChanged()) {
			// With null options the standard Yes, No and Cancel buttons appear; closing the dialog
			// falls to the default branch and counts as cancel.
			int retValue = JOptionPane.showOptionDialog(null, "Save changes?",
					"FlexiSketch", JOptionPane.YES_NO_CANCEL_OPTION,
					JOptionPane.QUESTION_MESSAGE, null, null, null);

			switch (retValue) {
			case JOptionPane.YES_OPTION:
				// Yes lets the caller proceed only if the save succeeded.
				return saveChanges();
			case JOptionPane.CANCEL_OPTION:
				return false;
			case JOptionPane.NO_OPTION:
				return true;
			default:
				return false;
			}
		} else {
			return true;
		}
	}

	/**
	 * removes the current border painting of the "Select line thickness"-Button
	 */
	private void clearLineStrokeSelection() {
		((StdView) view).getSelectStrokeItem1().setBorder(null);
		((StdView) view).getSelectStrokeItem2().setBorder(null);
		((StdView) view).getSelectStrokeItem3().setBorder(null);
		((StdView) view).getSelectStrokeItem4().setBorder(null);
	}

	/**
	 * Zooms by amount steps around the screen point (mouseX, mouseY). Each step changes the scale
	 * by 10% of its current value, so steps compound: 1.0 becomes 1.1, then 1.21.
	 */
	private void scale(double amount, int mouseX, int mouseY) {
		double scaleFactor = model.getGlobalData().getScaleFactor();
		double scaleAmount = scaleFactor * SCALE_SPEED * amount;
		double newScaleFactor = scaleFactor + scaleAmount;
		// Values within 0.05 of 1.0 snap to exactly 1.0: zooming out once from 1.1 gives 0.99,
		// which snaps back to 1.0.
		if (Math.abs(newScaleFactor - 1.0) < 0.05) {
			newScaleFactor = 1.0;
		}

		// The world point under the screen position is taken before and after the scale change,
		// and the scroll offset is moved by their difference to counter the shift the new scale
		// causes at that position.
		Point2D.Double oldZoomCenter = model.getGlobalData()
				.screenToWorldCoordinates(new Point2D.Double(mouseX, mouseY));

		model.getGlobalData().setScaleFactor(newScaleFactor);

		Point2D.Double newZoomCenter = model.getGlobalData()
				.screenToWorldCoordinates(new Point2D.Double(mouseX, mouseY));

		double deltaX = newZoomCenter.x - oldZoomCenter.x;
		double deltaY = newZoomCenter.y - oldZoomCenter.y;
		double oldScrollX = model.getGlobalData().getScrollX();
		double oldScrollY = model.getGlobalData().getScrollY();
		model.getGlobalData().setScrollX(oldScrollX + deltaX);
		model.getGlobalData().setScrollY(oldScrollY + deltaY);

	}

	/** removes an item from the flexisketch type library */
	private void removeItemFromTypeLibrary() {
		// All library types are offered in a choice dialog; cancelling returns null and changes
		// nothing.
		Object[] possibilities = model.getTypeLibrary().getAllTypes()
				.toArray();
		String s = (String) JOptionPane.showInputDialog(((StdView) view),
				"Choose the type to delete:\n", "Delete Type",
				JOptionPane.PLAIN_MESSAGE, null, possibilities, null);
		if (s != null) {

			// After the type leaves the library, every sketch symbol that carried it gets an empty
			// type.
			model.getTypeLibrary().removeType(s);
			((StdView) view).getTypeLibraryPanel().update();
			for (Symbol symbol : model.getSymbols()) {
				if (s.equals(symbol.getType())) {
					symbol.setType("");
				}
			}
		} else {
			return;
		}

	}

	/**
	 * replaces all symbols with type type with the new symbol symbol
	 * 
	 * @param type
	 *            the old one
	 * @param symbol
	 *            the new one
	 */
	private void replaceAllSymbols(String type, Symbol symbol) {
		// The assert only runs when assertions are enabled.
		assert type != null && !type.isEmpty();

		List<Symbol> replacedSymbols = new LinkedList<Symbol>();
		List<List<Line>> oldLines = new LinkedList<List<Line>>();
		List<List<Line>> newLines = new LinkedList<List<Line>>();

		// Each symbol of the given type, except the replacing symbol itself, receives the lines of
		// a fresh copy of the replacing symbol.
		for (Symbol s : model.getSymbols()) {
			if (s.getType().equals(type)) {
				if (s != symbol) {
					replacedSymbols.add(s);
					Symbol copy = new Symbol(symbol);
					// The old bounds are read before setLines and set again afterwards, so the
					// symbol gets its old bounds back with the new lines.
					Rectangle2D.Double oldBounds = s.getBounds();
					// Old and new line lists are kept in parallel, one pair per replaced symbol,
					// for the command to undo or redo.
					oldLines.add(s.getLines());
					s.setLines(copy.getLines());
					s.setBounds(oldBounds);
					newLines.add(copy.getLines());
				}
			}
		}

		// The command is recorded even when no symbol matched, with empty lists.
		Command replaceCommand = new ReplaceTypeCommand(replacedSymbols,
				oldLines, newLines);
		commandHandler.addCommand(replaceCommand);

	}

}
