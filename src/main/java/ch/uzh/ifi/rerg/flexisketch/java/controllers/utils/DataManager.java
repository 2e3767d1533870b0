/*
 * Stores sketches and type libraries as files in one directory and reads them back into a model,
 * returning a small integer code instead of throwing. Saving a sketch writes its two XML parts
 * into the temp subdirectory and then zips that directory into name.fsi, and loading reverses this
 * through the same temp directory. Saves and loads share and clear that one directory, so one must
 * finish before the next starts. Lookups prefer the new suffix and fall back to the old one, and a
 * file found only under an old suffix is passed to UpgradeManager, which rewrites it in the new
 * format. Every public method that returns a code gives 1 at once when the directory is null.
 */
package ch.uzh.ifi.rerg.flexisketch.java.controllers.utils;

import ch.uzh.ifi.rerg.flexisketch.java.models.Model;
import ch.uzh.ifi.rerg.flexisketch.java.models.types.TypeLibrary;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The DataManager saves sketches and type libraries in the app's external files directory and
 * loads them again. A sketch is a ZIP file (.fsi) holding editor.xml, the elements with the undo
 * history, and typeSet.xml, its type library; the desktop editor opens this form. A type library
 * is an XML file (.fts). Files of the old XML format (name.xml, name.types.xml) are listed too and
 * upgraded when they are loaded.
 * 
 * The methods return the codes the screens show: 0 success, 1 no storage, 2 file not found, 3
 * writing failed, 4 sketch not readable or upgrade failed, 5 type library not readable or upgrade
 * failed, 6 duplicate types were not loaded.
 * 
 * @see FileManager
 * @see XMLManager
 * @see UpgradeManager
 */
public final class DataManager {

	private static Logger log = LoggerFactory.getLogger(DataManager.class);

	private static final String SKETCH_SUFFIX = ".fsi";
	private static final String TYPE_LIBRARY_SUFFIX = ".fts";
	private static final String OLD_SKETCH_SUFFIX = ".xml";
	/**
	 * This suffix also ends in OLD_SKETCH_SUFFIX, so the sketch listing has to skip names that
	 * carry it.
	 */
	private static final String OLD_TYPE_LIBRARY_SUFFIX = ".types.xml";
	/**
	 * These names are used for the files written into the temp directory before zipping and read
	 * from it after unzipping.
	 */
	private static final String SKETCH_ENTRY = "editor.xml";
	private static final String TYPE_LIBRARY_ENTRY = "typeSet.xml";
	private static final String TEMP_DIR = "temp";
	/**
	 * Name under which saveDefaultInNewFormat stores the upgraded sketch.
	 */
	private static final String DEFAULT_SKETCH = "default";

	/**
	 * Gets the names of the stored sketches, old ones included.
	 * 
	 * @param externalDir
	 *            the directory holding the files
	 * @return the names without suffix; empty if the directory cannot be read
	 */
	public static ArrayList<String> getAvailableSketchFiles(File externalDir) {
		// New-format names come first, and an old name is appended only when no .fsi of the same
		// name exists, so a sketch stored in both forms is listed once.
		ArrayList<String> names = getFileNames(externalDir, SKETCH_SUFFIX);
		for (String name : getFileNames(externalDir, OLD_SKETCH_SUFFIX)) {
			// name.types.xml is an old type library, not a sketch
			if (!(name + OLD_SKETCH_SUFFIX).endsWith(OLD_TYPE_LIBRARY_SUFFIX) && !names.contains(name)) {
				names.add(name);
			}
		}
		return names;
	}

	/**
	 * Gets the names of the stored type libraries, old ones included.
	 * 
	 * @param externalDir
	 *            the directory holding the files
	 * @return the names without suffix; empty if the directory cannot be read
	 */
	public static ArrayList<String> getAvailableTypeLibraryFiles(File externalDir) {
		ArrayList<String> names = getFileNames(externalDir, TYPE_LIBRARY_SUFFIX);
		// The file lib.types.xml yields lib here, and a name already listed from lib.fts is not
		// added twice.
		for (String name : getFileNames(externalDir, OLD_TYPE_LIBRARY_SUFFIX)) {
			if (!names.contains(name)) {
				names.add(name);
			}
		}
		return names;
	}

	private static ArrayList<String> getFileNames(File dir, String suffix) {
		// listFiles gives null for a path that is not a readable directory, so both that case and
		// a null directory end in an empty list and callers need no check.
		File[] files = dir == null ? null : dir.listFiles();
		return files == null ? new ArrayList<String>() : FileManager.getFileNames(files, suffix);
	}

