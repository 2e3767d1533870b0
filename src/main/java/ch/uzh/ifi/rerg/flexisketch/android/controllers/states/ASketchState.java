package ch.uzh.ifi.rerg.flexisketch.android.controllers.states;

import android.os.Handler;

import ch.uzh.ifi.rerg.flexisketch.java.controllers.Controller;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.states.IInputState;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.states.SketchState;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.Options;

/**
 * ASketchState
 *
 * Sketch state that schedules the timer for alerting the parser after the input has ended
 */
public final class ASketchState extends SketchState {

    public ASketchState(Controller controller) {
        super(controller);
    }

    /**
     * Built on the constructing thread, so the delayed run happens on that thread's Looper;
     * constructing on a thread without a Looper throws.
     */
    private final Handler handler = new Handler();

    /**
     * down
     *
     * @param x - the x coordinate of the input
     * @param y - the y coordinate of the input
     */
    @Override
    public IInputState down(float x, float y) {
        handler.removeCallbacks(this); // stops the timer immediately, so no parser starts while touching the tablet
        return super.down(x,y);
    }

    /**
     * up
     *
     * @param x - the x coordinate of the input
     * @param y - the y coordinate of the input
     */
    @Override
    public IInputState up(float x, float y) {
        // postDelayed never replaces an earlier post, so two ups without a down between them queue
        // two runs.
        handler.postDelayed(this, Options.get().getWaitingTime()); // restarts the timer as defined in the options
        return super.up(x,y);
    }
}
