/*
 * Builds the desktop editor on the Swing thread, starts its server from the menu, and connects two
 * Netty clients standing in for phones. Each test then checks what the server does with an
 * envelope: applies it to the desktop model and view, relays it to the other phone, or answers the
 * sender. The ServerFactory singleton and the static ServerConfig.isLockingEnabled outlive a test,
 * so tearDown closes every client, stops the server and turns locking back on. Clicks that open a
 * modal dialog go through invokeLater, and the test then polls for the dialog's button, since
 * invokeAndWait would block on the dialog. Received envelopes are queued per client, and every
 * wait is bounded by TIMEOUT_SECONDS.
 */
package ch.uzh.ifi.rerg.flexisketch.network;

import ch.uzh.ifi.rerg.flexisketch.controllers.StdController;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.XMLManager;
import ch.uzh.ifi.rerg.flexisketch.java.models.Model;
import ch.uzh.ifi.rerg.flexisketch.java.models.actions.ActionAddElement;
import ch.uzh.ifi.rerg.flexisketch.java.models.actions.ActionAddType;
import ch.uzh.ifi.rerg.flexisketch.java.models.actions.ActionCombined;
import ch.uzh.ifi.rerg.flexisketch.java.models.actions.ActionDeleteElement;
import ch.uzh.ifi.rerg.flexisketch.java.models.actions.ActionDeleteType;
import ch.uzh.ifi.rerg.flexisketch.java.models.actions.ActionModifyElement;
import ch.uzh.ifi.rerg.flexisketch.java.models.actions.IAction;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.IElement;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.ITypableElement;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.Link;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.Picture;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.Symbol;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.TextBox;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.TextField;
import ch.uzh.ifi.rerg.flexisketch.java.models.paths.TracedPath;
import ch.uzh.ifi.rerg.flexisketch.java.models.util.PaintJ;
import ch.uzh.ifi.rerg.flexisketch.java.models.util.PointJ;
import ch.uzh.ifi.rerg.flexisketch.java.models.util.RectJ;
import ch.uzh.ifi.rerg.flexisketch.java.network.objects.EventEnum;
import ch.uzh.ifi.rerg.flexisketch.java.network.objects.NettyEnvelope;
import ch.uzh.ifi.rerg.flexisketch.models.StdModel;
import ch.uzh.ifi.rerg.flexisketch.network.server.ServerConfig;
import ch.uzh.ifi.rerg.flexisketch.network.server.ServerFactory;
import ch.uzh.ifi.rerg.flexisketch.views.StdView;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.jboss.netty.bootstrap.ClientBootstrap;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelUpstreamHandler;
import org.jboss.netty.channel.socket.nio.NioClientSocketChannelFactory;
import org.jboss.netty.handler.codec.serialization.ClassResolvers;
import org.jboss.netty.handler.codec.serialization.ObjectDecoder;
import org.jboss.netty.handler.codec.serialization.ObjectEncoder;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The desktop editor's server jobs, driven as a phone drives them: the editor is built as its main
 * builds it, the server is started from its menu, and two clients send envelopes to it.
 */
public class DesktopServerTest {

	/**
	 * Bound on every wait: binding the port, client counts, queued envelopes, dialogs and close
	 * futures.
	 */
	private static final long TIMEOUT_SECONDS = 20;

	private StdModel model;
	private StdView view;
	private TestClient phoneA;
	private TestClient phoneB;
	/**
	 * Every client made by connect, including extra ones such as the slow phone and the one made
	 * after a restart, so tearDown closes them all.
	 */
	private final List<TestClient> clients = new ArrayList<TestClient>();

	@Before
	public void setUp() throws Exception {
		// The model, view and controller are built on the event thread, and the draw window's size
		// is copied into the global data.
		SwingUtilities.invokeAndWait(() -> {
			model = new StdModel();
			view = new StdView(model);
			new StdController(model, view);
			model.getGlobalData().setDisplayWidth(view.getDrawWindow().getWidth());
			model.getGlobalData().setDisplayHeight(view.getDrawWindow().getHeight());
		});
		// The port may not accept at once after the click, so the first client retries while the
		// second connects plainly.
		click(view.getMenuStartServer());
		phoneA = connectWhenBound();
		phoneB = connect();
		// Waits until the server has counted both phones, so no test sends an envelope before
		// phone B is known.
		awaitConnectedClients(2);
	}

