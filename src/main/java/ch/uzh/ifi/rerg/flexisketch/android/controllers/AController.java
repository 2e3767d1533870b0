/*
 * Makes the shared sketch controller fit Android's threading rule that views may only be touched
 * on the UI thread. Loading a sketch or type library and adding a picture are wrapped in
 * onUiThread, which runs the base implementation on the main looper and blocks the calling thread
 * until it returns. Envelopes from the server and the connect and disconnect callbacks are posted
 * through uiHandler to the main looper. The network thread therefore only enqueues work and
 * returns. The activity is kept to refresh the options menu and to show the reconnect dialog.
 */
package ch.uzh.ifi.rerg.flexisketch.android.controllers;

import android.os.Handler;
import android.os.Looper;

import ch.uzh.ifi.rerg.flexisketch.android.controllers.activities.MainActivity;
import ch.uzh.ifi.rerg.flexisketch.android.controllers.states.ASketchState;
import ch.uzh.ifi.rerg.flexisketch.android.network.ADataSenderImpl;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.Controller;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.INetworkClientController;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.NetworkClientControllerImpl;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.states.SketchState;
import ch.uzh.ifi.rerg.flexisketch.java.models.Model;
import ch.uzh.ifi.rerg.flexisketch.java.models.util.RectJ;
import ch.uzh.ifi.rerg.flexisketch.java.network.datasender.IDataSender;
import ch.uzh.ifi.rerg.flexisketch.java.network.objects.Sendable;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * The app's controller. Its sketch state waits for the end of input on the UI thread's looper.
 * The screens' background tasks load sketches and type libraries and import pictures through it;
 * those calls change the sketch, whose observers (the editor, the context menus, the type list,
 * the type proposals) may only be touched on the UI thread, so they run there while the task
 * waits.
 * <p>
 * Connected to the desktop's server, it sends the edits in the background, and handles what the
 * network's thread receives (the other phones' edits, locks, the state of the connection) on the
 * UI thread; a lost connection is offered to be made again.
 */
public class AController extends Controller {

	/**
	 * The screen whose options menu is refreshed after connection changes and which hosts the
	 * reconnect dialog.
	 */
	private final MainActivity activity;

	/**
	 * Bound to the main looper, not the creating thread's, so every post lands on the UI thread
	 * whichever thread built the controller.
	 */
	private final Handler uiHandler = new Handler(Looper.getMainLooper());

	/**
	 * @param activity
	 * 		the main activity, whose screen shows the sketch
	 * @param model
	 * 		the sketch
	 */
	public AController(MainActivity activity, Model model) {
		super(model);
		this.activity = activity;
	}

	/**
	 * The sketch state starts the sketch parser once the user has paused for the waiting time.
	 */
	@Override
	protected SketchState createSketchState() {
		return new ASketchState(this);
	}

	@Override
	public int loadSketch(final String name, final File externalDir) {
		// The result of the base load comes back through the FutureTask, so the caller gets the
		// same int as a direct call would return.
		return onUiThread(new Callable<Integer>() {
			@Override
			public Integer call() {
				// The qualified super call reaches Controller's implementation; an unqualified
				// call would reach this override again and recurse into onUiThread.
				return AController.super.loadSketch(name, externalDir);
			}
		});
	}

	@Override
	public int loadTypeLibrary(final String name, final File externalDir) {
		return onUiThread(new Callable<Integer>() {
			@Override
			public Integer call() {
				return AController.super.loadTypeLibrary(name, externalDir);
			}
		});
	}

	@Override
	public void addPicture(final String imageBase64, final RectJ boundaries) {
		onUiThread(new Callable<Void>() {
			@Override
			public Void call() {
				AController.super.addPicture(imageBase64, boundaries);
				// A Void callable must return null; the value is discarded by the caller.
				return null;
			}
		});
	}

	@Override
	protected IDataSender createDataSender() {
		return new ADataSenderImpl();
	}

	/**
	 * The envelopes from the server are handled on the UI thread, in the order they came.
	 */
	@Override
	protected INetworkClientController createNetworkClientController() {
		// One base handler serves all envelopes, so any state it keeps between messages lives on
		// the UI thread only.
		final NetworkClientControllerImpl handler = new NetworkClientControllerImpl(this);
		return new INetworkClientController() {
			@Override
			public void handleMessage(final Sendable receivedEnvelope) {
				// The network thread only queues the envelope and returns at once; the main looper
				// runs queued runnables first in, first out, which keeps their order.
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						handler.handleMessage(receivedEnvelope);
					}
				});
			}
		};
	}

	/**
	 * On the UI thread: the user is told, and the options menu shows the connection's items anew.
	 */
	@Override
	public void clientConnected(final String host, final int port) {
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				// The base handling runs first, so the menu that is rebuilt next sees the new
				// connection state.
				AController.super.clientConnected(host, port);
				// Asks the activity to rebuild the options menu, so onPrepareOptionsMenu runs
				// again and the connection's items match the new state.
				activity.invalidateOptionsMenu();
			}
		});
	}

	/**
	 * On the UI thread: the user is told, and the options menu shows the connection's items anew.
	 */
	@Override
	public void clientDisconnected(final String host, final int port) {
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				AController.super.clientDisconnected(host, port);
				activity.invalidateOptionsMenu();
			}
		});
	}

	/**
	 * Offers the dialog that connects to the lost server again.
	 */
	@Override
	protected void connectionLost(String host) {
		// Unlike the two callbacks above, this is not posted; it calls the activity on whichever
		// thread reports the loss.
		activity.showReconnectDialog(host);
	}

	/**
	 * Runs the call on the UI thread and waits for its result; on the UI thread it runs at once.
	 */
	private <T> T onUiThread(Callable<T> call) {
		// The FutureTask both runs the callable and carries its result or exception back to this
		// thread.
		FutureTask<T> task = new FutureTask<T>(call);
		// On the UI thread, posting and then waiting would block the looper behind a task that
		// could only run after the wait ends, so the task is run inline instead.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			task.run();
		} else {
			uiHandler.post(task);
		}
		try {
			// Blocks until the UI thread has run the task; after an inline run it returns at once.
			return task.get();
		} catch (InterruptedException e) {
			// Restores the interrupt flag that get cleared, so code further up can still see the
			// interruption.
			Thread.currentThread().interrupt();
			throw new IllegalStateException(e);
		} catch (ExecutionException e) {
			// Runtime exceptions from the base call are rethrown unwrapped, so callers see the
			// same exception as from a direct call; anything else is wrapped in
			// IllegalStateException.
			if (e.getCause() instanceof RuntimeException) {
				throw (RuntimeException) e.getCause();
			}
			throw new IllegalStateException(e.getCause());
		}
	}
}
