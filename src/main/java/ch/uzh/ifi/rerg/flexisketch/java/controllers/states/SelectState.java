/*
 * Decides what a touch on a canvas with nothing being edited means. Down only stores the start
 * point. Move turns the touch into a sketch once it has gone far enough, and up turns it into a
 * selection. Both later decisions use the stored start point rather than the current position, so
 * every touch must begin with down. The state each method returns is the one that receives the
 * next input.
 */
package ch.uzh.ifi.rerg.flexisketch.java.controllers.states;

import ch.uzh.ifi.rerg.flexisketch.java.controllers.Controller;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.Logging;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.Options;
import ch.uzh.ifi.rerg.flexisketch.java.models.util.PointJ;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A state representing the user touching the canvas with nothing being edited:
 * a tap selects the element under it, a touch that moves draws a stroke of a sketch,
 * which may start on an element (a link does).
 */
public class SelectState implements IInputState {

    private static Logger log = LoggerFactory.getLogger(SelectState.class);

    // Fields
    private final PointJ startPoint = new PointJ();
    private final Controller controller;

    /**
     * Creates this state for selecting elements of the sketch of the given controller.
     * The State's order of execution:
     * input_down() -> input_up() for a tap, input_down() -> input_move() for a stroke
     *
     * @param controller the inputController of this state
     */
    public SelectState(Controller controller) {
        this.controller = controller;
    }

    /**
     * Remembers where the touch started. Returning this, never a move state, keeps a tap that
     * MoveState.up replays here from replaying itself again.
     *
     * @param x the x coordinate of the touch
     * @param y the y coordinate of the touch
     */
    @Override
    public IInputState down(float x, float y) {
        startPoint.set(x, y);
        return this;
    }

    /**
     * Once the touch has moved farther than the minimal stroke length of the options, it is a
     * stroke: a sketch starts at the touch-down point and takes the following input.
     *
     * @param x the current x coordinate of the touch
     * @param y the current y coordinate of the touch
     */
    @Override
    public IInputState move(float x, float y) {
        // This measures the straight-line distance from the start, not the path travelled. With a
        // minimal stroke of 10 and a start at (0, 0), a move to (6, 8) gives exactly 10 and stays
        // here. A move to (6, 9) gives about 10.8 and starts a sketch.
        if (Math.hypot(x - startPoint.x, y - startPoint.y) > Options.get().getMinStroke()) {
            // The sketch begins at the touch-down point, so the part of the stroke drawn while it
            // was still below the minimum is not lost. This same move is then forwarded to the
            // returned state.
            return controller.startSketch(startPoint.x, startPoint.y).move(x, y);
        }
        return this;
    }

    /**
     * A tap: selects the element at the touch-down point, or the next one there if the selected
     * element is there too. The selected element can then be moved.
     *
     * @param x the x coordinate where touch was lifted
     * @param y the y coordinate where touch was lifted
     */
    @Override
    public IInputState up(float x, float y) {
        // This uses the touch-down point, not the lift point, so a tap that drifted slightly still
        // targets what was first touched.
        if (controller.selectElementAt(startPoint.x, startPoint.y)) {
            log.debug(Logging.NEUTRAL, "Selected an object on the canvas");
            return new MoveState(controller);
        }
        // When nothing is selected, the next touch is interpreted here again.
        return this;
    }
}