	/**
	 * Gets the file of the sketch with the given name, the old file if there is no new one.
	 * 
	 * @param externalDir
	 *            the directory holding the files
	 * @param name
	 *            the sketch name
	 * @return the file, or null if there is none
	 */
	public static File getSketchFile(File externalDir, String name) {
		return getFile(externalDir, name, SKETCH_SUFFIX, OLD_SKETCH_SUFFIX);
	}

	/**
	 * Gets the file of the type library with the given name, the old file if there is no new one.
	 * 
	 * @param externalDir
	 *            the directory holding the files
	 * @param name
	 *            the type library name
	 * @return the file, or null if there is none
	 */
	public static File getTypeLibraryFile(File externalDir, String name) {
		return getFile(externalDir, name, TYPE_LIBRARY_SUFFIX, OLD_TYPE_LIBRARY_SUFFIX);
	}

	private static File getFile(File dir, String name, String suffix, String oldSuffix) {
		if (dir == null) {
			return null;
		}
		// The new suffix wins when both files exist, and the final exists check turns "neither"
		// into null, which both load methods report as code 2.
		File file = new File(dir, name + suffix);
		if (!file.exists()) {
			file = new File(dir, name + oldSuffix);
		}
		return file.exists() ? file : null;
	}

	/**
	 * Gets the directory for temporary files. It is not created here.
	 * 
	 * @param externalDir
	 *            the app's external files directory
	 * @param clear
	 *            true to delete the directory with its content first
	 * @return the temporary directory
	 */
	public static File getTempDir(File externalDir, boolean clear) {
		File tempDir = new File(externalDir, TEMP_DIR);
		if (clear) {
			// The whole folder is removed, so files left by an earlier save or load can never end
			// up in the next archive or be read by mistake.
			FileManager.deleteFolderRecursive(tempDir);
		}
		return tempDir;
	}

	/**
	 * Saves the sketch with its type library, replacing a sketch of the same name.
	 * 
	 * @param externalDir
	 *            the directory to save in
	 * @param model
	 *            the sketch
	 * @param name
	 *            the sketch name
	 * @return 0, 1 without storage or 3 if writing failed
	 */
	public static int saveAll(File externalDir, Model model, String name) {
		log.debug(Logging.APP, "Saving sketch {}", name);
		if (externalDir == null) {
			return 1;
		}
		// Cleared so that the archive holds only the two entries written next.
		File tempDir = getTempDir(externalDir, true);
		try {
			// The sketch entry leaves out the type library, which goes into its own entry, and a
			// failure in either write returns 3 before compressZip runs.
			FileManager.write(XMLManager.writeStateWithoutTypeLibraryToXML(model), new File(tempDir, SKETCH_ENTRY));
			FileManager.write(XMLManager.writeTypeLibraryToXML(model.getTypeLibrary()), new File(tempDir, TYPE_LIBRARY_ENTRY));
		} catch (Exception e) {
			log.error(Logging.APP, "Writing sketch failed", e);
			return 3;
		}
		// A false result from compressZip also maps to 3, so callers cannot tell a failed write
		// from a failed zip.
		return FileManager.compressZip(new File(externalDir, name + SKETCH_SUFFIX), tempDir) ? 0 : 3;
	}

	/**
	 * Saves the type library, replacing one of the same name.
	 * 
	 * @param externalDir
	 *            the directory to save in
	 * @param name
	 *            the type library name
	 * @param typeLibrary
	 *            the type library
	 * @return 0, 1 without storage or 3 if writing failed
	 */
	public static int saveTypeLibrary(File externalDir, String name, TypeLibrary typeLibrary) {
		log.debug(Logging.APP, "Saving type library {}", name);
		if (externalDir == null) {
			return 1;
		}
		try {
			// Written straight to name.fts with no temp step; an old name.types.xml is left where
			// it is, and getTypeLibraryFile prefers the new file from then on.
			FileManager.write(XMLManager.writeTypeLibraryToXML(typeLibrary), new File(externalDir, name + TYPE_LIBRARY_SUFFIX));
		} catch (Exception e) {
			log.error(Logging.APP, "Writing type library failed", e);
			return 3;
		}
		return 0;
	}

	/**
	 * Saves the upgraded default sketch of the old app version, with its type library, as the
	 * sketch "default".
	 * 
	 * @param externalDir
	 *            the directory to save in
	 * @param model
	 *            the upgraded sketch
	 */
	public static void saveDefaultInNewFormat(File externalDir, Model model) {
		// The code is only logged, and the caller gets nothing back.
		int result = saveAll(externalDir, model, DEFAULT_SKETCH);
		if (result != 0) {
			log.error(Logging.APP, "Saving the upgraded default sketch failed with code {}", result);
		}
	}

