package ch.uzh.ifi.rerg.flexisketch.java.models.actions;

import ch.uzh.ifi.rerg.flexisketch.java.models.Model;

import java.util.UUID;

/**
 * An action to be applied to a model, which can be undone and redone.
 */
public interface IAction {

	/**
	 * Does an undo on the given model.
	 * 
	 * @param model
	 *            The model to do the undo on.
	 */
	public void undo(Model model);

	/**
	 * Does an redo on the given model.
	 * 
	 * @param model
	 *            The model to do the redo on.
	 */
	public void redo(Model model);

	/**
	 * Gets the parameters of this action.
	 * 
	 * @return The parameters of this action. May be null.
	 */
	public Object[] getParams();

	/**
	 * Gets the id of this action.
	 * 
	 * @return The id of this action.
	 */
	public UUID getID();

}
