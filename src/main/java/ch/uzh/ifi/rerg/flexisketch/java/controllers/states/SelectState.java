package ch.uzh.ifi.rerg.flexisketch.java.controllers.states;

import ch.uzh.ifi.rerg.flexisketch.java.controllers.Controller;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.Logging;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A state representing the user touching the canvas with nothing being edited:
 * a touch on an element selects it, a touch elsewhere starts a sketch.
 */
public class SelectState implements IInputState {

    private static Logger log = LoggerFactory.getLogger(SelectState.class);

    // Fields
    private final Controller controller;

    /**
     * Creates this state for selecting elements of the sketch of the given controller.
     *
     * @param controller the inputController of this state
     */
    public SelectState(Controller controller) {
        this.controller = controller;
    }

    /**
     * Selects the element under the touch; touching the selected element again selects the next
     * element under the touch. If there is none, the touch starts a new sketch.
     *
     * @param x the x coordinate of the touch
     * @param y the y coordinate of the touch
     */
    @Override
    public IInputState down(float x, float y) {
        if (controller.selectElementAt(x, y)) {
            log.debug(Logging.NEUTRAL, "Selected an object on the canvas");
            // This state stays until the touch is lifted. Returning a move state here would let a
            // tap on the selection replay itself from MoveState.up without end.
            return this;
        }
        return controller.startSketch(x, y);
    }

    /**
     * Does nothing.
     */
    @Override
    public IInputState move(float x, float y) {
        return this;
    }

    /**
     * Hands the selected element over to moving.
     *
     * @param x the x coordinate where touch was lifted
     * @param y the y coordinate where touch was lifted
     */
    @Override
    public IInputState up(float x, float y) {
        if (controller.getSelectedElement() != null) {
            return new MoveState(controller);
        }
        return this;
    }
}
