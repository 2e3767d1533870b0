package ch.uzh.ifi.rerg.flexisketch.android.views.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import ch.uzh.ifi.rerg.flexisketch.R;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.Controller;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.Logging;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.MessageManager;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.UserMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Dialog in which the user specifies the name of a new type for the selected element,
 * or picks one of the existing types.
 */
public class DialogNewType extends Dialog{
	
	private static Logger log = LoggerFactory.getLogger(DialogNewType.class);
	
	private Controller controller;
	
	// ================================== //
    
    private TextView textView;

    private EditText editText;
    
    private Spinner spinnerTypes;
    
    private Button buttonOk;
    
    private Button buttonCancel;
    
    // ================================== //

    /**
     * Constructor.
     * @param context  (Context), the android context (either an activity or application), to allow opening the dialog
     * @param controller  (Controller), the controller
     */
    public DialogNewType(Context context, Controller controller) {
        super(context);
        this.controller = controller;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        
        setTitle(R.string.dialog_new_type_title);
        
        setContentView(R.layout.dialog_new_type);
        
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        
        final Dialog dialog = this;
        
        dialog.setCanceledOnTouchOutside(true);
        
        //PROCESS UI ELEMENTS
        
        editText = (EditText) findViewById(R.id.dialog_new_type_edit);
        
        editText.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				
				if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
					
					if (createNewType()) {
					
						log.debug(Logging.NEUTRAL, "New Type Dialog closed by key press");
						
						dialog.dismiss();
						
						return true;
					
					} else {
						
						// Returning false leaves ENTER unconsumed and keeps the dialog open with
						// the typed name.
						return false;
					}
					
				} else {

					return false;
				}
			}
		});
        
        editText.setVisibility(View.VISIBLE);
        
        // The label and spinner are set up only in this branch. Otherwise spinnerTypes stays null,
        // which createNewType checks for.
        if (controller.checkTypesAvailableForCurrentElement() == false) {
        	
        	textView = (TextView) findViewById(R.id.dialog_new_type_text);
            
            textView.setVisibility(View.VISIBLE);
            
            textView.setVisibility(View.VISIBLE);
            
        	String[] types = controller.getTypes();
        	
        	spinnerTypes = (Spinner) findViewById(R.id.dialog_new_type_spinner_types);
        	
        	spinnerTypes.setAdapter(new ArrayAdapter<String>(this.getContext(), android.R.layout.simple_spinner_item, types));
        	
        	spinnerTypes.setVisibility(View.VISIBLE);
        } 
        
        buttonOk = (Button) findViewById(R.id.dialog_new_type_button_ok);
        
        buttonOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
            public void onClick(View v) {
				
				if (createNewType()) {

					log.debug(Logging.NEUTRAL, "New Type Dialog closed, OK pressed");
					
					dialog.dismiss();
				}
				
			}
			
		});
        
        buttonCancel = (Button) findViewById(R.id.dialog_new_type_button_cancel);
        
        buttonCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
            public void onClick(View v) {
				
				log.debug(Logging.NEUTRAL, "New Type Dialog canceled");
				
				dialog.dismiss();
				
			}
			
		});
    }
    /**
     * Sets the type of the selected element to the name specified in the type name edit text,
     * or, if that is empty, to the type chosen in the spinner.
     * Reports an error if the name is empty or contains only blanks and no spinner is shown.
     * @return (boolean), specifying whether the dialog can be closed
     */
    private boolean createNewType() {
		
    	// Trimming makes a name of only blanks count as empty.
    	String newTypeName = editText.getText().toString().trim();
		
		if (newTypeName.isEmpty()) {
			
			// With an empty name, the spinner choice is used only when the spinner was set up and
			// is visible. Otherwise an error is shown and the dialog stays open.
			if (spinnerTypes != null && spinnerTypes.getVisibility() == View.VISIBLE) {
				
				//let the controller set the chosen type for the selected element
				controller.setTypeForSelectedElement((String)spinnerTypes.getSelectedItem());
				return true;
						
			} else {
				
				MessageManager.publishMessage(new UserMessage(UserMessage.MessageContent.ERR_TYPE_NAME_EMPTY, UserMessage.MessageType.ERROR, UserMessage.MessageDisplayType.TOAST_SHORT));
				return false;
			}
			
		} else {
			
			// A name that verifyTypeValidity refuses keeps the dialog open with the typed name.
			if (controller.verifyTypeValidity(newTypeName)) {
				
				//let the controller set the new type for the selected element
				controller.setTypeForSelectedElement(newTypeName);
				return true;
			}
			
			return false;
		}
		
	}
    
}
