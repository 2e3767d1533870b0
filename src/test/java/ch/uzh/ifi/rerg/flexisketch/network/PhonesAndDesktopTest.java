/*
 * Runs end-to-end network tests in which phone controllers and a desktop editor share one sketch
 * through a server on the loopback address. setUp builds the editor on the event thread, starts
 * the server from its menu, clears published user messages and connects phone A and then phone B.
 * tearDown disconnects every phone in the shared list, stops the server and disposes the window.
 * Each test acts through a phone's touches or controller calls, then polls with await until the
 * change shows in the desktop model and in the other phone's ElementsContainer, because updates
 * arrive on network threads. Phone records the host of a lost connection, so tests can tell a loss
 * from a user's own disconnect.
 */
package ch.uzh.ifi.rerg.flexisketch.network;

import ch.uzh.ifi.rerg.flexisketch.controllers.StdController;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.Controller;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.states.MoveState;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.states.SketchState;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.MessageManager;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.UserMessage;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.UserMessage.MessageContent;
import ch.uzh.ifi.rerg.flexisketch.java.models.ElementsContainer;
import ch.uzh.ifi.rerg.flexisketch.java.models.Model;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.Link;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.Picture;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.Symbol;
import ch.uzh.ifi.rerg.flexisketch.java.models.types.TypeLibrary;
import ch.uzh.ifi.rerg.flexisketch.java.models.util.PointJ;
import ch.uzh.ifi.rerg.flexisketch.java.models.util.RectJ;
import ch.uzh.ifi.rerg.flexisketch.models.StdModel;
import ch.uzh.ifi.rerg.flexisketch.network.server.ServerFactory;
import ch.uzh.ifi.rerg.flexisketch.views.StdView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import static ch.uzh.ifi.rerg.flexisketch.network.DesktopServerTest.awaitDialogButton;
import static ch.uzh.ifi.rerg.flexisketch.network.DesktopServerTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Phones and the desktop editor together: the editor is built as its main builds it and its
 * server started from its menu; each phone is a controller of its own sketch, connected to
 * 127.0.0.1 as the connect dialog does. Phone B is made last, so the elements' static look-up of
 * their neighbours (Controller.getElementByServerId) reads B's sketch; the tests let each edit
 * reach B before anything depends on it.
 */
public class PhonesAndDesktopTest {

	/**
	 * Upper bound for every polling loop (await and connect), so a change that never arrives fails
	 * the test after 20 seconds instead of hanging it.
	 */
	private static final long TIMEOUT_SECONDS = 20;

	private StdModel desktop;
	private StdView view;
	private Phone phoneA;
	private Phone phoneB;
	/**
	 * Holds every phone made by connectedPhone, including one a test makes itself, so tearDown can
	 * disconnect all of them.
	 */
	private final List<Phone> phones = new ArrayList<Phone>();

	@Before
	public void setUp() throws Exception {
		// The model, view and controller are built on the event thread, and the model is given the
		// draw window's width and height as its display size.
		SwingUtilities.invokeAndWait(() -> {
			desktop = new StdModel();
			view = new StdView(desktop);
			new StdController(desktop, view);
			desktop.getGlobalData().setDisplayWidth(view.getDrawWindow().getWidth());
			desktop.getGlobalData().setDisplayHeight(view.getDrawWindow().getHeight());
		});
		// Starting the server through the menu item takes the same path a user does; the phones
		// can connect only after this.
		click(view.getMenuStartServer());
		// Drops messages left by earlier tests or by the server start, so published() sees only
		// what this test causes.
		MessageManager.clearMessages();
		phoneA = connectedPhone();
		phoneB = connectedPhone();
	}

	@After
	public void tearDown() throws Exception {
		for (Phone phone : phones) {
			phone.disconnectNetwork();
		}
		// ServerFactory.getInstance() is shared by all tests, so the server is stopped here before
		// the next setUp starts it again from the menu.
		ServerFactory.getInstance().stopServer();
		SwingUtilities.invokeAndWait(() -> view.dispose());
	}

