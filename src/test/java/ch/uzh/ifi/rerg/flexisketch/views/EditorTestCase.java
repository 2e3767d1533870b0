/*
 * Base class for Swing editor tests. Before each test it resets the stored settings, builds model,
 * view and controller on the event thread and keeps the draw window as canvas; after each test it
 * closes any open menu and disposes every window. Clicks and synthetic mouse events go through
 * onEdt, so each action has finished before the next one starts. Code that opens a modal dialog
 * goes through later; dialog() then polls for the dialog, answer, closeDialog or choose act in it,
 * and gone waits until it has closed.
 */
package ch.uzh.ifi.rerg.flexisketch.views;

import ch.uzh.ifi.rerg.flexisketch.controllers.StdController;
import ch.uzh.ifi.rerg.flexisketch.models.StdModel;
import ch.uzh.ifi.rerg.flexisketch.settings.Settings;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;

/**
 * Test helper: starts the editor as StdView.main joins it (StdModel, StdView, StdController) and
 * drives it as a user does: buttons and menu items are clicked, mouse events go to the draw
 * window, and modal dialogs are answered through their own buttons. Needs a display (Xvfb).
 */
public abstract class EditorTestCase {

	/** How long to wait for a dialog, in milliseconds. */
	private static final long TIMEOUT = 10000;

	protected StdModel model;
	protected StdView view;
	protected JPanel canvas;

	@Before
	public void startEditor() throws Exception {
		// the stored settings a test may change go back to their defaults
		Settings settings = Settings.init();
		settings.setColor(Color.BLACK);
		settings.setStrokeWidth(Settings.DEFAULT_STROKE_WIDTH_1);
		settings.setShowTypeNames(true);
		settings.setBendLinking(true);
		settings.setScreenFontSize(Settings.DEFAULT_SCREEN_FONT_SIZE);
		onEdt(() -> {
			model = new StdModel();
			view = new StdView(model);
			new StdController(model, view);
			model.getGlobalData().setDisplayWidth(view.getDrawWindow().getWidth());
			model.getGlobalData().setDisplayHeight(view.getDrawWindow().getHeight());
			canvas = view.getDrawWindow();
		});
	}

	@After
	public void closeEditor() throws Exception {
		onEdt(() -> {
			// The menu selection manager is global, so an open context menu is closed here and the
			// next test's contextItem cannot find a stale one.
			MenuSelectionManager.defaultManager().clearSelectedPath();
			for (Window window : Window.getWindows()) {
				window.dispose();
			}
		});
	}

	/** Runs the code on the event thread and waits for it. */
	protected static void onEdt(Runnable code) {
		// On the event thread the code runs directly, because invokeAndWait throws when called
		// from that thread.
		if (SwingUtilities.isEventDispatchThread()) {
			code.run();
			return;
		}
		try {
			SwingUtilities.invokeAndWait(code);
		} catch (Exception e) {
			// An interruption or an exception thrown by the code becomes an AssertionError, so the
			// test fails with the cause.
			throw new AssertionError(e);
		}
	}

	/** Runs the code on the event thread without waiting, for code that opens a modal dialog. */
	protected static void later(Runnable code) {
		SwingUtilities.invokeLater(code);
	}

	/** Clicks a button or menu item and waits for its action. */
	protected static void click(AbstractButton button) {
		// doClick(0) presses and releases with no hold time.
		onEdt(() -> button.doClick(0));
	}

	/** Sends one mouse event to the draw window; button 1 or 3. */
	protected void mouse(int id, int x, int y, int button) {
		// Button 3 gets the right-button mask and any other value the left one. Releases carry no
		// modifiers, and drags report NOBUTTON, as AWT's own drag events do.
		int mask = button == MouseEvent.BUTTON3 ? InputEvent.BUTTON3_DOWN_MASK : InputEvent.BUTTON1_DOWN_MASK;
		onEdt(() -> canvas.dispatchEvent(new MouseEvent(canvas, id, System.currentTimeMillis(),
				id == MouseEvent.MOUSE_RELEASED ? 0 : mask, x, y, 1, false,
				id == MouseEvent.MOUSE_DRAGGED ? MouseEvent.NOBUTTON : button)));
	}

	/** Presses the left button at the start, drags in two steps and releases at the end. */
	protected void drag(int x1, int y1, int x2, int y2) {
		mouse(MouseEvent.MOUSE_PRESSED, x1, y1, MouseEvent.BUTTON1);
		// The midpoint, e.g. drag(100, 100, 350, 100) passes through (225, 100).
		mouse(MouseEvent.MOUSE_DRAGGED, (x1 + x2) / 2, (y1 + y2) / 2, MouseEvent.BUTTON1);
		mouse(MouseEvent.MOUSE_DRAGGED, x2, y2, MouseEvent.BUTTON1);
		mouse(MouseEvent.MOUSE_RELEASED, x2, y2, MouseEvent.BUTTON1);
	}

	/** Left click on the canvas (the selection tool selects what is there). */
	protected void leftClick(int x, int y) {
		mouse(MouseEvent.MOUSE_PRESSED, x, y, MouseEvent.BUTTON1);
		mouse(MouseEvent.MOUSE_RELEASED, x, y, MouseEvent.BUTTON1);
	}

