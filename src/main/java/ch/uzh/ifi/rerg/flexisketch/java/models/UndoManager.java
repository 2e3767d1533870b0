package ch.uzh.ifi.rerg.flexisketch.java.models;

import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.Logging;
import ch.uzh.ifi.rerg.flexisketch.java.models.actions.IAction;
import ch.uzh.ifi.rerg.flexisketch.java.util.observables.SimpleObservable;

import java.util.Stack;
import java.util.UUID;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * holds the redo and undo histories as stacks of actions and implements the
 * undo and redo methods. The Undo Manager is observable and given to the
 * observer.
 */
@Root
public class UndoManager extends SimpleObservable<UndoManager> {

	private static final Logger log = LoggerFactory
			.getLogger(UndoManager.class);

	// the undo history
	@ElementList(name = "undo")
	private final Stack<IAction> undoHistory;

	// the redo history
	@ElementList(name = "redo")
	private final Stack<IAction> redoHistory;

	/**
	 * This sets the content of this UndoManager to the same values as an other
	 * one. The actions are copied into this manager's own stacks.
	 * 
	 * @param undoManager
	 *            The source of which the data should be copied. It will have
	 *            the same data as this manager after calling this method.
	 */
	public void setManager(UndoManager undoManager) {
		// Both stacks are cleared first so this manager ends up with exactly the source's entries.
		// addAll copies references, so both managers share the same action objects but not the
		// stacks.
		this.undoHistory.clear();
		this.redoHistory.clear();
		this.undoHistory.addAll(undoManager.undoHistory);
		this.redoHistory.addAll(undoManager.redoHistory);
	}

	public UndoManager() {
		this.undoHistory = new Stack<IAction>();
		this.redoHistory = new Stack<IAction>();
	}

	// used when deserializing from XML
	private UndoManager(
			@ElementList(name = "undo") Stack<IAction> undoHistory,
			@ElementList(name = "redo") Stack<IAction> redoHistory) {
		// Used by Simple XML when loading. The deserialized stacks are kept as given, not copied.
		this.undoHistory = undoHistory;
		this.redoHistory = redoHistory;
	}

	/**
	 * Adds an action to the undo history. Clears the redo history and limits
	 * the size of the histories.
	 * 
	 * @param action
	 *            The action to add.
	 */
	public void addAction(IAction action) {
		log.debug(Logging.APP, "Added action with ID {} to the undo manager",
				action.getID());
		// A new action starts a fresh branch, so the redo history is cleared. The limit runs after
		// that, so here it only ever trims the undo history.
		this.undoHistory.add(action);
		this.redoHistory.clear();
		this.limitPossibleActions();
		this.notifyObservers(this);
	}

	/**
	 * Removes all Actions from the undo and redo history.
	 */
	public void clear() {
		this.undoHistory.clear();
		this.redoHistory.clear();
		this.notifyObservers(this);
	}

	/**
	 * Undoes the last action performed on the model
	 * 
	 * @param model
	 *            The model onto which the undo will be performed.
	 * @return Returns the action which was undone. If no actions were undone,
	 *         this is null.
	 */
	public IAction undo(Model model) {
		if (this.undoHistory.isEmpty()) {
			return null;
		}
		// The action moves to the redo stack only after its undo returns, so an exception from it
		// leaves the action in neither stack.
		final IAction undoAction = this.undoHistory.pop();
		undoAction.undo(model);
		this.redoHistory.push(undoAction);
		log.debug(Logging.MODEL, "Undo of action with ID {} performed",
				undoAction.getID());
		this.notifyObservers(this);
		return undoAction;
	}

