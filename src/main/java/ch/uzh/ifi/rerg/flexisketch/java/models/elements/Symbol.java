/*
 * Models a hand-drawn shape as a list of traced paths. getBoundaries always recomputes the
 * boundaries as the union of the path boundaries and caches them in the inherited field, so move
 * and scale only need to forward to each path. minimalDimensions holds the height and then the
 * width, each capped at 60, and getMinimalDimensions uses it to widen small bounds around their
 * centre. merge joins the paths of two symbols into a new symbol.
 */
package ch.uzh.ifi.rerg.flexisketch.java.models.elements;

import ch.uzh.ifi.rerg.flexisketch.java.models.paths.TracedPath;
import ch.uzh.ifi.rerg.flexisketch.java.models.util.RectJ;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamInclude;

import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@XStreamInclude(TextBox.class)
@XStreamAlias("Symbol")
@Root
public class Symbol extends AbsoluteScalableLinkableTypableTextBoxableElement implements IMergableElement {

    @XStreamAlias("shape")
    @ElementList
    protected final List<TracedPath> path;

    @Element
    public float[] minimalDimensions;

    /**
     * Used when reading XML; the given path list is kept, not copied. Missing boundaries are
     * computed from the paths, and missing minimal dimensions from those boundaries.
     */
    public Symbol(
            @ElementList(name = "path") List<TracedPath> path,
            @Attribute(name = "visible") boolean visible,
            @Attribute(name = "type") String type,
            @Element(name = "serverID") UUID serverID,
            @Element(name = "boundaries") RectJ boundaries,
            @Element(name = "minimalDimensions") float[] minimalDimensions) {

        this.serverID = serverID;
        this.path = path;
        this.visible = visible;
        this.type = type;

        if (boundaries == null)
            this.boundaries = getBoundaries();
        else
            this.boundaries = boundaries;

        if (minimalDimensions != null) {
            this.minimalDimensions = minimalDimensions;
        } else {
            setMinimalBoundaries(this.boundaries);
        }

        visibleBoundaries = getVisibleBoundaries();

    }

    /**
     * Each given path is wrapped in a new TracedPath; type, visibility and serverID are not set
     * here.
     */
    public Symbol(List<TracedPath> paths) {
        this.path = new LinkedList<TracedPath>();
        int lastOne = paths.size();
        int counter = 1;
        for (final TracedPath path : paths) {
            this.path.add(new TracedPath(path));
            if (++counter == lastOne)
                lastOne = counter;
        }

        setMinimalBoundaries(this.getBoundaries());
    }

    public Symbol(TracedPath path) {
        this.path = new LinkedList<TracedPath>();
        this.path.add(new TracedPath(path));

        setMinimalBoundaries(this.getBoundaries());
    }

    /**
     * Copies the paths and the type; deepCopy adds the serverID.
     */
    public Symbol(Symbol symbol) {

        this.path = new LinkedList<TracedPath>();
        for (TracedPath path : symbol.getPath())
            this.path.add(new TracedPath(path));

        this.type = symbol.getType();

        setMinimalBoundaries(this.getBoundaries());
    }

    public static Symbol deepCopy(Symbol symbol) {
        Symbol result = new Symbol(symbol);
        result.serverID = UUID.fromString(symbol.getServerID().toString());
        return result;
    }

    public List<TracedPath> getPath() {
        return path;
    }

    @Override
    public void move(float delta_x, float delta_y) {
        for (TracedPath path : path)
            path.translate(delta_x, delta_y);
    }

    @Override
    public void scale(float factorX, float factorY) {
        for (TracedPath path : path)
            path.scale(factorX, factorY);
    }


    /**
     * A symbol is merged as itself.
     */
    @Override
    public IElement getForMerge() {
        return this;
    }

    /**
     * Index 0 is the height and index 1 the width, each capped at 60. Example: bounds 100 wide and
     * 40 high give [40, 60].
     */
    public void setMinimalBoundaries(RectJ boundaries) {
        float[] minimalDimensions = new float[2];

        float height = boundaries.height();
        float width = boundaries.width();
        if (height >= 60.0F)
            minimalDimensions[0] = 60.0F;
        else
            minimalDimensions[0] = height;

        if (width >= 60.0F)
            minimalDimensions[1] = 60.0F;
        else
            minimalDimensions[1] = width;

        this.minimalDimensions = minimalDimensions;
    }

    @Override
    public float[] getMinimalSize() {
        return minimalDimensions;
    }

    /**
     * Grows the current bounds around their centre up to the minimal sizes; a side that is already
     * large enough is left as it is. Example: a width of 20 with a minimum of 40 moves each side
     * out by 10.
     */
    public RectJ getMinimalDimensions() {
        RectJ minDims = new RectJ();
        float minHeight = minimalDimensions[0];
        float minWidth = minimalDimensions[1];

        minDims = getBoundaries();
        float width = Math.abs(minDims.right - minDims.left);
        float height = Math.abs(minDims.top - minDims.bottom);
        if (width < minWidth) {
            final float delta = (minWidth - width) / 2;
            minDims.right += delta;
            minDims.left -= delta;
        }

        if (height < minHeight) {
            final float delta = (minHeight - height) / 2;
            minDims.bottom += delta;
            minDims.top -= delta;
        }

        return minDims;
    }

    @Override
    public RectJ getBoundaries() {
        // With no paths, or a null list during construction, the result is a fresh new RectJ();
        // each call also overwrites the cached boundaries field.
        RectJ returnRect = new RectJ();
        if (this.path != null) {
            RectJ boundaries = new RectJ();
            for (TracedPath path : this.path) {
                boundaries = path.getBoundaries();
                returnRect.union(boundaries);
            }
        }

        this.boundaries = returnRect;
        return returnRect;
    }

    /**
     * The second element must be a Symbol, or the cast throws ClassCastException. The result is
     * built from both path lists, with this symbol's paths first, and carries neither symbol's
     * type nor serverID.
     */
    @Override
    public IElement merge(IMergableElement secondElement) {
        List<TracedPath> paths = new LinkedList<TracedPath>(this.getPath());
        paths.addAll(((Symbol) secondElement).getPath());

        return new Symbol(paths);
    }

}
