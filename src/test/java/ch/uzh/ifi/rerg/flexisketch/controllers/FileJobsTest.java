/*
 * Exercises the desktop File menu against real files in a temporary folder. File dialogs are
 * opened with later and filled by choose, and question dialogs are answered by button index or
 * closed. count tells how many symbols a saved XML holds. phoneZip builds a phone-format sketch
 * directly through the model and XMLManager and zips it. Quit ends the virtual machine, so it is
 * tested in a child process that runs main.
 */
package ch.uzh.ifi.rerg.flexisketch.controllers;

import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.FileManager;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.XMLManager;
import ch.uzh.ifi.rerg.flexisketch.java.models.Model;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.Link;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.Symbol;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.TextField;
import ch.uzh.ifi.rerg.flexisketch.java.models.paths.TracedPath;
import ch.uzh.ifi.rerg.flexisketch.java.models.util.PaintJ;
import ch.uzh.ifi.rerg.flexisketch.views.EditorTestCase;
import ch.uzh.ifi.rerg.flexisketch.views.StdView;

import java.awt.Frame;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.swing.SwingUtilities;

import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The File menu: new, open (desktop XML and phone ZIP), save, save as, export JPG and quit.
 */
public class FileJobsTest extends EditorTestCase {

	/**
	 * Each test gets a fresh folder, which is deleted afterwards.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void newFileEmptiesTheSketch() {
		drawRect(50, 50, 150, 150);
		later(() -> click(view.getMenuNewFile()));
		answer(null, 1); // Save changes? No
		Assert.assertTrue(model.getAllElements().isEmpty());
		// A new file also clears the undo history.
		Assert.assertFalse(view.getUnDoButton().isEnabled());
	}

	@Test
	public void saveAsThenSaveWriteTheSketch() throws Exception {
		// The name has no extension, and saving adds .xml. After the first save the model is
		// unchanged; a plain Save then rewrites the same file, now with 2 symbols.
		File file = new File(folder.getRoot(), "sketch");
		drawRect(50, 50, 150, 150);
		saveAs(file);
		File xml = new File(folder.getRoot(), "sketch.xml");
		Assert.assertEquals(1, count(xml, "<Symbol "));
		Assert.assertFalse(model.isChanged());
		drawRect(200, 50, 300, 150);
		click(view.getMenuSaveFile());
		Assert.assertEquals(2, count(xml, "<Symbol "));
	}

	@Test
	public void openLoadsADesktopSketch() {
		drawRect(50, 50, 150, 150);
		// The saved file is reopened after declining to save the newer sketch. Only its one symbol
		// returns, the title shows the file name, and undo is cleared.
		saveAs(new File(folder.getRoot(), "other.xml"));
		click(view.getMenuNewFile());
		drawRect(200, 50, 300, 150);
		later(() -> click(view.getOpenFileButton()));
		answer(null, 1); // Save changes? No
		choose(new File(folder.getRoot(), "other.xml"));
		Assert.assertEquals(1, model.getSymbols().size());
		Assert.assertEquals("Flexisketch other.xml", view.getTitle());
		Assert.assertFalse(view.getUnDoButton().isEnabled());
	}

	@Test
	public void openFitsTheSketchIntoTheView() {
		drawRect(50, 50, 150, 150);
		saveAs(new File(folder.getRoot(), "fit.xml"));
		later(() -> click(view.getMenuOpenfile()));
		choose(new File(folder.getRoot(), "fit.xml"));
		// Opening fits the sketch: the bounds' centre maps to the canvas centre within 1 px, and
		// the height scales to 90% of the canvas height. For example, the 100-high square on a 500
		// px canvas gets a scale of 4.5.
		Rectangle2D.Double b = model.getSymbols().get(0).getBounds();
		Point2D.Double centre = model.getGlobalData().worldToScreenCoordinates(
				new Point2D.Double(b.getCenterX(), b.getCenterY()));
		Assert.assertEquals(canvas.getWidth() / 2, centre.x, 1);
		Assert.assertEquals(canvas.getHeight() / 2, centre.y, 1);
		// the square fills the landscape canvas's height up to the margin
		Assert.assertEquals(0.9 * canvas.getHeight(), b.height * model.getGlobalData().getScaleFactor(), 1);
	}

	@Test
	public void openLoadsAPhoneSketch() throws Exception {
		later(() -> click(view.getMenuOpenfile()));
		// The ZIP holds editor.xml and typeSet.xml. Opening it restores 2 symbols, the link, the
		// text and the Box type.
		choose(phoneZip());
		Assert.assertEquals(2, model.getSymbols().size());
		Assert.assertEquals(1, model.getLinks().size());
		Assert.assertEquals("phone", model.getTextFields().get(0).getText());
		Assert.assertEquals("Box", model.getTypeLibrary().getAllTypes().get(0));
	}

	@Test
	public void openOfAZipWithoutASketchSaysSoAndShowsNoEarlierSketch() throws Exception {
		later(() -> click(view.getMenuOpenfile()));
		// The phone sketch is loaded first so there is an earlier sketch. The ZIP holding only
		// notes.txt must bring an error and an empty model, not the earlier sketch.
		choose(phoneZip());
		File dir = folder.newFolder("notes");
		FileManager.write("notes", new File(dir, "notes.txt"));
		File zip = new File(folder.getRoot(), "notes.zip");
		Assert.assertTrue(FileManager.compressZip(zip, dir));
		later(() -> click(view.getMenuOpenfile()));
		choose(zip);
		answer(null, 0); // Could not read the mobile sketch
		Assert.assertTrue(model.getAllElements().isEmpty());
	}

	@Test
	public void closingTheOverwriteQuestionWritesNothing() throws Exception {
		File file = new File(folder.getRoot(), "sk1.xml");
		drawRect(50, 50, 150, 150);
		saveAs(file);
		drawRect(200, 50, 300, 150);
		// The second Save As targets an existing file and asks to overwrite. Closing that question
		// writes nothing, so the file keeps 1 symbol.
		saveAs(file);
		closeDialog(); // Overwrite existing file?
		Assert.assertEquals(1, count(file, "<Symbol "));
	}

	@Test
	public void declinedSaveAsLeavesSaveWritingTheFileItWrote() throws Exception {
		File sk1 = new File(folder.getRoot(), "sk1.xml");
		File sk2 = new File(folder.getRoot(), "sk2.xml");
		drawRect(50, 50, 150, 150);
		// Both files are first saved with 1 symbol each, and sk2 becomes the current file. Closing
		// or declining the overwrite of sk1 keeps sk2 current, so the final Save writes 2 symbols
		// to sk2 and leaves sk1 at 1.
		saveAs(sk1);
		saveAs(sk2);
		drawRect(200, 50, 300, 150);
		saveAs(sk1);
		closeDialog(); // Overwrite existing file?
		saveAs(sk1);
		answer(null, 1); // Overwrite existing file? No
		closeDialog(); // the chooser shown again
		click(view.getMenuSaveFile());
		Assert.assertEquals(1, count(sk1, "<Symbol "));
		Assert.assertEquals(2, count(sk2, "<Symbol "));
	}

	@Test
	public void failedSaveKeepsTheSketchUnsaved() throws Exception {
		// a folder path that is a plain file cannot take the sketch
		File unwritable = new File(folder.newFile("plain"), "sketch.xml");
		drawRect(50, 50, 150, 150);
		// After the write error the sketch stays changed, and the title gets no file name.
		saveAs(unwritable);
		answer(null, 0); // Could not write the XML to the disk
		Assert.assertTrue(model.isChanged());
		Assert.assertEquals("Flexisketch", view.getTitle());
		// New asks to save, Yes opens the chooser, and writing fails again. The sketch is kept
		// with its symbol rather than cleared.
		later(() -> click(view.getMenuNewFile()));
		answer(null, 0); // Save changes? Yes
		choose(unwritable);
		answer(null, 0); // Could not write the XML to the disk
		Assert.assertEquals(1, model.getSymbols().size());
	}

	@Test
	public void exportJpgWritesAnImage() throws Exception {
		drawRect(50, 50, 150, 150);
		later(() -> click(view.getMenuScreenshot()));
		// The name has no extension, and export adds .jpg. A width above 100 shows a real image
		// was written.
		choose(new File(folder.getRoot(), "picture"));
		Assert.assertTrue(ImageIO.read(new File(folder.getRoot(), "picture.jpg")).getWidth() > 100);
	}

	@Test
	public void quitAsksToSaveAndCancelKeepsTheEditor() {
		drawRect(50, 50, 150, 150);
		later(() -> click(view.getMenuQuit()));
		// Button 2 cancels, so the window stays displayable.
		answer(null, 2); // Save changes? Cancel
		Assert.assertTrue(view.isDisplayable());
	}

	@Test
	public void quitEndsTheProgram() throws Exception {
		// Quit ends the virtual machine, so it runs in a program of its own (main below).
		Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"--add-opens", "java.base/java.util=ALL-UNNAMED",
				"-Djava.util.prefs.userRoot=" + System.getProperty("java.util.prefs.userRoot"),
				"-cp", System.getProperty("java.class.path"), FileJobsTest.class.getName())
				.redirectErrorStream(true).redirectOutput(folder.newFile("quit.log")).start();
		// waitFor returns false if the child still runs after 60 seconds.
		Assert.assertTrue(p.waitFor(60, TimeUnit.SECONDS));
		Assert.assertEquals(0, p.exitValue());
	}

	/** Starts the editor and clicks File > Quit; exits with 3 if the editor stays. */
	public static void main(String[] args) throws Exception {
		StdView.main(args);
		// The frames are searched on the event thread, and Quit is clicked on every StdView.
		// doClick(0) fires the item without a pressed-state pause.
		SwingUtilities.invokeAndWait(() -> {
			for (Frame frame : Frame.getFrames()) {
				if (frame instanceof StdView) {
					((StdView) frame).getMenuQuit().doClick(0);
				}
			}
		});
		// The 20-second grace stays under the test's 60-second wait, so the exit code 3 arrives
		// before the test gives up.
		Thread.sleep(20000);
		System.exit(3);
	}

