package ch.uzh.ifi.rerg.flexisketch.java.models.actions;

import ch.uzh.ifi.rerg.flexisketch.java.models.Model;

import java.util.UUID;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Standard implementation of the IAction interface. Extend this class to
 * implement actions and override the methods needed.
 * 
 */
@Root
public class ActionImpl implements IAction {

	@Element
	protected UUID actionID;

	/**
	 * Creates a new action with a random ID.
	 */
	public ActionImpl() {
		// Subclass constructors that take an actionID overwrite this random value after super()
		// runs, which keeps the saved ID on load. This is why the field is not final.
		this.actionID = UUID.randomUUID();
	}

	@Override
	public void undo(Model doModel) {
		// Does nothing by default. Override in subclass
	}

	@Override
	public void redo(Model doModel) {
		// Does nothing by default. Override in subclass
	}

	@Override
	public Object[] getParams() {
		// Returns null by default. Override in subclass
		return null;
	}

	@Override
	public UUID getID() {
		return this.actionID;
	}

}
