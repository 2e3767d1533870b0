package ch.uzh.ifi.rerg.flexisketch.java.controllers.states;

import ch.uzh.ifi.rerg.flexisketch.java.controllers.Controller;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.Logging;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.IElement;
import ch.uzh.ifi.rerg.flexisketch.java.models.util.PointJ;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A state representing the user scaling/resizing a selected sketch element
 * by touching and moving one of the selection corner/edge marker elements.
 */
public final class ElementScaleState implements IInputState {

    private static Logger log = LoggerFactory.getLogger(ElementScaleState.class);

    // Fields
    private final PointJ startPoint = new PointJ();
    private final PointJ endPoint = new PointJ();
    private Controller controller;


    /**
     * Read from the controller on down(). The log calls in down() and up() dereference it, so a
     * selection must exist.
     */
    private IElement selectedElement;

    public ElementScaleState(Controller controller) {
        this.controller = controller;
    }

    // Methods

    /**
     * Starts scaling the selected element at the touched position.
     *
     * @param x the x coordinate of the touch
     * @param y the y coordinate of the touch
     */
    @Override
    public IInputState down(float x, float y) {
        selectedElement = controller.getSelectedElement();
        log.debug(Logging.NEUTRAL, "Scaling object with UUID: {}",
                selectedElement.getServerID());
        startPoint.set(x, y);
        endPoint.set(x, y);
        return this;
    }

    /**
     * Scales the selected element by the displacement from the start point,
     * once the touch has moved far enough.
     *
     * @param x the current x coordinate of the touch
     * @param y the current y coordinate of the touch
     */
    @Override
    public IInputState move(float x, float y) {
        float dx, dy;
        // Offset from the touch-down point, not from the previous move event.
        dx = x - startPoint.x;
        dy = y - startPoint.y;
        // Movements of 10 or less on both axes are ignored, so a touch on a marker does not
        // rescale. E.g. start (100,100), touch at (105,112): dy is 12, so scaling runs with offset
        // (5,12).
        if ((Math.abs(dx) > 10 || Math.abs(dy) > 10) && startPoint != null) {
            // endPoint carries the total offset here, not an absolute touch position.
            endPoint.set(x - startPoint.x, y - startPoint.y);
            controller.scaleSelectedElement(endPoint);
        }
        return this;
    }

    /**
     * Scaling the element stops.
     *
     * @param x parameter to keep signature, not used at all.
     * @param y parameter to keep signature, not used at all.
     */
    @Override
    public IInputState up(float x, float y) {
        log.debug(Logging.NEUTRAL, "Scaling object with UUID: {} ended",
                controller.getSelectedElement().getServerID());
        controller.scaleElementStop();
        // Input continues with moving the element that stays selected.
        return new MoveState(controller);
    }
}
