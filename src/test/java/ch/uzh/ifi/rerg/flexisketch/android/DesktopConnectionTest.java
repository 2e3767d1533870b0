/*
 * Runs the desktop editor in the same JVM as the Robolectric app, starts its server from the
 * desktop menu, and has the app connect through its own menu and dialog. Setup builds the desktop
 * model, view and controller on the Swing thread, then waits until the server port accepts
 * connections. Teardown disconnects the app, stops the server and disposes the window, in that
 * order. Both sides are polled within TIMEOUT_SECONDS: the server through a socket probe in
 * toggleServer, the app through awaitOnUiThread, which lets the UI thread run between checks.
 */
package ch.uzh.ifi.rerg.flexisketch.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Dialog;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupMenu;

import ch.uzh.ifi.rerg.flexisketch.R;
import ch.uzh.ifi.rerg.flexisketch.controllers.StdController;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.Symbol;
import ch.uzh.ifi.rerg.flexisketch.models.StdModel;
import ch.uzh.ifi.rerg.flexisketch.network.server.ServerConfig;
import ch.uzh.ifi.rerg.flexisketch.network.server.ServerFactory;
import ch.uzh.ifi.rerg.flexisketch.views.StdView;

import java.io.IOException;
import java.net.Socket;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * The app and the desktop editor together: the editor runs in a real window (a display is needed:
 * Xvfb) with its server started from its menu, and the app connects to it through its menu and
 * dialog, whose address is this machine's.
 */
public class DesktopConnectionTest extends AppTestCase {

	/**
	 * Upper bound for both polling loops, the port probe and the UI condition.
	 */
	private static final long TIMEOUT_SECONDS = 20;

	/**
	 * Assigned inside invokeAndWait on the Swing thread; its return makes them visible to the test
	 * thread.
	 */
	private StdModel desktop;
	private StdView view;

	@Before
	public void startDesktop() throws Exception {
		// Robolectric declares the JVM headless; the desktop's window needs the display.
		System.setProperty("java.awt.headless", "false");
		SwingUtilities.invokeAndWait(() -> {
			// The server's threads start from the Swing thread, which an earlier test may have
			// started outside Robolectric's class loader, and the server reads actions through the
			// threads' context class loader: the desktop runs in this test's loader, and the tests
			// outside Robolectric get theirs back afterwards.
			Thread.currentThread().setContextClassLoader(DesktopConnectionTest.class.getClassLoader());
			desktop = new StdModel();
			view = new StdView(desktop);
			new StdController(desktop, view);
			// The draw window's size is copied into the model's global data only after the view
			// exists, so it is the size of the window as built.
			desktop.getGlobalData().setDisplayWidth(view.getDrawWindow().getWidth());
			desktop.getGlobalData().setDisplayHeight(view.getDrawWindow().getHeight());
		});
		// Starts the server; this returns only once the port takes connections.
		toggleServer();
	}

	@After
	public void stopDesktop() throws Exception {
		// The app disconnects before the server stops, so the stop is not met as a lost
		// connection, which the second test shows opens the reconnect dialog.
		controller.disconnectNetwork();
		ServerFactory.getInstance().stopServer();
		SwingUtilities.invokeAndWait(() -> {
			view.dispose();
			// Hands the Swing thread back the system class loader for tests that run outside
			// Robolectric.
			Thread.currentThread().setContextClassLoader(ClassLoader.getSystemClassLoader());
		});
	}

