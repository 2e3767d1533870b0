package ch.uzh.ifi.rerg.flexisketch.java.controllers.utils;

import ch.uzh.ifi.rerg.flexisketch.java.models.ElementsContainer;
import ch.uzh.ifi.rerg.flexisketch.java.models.Model;
import ch.uzh.ifi.rerg.flexisketch.java.models.UndoManager;
import ch.uzh.ifi.rerg.flexisketch.java.models.types.TypeLibrary;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * UpgradeManager which upgrades old sketches and old types to the newest
 * version. Uses therefore the classes FileManager, DataManager and
 * OldFileReader.
 * 
 * @see DataManager
 * @see FileManager
 * @see OldFileReader
 * 
 */
public class UpgradeManager {
	/**
	 * Check if a upgrade is needed.
	 * 
	 * @param internalDir
	 * @return true if upgrade is needed
	 */
	public static boolean checkUpgrade(File internalDir) {
		// True if either legacy default file is present in the internal directory.
		boolean upgrade = false;
		// Check Default.
		upgrade = checkFile(internalDir, "FlexiSketch_Editor_Backup");
		if (!upgrade)
			upgrade = checkFile(internalDir, "FlexiSketch_Type_Set_Backup");

		return upgrade;
	}

	/**
	 * Check if a file with a specified name exists.
	 * 
	 * @param internalDir
	 *            The dir of the file.
	 * @param fileName
	 *            The simple file name.
	 * @return true if a file exists
	 */
	private static boolean checkFile(File internalDir, String fileName) {
		return new File(internalDir, fileName).exists();
	}

	/**
	 * Upgrades the old default sketch and type library.
	 * 
	 * @param externalDir
	 * @param internalDir
	 * @param model
	 * @return 0 on success, otherwise an error code
	 */
	public static int upgrade(File externalDir, File internalDir, Model model) {
		TypeLibrary typeLibrary = model.getTypeLibrary();
		UndoManager undoManager = model.getUndoManager();
		ElementsContainer elements = model.getElementsContainer();
		// Back up defaults to the external backup folder
		int errorCode = 0;

		String sketch = "FlexiSketch_Editor_Backup";
		String library = "FlexiSketch_Type_Set_Backup";

		// Both files must be copied to externalDir/backup before anything is read. If either copy
		// fails, nothing is converted or deleted, and 4 is returned.
		new File(externalDir, "backup").mkdirs();
		if (FileManager.copy(new File(internalDir, sketch), new File(externalDir + File.separator + "backup", sketch))
				&& FileManager.copy(new File(internalDir, library), new File(externalDir + File.separator + "backup", library))) {
			// if 1. upgrading the previous sketch
			if (!upgradeDefaultSketch(internalDir, sketch, undoManager, elements))
				errorCode = 4;
			// if 2. upgrading the previous system model (type library)
			if (!upgradeDefaultTypeLibrary(internalDir, library, typeLibrary))
				errorCode = 5;
			// 3. saving the model in the new format
			DataManager.saveDefaultInNewFormat(externalDir, model);
			// Delete old backups
			deleteOldDefaultFiles(internalDir, sketch, library);
		} else
			errorCode = 4;

		return errorCode;
	}

	/**
	 * Deletes the old default files.
	 * 
	 * @param internalDir
	 * @param sketch
	 * @param library
	 */
	private static void deleteOldDefaultFiles(File internalDir, String sketch, String library) {
		new File(internalDir, sketch).delete();
		new File(internalDir, library).delete();
	}

	/**
	 * @param internalDir
	 * @param library
	 * @param typeLibrary
	 * @return
	 */
	private static boolean upgradeDefaultTypeLibrary(File internalDir, String library, TypeLibrary typeLibrary) {
		boolean success = false;
		try {
			FileInputStream fis = new FileInputStream(new File(internalDir, library));
			InputStreamReader in = new InputStreamReader(fis);
			BufferedReader br = new BufferedReader(in);
			// Only the first line is passed to the reader, and an empty file gives null and false.
			// The reader is not closed when readLine throws.
			success = OldFileReader.readXmlIntoTypeLibrary(br.readLine(), typeLibrary);
			fis.close();
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		}
		return success;
	}

	/**
	 * @param internalDir
	 * @param sketch
	 * @param undoManager
	 * @param elements
	 * @return
	 */
	private static boolean upgradeDefaultSketch(File internalDir, String sketch, UndoManager undoManager, ElementsContainer elements) {
		boolean success = false;
		try {
			FileInputStream fis = new FileInputStream(new File(internalDir, sketch));
			InputStreamReader in = new InputStreamReader(fis);
			BufferedReader br = new BufferedReader(in);
			success = OldFileReader.readXmlIntoEditor(br.readLine(), undoManager, elements);
			fis.close();
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		}
		return success;
	}

	/**
	 * @param externalDir
	 * @param fileName
	 * @param model 
	 * @throws IOException
	 */
	public static boolean upgradeFile(File externalDir, String fileName, Model model) throws IOException {
		boolean success = false;
		File inputFile = new File(externalDir, fileName);
		BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(inputFile)));
		TypeLibrary typeLibrary = model.getTypeLibrary();
		UndoManager undoManager = model.getUndoManager();
		ElementsContainer elements = model.getElementsContainer();
		try {
			// Names containing ".types.xml" are read as type libraries. Every other name must contain
			// ".xml", or substring gets -1 and throws.
			if (fileName.contains(".types.xml")) {
				success = OldFileReader.readXmlIntoTypeLibrary(br.readLine(), typeLibrary);
				fileName = fileName.substring(0, fileName.indexOf(".types.xml"));
				success = success && DataManager.saveTypeLibrary(externalDir, fileName, typeLibrary) == 0;
			} else {
				success = OldFileReader.readXmlIntoEditor(br.readLine(), undoManager, elements);
				fileName = fileName.substring(0, fileName.indexOf(".xml"));
				success = success && DataManager.saveAll(externalDir, model, fileName) == 0;
			}
		} finally {
			br.close();
		}
		// The source file is deleted only once it is stored in the new format.
		if (success)
			inputFile.delete();

		return success;
	}

	/**
	 * Checks, if file has an old FlexiSketch file version.
	 * 
	 * @param fileName
	 *            Sketch name.
	 * @param externalDir
	 *            The external storage in which the file is.
	 * @param suffix
	 *            The file name suffix.
	 */
	public static boolean verifyFileVersion(String fileName, File externalDir, String suffix) {
		boolean old = false;
		// Check, if the file exists.
		File file = new File(externalDir, fileName + suffix);
		// A missing file returns false. An existing file is old if its first line declares UTF-8,
		// and a read error gives true.
		old = file.exists();
		// If the file exists.
		if (old) {
			try {
				// Read the file content.
				BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
				String input = br.readLine();
				br.close();
				// An XML declaration with UTF-8 marks an old file.
				old = input != null && input.contains("UTF-8");
			} catch (FileNotFoundException e) {
				old = false;
			} catch (IOException e) {
				old = true;
			}
		}
		return old;
	}

}
