/*
 * Asks for text and creates a new text field from it through the controller, using the same
 * edit-text layout as DialogTextBox. Enter in the field and the OK button both call setText, and
 * the dialog closes only when the controller's addTextField returns true. On false it stays open
 * with the typed text so the user can change it. Cancel and a touch outside close the dialog
 * without adding anything.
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

/**
 * Dialog in which the user enters the text of a new text field.
 */
public class DialogTextField extends Dialog {

    private static Logger log = LoggerFactory.getLogger(DialogTextField.class);

    private Controller controller;

    // ================================== //

    private EditText editText;

    private Button buttonOk;

    private Button buttonCancel;

    // ================================== //

    /**
     * Constructor.
     *
     * @param context    (Context), the android context (either an activity or application), to allow opening the dialog
     * @param controller (Controller), the controller
     */
    public DialogTextField(Context context, Controller controller) {
        super(context);
        this.controller = controller;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setTitle(R.string.dialog_text_field_title);

        setContentView(R.layout.dialog_edit_text);

        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        final Dialog dialog = this;

        dialog.setCanceledOnTouchOutside(true);

        //PROCESS UI ELEMENTS

        editText = (EditText) findViewById(R.id.dialog_edit_text_input);

		// The hint is set in code on the dialog_edit_text layout; DialogTextBox sets the same hint
		// string on that layout.
		editText.setHint(R.string.dialog_text_field_edit_hint);

        editText.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Acts on the key-down of Enter only, so a single press triggers setText once;
                // key-up and other keys return false and reach the EditText unconsumed.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {

                    if (setText() ) {

                        log.debug(Logging.NEUTRAL, "Edit Textfield Dialog closed by keyboard (enter key)");

                        dialog.dismiss();

                        return true;

                    } else {

                        // addTextField refused the text, so the Enter key is left unconsumed and
                        // the dialog stays open.
                        return false;
                    }

                } else {

                    return false;
                }
            }
        });

        buttonOk = (Button) findViewById(R.id.dialog_edit_text_button_ok);

        buttonOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (setText() ) {

                    log.debug(Logging.NEUTRAL, "Edit Textfield Dialog OK pressed");

                    dialog.dismiss();
                }

            }

        });

        buttonCancel = (Button) findViewById(R.id.dialog_edit_text_button_cancel);

        buttonCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                log.debug(Logging.NEUTRAL, "Edit Textbox Dialog canceled");

                dialog.dismiss();
            }

        });

    }

    private boolean setText() {
        // The controller's boolean decides whether the dialog closes; the text is passed
        // untrimmed, so any check on empty or blank input is left to addTextField.
        return controller.addTextField(editText.getText().toString());
    }

}
