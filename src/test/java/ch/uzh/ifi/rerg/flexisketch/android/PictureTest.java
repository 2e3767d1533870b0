/*
 * Feeds images into the Android editor through a fake gallery content provider and then checks the
 * resulting Picture elements and the picture context menu. pickFromGallery registers Gallery under
 * the MediaStore authority, clicks the tool box's image button and checks the chooser intent. It
 * then replays a picked content URI as the activity result. The app then queries the provider,
 * which answers every query with the path stored in Gallery.path. redImage writes a solid red PNG
 * into the cache, so pixel checks can look for red.
 */
package ch.uzh.ifi.rerg.flexisketch.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.View;

import ch.uzh.ifi.rerg.flexisketch.R;
import ch.uzh.ifi.rerg.flexisketch.android.controllers.activities.MainActivityGUI;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.Picture;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.TextBox;
import ch.uzh.ifi.rerg.flexisketch.java.models.util.RectJ;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/**
 * A picture picked in the gallery comes into the sketch, and its context menu works.
 */
public class PictureTest extends AppTestCase {

	/**
	 * The gallery's store of images: it holds one, at the path given.
	 */
	public static class Gallery extends ContentProvider {

		/**
		 * Every query returns this path. It is static because Robolectric creates the provider
		 * instance itself, so a test sets it before registering the provider.
		 */
		static String path;

		@Override
		public boolean onCreate() {
			// Returning true reports that the provider started.
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// One DATA column and one row, whatever URI, projection or selection is asked for, so
			// any picked URI resolves to this path.
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { path });
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			// Every URI reports a PNG type, whatever the stored path.
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Writes are not supported: insert, delete and update change nothing.
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void pictureFromTheGalleryIsInsertedAndItsMenuWorks() throws IOException {
		// The 200×100 image is placed at its full width of 200, centred at (160, 235), the middle
		// of the 320×470 screen drawn below.
		pickFromGallery(redImage(200, 100).getPath());

		Picture picture = elementsOf(Picture.class).get(0);
		RectJ bounds = picture.getBoundaries();
		assertEquals(200, bounds.width(), 1);
		assertEquals(160, bounds.centerX(), 1);
		assertEquals(235, bounds.centerY(), 1);
		// The editor is drawn into a bitmap of that size, and the centre pixel must be red. This
		// shows the picture is painted and not only stored.
		Bitmap screen = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
		editor.draw(new Canvas(screen));
		assertEquals(Color.RED, screen.getPixel(160, 235));

		// Selecting at the centre shows the picture menu together with the scale control.
		select(picture, 160, 235);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.main_menu_picure).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.main_menu_scale).getVisibility());
		click(R.id.main_menu_button_add_type_picture);
		Dialog dialog = dialog();
		type(dialog, R.id.dialog_new_type_edit, "Photo");
		click(dialog, R.id.dialog_new_type_button_ok);
		assertEquals("Photo", elementsOf(Picture.class).get(0).getType());

		click(R.id.main_menu_button_text_box_picture);
		dialog = dialog();
		type(dialog, R.id.dialog_edit_text_input, "Garden");
		click(dialog, R.id.dialog_edit_text_button_ok);
		// The text box points at the picture through its server ID as parent.
		assertEquals(picture.getServerID(), elementsOf(TextBox.class).get(0).getParent());

		select(picture, 160, 235);
		click(R.id.main_menu_button_copy_picture);
		// The copy made by this stroke is the selected element and has a new server ID. Its width
		// of 100 matches the stroke's horizontal extent, from x 100 to x 200.
		touch(100, 200, 150, 230, 200, 260);
		assertEquals(2, elementsOf(Picture.class).size());
		Picture copy = (Picture) elements.getSelectedElement();
		assertNotEquals(picture.getServerID(), copy.getServerID());
		assertEquals(100, copy.getBoundaries().width(), 1);

		// Delete removes only the selected copy, leaving the original.
		click(R.id.main_menu_delete_picture);
		assertEquals(1, elementsOf(Picture.class).size());
	}

	@Test
	public void exportLeavesASmallPictureAsItWas() throws IOException {
		// The 40×30 image is centred at (160, 235), so its left edge is 160 − 20 = 140 and its top
		// is 235 − 15 = 220. Export must leave both, and the width, unchanged.
		pickFromGallery(redImage(40, 30).getPath());
		menu(R.id.menu_export);
		type(dialog(), R.id.dialog_export_image_edit, "small");
		click(dialog(), R.id.dialog_export_image_button_ok);
		RectJ bounds = elementsOf(Picture.class).get(0).getBoundaries();
		assertEquals(140, bounds.left, 0.01);
		assertEquals(220, bounds.top, 0.01);
		assertEquals(40, bounds.width(), 0.01);
	}

	@Test
	public void videoFromTheGalleryIsRefused() {
		// A video path is refused with a warning toast and no picture.
		pickFromGallery("/sdcard/DCIM/clip.mp4");
		assertTrue(elementsOf(Picture.class).isEmpty());
		assertEquals("WARNING: " + activity.getString(R.string.warning_video_not_allowed), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void fileThatIsNoImageAddsNothing() throws IOException {
		// A file with a .png name but text content cannot be decoded, so nothing is added and the
		// latest dialog is not left showing.
		File file = new File(activity.getCacheDir(), "notes.png");
		Files.write(file.toPath(), "no image".getBytes());
		pickFromGallery(file.getPath());
		assertTrue(elementsOf(Picture.class).isEmpty());
		assertFalse(dialog().isShowing());
	}

	/**
	 * Taps the tool box's picture button, and picks the gallery's image at the path.
	 */
	private void pickFromGallery(String path) {
		// The path must be set before the provider is registered and queried.
		Gallery.path = path;
		Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
		openDrawerOf(R.id.main_button_image);
		click(R.id.main_button_image);

		// The button starts a chooser for the result with SELECT_PICTURE_REQUEST, and its first
		// initial intent is an ACTION_PICK.
		IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(MainActivityGUI.SELECT_PICTURE_REQUEST, chooser.requestCode);
		Parcelable[] choices = chooser.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
		assertEquals(Intent.ACTION_PICK, ((Intent) choices[0]).getAction());
		// The picked URI is image 1 under the external images URI. receiveResult delivers it for
		// the chooser intent, and idle runs the queued work so the picture is in the model before
		// the asserts.
		Intent picked = new Intent().setData(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1));
		shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, picked);
		idle();
	}

	private File redImage(int width, int height) throws IOException {
		// The same file name is used on every call, so a later image overwrites an earlier one.
		File file = new File(activity.getCacheDir(), "photo.png");
		Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		image.eraseColor(Color.RED);
		try (OutputStream out = new FileOutputStream(file)) {
			image.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}
}
