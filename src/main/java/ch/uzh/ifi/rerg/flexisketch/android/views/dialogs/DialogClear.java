/*
 * Asks the user to confirm clearing the sketch. onCreate builds the layout and wires two buttons:
 * OK forwards to the Controller given at construction and then closes the dialog, while Cancel or
 * a touch outside closes it without calling the controller.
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
 * Clear Dialog
 * 
 */
public class DialogClear extends Dialog {

	/**
	 * Held from the constructor because the button listeners run later, after onCreate has
	 * returned.
	 */
	private Controller controller;

	private static Logger log = LoggerFactory.getLogger(DialogClear.class);

	public DialogClear(Context context, Controller c) {
		super(context);

		this.controller = c;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle(R.string.dialog_clear_title);
		setContentView(R.layout.dialog_clear);

		final Dialog d = this;
		// A touch outside closes the dialog just as Cancel does, but without logging the cancel
		// message.
		d.setCanceledOnTouchOutside(true);

		Button buttonOk = (Button) findViewById(R.id.dialog_clear_button_ok);
		buttonOk.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				log.debug(Logging.NEUTRAL, "Clear Sketch Dialog, OK pushed");
				// The controller is called before dismiss, so the clear runs while the dialog is
				// still showing.
				controller.clearSketch();
				d.dismiss();
			}
		});

		Button buttonCancel = (Button) findViewById(R.id.dialog_clear_button_cancel);
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				log.debug(Logging.NEUTRAL, "Clear Sketch Dialog canceled");
				d.dismiss();
			}
		});
	}
}