	@After
	public void tearDown() throws Exception {
		// Clients are closed before the server stops, and their thread pools are released.
		for (TestClient client : clients) {
			client.close();
		}
		ServerFactory.getInstance().stopServer();
		// One test switches locking off from the menu; resetting the static flag keeps later tests
		// starting with locking on.
		ServerConfig.isLockingEnabled = true;
		if (view != null) {
			SwingUtilities.invokeAndWait(() -> view.dispose());
		}
	}

	@Test
	public void startAndStopServerOpensAndClosesThePort() throws Exception {
		// While running, the start item reads "Stop Server" and unlock-all is enabled.
		assertEquals("Stop Server", view.getMenuStartServer().getText());
		assertTrue(view.getMenuUnlockAllElements().isEnabled());

		click(view.getMenuStartServer());

		assertEquals("Start Server", view.getMenuStartServer().getText());
		// Stopping closes phone A's channel; the test waits for that before probing the port.
		assertTrue(phoneA.channel.getCloseFuture().await(TIMEOUT_SECONDS, TimeUnit.SECONDS));
		assertPortClosed();

		click(view.getMenuStartServer());
		// Proves the port accepts again after a restart; the new client lands in clients and is
		// closed in tearDown.
		connectWhenBound();
	}

	@Test
	public void startOnATakenPortSaysSoAndLeavesTheServerStopped() throws Exception {
		// The server is stopped first so the port is free for the plain ServerSocket to hold.
		click(view.getMenuStartServer());
		assertTrue(phoneA.channel.getCloseFuture().await(TIMEOUT_SECONDS, TimeUnit.SECONDS));
		try (ServerSocket other = new ServerSocket(ServerConfig.TCP_SERVER_PORT)) {
			// invokeLater, because the failed start shows a modal dialog that would block
			// invokeAndWait until its OK is pressed here.
			SwingUtilities.invokeLater(() -> view.getMenuStartServer().doClick());
			AbstractButton ok = awaitDialogButton("OK");
			SwingUtilities.invokeAndWait(() -> ok.doClick());
		}
		assertEquals("Start Server", view.getMenuStartServer().getText());
		assertFalse(ServerFactory.getInstance().isRunning());
	}

	@Test
	public void addedElementsOfEveryKindReachTheSketchAndTheOtherPhone() throws Exception {
		// The elements are phone-side model classes; the desktop model keeps its own classes,
		// which is why the picture is checked against the desktop Symbol type.
		Symbol symbol = symbol(10, 10, 100, 80);
		Symbol other = symbol(200, 10, 300, 80);
		Link link = new Link(symbol.getServerID(), other.getServerID());
		TextBox textBox = new TextBox("label", symbol.getServerID(), new PointJ(0, 5));
		TextField textField = new TextField("note", 150, 200, new PaintJ());
		Picture picture = new Picture("iVBORw0KGgo=", new RectJ(50, 250, 150, 330));

		for (IElement element : Arrays.<IElement>asList(symbol, other, link, textBox, textField, picture)) {
			relay(EventEnum.ELEMENT_ADDED, XMLManager.actionToXml(new ActionAddElement(element)));
		}

		// The count is three: the two symbols plus the picture, which the desktop model holds as a
		// Symbol.
		assertEquals(3, model.getSymbols().size());
		assertEquals(1, model.getLinks().size());
		assertEquals(other.getServerID(), model.getLinks().get(0).getSecondSymbol().getID());
		assertEquals("label", model.getTextBoxes().get(0).getText());
		assertEquals(symbol.getServerID(), model.getTextBoxes().get(0).getParent().getID());
		assertEquals("note", model.getTextFields().get(0).getText());
		assertTrue(model.getElementByID(picture.getServerID()) instanceof ch.uzh.ifi.rerg.flexisketch.models.elements.Symbol);
		// One action per relayed envelope: six adds give six actions.
		assertEquals(6, model.getActions().size());
	}

