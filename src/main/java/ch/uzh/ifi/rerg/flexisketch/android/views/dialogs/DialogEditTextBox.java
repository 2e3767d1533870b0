/*
 * Edits the text of the controller's selected text box in a dialog with an input field and OK and
 * Cancel buttons. The constructor fetches the text from the controller, and onCreate places it
 * into the field. Pressing Enter or OK sends the field's current content back through setText to
 * editSelectedTextBox and closes the dialog. Cancel or a touch outside closes it without writing
 * anything back.
 */
package ch.uzh.ifi.rerg.flexisketch.android.views.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import ch.uzh.ifi.rerg.flexisketch.R;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.Controller;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.Logging;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DialogEditTextBox extends Dialog {

    private static Logger log = LoggerFactory.getLogger(DialogEditTextBox.class); //Define Logger

    private Controller controller;
    /**
     * Taken from the controller once in the constructor. The field shows this value, not the text
     * box's value when the dialog is shown.
     */
    private String text;
    private EditText editText;
    private Button buttonOk;
    private Button buttonCancel;
    
    /**
     * constructor with the dialog context and the controller holding the selected text box
     * @param context holds the context of dialog
     * @param controller the controller providing and editing the text
     */
    public DialogEditTextBox(Context context, Controller controller) {
        super(context);
        this.controller = controller;
        this.text = controller.getCurrentTextBoxText();
    }
    
    /** {@inheritDoc} 
     * create textfield and 'Ok' and 'Cancel' buttons inside dialog
     * @see android.app.Dialog#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.dialog_edit_text_box_title);
        setContentView(R.layout.dialog_edit_text);
        
        // Asks the window to show the soft keyboard when the dialog appears, so the user can type
        // at once.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        
        // Configure the dialog
        setCanceledOnTouchOutside(true);

        final Dialog d = this;
        
        // Init text
        editText = (EditText) findViewById(R.id.dialog_edit_text_input);
        editText.setText(text);
        
        editText.setOnKeyListener(
                new View.OnKeyListener() {
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        // Only the key-down of Enter is handled here. Its key-up and every other
                        // key return false, so the EditText still processes them, e.g. typed
                        // letters.
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            switch (keyCode) {
                            case KeyEvent.KEYCODE_ENTER:
                                // setText always returns true, so an Enter key-down always commits
                                // the text and dismisses the dialog.
                                if (setText()) {
                                    log.debug(Logging.NEUTRAL, "Edit Textbox Dialog closed by keyboard (enter key)");
                                    d.dismiss();
                                    return true;
                                }
                            }
                        } 
                        return false; //continue processing
                    }
                }
            );
        
        // OK-Button
        buttonOk = (Button) findViewById(R.id.dialog_edit_text_button_ok);
        buttonOk.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(final View v) {
                        // Same commit path as Enter: the text is sent to the controller before
                        // dismiss.
                        if (setText()) {
                            log.debug(Logging.NEUTRAL, "Edit Textbox Dialog OK pressed");
                            d.dismiss();
                        }
                    }
                }
            );

        // CANCEL-Button
        buttonCancel = (Button) findViewById(R.id.dialog_edit_text_button_cancel);
        buttonCancel.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(final View v) {
                        log.debug(Logging.NEUTRAL, "Edit Textbox Dialog canceled");
                        // Closes without calling the controller, so the text box keeps its
                        // previous text.
                        d.dismiss();
                    }
                }
            );
    }
    
    private boolean setText() {
        // Sends whatever is in the field, including an empty string, to the selected text box. It
        // returns true every time, so every caller closes the dialog.
        this.controller.editSelectedTextBox(editText.getText().toString());
        return true;
    }
    
}
