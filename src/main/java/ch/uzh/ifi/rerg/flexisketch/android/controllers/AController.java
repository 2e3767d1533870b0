package ch.uzh.ifi.rerg.flexisketch.android.controllers;

import android.os.Handler;
import android.os.Looper;

import ch.uzh.ifi.rerg.flexisketch.android.controllers.activities.MainActivity;
import ch.uzh.ifi.rerg.flexisketch.android.controllers.states.ASketchState;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.Controller;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.states.SketchState;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.Logging;
import ch.uzh.ifi.rerg.flexisketch.java.models.Model;
import ch.uzh.ifi.rerg.flexisketch.java.models.util.RectJ;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The app's controller. Its sketch state waits for the end of input on the UI thread's looper,
 * and the calls that background tasks make to change the sketch (loading, saving, importing a
 * picture, moving the sketch for an export) run on the UI thread: the views and the user messages
 * that the sketch notifies may only be touched there.
 * <p>
 * Networking (connecting, the asynchronous data sender, the reconnect dialog after a lost
 * connection) is added by the networking part.
 */
public class AController extends Controller {

	private static Logger log = LoggerFactory.getLogger(AController.class);

	private final MainActivity activity;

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
	 * The sketch state starts the recognition once the user has paused for the waiting time.
	 */
	@Override
	protected SketchState createSketchState() {
		return new ASketchState(this);
	}

	@Override
	public int loadSketch(final String name, final File dir) {
		return onUiThread(new Callable<Integer>() {
			@Override
			public Integer call() {
				return AController.super.loadSketch(name, dir);
			}
		});
	}

	@Override
	public int loadTypeLibrary(final String name, final File dir) {
		return onUiThread(new Callable<Integer>() {
			@Override
			public Integer call() {
				return AController.super.loadTypeLibrary(name, dir);
			}
		});
	}

	@Override
	public int saveAll(final File dir, final String[] params) {
		return onUiThread(new Callable<Integer>() {
			@Override
			public Integer call() {
				return AController.super.saveAll(dir, params);
			}
		});
	}

	@Override
	public void addPicture(final String imageBase64, final RectJ boundaries) {
		onUiThread(new Callable<Void>() {
			@Override
			public Void call() {
				AController.super.addPicture(imageBase64, boundaries);
				return null;
			}
		});
	}

	@Override
	public void moveSketch(final float dx, final float dy) {
		onUiThread(new Callable<Void>() {
			@Override
			public Void call() {
				AController.super.moveSketch(dx, dy);
				return null;
			}
		});
	}

	@Override
	public void mergeDisabled() {
		onUiThread(new Callable<Void>() {
			@Override
			public Void call() {
				AController.super.mergeDisabled();
				return null;
			}
		});
	}

	/**
	 * Runs the call on the UI thread and waits for its result; on the UI thread it runs at once.
	 */
	private <T> T onUiThread(Callable<T> call) {
		try {
			if (Looper.myLooper() == Looper.getMainLooper()) {
				return call.call();
			}
			FutureTask<T> task = new FutureTask<T>(call);
			uiHandler.post(task);
			return task.get();
		} catch (Exception e) {
			log.error(Logging.APP, "Call handed to the UI thread failed", e);
			throw new IllegalStateException(e);
		}
	}
}