	/**
	 * Does a redo of the last undone action and sets it in the undo history.
	 * 
	 * @param model
	 *            The model onto which the redo will be performed.
	 * @return Returns the action which was redone. If no actions were redone,
	 *         this is null.
	 */
	public IAction redo(Model model) {
		if (this.redoHistory.isEmpty()) {
			return null;
		}
		final IAction redoAction = this.redoHistory.pop();
		redoAction.redo(model);
		this.undoHistory.push(redoAction);
		log.debug(Logging.MODEL, "Redo of action with ID {} performed",
				redoAction.getID());
		this.notifyObservers(this);
		return redoAction;
	}

	/**
	 * Does an undo on an action in the undo history.
	 * 
	 * @param actionID
	 *            The ID of the action which should be undone.
	 * @param model
	 *            The model onto which the undo should be applied.
	 * @return Returns wether or not the action was found in the undo history.
	 *         false, if it was not there.
	 */
	public boolean undo(UUID actionID, Model model) {
		boolean result = false;
		// Returns before notifying when the history is empty. Otherwise observers are notified
		// even if no action matched.
		if (this.undoHistory.isEmpty()) {
			return result;
		}
		// Matches by action ID and can remove an entry from anywhere in the stack, not just the
		// top.
		for (int i = 0; i < this.undoHistory.size(); i++) {
			if (this.undoHistory.get(i).getID().equals(actionID)) {
				final IAction undoAction = this.undoHistory.remove(i);
				undoAction.undo(model);
				this.redoHistory.push(undoAction);
				log.debug(Logging.MODEL, "Undo of action with ID {} performed",
						undoAction.getID());
				result = true;
			}
		}
		this.notifyObservers(this);
		return result;
	}

	/**
	 * Does a redo on an action in the redo history.
	 * 
	 * @param actionID
	 *            The ID of the action which should be redone.
	 * @param model
	 *            The model onto which the redo should be applied.
	 * @return Returns wether or not the action was found in the redo history.
	 *         false, if it was not there.
	 */
	public boolean redo(UUID actionID, Model model) {
		boolean result = false;
		// Same rule as the ID-based undo: no notification when empty, a notification otherwise
		// even without a match.
		if (this.redoHistory.isEmpty()) {
			return result;
		}
		for (int i = 0; i < this.redoHistory.size(); i++) {
			if (this.redoHistory.get(i).getID().equals(actionID)) {
				final IAction redoAction = this.redoHistory.remove(i);
				redoAction.redo(model);
				this.undoHistory.push(redoAction);
				log.debug(Logging.MODEL, "Redo of action with ID {} performed",
						redoAction.getID());
				result = true;
			}
		}
		this.notifyObservers(this);
		return result;
	}

	/**
	 * Limits the amount of possible redos or undos to a specific amount.
	 */
	private void limitPossibleActions() {
		int redos = this.redoHistory.size();
		int undos = this.undoHistory.size();
		// Index 0 is the bottom of a Stack, so the oldest entry of the longer history is dropped,
		// one per call. Example: 7 redos and 5 undos sum to 12, so two redos are dropped, leaving
		// 5 and 5.
		if (redos + undos > 10) {
			// only redos history is limited
			if (redos > undos) {
				this.redoHistory.remove(0);
				this.limitPossibleActions();
			}
			// only undo history is limited
			else if (redos < undos) {
				this.undoHistory.remove(0);
				this.limitPossibleActions();
			}
		}
	}

	/**
	 * 
	 * @return Returns the redoHistory. Which is a stack of all Actions that can
	 *         be performed by calling redo().
	 */
	public Stack<IAction> getRedoHistory() {
		// Returns the live stack. Changes made through it bypass the size limit and observer
		// notification.
		return this.redoHistory;
	}

	/**
	 * 
	 * @return Returns the undoHisotry. Which is a stack of all Actions that
	 *         were performed.
	 */
	public Stack<IAction> getUndoHistory() {
		// Returns the live stack, with the same effect as the redo getter.
		return this.undoHistory;
	}

	/**
	 * Gets the size of the undo history.
	 * 
	 * @return The size of the undo history.
	 */
	public int getUndoHistorySize() {
		return this.undoHistory.size();
	}
}
