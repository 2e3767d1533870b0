/*
 * Lets the user pick one of six geometric figures and, on OK, switches the controller to drawing
 * that figure. The constructor stores the controller and sets LINE as the pending figure. onCreate
 * maps each figure to its button in an EnumMap and wires every button to setDrawingAid, which
 * records the choice and swaps button backgrounds so only the chosen one looks selected. The OK
 * handler builds a FigureDrawState from the pending figure and installs it as the controller's
 * input state. Cancel and touches outside close the dialog without calling the controller.
 */
package ch.uzh.ifi.rerg.flexisketch.android.views.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import ch.uzh.ifi.rerg.flexisketch.R;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.Controller;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.states.FigureDrawState;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.Logging;

import java.util.EnumMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * DialogDrawingAid is a Dialog, which allows the user to select a geometric figure to draw.
 */

public class DialogDrawingAid extends Dialog {
	
    private static Logger log = LoggerFactory.getLogger(DialogDrawingAid.class); //Define Logger
	
    /**
     * Receives the new FigureDrawState on OK and is also passed into that state's constructor.
     */
    private final Controller inputController;
    /**
     * Figure applied on OK. Only setDrawingAid changes it, so if the user taps no figure button it
     * stays LINE.
     */
    private FigureDrawState.Figure currentDrawingAid;
	/**
	 * Keyed by the Figure enum, so the loop in onCreate visits entries in the enum's declared
	 * order. setDrawingAid calls get for all six figures, so all six must have been put here
	 * first.
	 */
	private final EnumMap<FigureDrawState.Figure, Button> buttons = new EnumMap<FigureDrawState.Figure, Button>(FigureDrawState.Figure.class);
	
    /**
     * constructor with the dialog context and the controller receiving the selected figure
     * @param context holds the context of dialog
     * @param inputController the controller whose input state is set
     */
    public DialogDrawingAid(Context context, Controller inputController) {
        super(context);
        this.inputController = inputController;
        this.currentDrawingAid = FigureDrawState.Figure.LINE;
        //line is selected by default
    }
    
    /** {@inheritDoc} 
     * create figure selection buttons and 'Ok' and 'Cancel' buttons inside dialog
     * @see android.app.Dialog#onCreate(android.os.Bundle)
     */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setTitle(R.string.dialog_drawing_aid_title);
		// setContentView must run before the findViewById calls below, because those lookups
		// search this content view.
		setContentView(R.layout.dialog_drawing_aid);
		
		// Configure the dialog
		setCanceledOnTouchOutside(true);

        // Captured as a final local so the anonymous listeners can dismiss the dialog; it is the
        // same object as DialogDrawingAid.this.
        final Dialog d = this; //reference to current element
        
        // Setup design of buttons
        this.buttons.clear();
        // The map is emptied just before these puts, so a repeated onCreate replaces the entries
        // instead of keeping earlier views. onCreate never calls setDrawingAid, so until a figure
        // is tapped the buttons keep their layout backgrounds even though LINE is pending.
        this.buttons.put(FigureDrawState.Figure.LINE, (Button) findViewById(R.id.dialog_drawing_aid_button_line));
        this.buttons.put(FigureDrawState.Figure.CIRCLE, (Button) findViewById(R.id.dialog_drawing_aid_button_circle));
        this.buttons.put(FigureDrawState.Figure.RECTANGLE, (Button) findViewById(R.id.dialog_drawing_aid_button_rectangle));
        this.buttons.put(FigureDrawState.Figure.TRIANGLE, (Button) findViewById(R.id.dialog_drawing_aid_button_triangle));
        this.buttons.put(FigureDrawState.Figure.RHOMBUS, (Button) findViewById(R.id.dialog_drawing_aid_button_rhombus));
        this.buttons.put(FigureDrawState.Figure.MAN, (Button) findViewById(R.id.dialog_drawing_aid_button_man));
        	        
