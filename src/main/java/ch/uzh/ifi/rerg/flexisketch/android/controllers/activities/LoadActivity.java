/*
 * The list is filled once, when the screen is created, from the sketch file names that DataManager
 * finds in the app's external files directory. A tap does nothing while no main activity is
 * registered.
 */
package ch.uzh.ifi.rerg.flexisketch.android.controllers.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import ch.uzh.ifi.rerg.flexisketch.R;
import ch.uzh.ifi.rerg.flexisketch.android.views.dialogs.DialogConfirmation;
import ch.uzh.ifi.rerg.flexisketch.android.views.utils.ConfirmTypeEnum;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.DataManager;

/**
 * Lists the stored sketches. A tap asks whether to load that sketch; the confirmation loads it on
 * the main activity and closes this one.
 */
public class LoadActivity extends Activity {

	private ArrayAdapter<String> adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reuses the type library's load layout; the list view is looked up by that layout's id.
		setContentView(R.layout.type_library_load);

		// The names are read only here; a sketch stored while this screen is open shows up only
		// after it is created again.
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
				DataManager.getAvailableSketchFiles(getExternalFilesDir(null)));
		ListView list = (ListView) findViewById(R.id.type_library_listView);
		list.setAdapter(adapter);

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String fileName = adapter.getItem(position);
				// Null when the main activity has been destroyed; the tap is then ignored, because
				// the confirmation needs its controller.
				MainActivity mActivity = MainActivity.getInstance();

				if (mActivity != null) {
					// For example, a file named "plan" gives the localized prompt, a space, then
					// "plan?".
					String titleString = getResources().getString(R.string.load_confirmation_text) + " " + fileName + "?";
					new DialogConfirmation(LoadActivity.this, mActivity.getController(), fileName, titleString,
							ConfirmTypeEnum.LOAD_SKETCH).show();
				}
			}
		});
	}
}
