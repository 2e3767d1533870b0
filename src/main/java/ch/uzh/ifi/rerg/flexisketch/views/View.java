/*
 * Views listen for model events, expose their model, and accept a rectangle for the selection
 * rubber band.
 */
package ch.uzh.ifi.rerg.flexisketch.views;

import ch.uzh.ifi.rerg.flexisketch.events.ModelListener;
import ch.uzh.ifi.rerg.flexisketch.models.Model;

import java.awt.geom.Rectangle2D;

public interface View extends ModelListener {

	public Model getModel();
	public void setSelectionRubberBand(Rectangle2D frame);
	
}
