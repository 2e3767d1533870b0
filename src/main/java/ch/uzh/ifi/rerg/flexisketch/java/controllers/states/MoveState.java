package ch.uzh.ifi.rerg.flexisketch.java.controllers.states;

import ch.uzh.ifi.rerg.flexisketch.java.controllers.Controller;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.Logging;
import ch.uzh.ifi.rerg.flexisketch.java.models.util.PointJ;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A state representing the user moving a selected sketch element
 * by touching and moving on the selected element.
 */
public final class MoveState implements IInputState {

    private static Logger log = LoggerFactory.getLogger(MoveState.class);

    // Fields
    private final PointJ startPoint = new PointJ();
    private final PointJ endPoint = new PointJ();
    /**
     * Set once the touch passes the threshold. It stays set for the rest of the gesture, so later
     * small moves still apply.
     */
    private boolean hasMoved;
    private Controller controller;

    public MoveState(Controller controller) {
        this.controller = controller;
    }

    // Methods

    /**
     * If the selected element is touched, prepares moving it;
     * otherwise releases it and passes the touch on to a new select state.
     *
     * @param x the x coordinate of the touch
     * @param y the y coordinate of the touch
     */
    @Override
    public IInputState down(float x, float y) {
        if (!controller.checkIfSelectedElementTouched(x, y)) {
            controller.releaseSelectedElement();
            log.debug(Logging.NEUTRAL, "De-selected an object on the canvas");
            // The new select state handles this same touch-down, so one tap can deselect one
            // element and select another.
            return new SelectState(controller).down(x, y); // does not happen when the selected element is touched.
        }
        log.debug(Logging.NEUTRAL, "Moving an object on the canvas");

        // initialize helper fields that are needed to move
        startPoint.set(x, y);
        endPoint.set(x, y);
        // save an unmodified copy of the selected element.
        controller.copySelectedElementToTemp();
        return this;
    }

    /**
     * Handle the action: move the selected element to the destination
     * representing by endPointX,endPointY
     *
     * @param x the X coordinate of destination
     * @param y the Y coordinate of destination
     */
    @Override
    public IInputState move(float x, float y) {
        float dx = x - startPoint.x;
        float dy = y - startPoint.y;
        // The threshold is measured from the down point. Once passed, movement is applied
        // incrementally.
        if (hasMoved || Math.abs(dx) > 10 || Math.abs(dy) > 10) {
            hasMoved = true;
            // Moves by the change since the last applied position. E.g. down at (0,0), then moves
            // to (15,0) and (20,0): the element shifts by 15, then by 5.
            controller.moveSelectedElement(x - endPoint.x, y - endPoint.y);
            endPoint.set(x, y);
        }
        return this;
    }


    /**
     * Handles the end of the moving action.
     *
     * @param x the x coordinate of the element's new position
     * @param y the y coordinate of the element's new position
     */
    @Override
    public IInputState up(float x, float y) {
        log.debug(Logging.MODEL, "Moved selected element on the canvas to {}/{}", x, y);
        if (hasMoved) {
            // Applies the last stretch up to the lift position before finishing.
            move(x, y);
            controller.moveSelectedElementFinished();
            // Reset because this instance stays active for the next touch on the element.
            hasMoved = false;
            return this;
        } else {
            // A touch without movement is replayed as a tap on a select state, starting at the
            // original down point.
            return new SelectState(controller).down(startPoint.x, startPoint.y).up(x, y);
        }
    }
}
