/*
 * Builds the type library dialog from its layout and wires four buttons. Each button first
 * dismisses the dialog. Save and load start their screens from the main activity. Clear opens a
 * confirmation that does the clearing through the controller, and cancel only closes. Tapping
 * outside also closes it.
 */
package ch.uzh.ifi.rerg.flexisketch.android.views.dialogs;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import ch.uzh.ifi.rerg.flexisketch.R;
import ch.uzh.ifi.rerg.flexisketch.android.controllers.activities.MainActivity;
import ch.uzh.ifi.rerg.flexisketch.android.controllers.activities.TypeLibraryLoadActivity;
import ch.uzh.ifi.rerg.flexisketch.android.controllers.activities.TypeLibrarySaveActivity;
import ch.uzh.ifi.rerg.flexisketch.android.views.utils.ConfirmTypeEnum;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.Controller;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.Logging;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Type library dialog: save the types to a file, load types from a file, or clear them after a
 * confirmation.
 */
public class DialogTypeLibrary extends Dialog {

	private static Logger log = LoggerFactory.getLogger(DialogTypeLibrary.class);

	/**
	 * Kept as MainActivity, not just a context, because it starts the screens and hosts the
	 * confirmation.
	 */
	private MainActivity activity;

	/**
	 * Only handed on to the confirmation; this dialog does not call it itself.
	 */
	private Controller controller;

	/**
	 * @param activity
	 * 		the main activity, which starts the save and load screens and hosts the confirmation
	 * @param controller
	 * 		the controller that clears the type library
	 */
	public DialogTypeLibrary(MainActivity activity, Controller controller) {
		super(activity);
		this.activity = activity;
		this.controller = controller;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.dialog_type_library_title);
		setContentView(R.layout.dialog_type_library);

		// A final local, so the anonymous listeners can dismiss this dialog.
		final Dialog dialog = this;
		dialog.setCanceledOnTouchOutside(true);

		Button buttonSave = (Button) findViewById(R.id.dialog_type_library_button_save);
		buttonSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				log.debug(Logging.NEUTRAL, "Type Library Dialog, save pushed");
				// Dismissed before the save screen opens, so the dialog is not left behind it.
				dialog.dismiss();
				// Started from the activity, not the dialog's context, so the new screen stacks on
				// the main activity.
				activity.startActivity(new Intent(activity, TypeLibrarySaveActivity.class));
			}
		});

		Button buttonLoad = (Button) findViewById(R.id.dialog_type_library_button_load);
		buttonLoad.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				log.debug(Logging.NEUTRAL, "Type Library Dialog, load pushed");
				dialog.dismiss();
				// The load screen's own confirmation loads the chosen library; nothing is loaded
				// here.
				activity.startActivity(new Intent(activity, TypeLibraryLoadActivity.class));
			}
		});

		Button buttonClear = (Button) findViewById(R.id.dialog_type_library_button_clear);
		buttonClear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				log.debug(Logging.NEUTRAL, "Type Library Dialog, clear pushed");
				dialog.dismiss();
				// There is no file to clear, so the file name is null; the confirmation type tells
				// it to clear the type library.
				new DialogConfirmation(activity, controller, null,
						activity.getString(R.string.dialog_type_library_clear_question),
						ConfirmTypeEnum.CLEAR_TYPE_LIBRARY).show();
			}
		});

		Button buttonCancel = (Button) findViewById(R.id.dialog_type_library_button_cancel);
		buttonCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				log.debug(Logging.NEUTRAL, "Type Library Dialog canceled");
				// Cancel only closes; nothing is saved, loaded or cleared.
				dialog.dismiss();
			}
		});
	}
}