	@Test
	public void modifiedElementReplacesTheOldOne() throws Exception {
		Symbol symbol = symbol(10, 10, 100, 80);
		relay(EventEnum.ELEMENT_ADDED, XMLManager.actionToXml(new ActionAddElement(symbol)));
		// The x value is read from the desktop model before the move, so after move(200, 100) it
		// must be 200 larger, within 0.01.
		double x = model.getElementByID(symbol.getServerID()).getBounds().x;
		Symbol moved = Symbol.deepCopy(symbol);
		moved.move(200, 100);

		relay(EventEnum.ELEMENT_MODIFIED, XMLManager.actionToXml(new ActionModifyElement(symbol, moved)));

		assertEquals(1, model.getSymbols().size());
		assertEquals(x + 200, model.getElementByID(symbol.getServerID()).getBounds().x, 0.01);
	}

	@Test
	public void modifiedSecondEndKeepsTheDirectionOfItsLink() throws Exception {
		Symbol first = symbol(10, 10, 100, 80);
		Symbol second = symbol(200, 10, 300, 80);
		for (IElement element : Arrays.<IElement>asList(first, second, new Link(first.getServerID(), second.getServerID()))) {
			relay(EventEnum.ELEMENT_ADDED, XMLManager.actionToXml(new ActionAddElement(element)));
		}
		// Only the second end moves; the link must still run first to second and point at the very
		// instance the model now holds for that id.
		Symbol moved = Symbol.deepCopy(second);
		moved.move(0, 100);

		relay(EventEnum.ELEMENT_MODIFIED, XMLManager.actionToXml(new ActionModifyElement(second, moved)));

		assertEquals(1, model.getLinks().size());
		assertEquals(first.getServerID(), model.getLinks().get(0).getFirstSymbol().getID());
		assertSame(model.getElementByID(second.getServerID()), model.getLinks().get(0).getSecondSymbol());
	}

	@Test
	public void deletedElementLeavesTheSketch() throws Exception {
		Symbol symbol = symbol(10, 10, 100, 80);
		relay(EventEnum.ELEMENT_ADDED, XMLManager.actionToXml(new ActionAddElement(symbol)));

		// The deletion travels as an ActionCombined wrapping the delete.
		relay(EventEnum.ELEMENT_DELETED, XMLManager.actionToXml(new ActionCombined(new ActionDeleteElement(symbol))));

		assertNull(model.getElementByID(symbol.getServerID()));
	}

	@Test
	public void mergedElementsBecomeOne() throws Exception {
		Symbol left = symbol(10, 10, 100, 80);
		Symbol right = symbol(120, 10, 200, 80);
		relay(EventEnum.ELEMENT_ADDED, XMLManager.actionToXml(new ActionAddElement(left)));
		relay(EventEnum.ELEMENT_ADDED, XMLManager.actionToXml(new ActionAddElement(right)));
		// The merged symbol holds both symbols' paths, and the merge message deletes both parts
		// and adds it in one combined action, leaving a single symbol with the merged id.
		List<TracedPath> paths = new ArrayList<TracedPath>(left.getPath());
		paths.addAll(right.getPath());
		Symbol merged = new Symbol(paths);

		relay(EventEnum.ELEMENT_MERGED, XMLManager.actionToXml(new ActionCombined(
				new ActionDeleteElement(left), new ActionDeleteElement(right), new ActionAddElement(merged))));

		assertEquals(1, model.getSymbols().size());
		assertEquals(merged.getServerID(), model.getSymbols().get(0).getID());
	}

	@Test
	public void addedAndDeletedTypesChangeTheLibraryPanel() throws Exception {
		Symbol actor = symbol(10, 10, 100, 80);
		actor.setType("Actor");
		// The type arrives with an empty combined action; the library and the panel each gain one
		// entry named "Actor".
		relay(EventEnum.TYPE_ADDED, XMLManager.actionToXml(new ActionAddType("Actor", actor, new ActionCombined())));

		assertEquals(Collections.singletonList("Actor"), model.getTypeLibrary().getAllTypes());
		assertEquals(1, view.getTypeLibraryPanel().getShapeContainer().getMenuCount());
		assertEquals("Actor", view.getTypeLibraryPanel().getShapeContainer().getMenu(0).getText());

		List<ITypableElement> representatives = new LinkedList<ITypableElement>();
		representatives.add(actor);
		// Deleting takes the representative list and an empty UUID list, and empties both the
		// library and the panel.
		relay(EventEnum.TYPE_DELETED, XMLManager.actionToXml(
				new ActionDeleteType("Actor", representatives, new LinkedList<UUID>())));

		assertTrue(model.getTypeLibrary().getAllTypes().isEmpty());
		assertEquals(0, view.getTypeLibraryPanel().getShapeContainer().getMenuCount());
	}

