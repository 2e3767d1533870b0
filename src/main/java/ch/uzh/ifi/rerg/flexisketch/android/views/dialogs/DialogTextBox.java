/*
 * Collects text and hands it to the controller as a text box for the selected element. Enter in
 * the field and the OK button both go through setText and then dismiss; Cancel and a touch outside
 * only dismiss. Since setText always returns true, the dialog closes on every Enter or OK, even
 * with empty text.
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
 * Dialog in which the user enters text that is added as a text box to the selected element.
 */
public class DialogTextBox extends Dialog {

	private static Logger log = LoggerFactory.getLogger(DialogTextBox.class);

	private Controller controller;

	// ================================== //

	private EditText editText;

	private Button buttonOk;

	private Button buttonCancel;

	// ================================== //

	/**
	 * Constructor.
	 *
	 * @param context (Context), the android context (either an activity or application), to allow opening the dialog
	 * @param controller (Controller), the controller
	 */
	public DialogTextBox(Context context, Controller controller) {
		super(context);
		this.controller = controller;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setTitle(R.string.dialog_text_box_title);

		setContentView(R.layout.dialog_edit_text);

		// Asks the window to show the soft keyboard as soon as the dialog appears, so the user can
		// type without tapping the field first.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

		final Dialog dialog = this;

		dialog.setCanceledOnTouchOutside(true);

		//PROCESS UI ELEMENTS

		editText = (EditText) findViewById(R.id.dialog_edit_text_input);

		editText.setHint(R.string.dialog_text_field_edit_hint);

		editText.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				// Only the key-down of Enter commits; the matching key-up and every other key
				// return false, so the EditText still processes them as normal input.
				if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {

					if (setText() ) {

						log.debug(Logging.NEUTRAL, "Text Box Dialog closed by key press");

						dialog.dismiss();

						return true;

					} else {

						// Returning false leaves the Enter key unconsumed and the dialog open;
						// with the current setText this branch is never taken.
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

					log.debug(Logging.NEUTRAL, "Text Box Dialog closed, OK pressed");

					dialog.dismiss();
				}

			}

		});

		buttonCancel = (Button) findViewById(R.id.dialog_edit_text_button_cancel);

		buttonCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				log.debug(Logging.NEUTRAL, "Text Box Dialog canceled");

				dialog.dismiss();
			}
		});

	}

	/**
	 * Passes the raw text, untrimmed and possibly empty, to addTextBoxToSelectedElement and always
	 * reports true, so both callers always dismiss afterwards.
	 */
	private boolean setText() {
		controller.addTextBoxToSelectedElement(editText.getText().toString());
		return true;
	}

}
