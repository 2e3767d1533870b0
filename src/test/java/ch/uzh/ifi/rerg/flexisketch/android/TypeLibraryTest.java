/*
 * Checks the Android type library: types given in the new-type dialog, listed with a thumbnail,
 * dragged onto the editor and the trash, proposed for similar symbols, and saved, cleared and
 * loaded. giveType is the common path: select the symbol at a point on it, open the new-type
 * dialog, type the name and confirm. Drags are fed by hand as DragEvents built by drag, where only
 * the drop carries the clip data. Saving and loading run in separate activities built from the
 * intents the main screen starts.
 */
package ch.uzh.ifi.rerg.flexisketch.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.DragEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import ch.uzh.ifi.rerg.flexisketch.R;
import ch.uzh.ifi.rerg.flexisketch.android.controllers.activities.TypeLibraryLoadActivity;
import ch.uzh.ifi.rerg.flexisketch.android.controllers.activities.TypeLibrarySaveActivity;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.Link;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.Symbol;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * Types: given in the new-type dialog, listed with a thumbnail, dragged onto the editor and onto
 * the trash, proposed for similar symbols, and saved, loaded and cleared as a type library.
 */
public class TypeLibraryTest extends AppTestCase {

	@Test
	public void typeIsDraggedFromTheListOntoTheEditorAndTheTrash() {
		// The list lives in a drawer, so the drawer is opened, and a short wait comes before the
		// first row is read.
		giveType(drawRectangle(150, 150, 230, 230), 190, 190, "Box");
		openDrawerOf(R.id.main_typelist_list);
		waitFor(50);
		ListView list = (ListView) activity.findViewById(R.id.main_typelist_list);
		TextView row = (TextView) list.getChildAt(0);
		assertEquals("Box", row.getText().toString());
		// Compound drawable index 1 is the top drawable, so the thumbnail sits above the type name
		// and must hold at least one drawn pixel.
		assertTrue(showsSomething(((BitmapDrawable) row.getCompoundDrawables()[1]).getBitmap()));
		// The long click starts the drag in the app; the test then sends the drag events to the
		// target views itself.
		row.performLongClick();

		ClipData clip = ClipData.newPlainText("type", "Box");
		// A view must answer ACTION_DRAG_STARTED with true to receive the later drop. Dropping at
		// (60, 350) adds a second symbol typed Box whose bounds contain that point.
		assertTrue(editor.dispatchDragEvent(drag(DragEvent.ACTION_DRAG_STARTED, 0, 0, clip)));
		editor.dispatchDragEvent(drag(DragEvent.ACTION_DROP, 60, 350, clip));
		idle();
		assertEquals(2, elements.getSymbols().size());
		Symbol copy = elements.getSymbols().get(1);
		assertEquals("Box", copy.getType());
		assertTrue(copy.getBoundaries().contains(60, 350));

		// Dropping the type on the trash removes it from the library and the list and clears it
		// from the symbol that had it, leaving an empty type.
		View trash = activity.findViewById(R.id.main_typelist_button_delete);
		assertTrue(trash.dispatchDragEvent(drag(DragEvent.ACTION_DRAG_STARTED, 0, 0, clip)));
		trash.dispatchDragEvent(drag(DragEvent.ACTION_DROP, 5, 5, clip));
		idle();
		assertTrue(model.getTypeLibrary().getAvailableTypes().isEmpty());
		assertEquals(0, list.getAdapter().getCount());
		assertEquals("", elements.getSymbols().get(0).getType());
	}

	@Test
	public void similarSymbolGetsTheProposedType() {
		// The second rectangle has the same shape, so the proposal button shows "Box?". Clicking
		// it types the newer symbol at index 1 and hides the button as INVISIBLE.
		giveType(drawRectangle(20, 20, 100, 100), 60, 60, "Box");
		drawRectangle(150, 150, 230, 230);

		Button proposal = (Button) activity.findViewById(R.id.main_view_type_proposal_text_first);
		assertEquals(View.VISIBLE, proposal.getVisibility());
		assertEquals("Box?", proposal.getText().toString());
		proposal.performClick();
		idle();
		assertEquals("Box", elements.getSymbols().get(1).getType());
		assertEquals(View.INVISIBLE, proposal.getVisibility());
	}

	@Test
	public void newTypeDialogOffersTheExistingTypes() {
		// Once a type exists, the dialog shows a spinner with Box preselected, so confirming
		// without typing gives Box. The symbol is then found again by its server ID.
		giveType(drawRectangle(20, 20, 100, 100), 60, 60, "Box");
		Symbol other = drawRectangle(150, 150, 230, 230);
		select(other, 190, 190);
		click(R.id.main_menu_button_add_type);
		Dialog dialog = dialog();
		Spinner types = (Spinner) dialog.findViewById(R.id.dialog_new_type_spinner_types);
		assertEquals(View.VISIBLE, types.getVisibility());
		assertEquals("Box", types.getSelectedItem());
		click(dialog, R.id.dialog_new_type_button_ok);
		assertEquals("Box", ((Symbol) elements.getElementByServerId(other.getServerID())).getType());
	}