	@Test
	public void strokeOnOnePhoneShowsOnTheDesktopAndTheOtherPhone() throws Exception {
		Symbol symbol = phoneA.drawRectangle(10, 10, 100, 80);

		// The desktop keeps its own element class (models.elements.Symbol, not the phone's
		// java.models one), looked up by the phone's server id.
		await(() -> desktop.getElementByID(symbol.getServerID()) instanceof ch.uzh.ifi.rerg.flexisketch.models.elements.Symbol);
		await(() -> phoneB.elements().getElementByServerId(symbol.getServerID()) instanceof Symbol);
	}

	/**
	 * Pictures make envelopes larger than the 1 MiB Netty takes by default.
	 */
	@Test
	public void largePictureReachesTheOtherPhone() throws Exception {
		// 3 * 1024 * 1024 = 3,145,728 characters, so the picture alone is about three times the
		// default limit.
		char[] image = new char[3 * 1024 * 1024];
		Arrays.fill(image, 'A');

		phoneA.addPicture(new String(image), new RectJ(0, 0, 100, 100));

		// The picture is the only element on phone A, so index 0 is it.
		UUID picture = phoneA.elements().getElements().get(0).getServerID();
		await(() -> phoneB.elements().getElementByServerId(picture) instanceof Picture);
		// B still being connected shows the large envelope did not cost it the connection.
		assertTrue(phoneB.isConnected());
	}

	@Test
	public void selectionWaitsForTheServerAndLocksTheElementOnTheOtherPhone() throws Exception {
		Symbol symbol = sharedRectangle(10, 10, 100, 80);

		// select already waited for the server's grant, so the selection is confirmed when
		// assertSame runs.
		phoneA.select(50, 50);
		assertSame(symbol, phoneA.getSelectedElement());
		await(() -> phoneB.elements().isElementLocked(symbol.getServerID()));
		// Once B sees A's lock, a tap on the same spot selects nothing.
		phoneB.touch(50, 50);
		assertNull(phoneB.getSelectedElement());

		// Tapping empty space at (500, 500) ends A's selection, which releases the lock; B's later
		// selection is granted asynchronously, hence await rather than assert.
		phoneA.touch(500, 500);
		assertNull(phoneA.getSelectedElement());
		await(() -> !phoneB.elements().isElementLocked(symbol.getServerID()));
		phoneB.touch(50, 50);
		await(() -> phoneB.getSelectedElement() != null);
	}

	@Test
	public void movedElementAndTextBoxShowOnTheDesktopAndTheOtherPhone() throws Exception {
		Symbol symbol = sharedRectangle(10, 10, 100, 80);
		phoneA.select(50, 50);
		// The desktop's left edge before the move is the baseline for the check below.
		double left = desktop.getElementByID(symbol.getServerID()).getBounds().x;

		// With the symbol selected in MoveState, this touches down at (50, 50), moves through (80,
		// 50) and lifts at (250, 50), a 200-unit drag to the right.
		phoneA.touch(50, 50, 80, 50, 250, 50);
		phoneA.addTextBoxToSelectedElement("label");

		// Requiring more than left + 199 means the whole 200-unit move has arrived, with room for
		// float rounding.
		await(() -> desktop.getElementByID(symbol.getServerID()).getBounds().x > left + 199);
		await(() -> desktop.getTextBoxes().size() == 1);
		assertEquals("label", desktop.getTextBoxes().get(0).getText());
		assertEquals(symbol.getServerID(), desktop.getTextBoxes().get(0).getParent().getID());
		// On B the left edge started at 10, so after the move it is 210, above 199.
		await(() -> phoneB.elements().getElementByServerId(symbol.getServerID()).getBoundaries().left > 199);
		// Two elements on B: the symbol and its text box.
		await(() -> phoneB.elements().getElements().size() == 2);
	}

	@Test
	public void deletedElementLeavesBothSketchesAndItsLockEnds() throws Exception {
		Symbol symbol = sharedRectangle(10, 10, 100, 80);
		phoneA.select(50, 50);
		await(() -> phoneB.elements().isElementLocked(symbol.getServerID()));

		phoneA.deleteSelectedElement();

		await(() -> desktop.getElementByID(symbol.getServerID()) == null);
		await(() -> phoneB.elements().getElementByServerId(symbol.getServerID()) == null);
		await(() -> !phoneB.elements().isElementLocked(symbol.getServerID()));
	}

