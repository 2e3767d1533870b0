package ch.uzh.ifi.rerg.flexisketch.java.controllers.states;

import ch.uzh.ifi.rerg.flexisketch.java.controllers.Controller;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.IMergableElement;

/**
 * A state representing the user selecting another mergable element to merge with
 * by lifting touch from the screen inside an element.
 */
public class MergeState implements IInputState {

    // Fields
    private final IMergableElement firstElement; // the element that is used as first merge operand
    private Controller controller;

    /**
     * Creates this state for selecting a merge partner for firstElement.
     * This state's input methods are called repeatedly depending on touch input.
     * The State's order of execution:
     * input_down() -> input_up()
     *
     * @param element the firstElement to be used in a merge action
     */
    public MergeState(IMergableElement element, Controller controller) {
        firstElement = element;
        this.controller = controller;
    }

    /**
     * A merge partner is chosen only by where the touch is lifted, so down and move are ignored.
     */
    @Override
    public IInputState down(float x, float y) {
        //does nothing
        return this;
    }

    @Override
    public IInputState move(float x, float y) {
        //does nothing
        return this;
    }


    /**
     * Merges firstElement and the element that was selected for merging.
     *
     * @param x - the x coordinate where touch was lifted
     * @param y - the y coordinate where touch was lifted
     */
    @Override
    public IInputState up(float x, float y) {
        // The controller looks up the element under the lift position as the second operand.
        controller.mergeElement(x, y, firstElement);
        // Input always returns to selection, whatever the merge outcome.
        controller.mergeDisabled();
        return controller.getInputState();
    }

} // end class MergeState
