/*
 * Builds its screen from an XML preference resource; the framework stores each change itself, and
 * MainActivity later reads the stored values.
 */
package ch.uzh.ifi.rerg.flexisketch.android.controllers.activities;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import ch.uzh.ifi.rerg.flexisketch.R;

/**
 * Settings screen. It edits the default shared preferences under the keys that
 * {@link ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.Options#setPreferences(java.util.Map)}
 * reads; MainActivity hands them to the options when it comes back to the front.
 */
public class PrefsActivity extends PreferenceActivity {

	/**
	 * addPreferencesFromResource is deprecated on PreferenceActivity; it is used directly, without
	 * a fragment, hence the suppressed warning.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