	@Test
	public void undoAndRedoTakeTheActionBackAndForth() throws Exception {
		Symbol symbol = symbol(10, 10, 100, 80);
		IAction add = new ActionAddElement(symbol);
		relay(EventEnum.ELEMENT_ADDED, XMLManager.actionToXml(add));

		// Undo and redo messages carry only the action id as text: undo empties the action list,
		// and redo puts back an action with the same id at index 0.
		relay(EventEnum.UNDO, add.getID().toString());
		assertNull(model.getElementByID(symbol.getServerID()));
		assertTrue(model.getActions().isEmpty());

		relay(EventEnum.REDO, add.getID().toString());
		assertNotNull(model.getElementByID(symbol.getServerID()));
		assertEquals(add.getID(), model.getActions().get(0).getID());
	}

	@Test
	public void syncToServerReplacesTheSketchAndReachesTheOtherPhone() throws Exception {
		Symbol old = symbol(10, 10, 100, 80);
		relay(EventEnum.ELEMENT_ADDED, XMLManager.actionToXml(new ActionAddElement(old)));
		// The phone's own sketch, filled without undo records; its whole state replaces the
		// desktop sketch.
		Model phoneSketch = new Model();
		Symbol symbol = symbol(300, 300, 400, 350);
		phoneSketch.addElementNoUM(symbol);
		phoneSketch.addElementNoUM(new TextField("synced", 100, 100, new PaintJ()));
		Symbol actor = symbol(0, 0, 40, 90);
		actor.setType("Actor");
		phoneSketch.addType(actor, "Actor");

		phoneA.send(EventEnum.SYNC_TO_SERVER, XMLManager.writeStateToXML(phoneSketch));

		// Phone B receives SYNC_FROM_SERVER rather than the sent event, and the expected three
		// actions match the phone sketch's two elements plus its one type.
		NettyEnvelope sync = phoneB.next();
		assertEquals(EventEnum.SYNC_FROM_SERVER, sync.getEvent());
		assertEquals(3, XMLManager.xmlToAction(sync.getMessage(), ActionCombined.class).getParams().length);
		assertEquals(Collections.singletonList("Actor"), model.getTypeLibrary().getAllTypes());
		// The symbol added before the sync is gone, so the sync replaces the sketch rather than
		// merging into it.
		assertNull(model.getElementByID(old.getServerID()));
		assertNotNull(model.getElementByID(symbol.getServerID()));
		assertEquals("synced", model.getTextFields().get(0).getText());
	}

	@Test
	public void syncFromServerAnswersTheAskerWithTheSketchActions() throws Exception {
		Symbol symbol = symbol(10, 10, 100, 80);
		IAction add = new ActionAddElement(symbol);
		relay(EventEnum.ELEMENT_ADDED, XMLManager.actionToXml(add));

		// An empty message asks for the sketch; the answer goes back to phone A itself and holds
		// the single earlier add.
		phoneA.send(EventEnum.SYNC_FROM_SERVER, "");

		NettyEnvelope sync = phoneA.next();
		assertEquals(EventEnum.SYNC_FROM_SERVER, sync.getEvent());
		Object[] actions = XMLManager.xmlToAction(sync.getMessage(), ActionCombined.class).getParams();
		assertEquals(1, actions.length);
		assertEquals(add.getID(), ((IAction) actions[0]).getID());
	}

