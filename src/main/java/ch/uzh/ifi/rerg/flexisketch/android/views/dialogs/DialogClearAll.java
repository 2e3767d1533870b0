/*
 * Asks the user to confirm a full clear. onCreate builds the layout and wires two buttons: OK
 * calls clearAll on the Controller passed to the constructor and then closes the dialog, while
 * Cancel or a touch outside closes it without calling the controller.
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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Clear All Dialog
 * 
 */
public class DialogClearAll extends Dialog {

	/**
	 * Held from the constructor so the OK listener, which runs after onCreate, can reach it.
	 */
	private Controller controller;

	private static Logger log = LoggerFactory.getLogger(DialogClearAll.class);

	public DialogClearAll(Context context, Controller c) {
		super(context);

		this.controller = c;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle(R.string.dialog_clear_all_title);
		setContentView(R.layout.dialog_clear_all);

		final Dialog d = this;
		// A touch outside closes the dialog like Cancel, but skips the cancel log message.
		d.setCanceledOnTouchOutside(true);

		Button buttonOk = (Button) findViewById(R.id.dialog_clear_all_button_ok);
		buttonOk.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				log.debug(Logging.NEUTRAL, "Clear All Dialog, OK pushed");
				// Unlike the plain clear dialog, this calls clearAll with true rather than
				// clearSketch, and does so before the dialog is dismissed.
				controller.clearAll(true);
				d.dismiss();
			}
		});

		Button buttonCancel = (Button) findViewById(R.id.dialog_clear_all_button_cancel);
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				log.debug(Logging.NEUTRAL, "Clear All Dialog canceled");
				d.dismiss();
			}
		});
	}
}