	@Test
	public void mergedSymbolsBecomeOneOnTheDesktopAndTheOtherPhone() throws Exception {
		sharedRectangle(10, 10, 100, 80);
		sharedRectangle(200, 10, 300, 80);
		// A selects the first rectangle, turns merging on and taps inside the second at (250, 50),
		// which joins the two.
		phoneA.select(50, 50);

		phoneA.mergeEnabled();
		phoneA.touch(250, 50);

		// The merge happens locally at once, so it is asserted without waiting; the merged
		// symbol's server id must then match the single symbol on the desktop and on B.
		assertEquals(1, phoneA.elements().getSymbols().size());
		UUID merged = phoneA.elements().getSymbols().get(0).getServerID();
		await(() -> desktop.getSymbols().size() == 1 && desktop.getSymbols().get(0).getID().equals(merged));
		await(() -> phoneB.elements().getSymbols().size() == 1
				&& phoneB.elements().getSymbols().get(0).getServerID().equals(merged));
	}

	@Test
	public void newTypeAndUndoReachTheDesktopAndTheOtherPhone() throws Exception {
		Symbol symbol = sharedRectangle(10, 10, 100, 80);
		phoneA.select(50, 50);

		phoneA.setTypeForSelectedElement("Actor");
		// The desktop's type library must hold exactly "Actor", no other type.
		await(() -> desktop.getTypeLibrary().getAllTypes().equals(Collections.singletonList("Actor")));
		await(() -> phoneB.types().containsSymbolType("Actor"));

		// The first undo reverts the type; the second reverts the drawing of the rectangle, which
		// removes it everywhere. assertTrue requires each undo step to exist.
		assertTrue(phoneA.performUndo());
		await(() -> desktop.getTypeLibrary().getAllTypes().isEmpty());
		await(() -> !phoneB.types().containsSymbolType("Actor"));
		assertTrue(phoneA.performUndo());
		await(() -> desktop.getElementByID(symbol.getServerID()) == null);
		await(() -> phoneB.elements().getElementByServerId(symbol.getServerID()) == null);
	}

	@Test
	public void typesDeletedOnOnePhoneLeaveTheOtherPhoneAndTheDesktop() throws Exception {
		Symbol symbol = sharedRectangle(10, 10, 100, 80);
		sharedRectangle(200, 10, 300, 80);
		// A stroke from inside the first rectangle (55, 45) through (150, 45) to inside the second
		// (250, 45) is parsed into a link between them.
		phoneA.sketch(55, 45, 150, 45, 250, 45);
		Link link = phoneA.elements().getLinks().get(0);
		await(() -> phoneB.elements().getElementByServerId(link.getServerID()) instanceof Link);
		// (150, 45) lies on the link, between the two rectangles.
		phoneA.select(150, 45);
		phoneA.setTypeForSelectedElement("uses");
		// Tapping empty space ends the selection before the next element is selected.
		phoneA.touch(500, 500);
		phoneA.select(50, 50);
		phoneA.setTypeForSelectedElement("Actor");
		phoneA.touch(500, 500);
		await(() -> phoneB.types().containsLinkType("uses") && phoneB.types().containsSymbolType("Actor"));

		// Deleting the types on B must remove them from A's library and reset the type of every
		// element that used them to the empty string, on A and on the desktop.
		phoneB.deleteType("uses");
		phoneB.deleteType("Actor");

		await(() -> !phoneA.types().containsLinkType("uses")
				&& "".equals(((Link) phoneA.elements().getElementByServerId(link.getServerID())).getType()));
		await(() -> !phoneA.types().containsSymbolType("Actor")
				&& "".equals(((Symbol) phoneA.elements().getElementByServerId(symbol.getServerID())).getType()));
		await(() -> "".equals(((ch.uzh.ifi.rerg.flexisketch.models.elements.Symbol) desktop.getElementByID(symbol.getServerID())).getType()));
	}

