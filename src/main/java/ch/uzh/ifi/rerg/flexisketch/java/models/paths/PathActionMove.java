/*
 * Stores one start point of a stroke as final x and y, kept as Simple XML attributes; each
 * transform returns a new instance rather than changing this one.
 */
package ch.uzh.ifi.rerg.flexisketch.java.models.paths;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * Wrapper for android.graphics.Path.moveTo(), with point creation.
 */
@Root
public class PathActionMove implements IPathAction {

	@Attribute
	private final float x;

	@Attribute
	private final float y;

	// --------------------------------------------------------------------------------
	// Constructor
	// --------------------------------------------------------------------------------

	public PathActionMove(@Attribute(name = "x") float x, @Attribute(name = "y") float y) {
		// Simple XML fills the final fields only through this annotated constructor, since they
		// cannot be assigned after construction.
		this.x = x;
		this.y = y;
	}

	// --------------------------------------------------------------------------------
	// Public methods
	// --------------------------------------------------------------------------------

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	@Override
	public PathActionMove translate(float dx, float dy) {
		// Moving shifts the point by the offset: (3, 4) moved by (10, -2) gives (13, 2).
		return new PathActionMove(x + dx, y + dy);
	}

	@Override
	public PathActionMove scale(float sx, float sy) {
		return new PathActionMove(x * sx, y * sy);
	}

}
