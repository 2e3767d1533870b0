package ch.uzh.ifi.rerg.flexisketch.models.elements.components;

import java.awt.geom.GeneralPath;

/**
 * Models a line with a path and a paint.
 *
 */
public class Line {

    private GeneralPath path;
    private Paint paint;

    /**
     * Constructor with default attributes.
     */
    public Line() {
        path = new GeneralPath();
        paint = new Paint();
    }

    /**
     * Constructor with custom attributes.
     *
     * @param path
     * @param paint
     */
    public Line(GeneralPath path, Paint paint) {
        // Null checks are Java asserts, so they only fire when the JVM runs with assertions
        // enabled.
        assert (path != null);
        assert (paint != null);

        this.path = path;
        this.paint = paint;
    }

    /**
     * Copy constructor.
     *
     * @param line
     */
    public Line(Line line) {
        assert (line != null);

        // Path and paint are duplicated rather than shared, so editing one line's path or paint
        // afterwards leaves the other line unchanged.
        this.path = new GeneralPath(line.path);
        this.paint = new Paint(line.paint);
    }

    /**
     *
     * @return general path of the line.
     */
    public final GeneralPath getPath() {
        // Returns the live path, not a copy; edits made through it change this line.
        return path;
    }

    /**
     *
     * @return paint of the line.
     */
    public final Paint getPaint() {
        return paint;
    }

    /**
     *
     * @param path , general path.
     */
    public final void setPath(GeneralPath path) {
        assert (path != null);
        this.path = path;
    }

    /**
     *
     * @param paint , general paint.
     */
    public final void setPaint(Paint paint) {
        assert (paint != null);
        this.paint = paint;
    }

}
