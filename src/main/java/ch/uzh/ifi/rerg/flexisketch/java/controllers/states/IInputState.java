package ch.uzh.ifi.rerg.flexisketch.java.controllers.states;

/**
 * Interface for the controllers state.
 * <p>
 * The controller uses the state pattern.
 * States correspond to the different states of the application.
 * They solve the issue of touch events being fired to and handled the user.
 * Depending on the state the touch events are handled differently
 */
public interface IInputState {

    /**
     * Each handler returns the state that takes the next touch event. Returning this keeps the
     * current state.
     */
    IInputState down(float x, float y);

    IInputState move(float x, float y);

    IInputState up(float x, float y);

}