	/**
	 * Loads a sketch: its elements and undo history replace those of the model, and its types are
	 * added to the model's type library. An old sketch is upgraded into the model and stored in
	 * the new format instead.
	 * 
	 * @param externalDir
	 *            the directory holding the files
	 * @param name
	 *            the sketch name
	 * @param model
	 *            the model to load into
	 * @return 0, 1 without storage, 2 if there is no such sketch, 4 if the sketch cannot be read
	 *         or upgraded, 5 if its type library cannot be read, 6 if duplicate types were left out
	 */
	public static int loadSketch(File externalDir, String name, Model model) {
		log.debug(Logging.APP, "Loading sketch {}", name);
		if (externalDir == null) {
			return 1;
		}
		File file = getSketchFile(externalDir, name);
		if (file == null) {
			return 2;
		}
		// A file that does not end in .fsi can only be the old name.xml, because getSketchFile
		// tries nothing else. The upgrade loads it into the model itself, so no type library step
		// follows and the result is only ever 0 or 4.
		if (!file.getName().endsWith(SKETCH_SUFFIX)) {
			return upgrade(externalDir, file, model) ? 0 : 4;
		}
		// Cleared first so that an entry missing from the archive cannot be read from the
		// leftovers of a previous run.
		File tempDir = getTempDir(externalDir, true);
		try {
			FileManager.extractZip(file, tempDir);
			// The sketch state is restored before the type library is read. An exception from
			// extracting or parsing returns 4 and skips the library entirely.
			XMLManager.readAndRestoreStateWithoutTypeLibraryFromXML(FileManager.toString(new File(tempDir, SKETCH_ENTRY)), model);
		} catch (Exception e) {
			log.error(Logging.APP, "Reading sketch failed", e);
			return 4;
		}
		// By this point the elements are already in the model, so a result of 5 or 6 still leaves
		// a loaded sketch.
		return readTypeLibrary(new File(tempDir, TYPE_LIBRARY_ENTRY), model.getTypeLibrary());
	}

	/**
	 * Adds the types of a stored type library to the given one; types whose name or link
	 * appearance is already there are left out. An old type library is first stored in the new
	 * format.
	 * 
	 * @param externalDir
	 *            the directory holding the files
	 * @param name
	 *            the type library name
	 * @param typeLibrary
	 *            the type library to load into
	 * @return 0, 1 without storage, 2 if there is no such type library, 5 if it cannot be read or
	 *         upgraded, 6 if duplicate types were left out
	 */
	public static int loadTypeLibrary(File externalDir, String name, TypeLibrary typeLibrary) {
		log.debug(Logging.APP, "Loading type library {}", name);
		if (externalDir == null) {
			return 1;
		}
		File file = getTypeLibraryFile(externalDir, name);
		if (file == null) {
			return 2;
		}
		if (!file.getName().endsWith(TYPE_LIBRARY_SUFFIX)) {
			// The upgrade needs a model to fill, and a fresh one is used because only the .fts
			// file it leaves behind is read next.
			if (!upgrade(externalDir, file, new Model())) {
				return 5;
			}
			// From here the old file is no longer used, and readTypeLibrary turns any failure to
			// read the new one into 5.
			file = new File(externalDir, name + TYPE_LIBRARY_SUFFIX);
		}
		return readTypeLibrary(file, typeLibrary);
	}

	private static int readTypeLibrary(File file, TypeLibrary typeLibrary) {
		try {
			// The reader's true result, meaning duplicates were left out, maps to 6, false maps to
			// 0, and any exception maps to 5.
			return XMLManager.readAndRestoreTypeLibraryFromXML(FileManager.toString(file), typeLibrary) ? 6 : 0;
		} catch (Exception e) {
			log.error(Logging.APP, "Reading type library failed", e);
			return 5;
		}
	}

	/**
	 * Converts an old file into the model and stores it in the new format. Only old files may be
	 * given, because the upgrade deletes its input.
	 */
	private static boolean upgrade(File externalDir, File oldFile, Model model) {
		log.info(Logging.APP, "Upgrading old file {}", oldFile.getName());
		try {
			// Only IOException is caught here, so any other exception from the upgrade reaches the
			// caller of loadSketch or loadTypeLibrary.
			return UpgradeManager.upgradeFile(externalDir, oldFile.getName(), model);
		} catch (IOException e) {
			log.error(Logging.APP, "Upgrading failed", e);
			return false;
		}
	}
}
