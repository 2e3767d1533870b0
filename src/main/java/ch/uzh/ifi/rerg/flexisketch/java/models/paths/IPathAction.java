package ch.uzh.ifi.rerg.flexisketch.java.models.paths;

/**
 * Common interface for the actions a traced path consists of.
 */
public interface IPathAction {

	/**
	 * Linear transform this path action, by returning a translated copy.
	 * 
	 * @param dx
	 *            The distance to translate in x-direction
	 * @param dy
	 *            The distance to translate in y-direction
	 * @return A new {@link IPathAction}
	 */
	public IPathAction translate(float dx, float dy);

	/**
	 * Scales about the origin (0, 0), not about the path's own corner, and returns a new action.
	 */
	public IPathAction scale(float sx, float sy);

}