	@Test
	public void linkIsRefusedTheNameOfASymbolType() {
		// The stroke from the first rectangle's centre (60, 190) to the second's (240, 190)
		// becomes a link. The link is selected at its middle point, index 1.
		Symbol box = drawRectangle(20, 150, 100, 230);
		drawRectangle(200, 150, 280, 230);
		sketch(60, 190, 150, 195, 240, 190);
		giveType(box, 60, 190, "Box");
		Link link = elementsOf(Link.class).get(0);
		select(link, link.getPoints()[1].x, link.getPoints()[1].y);
		click(R.id.main_menu_button_add_type_link);
		type(dialog(), R.id.dialog_new_type_edit, "Box");
		click(dialog(), R.id.dialog_new_type_button_ok);
		// A link may not take the name of an existing symbol type. An error toast appears and the
		// link stays untyped.
		assertEquals("ERROR: A symbol type with this name exists already", ShadowToast.getTextOfLatestToast());
		assertEquals("", elementsOf(Link.class).get(0).getType());
	}

	@Test
	public void typeLibraryIsSavedClearedAndLoaded() {
		// Saving goes through the store dialog into TypeLibrarySaveActivity, built from the intent
		// it started. It stores the library under "shapes", shows the success toast and lists the
		// new name.
		giveType(drawRectangle(20, 20, 100, 100), 60, 60, "Box");

		openDrawerOf(R.id.main_typelist_button_store);
		click(R.id.main_typelist_button_store);
		click(dialog(), R.id.dialog_type_library_button_save);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		TypeLibrarySaveActivity save = Robolectric.buildActivity(TypeLibrarySaveActivity.class, intent).setup().get();
		((TextView) save.findViewById(R.id.type_library_editText_fileName)).setText("shapes");
		save.findViewById(R.id.type_library_button_save).performClick();
		idle();
		assertEquals("INFO: " + activity.getString(R.string.info_save_successful), ShadowToast.getTextOfLatestToast());
		assertTrue(save.fileNames.contains("shapes"));

		click(R.id.main_typelist_button_store);
		// Clearing needs a confirmation before the library is emptied.
		click(dialog(), R.id.dialog_type_library_button_clear);
		click(dialog(), R.id.dialog_clear_button_ok);
		assertTrue(model.getTypeLibrary().getAvailableTypes().isEmpty());

		click(R.id.main_typelist_button_store);
		click(dialog(), R.id.dialog_type_library_button_load);
		intent = shadowOf(activity).getNextStartedActivity();
		TypeLibraryLoadActivity load = Robolectric.buildActivity(TypeLibraryLoadActivity.class, intent).setup().get();
		ListView files = (ListView) load.findViewById(R.id.type_library_listView);
		// performItemClick needs a row view, so the adapter builds row 0 from a null convertView.
		files.performItemClick(files.getAdapter().getView(0, null, files), 0, 0);
		idle();
		// Loading asks for confirmation through the clear dialog's OK. Afterwards the load screen
		// finishes, Box is back, and the type list shows one row.
		click(dialog(), R.id.dialog_clear_button_ok);
		assertTrue(load.isFinishing());
		assertTrue(model.getTypeLibrary().getAvailableTypes().contains("Box"));
		assertEquals(1, ((ListView) activity.findViewById(R.id.main_typelist_list)).getAdapter().getCount());
	}

	@Test
	public void saveScreenClosesWhenTheMainScreenIsGone() {
		// The system brings the app back on this screen, before the main screen is made anew
		app.pause().stop().destroy();
		// With the main screen destroyed first, the save screen finishes itself as soon as it is
		// set up.
		TypeLibrarySaveActivity save = Robolectric.buildActivity(TypeLibrarySaveActivity.class).setup().get();
		assertTrue(save.isFinishing());
	}

	/**
	 * The point (x, y) must lie on the symbol for the selection to hit it.
	 */
	private void giveType(Symbol symbol, float x, float y, String type) {
		select(symbol, x, y);
		click(R.id.main_menu_button_add_type);
		Dialog dialog = dialog();
		type(dialog, R.id.dialog_new_type_edit, type);
		click(dialog, R.id.dialog_new_type_button_ok);
	}

	/**
	 * Whether the thumbnail holds a drawn pixel.
	 */
	private static boolean showsSomething(Bitmap thumbnail) {
		// Every pixel is scanned, and the first with nonzero alpha returns true. A fully
		// transparent thumbnail reads all width × height pixels and returns false.
		for (int x = 0; x < thumbnail.getWidth(); x++) {
			for (int y = 0; y < thumbnail.getHeight(); y++) {
				if (Color.alpha(thumbnail.getPixel(x, y)) > 0) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * As in a real drag, the clip description travels with every event, but the clip data only
	 * with ACTION_DROP.
	 */
	private static DragEvent drag(int action, float x, float y, ClipData clip) {
		return DragEvent.obtain(action, x, y, 0, 0, 0, null, clip.getDescription(),
				action == DragEvent.ACTION_DROP ? clip : null, null, null, false);
	}
}