	@Test
	public void connectsThroughTheMenuAfterAWrongAddressAndSendsAStroke() throws Exception {
		menu(R.id.menu_connect_to_server);
		Dialog dialog = dialog();
		assertEquals("127.0.0.1", address(dialog));

		// 300 is out of range for an IPv4 octet, so the connection fails: a new dialog replaces
		// the first, keeps the typed address, a toast warns and the controller stays disconnected.
		type(dialog, R.id.dialog_connect_to_server_ipv4_address_textfield, "300.0.0.1");
		click(dialog, R.id.dialog_connect_to_server_button_ok);

		Dialog retry = dialog();
		assertNotSame(dialog, retry);
		assertTrue(retry.isShowing());
		assertEquals("300.0.0.1", address(retry));
		assertEquals(activity.getString(R.string.warning_connection_failed), ShadowToast.getTextOfLatestToast());
		assertFalse(controller.isConnected());

		type(retry, R.id.dialog_connect_to_server_ipv4_address_textfield, "127.0.0.1");
		click(retry, R.id.dialog_connect_to_server_button_ok);
		assertTrue(controller.isConnected());
		// A fresh PopupMenu's menu is created and prepared by the activity, to read the title and
		// enabled state it gives once connected.
		Menu menu = new PopupMenu(activity, editor).getMenu();
		activity.onCreateOptionsMenu(menu);
		activity.onPrepareOptionsMenu(menu);
		assertEquals(activity.getString(R.string.options_connectToServer_disconnect),
				menu.findItem(R.id.menu_connect_to_server).getTitle());
		assertTrue(menu.findItem(R.id.menu_sync_server).isEnabled());

		Symbol symbol = drawRectangle(20, 20, 100, 100);
		// The stroke reaches the desktop asynchronously; the wait ends when the desktop model
		// holds an element with the symbol's server ID.
		awaitOnUiThread(() -> desktop.getElementByID(symbol.getServerID()) != null);
	}

	@Test
	public void stoppingTheServerOffersToReconnect() throws Exception {
		menu(R.id.menu_connect_to_server);
		click(dialog(), R.id.dialog_connect_to_server_button_ok);
		assertTrue(controller.isConnected());

		toggleServer();

		// dialog() is fetched anew on every check, because the reconnect dialog appears only after
		// the network's threads hand the dropped connection to the UI thread.
		awaitOnUiThread(() -> dialog().isShowing()
				&& dialog().findViewById(R.id.dialog_connect_to_server_reconnect_info) != null);
		Dialog reconnect = dialog();
		assertEquals(View.VISIBLE, reconnect.findViewById(R.id.dialog_connect_to_server_reconnect_info).getVisibility());
		assertEquals("127.0.0.1", address(reconnect));
		assertFalse(controller.isConnected());

		// The server runs again before the click, and the OK button now carries the reconnect
		// label.
		toggleServer();
		Button button = (Button) reconnect.findViewById(R.id.dialog_connect_to_server_button_ok);
		assertEquals(activity.getString(R.string.dialog_connect_to_server_reconnect_button), button.getText().toString());
		click(reconnect, R.id.dialog_connect_to_server_button_ok);
		assertTrue(controller.isConnected());
	}

	private static String address(Dialog dialog) {
		return ((EditText) dialog.findViewById(R.id.dialog_connect_to_server_ipv4_address_textfield)).getText().toString();
	}

	/**
	 * Server > Start Server or Stop Server; a started server binds on its own thread after the menu
	 * returns, so this waits until the port takes connections.
	 */
	private void toggleServer() throws Exception {
		// The item's text after the click tells which way it toggled: anything other than "Stop
		// Server" means the server was just stopped, so there is nothing to wait for.
		SwingUtilities.invokeAndWait(() -> view.getMenuStartServer().doClick());
		if (!"Stop Server".equals(view.getMenuStartServer().getText())) {
			return;
		}
		long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(TIMEOUT_SECONDS);
		while (true) {
			// A connect attempt every 50 ms; try-with-resources closes the probe at once, and the
			// last refusal is rethrown once the deadline passes.
			try (Socket probe = new Socket("127.0.0.1", ServerConfig.TCP_SERVER_PORT)) {
				return;
			} catch (IOException refused) {
				if (System.nanoTime() > end) {
					throw refused;
				}
				Thread.sleep(50);
			}
		}
	}

	/**
	 * Lets the UI thread run what the network's threads hand to it until the condition holds.
	 */
	private void awaitOnUiThread(BooleanSupplier condition) throws InterruptedException {
		long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(TIMEOUT_SECONDS);
		while (true) {
			// The condition is checked right after idle, so it sees what the UI thread just ran;
			// past the deadline fail throws and ends the loop.
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.nanoTime() > end) {
				fail("the condition was never met");
			}
			Thread.sleep(20);
		}
	}
}
