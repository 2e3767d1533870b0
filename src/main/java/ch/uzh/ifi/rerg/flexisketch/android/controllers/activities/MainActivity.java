/*
 * Bridges the Android lifecycle to the platform-independent code. It publishes itself and the
 * application context in static fields, copies the stored preferences into Options on create and
 * on every resume, and builds the model before the GUI helper. Menu, activity-result and reconnect
 * calls are forwarded to MainActivityGUI. The GUI helper also supplies the controller.
 */
package ch.uzh.ifi.rerg.flexisketch.android.controllers.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import ch.uzh.ifi.rerg.flexisketch.java.controllers.Controller;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.Logging;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.Options;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.UpgradeManager;
import ch.uzh.ifi.rerg.flexisketch.java.models.Model;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The app's start screen. It holds the sketch's model, hands the settings to the options and
 * leaves the screen itself to {@link MainActivityGUI}.
 */
public class MainActivity extends AppCompatActivity {

	/**
	 * Static so the one logger is shared by all instances.
	 */
	private static Logger log = LoggerFactory.getLogger(MainActivity.class);

	/**
	 * The running main activity; the other screens reach the controller through it.
	 */
	private static MainActivity instance;

	/**
	 * The application's context, for resources.
	 */
	private static Context context;

	private Model model;
	private MainActivityGUI gui;

	/**
	 * @return the running main activity, or null before it is created and after it is destroyed
	 */
	public static MainActivity getInstance() {
		return instance;
	}

	/**
	 * @return the application's context, for resources
	 */
	public static Context getContext() {
		return context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		log.debug(Logging.APP, "Main activity is created");
		// Registered before the GUI is built, so code that the setup reaches through getInstance
		// already finds this activity.
		instance = this;
		context = getApplicationContext();
		// Options hold the stored settings before the model and the GUI are created.
		pushPreferences();

		// A new, empty model on every create; what it holds afterwards comes from the upgrade
		// below or from later loads.
		model = new Model();
		// The first start after an update brings the old default sketch and type library over.
		if (UpgradeManager.checkUpgrade(getFilesDir())) {
			log.info(Logging.APP, "Upgrade of the old default files ended with code {}",
					UpgradeManager.upgrade(getExternalFilesDir(null), getFilesDir(), model));
		}
		// Built last, because it is given this activity and reaches the model through it.
		gui = new MainActivityGUI(this);
		gui.setupGUI();
	}

	/**
	 * Coming back from the settings, the options take the edited values.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		pushPreferences();
	}

	@Override
	protected void onDestroy() {
		// The GUI is cleaned up before the static reference is cleared, while getInstance still
		// returns this activity.
		gui.cleanUpGUI();
		// If a newer main activity was created before this one is destroyed, it stays registered.
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return gui.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return gui.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The GUI gets the item first; only items it does not handle fall back to the default
		// handling.
		return gui.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		gui.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * @return the sketch's model
	 */
	public Model getModel() {
		return model;
	}

	/**
	 * @return the controller of the sketch
	 */
	public Controller getController() {
		return gui.getController();
	}

	/**
	 * Offers to connect again to the server whose connection was lost.
	 *
	 * @param host
	 * 		the address of the lost server
	 */
	public void showReconnectDialog(String host) {
		gui.showReconnectDialog(host);
	}

	/**
	 * Tells whether an add-on is part of this app. Networking is: its classes ship with the app.
	 * 
	 * @param addon
	 * 		the add-on's name, e.g. "NETWORKING"
	 * @return whether the app holds the add-on
	 */
	public boolean checkAddon(String addon) {
		// Only the exact, case-sensitive string "NETWORKING" is true; null and any other name give
		// false.
		return "NETWORKING".equals(addon);
	}

	/**
	 * Stores a value that the settings screen does not show, e.g. "survey" -1 for a survey the
	 * user declined for good.
	 * 
	 * @param key
	 * 		the preference's key
	 * @param value
	 * 		its value
	 */
	public void updateHiddenPreference(String key, int value) {
		// apply commits the value in memory at once and writes it to disk in the background. The
		// value is not pushed to Options here; that happens on the next resume.
		getPreferences().edit().putInt(key, value).apply();
	}

	private SharedPreferences getPreferences() {
		// The same default preferences file that the settings screen edits.
		return PreferenceManager.getDefaultSharedPreferences(this);
	}

	private void pushPreferences() {
		// getAll passes every stored entry, the hidden values included, as one map.
		Options.get().setPreferences(getPreferences().getAll());
	}
}
