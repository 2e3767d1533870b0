/*
 * Saves, lists and loads sketches and type libraries through the Controller in a temporary folder.
 * The tests check the returned status codes, the kind, ID and type of every element, and the
 * sketch parameters. Other tests write files by hand: a re-zipped sketch with folder entries,
 * broken or non-zip files, and files in the old XML format. Loading or the upgrade manager
 * converts old files, replacing them or backing them up. Each test starts from the fresh model of
 * ControllerTestCase and its own external folder.
 */
package ch.uzh.ifi.rerg.flexisketch.java.controllers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.DataManager;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.FileManager;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.UpgradeManager;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.IElement;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.ITypableElement;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.Link;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.Picture;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.Symbol;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.TextBox;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.TextField;
import ch.uzh.ifi.rerg.flexisketch.java.models.util.RectJ;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Saving, listing and loading sketches and type libraries through the controller, as the store,
 * load and type library screens do; and the upgrade of files of the old XML format.
 */
public class StorageTest extends ControllerTestCase {

	/**
	 * An old sketch, on one line as the old app wrote it: two symbols, a link, a text box and a
	 * text field.
	 */
	public static final String OLD_SKETCH = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><FlexiSketch><Elements><Symbols>"
			+ "<Symbol id=\"a\" type=\"Actor\" visible=\"true\"><Line><Path><MoveTo x=\"0\" y=\"0\"/><LineTo x=\"100\" y=\"100\"/>"
			+ "</Path><Paint><Color>-16777216</Color><StrokeWidth>3.0</StrokeWidth></Paint></Line></Symbol>"
			+ "<Symbol id=\"b\" type=\"\" visible=\"true\"><Line><Path><MoveTo x=\"200\" y=\"0\"/><LineTo x=\"300\" y=\"100\"/>"
			+ "</Path></Line></Symbol></Symbols>"
			+ "<Links><Link id=\"l\" firstSymbol=\"a\" secondSymbol=\"b\" visible=\"true\" type=\"1\"/></Links>"
			+ "<TextBoxes><TextBox parent=\"a\" text=\"note\" left=\"0\" top=\"60\" visible=\"true\"/></TextBoxes>"
			+ "<TextFields><TextField text=\"title\" left=\"0\" top=\"200\" visible=\"true\"/></TextFields>"
			+ "</Elements></FlexiSketch>";

	/**
	 * An old type library with the symbol type "Shape".
	 */
	public static final String OLD_TYPE_LIBRARY = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><FlexiSketch><TypeSet>"
			+ "<Type typeName=\"Shape\"><Symbol id=\"s\" visible=\"true\"><Line><Path><MoveTo x=\"0\" y=\"0\"/>"
			+ "<LineTo x=\"50\" y=\"50\"/></Path></Line></Symbol></Type></TypeSet></FlexiSketch>";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * The external folder that every save and load in a test uses.
	 */
	private File dir;

	@Before
	public void setUpDir() throws Exception {
		// The TemporaryFolder rule removes it after each test.
		dir = folder.newFolder("external");
	}

	/**
	 * Sketches two symbols and a link between them, types the first "Box", labels the second, and
	 * adds a picture and a text field.
	 */
	private void drawSketch() {
		drawLinkedRectangles();
		touch(50, 50);
		controller.setTypeForSelectedElement("Box");
		touch(250, 50);
		controller.addTextBoxToSelectedElement("note");
		controller.addPicture("aW1hZ2U=", new RectJ(0, 300, 200, 400));
		controller.addTextField("title");
	}

	/**
	 * Kind, ID and type of each element, in order.
	 */
	private List<String> describe() {
		// Lines such as "Symbol <id> Box" let two sketches be compared element by element,
		// including order and IDs. Elements without a type get an empty type.
		List<String> result = new ArrayList<String>();
		for (IElement element : elements.getElements()) {
			String type = element instanceof ITypableElement ? ((ITypableElement) element).getType() : "";
			result.add(element.getClass().getSimpleName() + " " + element.getServerID() + " " + type);
		}
		return result;
	}

	private void write(String name, String content) throws Exception {
		FileManager.write(content, new File(dir, name));
	}