	@Test
	public void syncToServerReplacesTheSketchesAndSyncFromServerRebuildsOne() throws Exception {
		Symbol shared = sharedRectangle(10, 10, 100, 80);
		// B goes offline, so A's next rectangle never reaches it and B's own drawing stays local.
		phoneB.disconnectNetwork();
		Symbol notOnB = phoneA.drawRectangle(200, 10, 300, 80);
		Symbol onlyOnB = phoneB.drawRectangle(300, 300, 400, 380);
		// The server must hold notOnB before B's sketch replaces it, or the assertions below would
		// pass without proving a replacement.
		await(() -> desktop.getElementByID(notOnB.getServerID()) != null);
		assertTrue(phoneB.connectToServer("127.0.0.1"));

		// B's sketch (shared and onlyOnB) replaces the server's, so the desktop ends with two
		// symbols and without notOnB, and A follows.
		phoneB.synchronizeSketchToServer();

		// Phone A hears of the new sketch once the desktop has it.
		await(() -> phoneA.elements().getElementByServerId(onlyOnB.getServerID()) != null);
		assertEquals(2, desktop.getSymbols().size());
		assertNull(desktop.getElementByID(notOnB.getServerID()));
		assertEquals(2, phoneA.elements().getElements().size());
		assertNull(phoneA.elements().getElementByServerId(notOnB.getServerID()));
		assertTrue(phoneA.elements().getElementByServerId(shared.getServerID()) != null);

		// Phone C joins after the sync and pulls the whole sketch from the server, which must give
		// it the same two elements.
		Phone phoneC = connectedPhone();
		phoneC.synchronizeSketchFromServer();
		await(() -> phoneC.elements().getElementByServerId(onlyOnB.getServerID()) != null);
		assertEquals(2, phoneC.elements().getElements().size());
	}

	@Test
	public void desktopUnlockAllAndClearAllReachThePhones() throws Exception {
		Symbol symbol = sharedRectangle(10, 10, 100, 80);
		phoneA.select(50, 50);
		await(() -> phoneB.elements().isElementLocked(symbol.getServerID()));

		// Unlock All on the desktop must reach B, which then no longer sees A's lock.
		click(view.getMenuUnlockAllElements());
		await(() -> !phoneB.elements().isElementLocked(symbol.getServerID()));

		// Clear Screen opens a modal dialog, so it is clicked with invokeLater; invokeAndWait
		// would block until the dialog closed. awaitDialogButton then finds the "Sketch and
		// Library" answer.
		SwingUtilities.invokeLater(() -> view.getMenuClearScreen().doClick());
		AbstractButton answer = awaitDialogButton("Sketch and Library");
		SwingUtilities.invokeAndWait(() -> answer.doClick());
		await(() -> phoneA.elements().getElements().isEmpty() && phoneB.elements().getElements().isEmpty());
	}

	@Test
	public void stoppingTheServerTellsThePhoneWhichCanConnectAgain() throws Exception {
		// The start-server menu item toggles: this second click stops the server that setUp
		// started.
		click(view.getMenuStartServer());

		await(() -> "127.0.0.1".equals(phoneA.lostHost));
		assertFalse(phoneA.isConnected());
		assertTrue(published(MessageContent.WARN_CONNECTION_LOST));
		// Connecting fails while the server is down.
		assertFalse(phoneA.connectToServer("127.0.0.1"));

		// A third click starts the server again, and connect retries until A is accepted.
		click(view.getMenuStartServer());
		connect(phoneA);
		await(() -> published(MessageContent.INFO_CONNECTION_REESTABLISHED));
	}

	@Test
	public void disconnectByTheUserIsNoLoss() throws Exception {
		// A disconnect by the user, not a loss.
		phoneA.disconnectNetwork();

		assertFalse(phoneA.isConnected());
		// Only B remains connected to the server.
		awaitConnectedClients(1);
		// connectionLost was never called, so lostHost is still null.
		assertNull(phoneA.lostHost);
		assertFalse(published(MessageContent.WARN_CONNECTION_LOST));
	}

	/**
	 * Draws a rectangle on phone A and waits until it is on phone B and the desktop.
	 */
	private Symbol sharedRectangle(float left, float top, float right, float bottom) throws Exception {
		Symbol symbol = phoneA.drawRectangle(left, top, right, bottom);
		await(() -> phoneB.elements().getElementByServerId(symbol.getServerID()) != null
				&& desktop.getElementByID(symbol.getServerID()) != null);
		return symbol;
	}

	/**
	 * The phone is listed before it connects, so tearDown disconnects it even if connect fails.
	 */
	private Phone connectedPhone() throws Exception {
		Phone phone = new Phone();
		phones.add(phone);
		connect(phone);
		return phone;
	}

