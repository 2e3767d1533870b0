package ch.uzh.ifi.rerg.flexisketch.java.models.actions;

import ch.uzh.ifi.rerg.flexisketch.java.models.Model;

import java.util.List;
import java.util.UUID;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementArray;
import org.simpleframework.xml.Root;

/**
 * Does multiple actions at once, like multiple ActionModifyElement.
 * 
 */
@Root
public final class ActionCombined extends ActionImpl {

	@ElementArray
	private final IAction[] actions;

	/**
	 * Combines the supplied actions.
	 * 
	 * @param actions
	 *            The actions to perform.
	 */
	public ActionCombined(
			@ElementArray(name = "actions") IAction... actions) {
		// The varargs array is kept as passed, so a caller handing in an explicit array shares it
		// with this action.
		this.actions = actions;
	}

	public ActionCombined(@Element(name = "actionID") UUID actionID,
			@ElementArray(name = "actions") IAction... actions) {
		this.actionID = actionID;
		this.actions = actions;
	}

	/**
	 * Combines the actions which are in the list.
	 * 
	 * @param actions
	 *            The actions to perform.
	 */
	public ActionCombined(List<IAction> actions) {
		// The list is copied into a new array, so later changes to the list do not affect this
		// action.
		this.actions = actions
				.toArray(new IAction[actions.size()]);
	}

	@Override
	public void undo(Model model) {
		for (IAction action : this.actions) {
			action.undo(model);
		}
	}

	@Override
	public void redo(Model model) {
		for (IAction action : this.actions) {
			action.redo(model);
		}
	}

	@Override
	public Object[] getParams() {
		// Returns a new array holding the same actions, so callers cannot replace entries of this
		// action's array.
		Object[] result = new Object[this.actions.length];
		for (int i = 0; i < result.length; i++) {
			result[i] = this.actions[i];
		}
		return result;
	}
}