	@Test
	public void sketchIsSavedListedAndLoadedBackWithItsMetadata() throws Exception {
		drawSketch();
		List<String> drawn = describe();
		// Five sketch parameters, the first one being the file name. The test expects the whole
		// array back after the load.
		String[] params = { "plan", "Ann", "user, admin", "", "first, draft" };
		// A return of 0 means saved, and the listing then holds just the name without an
		// extension.
		assertEquals(0, controller.saveAll(dir, params));
		assertEquals(Arrays.asList("plan"), DataManager.getAvailableSketchFiles(dir));

		// clearAll(false) also empties the type library, so the load must bring the type Box back
		// from the file.
		controller.clearAll(false);
		assertTrue(elements.getElements().isEmpty());
		assertTrue(model.getTypeLibrary().getAvailableTypes().isEmpty());
		final int[] seen = { -1 };
		// The listener records the element count it is handed on each change, which shows whether
		// the load reached observers.
		elements.addListener(container -> seen[0] = container.getElements().size());

		assertEquals(0, controller.loadSketch("plan", dir));
		assertEquals(drawn, describe());
		assertArrayEquals(params, controller.getCurrentSketchParams());
		assertEquals(Collections.singleton("Box"), model.getTypeLibrary().getAvailableTypes());
		// the observers see the loaded elements, and the undo history came along
		assertEquals(drawn.size(), seen[0]);
		// The saved undo history loads too: the first undo removes the text field, the last
		// element drawn.
		assertTrue(controller.performUndo());
		assertTrue(elementsOf(TextField.class).isEmpty());
	}

	@Test
	public void sketchThatCannotBeWrittenLeavesTheSavedOne() throws Exception {
		drawRectangle(0, 0, 100, 100);
		String[] params = { "plan", "", "", "", "" };
		assertEquals(0, controller.saveAll(dir, params));
		// a picture without its image cannot be written
		model.addElementNoUM(new Picture((String) null, new RectJ(0, 300, 200, 400)));
		// The second save fails with 3 and must leave the first save's file intact. After
		// reloading there is one element, not two.
		assertEquals(3, controller.saveAll(dir, params));

		controller.clearAll(false);
		assertEquals(0, controller.loadSketch("plan", dir));
		assertEquals(1, elements.getElements().size());
	}