	/**
	 * The phone tries again until the server accepts it.
	 */
	private void connect(Phone phone) throws Exception {
		// The count before this phone joins; connect waits for one more, e.g. 1 with A connected,
		// then 2 once B is in.
		int clients = ServerFactory.getInstance().getConnectedClientCount();
		long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(TIMEOUT_SECONDS);
		// connectToServer returns false while the server does not yet accept; it is retried every
		// 50 ms until the timeout.
		while (!phone.connectToServer("127.0.0.1")) {
			if (System.nanoTime() > end) {
				fail("the phone never connected");
			}
			Thread.sleep(50);
		}
		awaitConnectedClients(clients + 1);
	}

	private static void awaitConnectedClients(int count) throws InterruptedException {
		await(() -> ServerFactory.getInstance().getConnectedClientCount() == count);
	}

	/**
	 * Waits until the condition holds. The sketches change on the network's threads, so reading
	 * them may fail in between (e.g. a modified element is replaced); that counts as not yet.
	 */
	private static void await(BooleanSupplier condition) throws InterruptedException {
		long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(TIMEOUT_SECONDS);
		while (!holds(condition)) {
			if (System.nanoTime() > end) {
				fail("the condition was never met");
			}
			Thread.sleep(20);
		}
	}

	/**
	 * Only RuntimeException counts as not yet; Errors, including a failed assertion, still end the
	 * test.
	 */
	private static boolean holds(BooleanSupplier condition) {
		try {
			return condition.getAsBoolean();
		} catch (RuntimeException changing) {
			return false;
		}
	}

	private static boolean published(MessageContent content) {
		// Iterates over a copy, so a message added by a network thread meanwhile cannot disturb
		// the loop.
		for (UserMessage message : new ArrayList<UserMessage>(MessageManager.getMessages())) {
			if (message.getMessageContent() == content) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A phone: its controller and sketch, touched in world coordinates as the editor hands touches on.
	 */
	private static final class Phone extends Controller {

		/**
		 * Written by the network thread in connectionLost and read by the test thread, hence
		 * volatile; null until a connection is lost.
		 */
		private volatile String lostHost;

		Phone() {
			// Each phone owns a fresh Model, separate from the desktop and from the other phones.
			super(new Model());
		}

		@Override
		protected void connectionLost(String host) {
			lostHost = host;
		}

		ElementsContainer elements() {
			return model.getElementsContainer();
		}

		TypeLibrary types() {
			return model.getTypeLibrary();
		}

		/**
		 * Touches down at the first point, moves through the others and lifts at the last.
		 */
		void touch(float... xy) {
			// xy must hold x, y pairs, at least one. With one pair the loop is skipped and down
			// and up hit the same point; touch(50, 50, 80, 50, 250, 50) goes down at (50, 50),
			// moves to (80, 50) and (250, 50), and lifts at (250, 50).
			editorInputActionDown(new PointJ(xy[0], xy[1]));
			for (int i = 2; i < xy.length; i += 2) {
				editorInputActionMove(new PointJ(xy[i], xy[i + 1]));
			}
			editorInputActionUp(new PointJ(xy[xy.length - 2], xy[xy.length - 1]));
		}

		/**
		 * Sketches the stroke and runs the sketch parser as the app's timer does.
		 */
		void sketch(float... xy) {
			// After the touch the input state must be a SketchState, whose run parses the stroke;
			// otherwise the cast below throws.
			touch(xy);
			((SketchState) getInputState()).run();
		}

		/**
		 * Sketches a rectangle in one stroke and returns the symbol it becomes.
		 */
		Symbol drawRectangle(float left, float top, float right, float bottom) {
			// Five points: the corners clockwise from top-left and back to the start, so the
			// stroke closes.
			sketch(left, top, right, top, right, bottom, left, bottom, left, top);
			List<Symbol> symbols = elements().getSymbols();
			// The new symbol is taken to be the last in getSymbols.
			return symbols.get(symbols.size() - 1);
		}

		/**
		 * Taps the point and waits until the server has granted the element there.
		 */
		void select(float x, float y) throws InterruptedException {
			touch(x, y);
			// Being in MoveState with a selected element shows that the server granted the
			// element.
			await(() -> getSelectedElement() != null && getInputState() instanceof MoveState);
		}
	}
}
