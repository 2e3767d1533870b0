package ch.uzh.ifi.rerg.flexisketch.controllers;

import ch.uzh.ifi.rerg.flexisketch.controllers.tools.Tool;
import ch.uzh.ifi.rerg.flexisketch.models.Model;
import ch.uzh.ifi.rerg.flexisketch.views.View;

/**
 * A controller transports information between the model and the view. 
 * It also handles all external inputs
 *
 */
public interface Controller {
	public Model getModel();
	public View getView();
	
	public Tool getTool();	
	public void setTool(Tool tool);
	/**
	 * Sets the default tool rather than the active one that setTool changes.
	 */
	public void setDefaultTool(Tool defaultTool);
}
