/*
 * Lets the user choose one of six link styles, numbered 0 to 5, and applies the choice to the
 * controller's selected link on OK. The constructor asks the controller for the current link
 * appearance. onCreate reads that appearance's ID into visual, wires each style button to
 * setAppearance with its number, and calls setDialogAppearance to highlight the current style.
 * setAppearance writes the chosen number into the dialog's single newAppearance object. It then
 * goes through setDialogAppearance, which repaints the buttons from visual and makes that object
 * the one OK passes to editSelectedLink. Cancel or a touch outside closes the dialog without
 * calling the controller.
 */
package ch.uzh.ifi.rerg.flexisketch.android.views.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import ch.uzh.ifi.rerg.flexisketch.R;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.Controller;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.Logging;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.LinkAppearance;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * DialogEditLink is a Dialog, which allows the user to select the appearance of a link.
 */

public class DialogEditLink extends Dialog {
	
    private static Logger log = LoggerFactory.getLogger(DialogEditLink.class); //Define Logger
	
    /**
     * Appearance handed to editSelectedLink on OK. It starts as the object obtained from the
     * controller and becomes newAppearance after any style tap.
     */
    private LinkAppearance currentAppearance;
    private Controller controller;

    /**
     * A single instance reused for every tap. Each setAppearance call overwrites its value rather
     * than creating a new object.
     */
    private LinkAppearance newAppearance = new LinkAppearance();
    
    private Button buttonLine, buttonArrow, buttonDoubleArrow, 
        buttonArrowClosed, buttonDashed, buttonArrowDashed;
	
    /**
     * Selected style number, 0 to 5, that decides the highlight in setDialogAppearance. onCreate
     * fills it from the current link.
     */
    private int visual = 0;
    
    /**
     * constructor with the dialog context and the controller holding the selected link
     * @param context holds the context of dialog
     * @param controller the controller providing and editing the link appearance
     */
    public DialogEditLink(Context context, Controller controller) {
        super(context);
        this.controller = controller;
        // Read once at construction, so the dialog starts from the link appearance the controller
        // reported at that moment.
        this.currentAppearance = getCurrentLinkAppearance();
    }
    
    private LinkAppearance getCurrentLinkAppearance() {
        return controller.getCurrentLinkAppearance();
    }
    
    /** {@inheritDoc} 
     * create link appearance buttons and 'Ok' and 'Cancel' buttons inside dialog
     * @see android.app.Dialog#onCreate(android.os.Bundle)
     */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setTitle(R.string.dialog_edit_link_title);
		setContentView(R.layout.dialog_edit_link);
		
		// Configure the dialog
		setCanceledOnTouchOutside(true);
		
        final Dialog d = this; //reference to current element
        
        // Seeds visual before the setDialogAppearance call at the end of onCreate, so the current
        // link's style is highlighted when the dialog opens.
        visual = currentAppearance.getLinkAppearanceID();
        
        // Setup design of buttons
        this.buttonLine = (Button) findViewById(R.id.dialog_edit_link_button_line);
        this.buttonLine.setOnClickListener(
            new View.OnClickListener() {
                public void onClick(final View v) {
                    // The numbers passed here must match the cases in setDialogAppearance. Each
                    // button sends the number whose case gives it the selected drawable, e.g. this
                    // line button sends 0.
                    setAppearance(0);
                }
            }
        );
        
        this.buttonArrow = (Button) findViewById(R.id.dialog_edit_link_button_arrow);
        this.buttonArrow.setOnClickListener(
            new View.OnClickListener() {
                public void onClick(final View v) {
                    setAppearance(1);
                }
            }
        );
        
        this.buttonDoubleArrow = (Button) findViewById(R.id.dialog_edit_link_button_double_arrow);
        this.buttonDoubleArrow.setOnClickListener(
            new View.OnClickListener() {
                public void onClick(final View v) {
                    setAppearance(2);
                }
            }
        );
        