	/** Saves the sketch with File > Save As... into the file. */
	private void saveAs(File file) {
		// The chooser is modal, so the click is queued with later before choose fills it.
		later(() -> click(view.getMenuSaveAs()));
		choose(file);
	}

	/** Writes a phone sketch (two linked symbols, one typed Box, and a text field) as a ZIP. */
	private File phoneZip() throws Exception {
		// The sketch is built in memory: Box spans (0, 0)–(100, 80) and the other symbol (300,
		// 50)–(400, 130). The link joins them by server ID, and Box is entered in the type
		// library. The state and the library are written as separate files into one folder, which
		// is then zipped.
		Model phone = new Model();
		Symbol box = new Symbol(path(0, 0));
		Symbol other = new Symbol(path(300, 50));
		box.setType("Box");
		phone.addElementNoUM(box);
		phone.addElementNoUM(other);
		phone.addElementNoUM(new Link(box.getServerID(), other.getServerID()));
		phone.addElementNoUM(new TextField("phone", 150, 250, new PaintJ()));
		phone.addType(box, "Box");
		File dir = folder.newFolder("phone");
		FileManager.write(XMLManager.writeStateWithoutTypeLibraryToXML(phone), new File(dir, "editor.xml"));
		FileManager.write(XMLManager.writeTypeLibraryToXML(phone.getTypeLibrary()), new File(dir, "typeSet.xml"));
		File zip = new File(folder.getRoot(), "phone.zip");
		Assert.assertTrue(FileManager.compressZip(zip, dir));
		return zip;
	}

	private static int count(File file, String part) throws Exception {
		// The limit -1 keeps trailing empty pieces, so a marker at the very end still counts, and
		// the occurrences are the pieces minus one. For example, "a<Symbol b<Symbol " splits into
		// 3 pieces, giving 2. The part is used as a regular expression.
		return new String(Files.readAllBytes(file.toPath()), "UTF-8").split(part, -1).length - 1;
	}

	private static TracedPath path(float x, float y) {
		// The path traces a closed rectangle 100 wide and 80 tall, starting and ending at (x, y).
		TracedPath p = new TracedPath(new PaintJ());
		p.moveTo(x, y);
		p.lineTo(x + 100, y);
		p.lineTo(x + 100, y + 80);
		p.lineTo(x, y + 80);
		p.lineTo(x, y);
		return p;
	}
}