	@Test
	public void selectionIsGrantedToTheFirstPhoneAndLockedForTheSecond() throws Exception {
		// A random id is enough, since selection is granted or locked by id alone.
		String element = UUID.randomUUID().toString();

		phoneA.send(EventEnum.ELEMENT_SELECT_REQUEST, element);
		assertEnvelope(EventEnum.ELEMENT_SELECT_GRANTED, element, phoneA.next());
		assertEnvelope(EventEnum.ELEMENT_LOCKED, element, phoneB.next());

		// Phone B's refused request gets no reply. The sync request sent after it must therefore
		// produce the next envelope B reads, proving nothing came back ahead of it.
		phoneB.send(EventEnum.ELEMENT_SELECT_REQUEST, element);
		phoneB.send(EventEnum.SYNC_FROM_SERVER, "");
		assertEquals(EventEnum.SYNC_FROM_SERVER, phoneB.next().getEvent());

		// Phone A's deselect tells phone B the element is unlocked, and B's next request is
		// granted.
		phoneA.send(EventEnum.ELEMENT_DESELECTED, element);
		assertEnvelope(EventEnum.ELEMENT_UNLOCKED, element, phoneB.next());
		phoneB.send(EventEnum.ELEMENT_SELECT_REQUEST, element);
		assertEnvelope(EventEnum.ELEMENT_SELECT_GRANTED, element, phoneB.next());
	}

	@Test
	public void lockingSwitchedOffInTheServerMenuGrantsTheSelectionToEveryPhone() throws Exception {
		JCheckBox locking = view.getMenuToggleLocking();
		// The locking checkbox sits in the same menu as the server's start item.
		assertSame(view.getMenuStartServer().getParent(), locking.getParent());
		// Switches locking off; tearDown sets ServerConfig.isLockingEnabled back to true
		// afterwards.
		SwingUtilities.invokeAndWait(() -> locking.doClick());
		String element = UUID.randomUUID().toString();

		phoneA.send(EventEnum.ELEMENT_SELECT_REQUEST, element);
		assertEnvelope(EventEnum.ELEMENT_SELECT_GRANTED, element, phoneA.next());
		phoneB.send(EventEnum.ELEMENT_SELECT_REQUEST, element);
		assertEnvelope(EventEnum.ELEMENT_SELECT_GRANTED, element, phoneB.next());
	}

	@Test
	public void unlockAllReachesEveryPhoneAndFreesTheLocks() throws Exception {
		String element = UUID.randomUUID().toString();
		phoneA.send(EventEnum.ELEMENT_SELECT_REQUEST, element);
		// Drains the grant to phone A and the lock notice to phone B, so the next envelopes read
		// are the unlock-all.
		phoneA.next();
		phoneB.next();

		click(view.getMenuUnlockAllElements());

		assertEnvelope(EventEnum.SKETCH_UNLOCK_ALL, "", phoneA.next());
		assertEnvelope(EventEnum.SKETCH_UNLOCK_ALL, "", phoneB.next());
		phoneB.send(EventEnum.ELEMENT_SELECT_REQUEST, element);
		assertEnvelope(EventEnum.ELEMENT_SELECT_GRANTED, element, phoneB.next());
	}

	@Test
	public void clearingSketchAndLibraryReachesEveryPhone() throws Exception {
		relay(EventEnum.ELEMENT_ADDED, XMLManager.actionToXml(new ActionAddElement(symbol(10, 10, 100, 80))));

		SwingUtilities.invokeLater(() -> view.getMenuClearScreen().doClick());
		// The clear-screen dialog is answered with "Sketch and Library", which must reach both
		// phones and empty the desktop sketch.
		AbstractButton answer = awaitDialogButton("Sketch and Library");
		SwingUtilities.invokeAndWait(() -> answer.doClick());

		assertEnvelope(EventEnum.SKETCH_CLEAR_ALL, "", phoneA.next());
		assertEnvelope(EventEnum.SKETCH_CLEAR_ALL, "", phoneB.next());
		assertTrue(model.getSymbols().isEmpty());
	}

