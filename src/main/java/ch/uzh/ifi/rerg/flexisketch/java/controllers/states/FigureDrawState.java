package ch.uzh.ifi.rerg.flexisketch.java.controllers.states;

import ch.uzh.ifi.rerg.flexisketch.java.controllers.Controller;
import ch.uzh.ifi.rerg.flexisketch.java.models.paths.TracedPath;
import ch.uzh.ifi.rerg.flexisketch.java.models.util.PaintLibrary;
import ch.uzh.ifi.rerg.flexisketch.java.models.util.PointJ;
import ch.uzh.ifi.rerg.flexisketch.java.models.util.RectJ;

/**
 * A state representing the user drawing a static predefined figure
 * by touching and moving on the screen which creates a rectangle defining the bounds of the drawn figure.
 * Depending in which editor state this state was constructed, differing figures are drawn.
 */
public final class FigureDrawState extends RectangleInputState {

    public enum Figure {
        LINE, CIRCLE, RECTANGLE, TRIANGLE, RHOMBUS, MAN
    }

    // Fields
    private final Figure figure; // the type of figure that is drawn in this state
    private Controller controller;

    /**
     * Creates this state for drawing Figure.
     * This state's input methods are called repeatedly depending on touch input.
     * The State's order of execution:
     * <pre>input_down(dx,dy) -> input_move(dx,dy) -> .. -> input_move(dx,dy) -> input_up(dx,dy)</pre>
     *
     * @param figure          The type of figure that is drawn in this state.
     * @param inputController The inputController of the state.
     */
    public FigureDrawState(Figure figure, Controller inputController) {
        this.figure = figure;
        controller = inputController;
    }

    /**
     * Called when the user has drawn the figure's bounding box
     * and lifted touch from the screen.
     *
     * @param boundaries figure's boundaries
     */
    @Override
    public IInputState complete(RectJ boundaries, PointJ[] points) {
        // The path is built from the widened boundaries and the raw start and end points.
        controller.addPredefinedFigure(getFigure(boundaries, points));
        return new SelectState(controller);
    }

    /**
     * Returns the path of the predefined figure drawn so far,
     * or null if nothing has been drawn yet.
     */
    public TracedPath getFigure() {
        // A touch without any movement yields no preview figure.
        if (startPoint.x == endPoint.x && startPoint.y == endPoint.y) {
            return null;
        }
        return getFigure(getBoundaries(), getPoints());
    }

    private TracedPath getFigure(RectJ b, PointJ[] points) {
        // A new path is built on every call, so repeated preview calls do not accumulate segments.
        TracedPath path = new TracedPath(PaintLibrary.getLibrary().getSketchPaint());
        switch (figure) {
            case LINE:
                // The line uses the raw points, not the boundaries, so it follows the drag
                // direction and ignores the minimum size.
                path.lineFromTo(points[0].x, points[0].y, points[1].x, points[1].y);
                break;
            case CIRCLE:
                path.reset();
                float ra, rb;
                // Half axes of the ellipse inscribed in the box. E.g. a box from 0 to 100 across
                // and 0 to 60 down gives ra 50, rb 30 and centre (50,30).
                ra = (b.right - b.left) / 2f;
                rb = (b.bottom - b.top) / 2f;
                // start
                path.moveTo((float) (b.left + ra + ra * Math.cos(0)), (float) (b.top + rb + rb * Math.sin(0)));
                // The ellipse is drawn as 60 straight segments, 6 degrees apart. The final lineTo
                // closes it at angle 0.
                int steps = 60;
                // arc
                for (int i = 1; i < steps; i++) {
                    double alpha = Math.PI * 2 * i / steps;
                    path.lineTo((float) (b.left + ra + ra * Math.cos(alpha)), (float) (b.top + rb + rb * Math.sin(alpha)));
                }
                // and back to the start
                path.lineTo((float) (b.left + ra + ra * Math.cos(0)), (float) (b.top + rb + rb * Math.sin(0)));
                break;
            case RECTANGLE:
                path.moveTo(b.left, b.top);
                path.lineTo(b.left, b.bottom);
                path.lineTo(b.right, b.bottom);
                path.lineTo(b.right, b.top);
                path.lineTo(b.left, b.top);
                break;
            case TRIANGLE:
                path.moveTo((b.left + b.right) / 2, b.top);
                path.lineTo(b.left, b.bottom);
                path.lineTo(b.right, b.bottom);
                path.lineTo((b.left + b.right) / 2, b.top);
                break;
            case RHOMBUS:
                path.moveTo((b.left + b.right) / 2, b.top);
                path.lineTo(b.left, (b.top + b.bottom) / 2);
                path.lineTo((b.left + b.right) / 2, b.bottom);
                path.lineTo(b.right, (b.top + b.bottom) / 2);
                path.lineTo((b.left + b.right) / 2, b.top);
                break;
            case MAN:
                // The box is split into a 6 by 6 grid. The head is centred at column 3, row 1 with
                // radii ra and rb. The body runs from row 2 to 4, the legs reach row 6 at columns
                // 2 and 4, and the arms rise from row 3 to row 2.
                ra = (b.right - b.left) / 6f;
                rb = (b.bottom - b.top) / 6f;
                // position
                path.moveTo((float) (b.left + 3 * ra + ra * Math.cos(0)), (float) (b.top + rb + rb * Math.sin(0)));
                // head
                steps = 20;
                // The head uses 20 segments. steps is the variable declared in the circle case,
                // since all cases share the switch block.
                for (int i = 1; i < steps; i++) {
                    double alpha = Math.PI * 2 * i / steps;
                    path.lineTo((float) (b.left + 3 * ra + ra * Math.cos(alpha)), (float) (b.top + rb + rb * Math.sin(alpha)));
                }
                // and back to the start
                path.lineTo((float) (b.left + 3 * ra + ra * Math.cos(0)), (float) (b.top + rb + rb * Math.sin(0)));

                // body
                path.moveTo(b.left + 3 * ra, b.top + 2 * rb);
                path.lineTo(b.left + 3 * ra, b.top + 4 * rb);

                // legs
                path.moveTo(b.left + 3 * ra, b.top + 4 * rb);
                path.lineTo(b.left + 2 * ra, b.top + 6 * rb);
                path.moveTo(b.left + 3 * ra, b.top + 4 * rb);
                path.lineTo(b.left + 4 * ra, b.top + 6 * rb);

                // arms
                path.moveTo(b.left + 3 * ra, b.top + 3 * rb);
                path.lineTo(b.left + 2 * ra, b.top + 2 * rb);
                path.moveTo(b.left + 3 * ra, b.top + 3 * rb);
                path.lineTo(b.left + 4 * ra, b.top + 2 * rb);
        }
        return path;
    }

} // end class FigureDrawState