        this.buttonArrowClosed = (Button) findViewById(R.id.dialog_edit_link_button_arrowclosed);
        this.buttonArrowClosed.setOnClickListener(
            new View.OnClickListener() {
                public void onClick(final View v) {
                    setAppearance(3);
                }
            }
        );
        
        this.buttonDashed = (Button) findViewById(R.id.dialog_edit_link_button_dashed);
        this.buttonDashed.setOnClickListener(
            new View.OnClickListener() {
                public void onClick(final View v) {
                    setAppearance(4);
                }
            }
        );
        
        this.buttonArrowDashed = (Button) findViewById(R.id.dialog_edit_link_button_arrowdashed);
        this.buttonArrowDashed.setOnClickListener(
            new View.OnClickListener() {
                public void onClick(final View v) {
                    setAppearance(5);
                }
            }
        );
        
        // OK-Button
        final Button buttonOk = (Button) findViewById(R.id.dialog_edit_link_button_ok);
        buttonOk.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(final View v) {
                        // If no style was tapped, this passes the appearance obtained from the
                        // controller unchanged. Otherwise it passes newAppearance carrying the
                        // last tapped number.
                        controller.editSelectedLink(currentAppearance);
                        DialogEditLink.log.debug(Logging.NEUTRAL, "Edit Link Dialog closed by OK");
                        d.dismiss();
                    }
                }
            );

        // CANCEL-Button
        final Button buttonCancel = (Button) findViewById(R.id.dialog_edit_link_button_cancel);
        buttonCancel.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(final View v) {
                        DialogEditLink.log.debug(Logging.NEUTRAL, "Edit Link Dialog canceled");
                        d.dismiss();
                    }
                }
            );
        
        // Set appearance of current link
        setDialogAppearance(currentAppearance);
	}
	
    /**
     * Sets both the visual field and newAppearance to the same number. For example, tapping the
     * dashed button sets both to 4, and setDialogAppearance then highlights buttonDashed.
     */
    private void setAppearance(int visual) {
        this.visual = visual;
        this.newAppearance.setLinkAppearance(visual);
        setDialogAppearance(newAppearance);
    }
    
	/**
	 * Resets every button to its plain drawable, then highlights the one matching the visual
	 * field. The appearance argument is not read for the highlight; it is only stored as
	 * currentAppearance at the end. If visual is outside 0 to 5, all six buttons stay plain.
	 */
	private void setDialogAppearance(LinkAppearance appearance) {
		// Set all buttons to 'inactive'
		this.buttonLine.setBackgroundResource(R.drawable.link_line);
		this.buttonArrow.setBackgroundResource(R.drawable.link_arrow);
		this.buttonDoubleArrow.setBackgroundResource(R.drawable.link_double_arrow);
        this.buttonArrowClosed.setBackgroundResource(R.drawable.link_arrowclosed);
        this.buttonDashed.setBackgroundResource(R.drawable.link_dashed);
        this.buttonArrowDashed.setBackgroundResource(R.drawable.link_arrowdashed);
        
		switch (this.visual) {
		case 0:
			this.buttonLine.setBackgroundResource(R.drawable.link_line_selected);
			break;
		case 1:
			this.buttonArrow.setBackgroundResource(R.drawable.link_arrow_selected);
			break;
		case 2:
			this.buttonDoubleArrow.setBackgroundResource(R.drawable.link_double_arrow_selected);
			break;
        case 3:
            this.buttonArrowClosed.setBackgroundResource(R.drawable.link_arrowclosed_selected);
            break;
        case 4:
            this.buttonDashed.setBackgroundResource(R.drawable.link_dashed_selected);
            break;
        case 5:
            this.buttonArrowDashed.setBackgroundResource(R.drawable.link_arrowdashed_selected);
            break;
		}
		// After a tap this points currentAppearance at newAppearance, which the OK handler then
		// sends to the controller.
		this.currentAppearance = appearance;
	}
    
}