        // The entry variable is final in each iteration, so each listener keeps its own key. For
        // example, tapping the circle button calls setDrawingAid(CIRCLE).
        for (final Map.Entry<FigureDrawState.Figure, Button> button : this.buttons.entrySet()) {
        	button.getValue().setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick(final View v) {
                        	DialogDrawingAid.this.setDrawingAid(button.getKey());
                        }
                    }
                );
        }

        // OK-Button		
        final Button buttonOk = (Button) findViewById(R.id.dialog_drawing_aid_button_ok);
		buttonOk.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(final View v) {
                        DialogDrawingAid.log.debug(Logging.NEUTRAL, "Geometric Figures Dialog, 'ok' pushed");
                        
                        // OK creates a new FigureDrawState each time it is pressed, built from the
                        // pending figure and the same controller.
                        DialogDrawingAid.this.inputController.setInputState(
    						new FigureDrawState(
    								DialogDrawingAid.this.currentDrawingAid, inputController));
                        // dismiss comes after setInputState, so the controller already holds the
                        // new state when the dialog closes.
                        d.dismiss();
                    }
                }
            );

        // CANCEL-Button
        final Button buttonCancel = (Button) findViewById(R.id.dialog_drawing_aid_button_cancel);
        buttonCancel.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(final View v) {
                        DialogDrawingAid.log.debug(Logging.NEUTRAL, "Geometric Figures Dialog canceled");
                        // Cancel only logs and closes. The controller's input state stays as it
                        // was.
                        d.dismiss();
                    }
                }
            );
	}
	
	/**
	 * Sets the current geometric figure.
	 * 
	 * @param drawingAid
	 *            The figure to set
	 */
	private void setDrawingAid(final FigureDrawState.Figure drawingAid) {
		// Set all buttons to 'inactive'
		this.buttons.get(FigureDrawState.Figure.LINE)
				.setBackgroundResource(R.drawable.drawing_aid_line_default);
		this.buttons.get(FigureDrawState.Figure.CIRCLE)
				.setBackgroundResource(R.drawable.drawing_aid_circle_default);
		this.buttons.get(FigureDrawState.Figure.RECTANGLE)
				.setBackgroundResource(R.drawable.drawing_aid_rectangle_default);
		this.buttons.get(FigureDrawState.Figure.TRIANGLE)
				.setBackgroundResource(R.drawable.drawing_aid_triangle_default);
		this.buttons.get(FigureDrawState.Figure.RHOMBUS)
				.setBackgroundResource(R.drawable.drawing_aid_rhombus_default);
		this.buttons.get(FigureDrawState.Figure.MAN)
				.setBackgroundResource(R.drawable.drawing_aid_man_default);
		// All six buttons are first reset to their default drawable, which clears any earlier
		// highlight. Only then is the new figure stored and its button given the selected
		// drawable.
		this.currentDrawingAid = drawingAid;
		// Set current button to 'selected'
		final Button button = this.buttons.get(this.currentDrawingAid);
		// Maps each figure to its selected drawable. For CIRCLE, the circle button gets
		// drawing_aid_circle_selected while the other five keep their defaults. A figure with no
		// case here would leave every button in its default look.
		switch (this.currentDrawingAid) {
		case LINE:
			button.setBackgroundResource(R.drawable.drawing_aid_line_selected);
			break;
		case CIRCLE:
			button.setBackgroundResource(R.drawable.drawing_aid_circle_selected);
			break;
		case RECTANGLE:
			button.setBackgroundResource(R.drawable.drawing_aid_rectangle_selected);
			break;
		case TRIANGLE:
			button.setBackgroundResource(R.drawable.drawing_aid_triangle_selected);
			break;
		case RHOMBUS:
			button.setBackgroundResource(R.drawable.drawing_aid_rhombus_selected);
			break;
		case MAN:
			button.setBackgroundResource(R.drawable.drawing_aid_man_selected);
			break;
		}
	}
	
}
