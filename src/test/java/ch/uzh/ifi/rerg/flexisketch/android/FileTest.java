/*
 * Goes through the save, load, clear and export flows offered by the main screen's options menu.
 * The store and load screens are separate activities: the test takes the intent the main activity
 * started, builds the screen from it with Robolectric and drives its views directly. Results land
 * in the shared model and are checked through the elements, the type library, the latest toast and
 * the files under the external files directory.
 */
package ch.uzh.ifi.rerg.flexisketch.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;

import ch.uzh.ifi.rerg.flexisketch.R;
import ch.uzh.ifi.rerg.flexisketch.android.controllers.activities.LoadActivity;
import ch.uzh.ifi.rerg.flexisketch.android.controllers.activities.StoreActivity;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.DataManager;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.Symbol;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * Sketches saved, loaded and deleted; cleared with or without their types; exported as an image.
 */
public class FileTest extends AppTestCase {

	@Test
	public void sketchIsSavedLoadedAndDeleted() {
		drawRectangle(20, 20, 100, 100);
		StoreActivity store = openStore();
		text(store, R.id.store_editText_fileName).setText("plan");
		text(store, R.id.store_editText_authorName).setText("Ann");
		store.findViewById(R.id.store_button_save).performClick();
		idle();
		// A successful save finishes the store screen and writes the sketch file under the
		// external files directory.
		assertTrue(store.isFinishing());
		assertEquals("INFO: " + activity.getString(R.string.info_save_successful), ShadowToast.getTextOfLatestToast());
		File externalDir = activity.getExternalFilesDir(null);
		assertTrue(DataManager.getSketchFile(externalDir, "plan").exists());

		menu(R.id.menu_clear_all);
		click(dialog(), R.id.dialog_clear_all_button_ok);
		assertTrue(elements.getElements().isEmpty());

		menu(R.id.menu_load);
		// Load opens its screen with a plain start, so its intent is taken from the started
		// activities, unlike the store screen's.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		LoadActivity load = Robolectric.buildActivity(LoadActivity.class, intent).setup().get();
		ListView sketches = (ListView) load.findViewById(R.id.type_library_listView);
		assertEquals("plan", sketches.getAdapter().getItem(0));
		// Picking a sketch asks whether to clear the current one; confirming loads it and finishes
		// the load screen.
		sketches.performItemClick(sketches.getAdapter().getView(0, null, sketches), 0, 0);
		idle();
		click(dialog(), R.id.dialog_clear_button_ok);
		assertTrue(load.isFinishing());
		assertEquals(1, elements.getSymbols().size());
		assertEquals("INFO: " + activity.getString(R.string.info_load_successful), ShadowToast.getTextOfLatestToast());

		store = openStore();
		// After a load, the store screen comes filled with the loaded sketch's name and author.
		assertEquals("plan", text(store, R.id.store_editText_fileName).getText().toString());
		assertEquals("Ann", text(store, R.id.store_editText_authorName).getText().toString());
		ListView stored = (ListView) store.findViewById(R.id.store_listView);
		// Picking the stored entry on the store screen and confirming deletes it; getSketchFile
		// then returns null.
		stored.performItemClick(stored.getAdapter().getView(0, null, stored), 0, 0);
		idle();
		click(dialog(), R.id.dialog_clear_button_ok);
		assertTrue(store.isFinishing());
		assertEquals(null, DataManager.getSketchFile(externalDir, "plan"));
	}

	@Test
	public void clearSketchKeepsTheTypesAndClearAllRemovesThem() {
		Symbol symbol = drawRectangle(20, 20, 100, 100);
		select(symbol, 60, 60);
		click(R.id.main_menu_button_add_type);
		type(dialog(), R.id.dialog_new_type_edit, "Box");
		click(dialog(), R.id.dialog_new_type_button_ok);

		menu(R.id.menu_clear_sketch);
		// Cancel keeps the sketch; OK clears the elements but keeps the "Box" type, and clear all
		// then empties the type library as well.
		click(dialog(), R.id.dialog_clear_button_cancel);
		assertEquals(1, elements.getSymbols().size());
		menu(R.id.menu_clear_sketch);
		click(dialog(), R.id.dialog_clear_button_ok);
		assertTrue(elements.getElements().isEmpty());
		assertTrue(model.getTypeLibrary().getAvailableTypes().contains("Box"));

		menu(R.id.menu_clear_all);
		click(dialog(), R.id.dialog_clear_all_button_ok);
		assertTrue(model.getTypeLibrary().getAvailableTypes().isEmpty());
	}

	@Test
	public void sketchIsExportedAsPng() {
		// The rectangle is selected before export, so the image shows whether the selection
		// appears in it.
		select(drawRectangle(20, 20, 100, 100), 60, 60);
		menu(R.id.menu_export);
		Dialog dialog = dialog();
		click(dialog, R.id.dialog_export_image_button_ok);
		// With an empty name the dialog stays open and a toast asks for one.
		assertEquals(activity.getString(R.string.dialog_export_image_empty_string), ShadowToast.getTextOfLatestToast());

		type(dialog, R.id.dialog_export_image_edit, "shot");
		click(dialog, R.id.dialog_export_image_button_ok);
		assertFalse(dialog.isShowing());
		File file = new File(Environment.getExternalStorageDirectory(), "FlexiSketch/shot.png");
		Bitmap image = BitmapFactory.decodeFile(file.getPath());
		// The sketch with a margin of 30 on every side
		assertEquals(80 + 60, image.getWidth(), 4);
		// Width 80 plus 30 on each side gives 140, within 4; pixel (5, 5) lies in the margin and
		// is white.
		assertEquals(Color.WHITE, image.getPixel(5, 5));
		// The rectangle's left stroke, moved by the margin; inside, no selection colour
		assertTrue(Color.red(image.getPixel(30, 70)) < 100);
		// Image x 70 is world x 70 - 30 + 20 = 60, inside the rectangle; equal red and blue,
		// within 2, mean no tint there.
		int inside = image.getPixel(70, 70);
		assertEquals(Color.red(inside), Color.blue(inside), 2);
		// Exporting leaves the symbol where it was.
		assertEquals(20, elements.getSymbols().get(0).getBoundaries().left, 0.01);
		assertEquals("INFO: " + activity.getString(R.string.info_save_successful), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void storeScreenClosesWhenTheMainScreenIsGone() {
		// The system brings the app back on the store screen, before the main screen is made anew
		app.pause().stop().destroy();
		// With no main screen alive, the store screen finishes itself during setup.
		StoreActivity store = Robolectric.buildActivity(StoreActivity.class).setup().get();
		assertTrue(store.isFinishing());
	}

	private StoreActivity openStore() {
		menu(R.id.menu_save);
		// Save starts its screen for a result, so the intent is read from the for-result queue.
		Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(StoreActivity.class, intent).setup().get();
	}

	private static EditText text(android.app.Activity activity, int id) {
		return (EditText) activity.findViewById(id);
	}
}
