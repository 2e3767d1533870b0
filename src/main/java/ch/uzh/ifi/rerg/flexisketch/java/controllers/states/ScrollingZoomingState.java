package ch.uzh.ifi.rerg.flexisketch.java.controllers.states;

import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.Logging;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A state representing the user scrolling and/or zooming the canvas by using multiple fingers.
 * <p>
 * This state is only activated on touch_up at the end of the gesture. During the gesture all touch moves are passed
 * to the corresponding update methods by the update method in the controller. Thus, this state is also not the previous
 * state and the "state stack" therefore does not grow when a user zooms in or out multiple times.
 */
public final class ScrollingZoomingState implements IInputState {

    private static Logger log = LoggerFactory.getLogger(ScrollingZoomingState.class);

    /**
     * The state that is restored after the gesture has ended.
     */
    private final IInputState oldState;

    /**
     * Creates a new states with the input, as a child (i.e. old state) if not a zoom or scroll state.
     * If the input state was a zoom or scroll state, its old state is copied and returned
     * as the "next" state after the gesture has ended.
     */
    public ScrollingZoomingState(IInputState oldState) {
        // Unwrapping keeps one saved state, so repeated gestures never nest scrolling states.
        if (oldState instanceof ScrollingZoomingState) {
            this.oldState = ((ScrollingZoomingState) oldState).oldState;
        } else {
            this.oldState = oldState;
            log.debug(Logging.NEUTRAL, "Zooming the canvas");
        }
    }

    /**
     * Does nothing.
     */
    @Override
    public IInputState down(float x, float y) {
        return this;
    }

    /**
     * Does nothing.
     */
    @Override
    public IInputState move(float x, float y) {
        return this;
    }

    /**
     * Returns the old state.
     */
    @Override
    public IInputState up(float x, float y) {
        // Hands input back to the saved state object itself, with whatever fields it held before
        // the gesture.
        return oldState;
    }

    /**
     * Returns the state that is restored after the gesture has ended.
     */
    public IInputState getOldState() {
        return oldState;
    }
}