	/** Draws a rectangle with the rectangle tool. */
	protected void drawRect(int x1, int y1, int x2, int y2) {
		click(view.getSelectDrawRectangleButton());
		drag(x1, y1, x2, y2);
	}

	/** Draws rectangles at (50,50)-(150,150) and (300,50)-(400,150) and links them. */
	protected void drawLinkedRects() {
		drawRect(50, 50, 150, 150);
		drawRect(300, 50, 400, 150);
		click(view.getSelectLinkFiguresButton());
		// From the centre of the first rectangle (100, 100) to the centre of the second (350,
		// 100).
		drag(100, 100, 350, 100);
	}

	/** Right-clicks the point, picks the context menu item and answers its dialog with the text. */
	protected void contextAnswer(int x, int y, String item, String text) {
		rightClick(x, y);
		// The item opens a modal dialog, so it is clicked through later and answer polls for the
		// dialog.
		later(() -> click(contextItem(item)));
		answer(text, 0);
	}

	/** Right click on the canvas: selects what is there and opens the context menu. */
	protected void rightClick(int x, int y) {
		mouse(MouseEvent.MOUSE_PRESSED, x, y, MouseEvent.BUTTON3);
		mouse(MouseEvent.MOUSE_RELEASED, x, y, MouseEvent.BUTTON3);
	}

	/** Returns the item with this text in the context menu that is showing. */
	protected static JMenuItem contextItem(String text) {
		// The first element of the selected path must be the showing popup; with no menu open the
		// array is empty and this throws.
		JPopupMenu menu = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
		for (Component c : menu.getComponents()) {
			// Hidden items are skipped, so only items the user could see are found.
			if (c instanceof JMenuItem && text.equals(((JMenuItem) c).getText()) && c.isVisible()) {
				return (JMenuItem) c;
			}
		}
		throw new AssertionError("no visible context menu item " + text);
	}

	/** Returns the i-th item of the context menu's Edit Line submenu. */
	protected static JMenuItem lineItem(int i) {
		return (JMenuItem) ((JMenu) contextItem("Edit Line")).getMenuComponent(i);
	}

	/** Waits for a modal dialog to show and returns it. */
	protected static JDialog dialog() {
		long end = System.currentTimeMillis() + TIMEOUT;
		while (System.currentTimeMillis() < end) {
			for (Window w : Window.getWindows()) {
				// Returns the first showing JDialog in Window.getWindows order.
				if (w instanceof JDialog && w.isShowing()) {
					return (JDialog) w;
				}
			}
			pause(20);
		}
		throw new AssertionError("no dialog showed");
	}

	/**
	 * Answers the showing dialog: types the text (or picks it in a combo box) if it is not null,
	 * then presses the button-th button that has a label (0 = Yes/OK or the first option).
	 */
	protected static void answer(String text, int button) {
		JDialog d = dialog();
		onEdt(() -> {
			if (text != null) {
				List<JTextField> fields = find(d, JTextField.class);
				List<JComboBox> boxes = find(d, JComboBox.class);
				// A combo box takes precedence over a text field; if the dialog has neither,
				// fields.get(0) throws.
				if (!boxes.isEmpty()) {
					boxes.get(0).setSelectedItem(text);
				} else {
					fields.get(0).setText(text);
				}
			}
			List<JButton> buttons = new ArrayList<JButton>();
			for (JButton b : find(d, JButton.class)) {
				// Buttons without a label, such as a combo box's arrow button, are left out, so
				// the index counts only labelled buttons.
				if (b.getText() != null && !b.getText().isEmpty()) {
					buttons.add(b);
				}
			}
			buttons.get(button).doClick(0);
		});
		gone(d);
	}

	/** Closes the showing dialog as with its window's close box. */
	protected static void closeDialog() {
		JDialog d = dialog();
		onEdt(() -> d.dispatchEvent(new WindowEvent(d, WindowEvent.WINDOW_CLOSING)));
		gone(d);
	}

	/** Picks the file in the showing file chooser and approves it. */
	protected static void choose(File file) {
		JDialog d = dialog();
		onEdt(() -> {
			JFileChooser chooser = find(d, JFileChooser.class).get(0);
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
		gone(d);
	}

	/** Returns every component of the type inside the container, in tree order. */
	protected static <T> List<T> find(Container root, Class<T> type) {
		List<T> result = new ArrayList<T>();
		for (Component c : root.getComponents()) {
			if (type.isInstance(c)) {
				result.add(type.cast(c));
			}
			if (c instanceof Container) {
				result.addAll(find((Container) c, type));
			}
		}
		return result;
	}

	/** Waits until the dialog is closed and the action that opened it has finished. */
	private static void gone(JDialog d) {
		long end = System.currentTimeMillis() + TIMEOUT;
		while (d.isShowing() && System.currentTimeMillis() < end) {
			pause(20);
		}
		// gone does not fail on timeout. The empty onEdt waits until the event that opened the
		// dialog has returned after it closed.
		onEdt(() -> { });
	}

	/** Waits until every action queued on the event thread has finished. */
	protected static void settle() {
		// Two rounds, so actions queued by the first round's events have also finished.
		onEdt(() -> { });
		onEdt(() -> { });
	}

	private static void pause(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			// Restores the interrupt flag that catching the exception cleared.
			Thread.currentThread().interrupt();
		}
	}
}
