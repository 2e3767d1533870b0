/*
 * Saves a one-rectangle sketch, clears it, then loads it again from a separate thread while the
 * test thread keeps the UI side running. Listeners on the elements container and the type library
 * record the thread of every call. The test passes only if the load returns 0, the single symbol
 * is back, at least one listener fired, and every call ran on the main looper's thread.
 */
package ch.uzh.ifi.rerg.flexisketch.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.os.Looper;

import ch.uzh.ifi.rerg.flexisketch.java.models.ElementsContainer;
import ch.uzh.ifi.rerg.flexisketch.java.models.types.TypeLibrary;
import ch.uzh.ifi.rerg.flexisketch.java.util.observables.IOnChangeListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * The screens' background tasks change the sketch; the views that it tells must still be touched
 * on the UI thread only.
 */
public class BackgroundWorkTest extends AppTestCase {

	/**
	 * Filled by both listeners and read only after the loading thread has ended; one entry per
	 * change notification.
	 */
	private final List<Thread> notified = new ArrayList<Thread>();

	@Test
	public void sketchLoadedInTheBackgroundIsShownFromTheUiThread() throws InterruptedException {
		drawRectangle(20, 20, 100, 100);
		final File dir = activity.getExternalFilesDir(null);
		controller.saveAll(dir, new String[] { "plan", "", "", "", "" });
		controller.clearAll(false);
		elements.addListener(new IOnChangeListener<ElementsContainer>() {
			@Override
			public void onChange(ElementsContainer observable) {
				notified.add(Thread.currentThread());
			}
		});
		model.getTypeLibrary().addListener(new IOnChangeListener<TypeLibrary>() {
			@Override
			public void onChange(TypeLibrary observable) {
				notified.add(Thread.currentThread());
			}
		});

		// A one-element array lets the anonymous thread hand back the load result; -1 stays if run
		// never assigns it.
		final int[] result = { -1 };
		Thread task = new Thread() {
			@Override
			public void run() {
				result[0] = controller.loadSketch("plan", dir);
			}
		};
		task.start();
		// Joins in 10 ms slices and calls idle between them, so work the load hands to the UI
		// thread can run meanwhile; if the load waits on that work, a single join would never
		// return.
		while (task.isAlive()) {
			idle();
			task.join(10);
		}

		assertEquals(0, result[0]);
		assertEquals(1, elements.getSymbols().size());
		assertFalse(notified.isEmpty());
		for (Thread thread : notified) {
			assertSame(Looper.getMainLooper().getThread(), thread);
		}
	}
}