	/**
	 * While a phone that reads slowly still receives a large picture, a second picture waits behind
	 * it; the server must not drop the small envelope that follows.
	 */
	@Test
	public void smallEnvelopeBehindLargeOnesToASlowPhoneArrives() throws Exception {
		// An 8192-byte receive buffer, far below the 8,388,608-character picture, so the server's
		// writes to this phone back up; three clients must then be counted.
		TestClient slowPhone = connect(8192);
		awaitConnectedClients(3);
		Picture large = picture(8 * 1024 * 1024);
		Picture second = picture(128 * 1024);
		Symbol symbol = symbol(10, 10, 100, 80);
		// With reading switched off, all three envelopes queue at the server behind the large one;
		// once reading resumes, each must arrive in sending order.
		slowPhone.channel.setReadable(false).awaitUninterruptibly();

		for (IElement element : Arrays.<IElement>asList(large, second, symbol)) {
			relay(EventEnum.ELEMENT_ADDED, XMLManager.actionToXml(new ActionAddElement(element)));
		}
		slowPhone.channel.setReadable(true).awaitUninterruptibly();

		assertEquals(large.getServerID(), addedElement(slowPhone.next()));
		assertEquals(second.getServerID(), addedElement(slowPhone.next()));
		assertEquals(symbol.getServerID(), addedElement(slowPhone.next()));
	}

	/**
	 * Sends the envelope from phone A and waits until the server has relayed it unchanged to phone B,
	 * which it does after applying it to the sketch.
	 */
	private void relay(EventEnum event, String message) throws Exception {
		phoneA.send(event, message);
		// The relayed envelope must match the sent event and message text exactly.
		assertEnvelope(event, message, phoneB.next());
	}

	private static UUID addedElement(NettyEnvelope envelope) {
		assertEquals(EventEnum.ELEMENT_ADDED, envelope.getEvent());
		// The first parameter of an add action is the added element.
		return ((IElement) XMLManager.xmlToAction(envelope.getMessage(), ActionAddElement.class).getParams()[0]).getServerID();
	}

	private static void assertEnvelope(EventEnum event, String message, NettyEnvelope envelope) {
		assertEquals(event, envelope.getEvent());
		assertEquals(message, envelope.getMessage());
	}

	/**
	 * A phone symbol of one stroke around the given box.
	 */
	private static Symbol symbol(float left, float top, float right, float bottom) {
		// One stroke: three straight sides, then a quadratic curve through the bottom-left corner
		// back to the start; symbol(10, 10, 100, 80) spans 10..100 by 10..80.
		TracedPath path = new TracedPath(new PaintJ());
		path.moveTo(left, top);
		path.lineTo(right, top);
		path.lineTo(right, bottom);
		path.quadTo(left, bottom, left, top);
		return new Symbol(path);
	}

	private static Picture picture(int imageLength) {
		// A text of imageLength 'A' characters, so picture(8 * 1024 * 1024) carries 8,388,608 of
		// them.
		char[] image = new char[imageLength];
		Arrays.fill(image, 'A');
		return new Picture(new String(image), new RectJ(0, 0, 100, 100));
	}

	/**
	 * invokeAndWait returns only after the click's handler has run, so this must not be used for
	 * clicks that open a modal dialog.
	 */
	static void click(JMenuItem item) throws Exception {
		SwingUtilities.invokeAndWait(() -> item.doClick());
	}

	private TestClient connect() throws IOException {
		return connect(0);
	}

	/**
	 * @param receiveBufferSize the client's socket receive buffer, or 0 for the system's
	 */
	private TestClient connect(int receiveBufferSize) throws IOException {
		// The constructor throws on a refused connection, so only connected clients are recorded
		// for tearDown.
		TestClient client = new TestClient(receiveBufferSize);
		clients.add(client);
		return client;
	}

	/**
	 * The first client retries until the server accepts it.
	 */
	private TestClient connectWhenBound() throws Exception {
		// The deadline is on nanoTime; a refused connection is retried every 50 ms until the
		// deadline passes, and then the last IOException is thrown.
		long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(TIMEOUT_SECONDS);
		while (true) {
			try {
				return connect();
			} catch (IOException e) {
				if (System.nanoTime() > end) {
					throw e;
				}
				Thread.sleep(50);
			}
		}
	}

	private static void awaitConnectedClients(int count) throws InterruptedException {
		long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(TIMEOUT_SECONDS);
		// The count must equal the target exactly, polled every 20 ms.
		while (ServerFactory.getInstance().getConnectedClientCount() != count) {
			if (System.nanoTime() > end) {
				fail("the server never counted " + count + " clients");
			}
			Thread.sleep(20);
		}
	}

