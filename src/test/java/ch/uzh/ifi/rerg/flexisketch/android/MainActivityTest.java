/*
 * Drives the Android main screen through Robolectric, starting from the activity, editor and
 * element container that AppTestCase prepares. Each test acts through menu items, dialogs, touches
 * or lifecycle calls and then checks the model, the shown views, the toasts or the intents the
 * activity started. Helpers such as menu, dialog, click, touch and waitFor come from the base
 * class. Tests that restart or rotate the activity read the model from the new instance.
 */
package ch.uzh.ifi.rerg.flexisketch.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;

import ch.uzh.ifi.rerg.flexisketch.R;
import ch.uzh.ifi.rerg.flexisketch.android.controllers.activities.MainActivity;
import ch.uzh.ifi.rerg.flexisketch.android.controllers.activities.PrefsActivity;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.StorageTest;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.DataManager;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.FileManager;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.MessageManager;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.Options;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.UserMessage;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.UserMessage.MessageContent;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.UserMessage.MessageDisplayType;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.UserMessage.MessageType;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The app starts with its main screen; credits, settings, survey, exit and the messages shown to
 * the user.
 */
public class MainActivityTest extends AppTestCase {

	@Test
	public void startsTheMainScreen() {
		// At start the action bar exists, the editor is shown, and the symbol menu panel is gone
		// because nothing is selected yet.
		assertNotNull(activity.getSupportActionBar());
		assertEquals(View.VISIBLE, editor.getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.main_menu_symbol).getVisibility());

		// A PopupMenu supplies a real Menu object, so both option-menu callbacks can be called
		// directly. Prepare runs after create, as the framework does.
		Menu menu = new PopupMenu(activity, editor).getMenu();
		activity.onCreateOptionsMenu(menu);
		activity.onPrepareOptionsMenu(menu);
		// With no connection made, the connect item shows its connect title and the sync item is
		// disabled.
		assertTrue(menu.findItem(R.id.menu_connect_to_server).isVisible());
		assertEquals(activity.getString(R.string.options_connectToServer),
				menu.findItem(R.id.menu_connect_to_server).getTitle());
		assertFalse(menu.findItem(R.id.menu_sync_server).isEnabled());
	}

	@Test
	public void oldDefaultFilesAreUpgradedAtStart() throws Exception {
		// Both files use the old backup names and the old formats from StorageTest. Building a
		// fresh activity runs the startup load, which must bring in 5 elements and the Shape type
		// and leave a sketch named default among the external sketch files.
		FileManager.write(StorageTest.OLD_SKETCH, new File(activity.getFilesDir(), "FlexiSketch_Editor_Backup"));
		FileManager.write(StorageTest.OLD_TYPE_LIBRARY, new File(activity.getFilesDir(), "FlexiSketch_Type_Set_Backup"));
		MainActivity restarted = Robolectric.buildActivity(MainActivity.class).setup().get();

		assertEquals(5, restarted.getModel().getElementsContainer().getElements().size());
		assertTrue(restarted.getModel().getTypeLibrary().containsSymbolType("Shape"));
		assertTrue(DataManager.getAvailableSketchFiles(activity.getExternalFilesDir(null)).contains("default"));
	}

	@Test
	public void homeButtonShowsCreditsWithTheVersion() {
		// android.R.id.home is the action bar's home button.
		menu(android.R.id.home);
		Dialog dialog = dialog();
		// The dialog title is the credits string followed by the version text.
		assertEquals(activity.getString(R.string.dialog_credits_title) + " V1.0", shadowOf(dialog).getTitle());
		click(dialog, R.id.dialog_credits_button_ok);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void settingsReachTheOptions() {
		menu(R.id.menu_settings);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(PrefsActivity.class.getName(), intent.getComponent().getClassName());

		// The intent the settings item started is replayed into a real PrefsActivity so that its
		// preference screen exists.
		ActivityController<PrefsActivity> settings = Robolectric.buildActivity(PrefsActivity.class, intent).setup();
		@SuppressWarnings("deprecation")
		EditTextPreference waitingTime = (EditTextPreference) settings.get().findPreference("waiting_time");
		// The settings screen is closed and the main screen paused and resumed, as after returning
		// from settings, before the new value is read back.
		waitingTime.setText("800");
		settings.pause().stop().destroy();
		app.pause().resume();

		assertEquals(800, Options.get().getWaitingTime());
		// With an 800 ms waiting time the stroke is still unrecognised after 500 ms. At 500 + 300
		// = 800 ms it has become one symbol.
		touch(20, 20, 100, 20, 100, 100);
		waitFor(500);
		assertTrue(elements.getElements().isEmpty());
		waitFor(300);
		assertEquals(1, elements.getSymbols().size());
	}

	@Test
	public void surveyCanBeDeclinedForGoodOrOpened() {
		menu(R.id.menu_survey);
		click(dialog(), R.id.dialog_survey_button_never);
		// Never stores -1 under the survey preference; 0 is the default when the preference is
		// absent.
		assertEquals(-1, PreferenceManager.getDefaultSharedPreferences(activity).getInt("survey", 0));

		menu(R.id.menu_survey);
		click(dialog(), R.id.dialog_survey_button_yes);
		// Yes opens the survey with an ACTION_VIEW intent.
		assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
	}

	@Test
	public void exitClosesTheAppAndClearsTheSketch() {
		drawRectangle(20, 20, 100, 100);
		menu(R.id.menu_exit);
		assertTrue(activity.isFinishing());
		// The lifecycle is run to destroy so the check sees the container after the app has really
		// shut down.
		app.pause().stop().destroy();
		assertTrue(elements.getElements().isEmpty());
	}

	@Test
	public void turningThePhoneKeepsTheSketchAndShowsMessagesOnce() {
		drawRectangle(20, 20, 100, 100);
		// The current configuration is copied and turned to landscape; configurationChange
		// recreates the activity, and the symbol must survive in the new instance's model.
		Configuration turned = new Configuration(activity.getResources().getConfiguration());
		turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
		app.configurationChange(turned);
		assertEquals(1, app.get().getModel().getElementsContainer().getSymbols().size());

		// Adding a type after the rotation must raise the toast count by exactly one, so the
		// message is shown once even though the activity was made twice.
		int toasts = ShadowToast.shownToastCount();
		tap(60, 60);
		click(R.id.main_menu_button_add_type);
		click(dialog(), R.id.dialog_new_type_button_ok);
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
	}

	@Test
	public void messagesAreShownAsToastsAndDialogs() {
		// The display type decides the route: TOAST_SHORT gives a toast prefixed with the message
		// type, DIALOG an AlertDialog carrying the text, and FATAL finishes the activity.
		MessageManager.publishMessage(new UserMessage(MessageContent.ERR_FILE_NOT_FOUND, MessageType.ERROR,
				MessageDisplayType.TOAST_SHORT));
		assertEquals("ERROR: " + activity.getString(R.string.error_file_not_found), ShadowToast.getTextOfLatestToast());

		MessageManager.publishMessage(new UserMessage(MessageContent.WARN_CONNECTION_LOST, MessageType.WARNING,
				MessageDisplayType.DIALOG));
		AlertDialog alert = (AlertDialog) dialog();
		assertTrue(alert.isShowing());
		assertEquals(activity.getString(R.string.warning_connection_lost), shadowOf(alert).getMessage());

		MessageManager.publishMessage(new UserMessage(MessageContent.ERR_WRITING_FAILED, MessageType.ERROR,
				MessageDisplayType.FATAL));
		assertTrue(activity.isFinishing());
	}
}
