/*
 * Lets the user pick a synchronization direction with two radio buttons and, on OK, runs the
 * matching controller call. A Wrapper instance shared by the anonymous listeners holds the current
 * choice: each radio button's click handler sets its boolean, and the OK handler reads it after
 * dismissing the dialog. The default is from-server, matching the radio button checked at
 * creation; Cancel or a touch outside closes the dialog without any synchronization.
 */
package ch.uzh.ifi.rerg.flexisketch.android.views.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;

import ch.uzh.ifi.rerg.flexisketch.R;
import ch.uzh.ifi.rerg.flexisketch.android.controllers.utils.Wrapper;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.Controller;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.Logging;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Dialog in which the user chooses whether the whole sketch is synchronized
 * from the server or to the server.
 */
public class DialogSynchronizeSketch extends Dialog {

	private static Logger log = LoggerFactory.getLogger(DialogSynchronizeSketch.class);

	private Controller controller;

	/**
	 * Constructor.
	 *
	 * @param context (Context), the android context (either an activity or application), to allow opening the dialog
	 * @param controller (Controller), the controller
	 */
	public DialogSynchronizeSketch(Context context, Controller controller) {
		super(context);
		this.controller = controller;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		setTitle(R.string.dialog_sychronize_sketch);

		setContentView(R.layout.dialog_synchronize_sketch);

		final Dialog dialog = this;

		dialog.setCanceledOnTouchOutside(true);

		// Java lets anonymous classes capture only effectively final locals, so the choice lives
		// in a mutable holder that the listeners update instead of in a plain boolean.
		final Wrapper fromServer = new Wrapper();
		// Starts true to match optionFromServer being checked below; if OK is pressed without
		// touching either option, the sketch is synchronized from the server.
		fromServer.setBool(true);

		RadioButton optionFromServer = (RadioButton) findViewById(R.id.dialog_synchronize_sketch_from_server);
		optionFromServer.setChecked(true);
		optionFromServer.setOnClickListener(new View.OnClickListener()  {

			@Override
			public void onClick(View v) {
				fromServer.setBool(true);
				log.debug(Logging.NEUTRAL, "Synchronize Sketch FROM server chosen");
			}
		});

		RadioButton optionToServer = (RadioButton) findViewById(R.id.dialog_synchronize_sketch_to_server);
		// Unchecking here as well keeps the initial radio state consistent with fromServer being
		// true.
		optionToServer.setChecked(false);
		optionToServer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				fromServer.setBool(false);
				log.debug(Logging.NEUTRAL, "Synchronize Sketch TO server chosen");
			}
		});

		Button buttonOk = (Button) findViewById(R.id.dialog_synchronize_sketch_button_ok);

		buttonOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				log.debug(Logging.NEUTRAL, "Synchronize Sketch Dialog, OK pushed");

				dialog.dismiss();

				// True selects synchronizeSketchFromServer and false selects
				// synchronizeSketchToServer; the call runs after dismiss, so the dialog is already
				// closed when synchronization starts.
				if(fromServer.getBool())
					controller.synchronizeSketchFromServer();
				else
					controller.synchronizeSketchToServer();
			}
		});

		Button buttonCancel = (Button) findViewById(R.id.dialog_synchronize_sketch_button_cancel);

		buttonCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				log.debug(Logging.NEUTRAL, "Synchronize Sketch Dialog canceled");

				dialog.dismiss();
			}
		});
	}
}