	private static void assertPortClosed() {
		try (Socket socket = new Socket()) {
			// A connect that succeeds within 1000 ms fails the test; any IOException counts as the
			// port being closed.
			socket.connect(new InetSocketAddress("127.0.0.1", ServerConfig.TCP_SERVER_PORT), 1000);
			fail("the port still accepts connections");
		} catch (IOException expected) {
			// refused: nothing listens
		}
	}

	static AbstractButton awaitDialogButton(String text) throws InterruptedException {
		long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(TIMEOUT_SECONDS);
		// Scans all showing JDialogs every 50 ms for a button with exactly this text.
		while (System.nanoTime() < end) {
			for (Window window : Window.getWindows()) {
				if (window instanceof JDialog && window.isShowing()) {
					AbstractButton button = findButton(window, text);
					if (button != null) {
						return button;
					}
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no dialog with the button " + text);
	}

	/**
	 * Depth first through nested containers; the first match wins, and null means none was found.
	 */
	private static AbstractButton findButton(Container container, String text) {
		for (Component component : container.getComponents()) {
			if (component instanceof AbstractButton && text.equals(((AbstractButton) component).getText())) {
				return (AbstractButton) component;
			}
			if (component instanceof Container) {
				AbstractButton button = findButton((Container) component, text);
				if (button != null) {
					return button;
				}
			}
		}
		return null;
	}

	/**
	 * A phone's end of the wire: envelopes go out by Java serialisation and those received are
	 * queued.
	 */
	private static final class TestClient {

		/**
		 * Owns the client thread pools, released in close or after a failed connect.
		 */
		private final ClientBootstrap bootstrap;
		private final Channel channel;
		/**
		 * Filled on a Netty I/O thread and read by the test thread; the blocking queue hands
		 * envelopes across.
		 */
		private final BlockingQueue<NettyEnvelope> received = new LinkedBlockingQueue<NettyEnvelope>();

		TestClient(int receiveBufferSize) throws IOException {
			bootstrap = new ClientBootstrap(new NioClientSocketChannelFactory(
					Executors.newCachedThreadPool(), Executors.newCachedThreadPool()));
			// 0 leaves the system's buffer size unchanged.
			if (receiveBufferSize > 0) {
				bootstrap.setOption("receiveBufferSize", receiveBufferSize);
			}
			// The encoder serialises outgoing envelopes; the decoder's Integer.MAX_VALUE size
			// limit lets multi-megabyte pictures through; the handler queues each envelope
			// received.
			bootstrap.setPipelineFactory(() -> Channels.pipeline(
					new ObjectEncoder(),
					new ObjectDecoder(Integer.MAX_VALUE, ClassResolvers.cacheDisabled(getClass().getClassLoader())),
					new SimpleChannelUpstreamHandler() {
						@Override
						public void messageReceived(ChannelHandlerContext ctx, MessageEvent e) {
							received.add((NettyEnvelope) e.getMessage());
						}

						@Override
						public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e) {
							// a refused connection is reported by the connect future
						}
					}));
			// Blocks until the connect finishes either way.
			ChannelFuture future = bootstrap.connect(
					new InetSocketAddress("127.0.0.1", ServerConfig.TCP_SERVER_PORT)).awaitUninterruptibly();
			if (!future.isSuccess()) {
				bootstrap.releaseExternalResources();
				throw new IOException(future.getCause());
			}
			channel = future.getChannel();
		}

		void send(EventEnum event, String message) {
			// Blocks until the write completes and fails the test if it did not succeed.
			assertTrue(channel.write(new NettyEnvelope(event, message)).awaitUninterruptibly().isSuccess());
		}

		NettyEnvelope next() throws InterruptedException {
			// poll returns null after the timeout, which fails the test with "nothing received".
			NettyEnvelope envelope = received.poll(TIMEOUT_SECONDS, TimeUnit.SECONDS);
			assertNotNull("nothing received", envelope);
			return envelope;
		}

		void close() {
			channel.close().awaitUninterruptibly();
			bootstrap.releaseExternalResources();
		}
	}
}