	@Test
	public void sketchZippedWithFolderEntriesIsLoaded() throws Exception {
		drawRectangle(0, 0, 100, 100);
		List<String> drawn = describe();
		assertEquals(0, controller.saveAll(dir, new String[] { "plan", "", "", "", "" }));
		// zipped again by a tool that gives a folder an entry of its own, before the files in it
		File saved = DataManager.getTempDir(dir, false);
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(dir, "zipped.fsi")));
		for (String name : new String[] { "editor.xml", "typeSet.xml", "images/", "images/a.png" }) {
			zip.putNextEntry(new ZipEntry(name));
			if (new File(saved, name).isFile()) {
				zip.write(Files.readAllBytes(new File(saved, name).toPath()));
			}
		}
		zip.close();

		controller.clearAll(false);
		assertEquals(0, controller.loadSketch("zipped", dir));
		assertEquals(drawn, describe());
	}

	@Test
	public void missingOrUnreadableFilesGiveTheirCodesAndChangeNothing() throws Exception {
		drawRectangle(0, 0, 100, 100);
		List<String> drawn = describe();
		// Codes expected: 1 for a null folder, 2 for a file that does not exist, 4 for a sketch
		// that is not a zip or has unreadable XML, and 5 for an unreadable type library. None of
		// these failures may change the drawn sketch.
		assertEquals(1, controller.saveAll(null, new String[] { "plan", "", "", "", "" }));
		assertEquals(1, controller.loadSketch("plan", null));
		assertEquals(2, controller.loadSketch("plan", dir));
		assertEquals(2, controller.loadTypeLibrary("plan", dir));

		write("noZip.fsi", "no zip");
		assertEquals(4, controller.loadSketch("noZip", dir));
		File content = folder.newFolder("content");
		// A zip holding a truncated model XML and an empty type set.
		FileManager.write("<model", new File(content, "editor.xml"));
		FileManager.write("", new File(content, "typeSet.xml"));
		FileManager.compressZip(new File(dir, "broken.fsi"), content);
		assertEquals(4, controller.loadSketch("broken", dir));
		write("broken.fts", "<typeLibrary");
		assertEquals(5, controller.loadTypeLibrary("broken", dir));
		assertEquals(drawn, describe());
	}

	@Test
	public void typeLibraryIsSavedListedAndLoadedIntoAnotherSketchOnce() {
		drawRectangle(0, 0, 100, 100);
		touch(50, 50);
		controller.setTypeForSelectedElement("Box");
		assertEquals(0, controller.saveTypeLibrary("shapes", dir));
		assertEquals(Arrays.asList("shapes"), DataManager.getAvailableTypeLibraryFiles(dir));
		// A freshly saved .fts file is not in the old format, so verifyFileVersion reports false.
		assertFalse(UpgradeManager.verifyFileVersion("shapes", dir, ".fts"));

		controller.clearAll(false);
		drawRectangle(0, 0, 50, 50);
		touch(25, 25);
		// Loading into another sketch with a symbol selected gives the type list Box. A second
		// load of the same library returns 6 and still leaves one Box element.
		assertEquals(0, controller.loadTypeLibrary("shapes", dir));
		assertArrayEquals(new String[] { "Box" }, controller.getTypes());
		assertEquals(6, controller.loadTypeLibrary("shapes", dir));
		assertEquals(1, model.getTypeLibrary().getElements("Box").size());
	}

	@Test
	public void oldSketchAndTypeLibraryAreUpgradedOnceAndKept() throws Exception {
		write("old.xml", OLD_SKETCH);
		write("old.types.xml", OLD_TYPE_LIBRARY);
		// The old type library file is recognised as the old version.
		assertTrue(UpgradeManager.verifyFileVersion("old", dir, ".types.xml"));
		// Both old files are listed under their base name, as new ones are.
		assertEquals(Arrays.asList("old"), DataManager.getAvailableSketchFiles(dir));
		assertEquals(Arrays.asList("old"), DataManager.getAvailableTypeLibraryFiles(dir));

		// Loading converts both files. The first symbol keeps its type Actor, and the library
		// gains Shape.
		assertEquals(0, controller.loadSketch("old", dir));
		assertEquals(0, controller.loadTypeLibrary("old", dir));
		assertEquals(2, elements.getSymbols().size());
		assertEquals(1, elements.getLinks().size());
		assertEquals(1, elementsOf(TextBox.class).size());
		assertEquals(1, elementsOf(TextField.class).size());
		assertEquals("Actor", elements.getSymbols().get(0).getType());
		assertTrue(model.getTypeLibrary().containsSymbolType("Shape"));
		List<String> upgraded = describe();

		// the new files replace the old ones, and the next load reads them
		assertFalse(new File(dir, "old.xml").exists());
		assertFalse(new File(dir, "old.types.xml").exists());
		assertEquals(Arrays.asList("old"), DataManager.getAvailableSketchFiles(dir));
		assertEquals(Arrays.asList("old"), DataManager.getAvailableTypeLibraryFiles(dir));
		controller.clearAll(false);
		assertEquals(0, controller.loadSketch("old", dir));
		assertEquals(0, controller.loadTypeLibrary("old", dir));
		assertEquals(upgraded, describe());
		assertTrue(model.getTypeLibrary().containsSymbolType("Shape"));
	}

	@Test
	public void oldFilesThatCannotBeReadAreKept() throws Exception {
		// the old reader takes the first line only
		write("bad.xml", OLD_SKETCH.replace("?><", "?>\n<"));
		write("bad.types.xml", "<FlexiSketch");
		assertEquals(4, controller.loadSketch("bad", dir));
		assertEquals(5, controller.loadTypeLibrary("bad", dir));
		assertTrue(new File(dir, "bad.xml").exists());
		assertTrue(new File(dir, "bad.types.xml").exists());
		assertFalse(new File(dir, "bad.fsi").exists());
		assertFalse(new File(dir, "bad.fts").exists());
	}

	@Test
	public void oldDefaultsAreUpgradedOnceAtStartAndBackedUp() throws Exception {
		File internal = folder.newFolder("internal");
		FileManager.write(OLD_SKETCH, new File(internal, "FlexiSketch_Editor_Backup"));
		FileManager.write(OLD_TYPE_LIBRARY, new File(internal, "FlexiSketch_Type_Set_Backup"));
		// The old default files in the internal folder are found by checkUpgrade. upgrade then
		// loads them into the model, copies them to a backup folder under the external one, and is
		// not offered again.
		assertTrue(UpgradeManager.checkUpgrade(internal));

		assertEquals(0, UpgradeManager.upgrade(dir, internal, model));
		assertFalse(UpgradeManager.checkUpgrade(internal));
		// The backup holds the old sketch text unchanged apart from the surrounding whitespace
		// that trim removes.
		assertEquals(OLD_SKETCH, FileManager.toString(new File(dir, "backup/FlexiSketch_Editor_Backup")).trim());
		assertTrue(new File(dir, "backup/FlexiSketch_Type_Set_Backup").exists());
		// The old sketch gives five elements: two symbols, a link, a text box and a text field.
		assertEquals(5, elements.getElements().size());

		controller.clearAll(false);
		// The upgraded sketch is listed as default and loads back with the same five elements and
		// the Shape type.
		assertEquals(Arrays.asList("default"), DataManager.getAvailableSketchFiles(dir));
		assertEquals(0, controller.loadSketch("default", dir));
		assertEquals(5, elements.getElements().size());
		assertTrue(model.getTypeLibrary().containsSymbolType("Shape"));
	}
}
