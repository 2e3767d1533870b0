/*
 * Collects the strokes of one drawing gesture and hands them to the controller as a single sketch.
 * Down creates a fresh path and resets the length and both points. Move extends the path and adds
 * each segment's length. Up keeps the path only if it is long enough, then clears the current
 * stroke. Run passes a copy of the kept strokes, with the start and end of the most recent touch,
 * to controller.addSketch and then clears them. Every input method returns this state, so touches
 * keep coming here until run switches back to selecting.
 */
package ch.uzh.ifi.rerg.flexisketch.java.controllers.states;

import ch.uzh.ifi.rerg.flexisketch.java.controllers.Controller;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.Logging;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.Options;
import ch.uzh.ifi.rerg.flexisketch.java.models.paths.TracedPath;
import ch.uzh.ifi.rerg.flexisketch.java.models.util.PaintLibrary;
import ch.uzh.ifi.rerg.flexisketch.java.models.util.PointJ;

import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A state representing the user sketching on the canvas. Each touch draws a stroke; the strokes
 * are collected until the sketch parser runs (run()), which turns them into one element.
 * This class does not schedule the parser: the platform's subclass runs it after the waiting time
 * of the options, and a new touch before that adds another stroke to the same element.
 */
public class SketchState implements IInputState, Runnable {

    private static Logger log = LoggerFactory.getLogger(SketchState.class);

    // Fields
    private final Controller controller;
    private final List<TracedPath> strokes = new LinkedList<TracedPath>(); // the finished strokes
    private TracedPath stroke; // the stroke being drawn, null between touches
    /**
     * This is the length travelled along the stroke, summed segment by segment. Unlike
     * SelectState, it measures the path, so a back-and-forth scribble near its start can still
     * pass the minimum.
     */
    private float strokeLength;
    private final PointJ startPoint = new PointJ(); // where the last stroke started
    private final PointJ endPoint = new PointJ(); // where the last stroke has got to

    /**
     * Creates this state for sketching into the sketch of the given controller.
     * The State's order of execution:
     * input_down() -> input_move() -> .. -> input_up(), repeated for every stroke, then run()
     *
     * @param controller the inputController of this state
     */
    public SketchState(Controller controller) {
        this.controller = controller;
    }

    /**
     * Starts a new stroke at the touched position.
     *
     * @param x the x coordinate of the touch
     * @param y the y coordinate of the touch
     */
    @Override
    public IInputState down(float x, float y) {
        // Each touch gets a new path, so no path object is ever shared between strokes.
        stroke = new TracedPath(PaintLibrary.getLibrary().getSketchPaint());
        stroke.moveTo(x, y);
        strokeLength = 0;
        startPoint.set(x, y);
        endPoint.set(x, y);
        return this;
    }

    /**
     * Draws the stroke on to the touched position.
     *
     * @param x the x coordinate of the touch
     * @param y the y coordinate of the touch
     */
    @Override
    public IInputState move(float x, float y) {
        // A move that arrives after up, or before any down, has no stroke to extend and is
        // ignored.
        if (stroke != null) {
            stroke.lineTo(x, y);
            // For example, from an end point of (0, 0), a move to (3, 4) adds 5, and a further
            // move to (3, 0) adds 4. That totals 9, although the stroke ends only 3 away from its
            // start.
            strokeLength += (float) Math.hypot(x - endPoint.x, y - endPoint.y);
            endPoint.set(x, y);
        }
        return this;
    }

    /**
     * Ends the stroke where the touch was lifted and keeps it, unless it is shorter than the
     * minimal stroke length of the options (a tap, for example).
     *
     * @param x the x coordinate where touch was lifted
     * @param y the y coordinate where touch was lifted
     */
    @Override
    public IInputState up(float x, float y) {
        if (stroke != null) {
            // The lift point is appended only when it differs from the last point, so a repeated
            // final point adds no zero-length segment.
            if (x != endPoint.x || y != endPoint.y) {
                move(x, y);
            }
            // A stroke of exactly the minimum is kept. A shorter one is dropped, but its start and
            // end points stay as the ones that run will pass on.
            if (strokeLength >= Options.get().getMinStroke()) {
                strokes.add(stroke);
            }
            // A null stroke marks that no touch is in progress; getStrokes and move both depend on
            // this.
            stroke = null;
        }
        // This state stays, so that the next stroke and the parser reach the same instance.
        return this;
    }

    /**
     * Returns the strokes collected so far and the one being drawn, e.g. to show them.
     */
    public List<TracedPath> getStrokes() {
        // This is a new list, so a caller's changes do not reach the collected strokes, though the
        // path objects themselves are shared.
        List<TracedPath> result = new LinkedList<TracedPath>(strokes);
        if (stroke != null) {
            result.add(stroke);
        }
        return result;
    }

    /**
     * The sketch parser: turns the collected strokes into one element of the sketch, a link when a
     * single stroke runs from one element to another and a symbol otherwise, and starts the type
     * recognition of a new symbol. Afterwards a touch selects again, unless input has meanwhile
     * gone to another state.
     */
    @Override
    public void run() {
        // If every stroke was too short, no element is added, but the state switch below still
        // happens.
        if (!strokes.isEmpty()) {
            log.debug(Logging.MODEL, "Parsing a sketch of {} strokes", strokes.size());
            // The list is copied because strokes is cleared right after this call. The points are
            // copied because the next down overwrites startPoint and endPoint in place.
            controller.addSketch(new LinkedList<TracedPath>(strokes), new PointJ(startPoint), new PointJ(endPoint));
            strokes.clear();
        }
        // The check compares identity with the controller's current state, so only this exact
        // instance hands input back to selecting.
        if (controller.getInputState() == this) {
            controller.setInputState(new SelectState(controller));
        }
    }
}
