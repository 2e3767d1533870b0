package ch.uzh.ifi.rerg.flexisketch.java.controllers.states;

import ch.uzh.ifi.rerg.flexisketch.java.controllers.Controller;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.Picture;
import ch.uzh.ifi.rerg.flexisketch.java.models.util.PointJ;
import ch.uzh.ifi.rerg.flexisketch.java.models.util.RectJ;

/**
 * A state representing the user drawing a rectangle by touching and moving on the screen.
 * When the rectangle is drawn, the initially selected picture becomes copied to the defined shape.
 */
public final class PictureCopyState extends RectangleInputState {

    // Fields
    private final Picture element; // the picture whose pixels are used as draw source and color filter
    private Controller controller;

    /**
     * Creates this state for copying parts of a context image element pixel wise.
     * This state's input methods are called repeatedly depending on touch input.
     * The State's order of execution:
     * input_down() -> input_move() -> .. -> input_move() -> input_up()
     *
     * @param element the Picture who's pixels are used as draw source and color filter
     * @param controller the inputController of this state
     */
    public PictureCopyState(Picture element, Controller controller) {
        this.element = element;
        this.controller = controller;
    }

    /**
     * Called when the user has drawn the rectangle
     * and lifted touch from the screen.
     *
     * @param boundaries the drawn rectangle
     */
    @Override
    public IInputState complete(RectJ boundaries, PointJ[] points) {
        // A rectangle that does not overlap the picture copies nothing, and input returns to
        // selection.
        if (!element.getBoundaries().intersect(boundaries)) {
            return new SelectState(controller);
        }
        controller.createCopyOfPicture(boundaries, element);
        // Input continues in move state after the copy is created.
        return new MoveState(controller);
    }

    /**
     * Returns the rectangle drawn so far, or null if nothing has been drawn yet.
     */
    public RectJ getRectangle() {
        // A touch without movement gives no preview, even though getBoundaries would return a 60
        // by 60 box.
        if (startPoint.x == endPoint.x && startPoint.y == endPoint.y)
            return null;
        return getBoundaries();
    }
} // end class PictureCopyState
