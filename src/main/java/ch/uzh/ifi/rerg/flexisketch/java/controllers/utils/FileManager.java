package ch.uzh.ifi.rerg.flexisketch.java.controllers.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The FileManager provides static methods for file I/O.
 * 
 */
public final class FileManager {

	private static Logger log = LoggerFactory.getLogger(FileManager.class);

	/**
	 * Gets the content of the given file, read as UTF-8, as a String.
	 * 
	 * @param file
	 * @return File content as String
	 * @throws java.io.IOException
	 */
	public static String toString(File file) throws IOException {
		log.trace(Logging.APP, "Enter toString with file {}", file.getAbsolutePath());
		BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8));
		StringBuilder sb = new StringBuilder();
		String line;

		while ((line = br.readLine()) != null) {
			// readLine drops the line terminator, so the platform separator is appended to every
			// line, including a last line that had none.
			sb.append(line).append(System.getProperty("line.separator"));
		}
		br.close();
		// This is a character count, not a byte count; 2048 chars logs as 2.0.
		log.debug(Logging.APP, "Read {} KiB from {}", sb.length() / 1024f, file.getAbsolutePath());
		log.trace(Logging.APP, "Exit toString with result {}", sb.toString());
		return sb.toString();
	}

	/**
	 * Writes the given String to the given file, in UTF-8.
	 * 
	 * @param string
	 * @param file
	 * @throws java.io.IOException
	 */
	public static void write(String string, File file) throws IOException {
		log.trace(Logging.APP, "Enter write with file {}", file.getAbsolutePath());
		// Creates missing parent folders so a file can be written into a folder that does not
		// exist yet.
		file.getParentFile().mkdirs();
		// FileOutputStream truncates an existing file, so the old content is replaced rather than
		// appended to.
		BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8));
		try {
			bw.write(string);
		} finally {
			bw.close();
		}
		log.debug(Logging.APP, "Wrote {} KiB to {}", string.length() / 1024f, file.getAbsolutePath());
		log.trace(Logging.APP, "Exit write");
	}

	/**
	 * Recursively deletes files and folders.
	 * 
	 * @param file
	 *            to delete
	 */
	public static void deleteFolderRecursive(File file) {
		if (file.isDirectory()) {
			// Children go first because a non-empty directory cannot be deleted.
			for (File c : file.listFiles()) {
				deleteFolderRecursive(c);
			}
		}
		file.delete();
		log.debug(Logging.APP, "Deleting file/folder {}", file.getAbsolutePath());
	}

	/**
	 * Copies the given file.
	 * 
	 * @param fromFile
	 *            file to copy
	 * @param toFile
	 *            new file path
	 * @return true, if copying was successful
	 */
	public static boolean copy(File fromFile, File toFile) {
		log.trace(Logging.APP, "Enter copy");
		log.debug(Logging.APP, "Copying file {} to {}", fromFile.getAbsolutePath(), toFile.getAbsolutePath());
		OutputStream out;
		boolean success = false;
		try {
			// The target is opened, and so created or truncated, before the source is opened, so
			// it exists even when the source is missing.
			out = new FileOutputStream(toFile);
			try {
				InputStream in = new FileInputStream(fromFile);

				byte[] buf = new byte[1024];
				int len;
				try {
					while ((len = in.read(buf)) != -1) {
						out.write(buf, 0, len);
					}
					try {
						in.close();
						try {
							out.close();
							// Success is set only after the copy and both closes finish; failures
							// are logged, not thrown.
							success = true;
						} catch (IOException ex) {
							log.error(Logging.APP, "Exception while closing output file: ", ex);
						}
					} catch (IOException ex) {
						log.error(Logging.APP, "Exception while closing input file: ", ex);
					}
				} catch (IOException ex) {
					log.error(Logging.APP, "Exception while writing output file: ", ex);
				}
			} catch (FileNotFoundException ex) {
				log.error(Logging.APP, "Exception while copying file: Cannot find input file!", ex);
			}
		} catch (FileNotFoundException e1) {
			log.error(Logging.APP, "Exception while copying file: Cannot find/create output file!", e1);
		}
		log.trace(Logging.APP, "Exit copy with result {}", success);
		return success;
	}

	/**
	 * Extracts the given ZIP archive.
	 * 
	 * @param zip
	 *            file to extract (archive)
	 * @param dest
	 *            new file path
	 * @throws java.io.IOException
	 */
	public static void extractZip(File zip, File dest) throws IOException {
		log.trace(Logging.APP, "Enter extractZip");
		log.debug(Logging.APP, "Extract files from: {}", zip.getAbsolutePath());
		ZipInputStream zin = new ZipInputStream(new BufferedInputStream(new FileInputStream(zip)));
		try {
			ZipEntry ze = null;
			byte[] buffer = new byte[1024];
			// Canonical paths resolve "..", so "../x" is compared by where it really lands.
			String destPath = dest.getCanonicalPath();
			// The trailing separator stops a sibling such as "/out2" from passing as inside "/out".
			String destPrefix = destPath.endsWith(File.separator) ? destPath : destPath + File.separator;
			while ((ze = zin.getNextEntry()) != null) {
				int count = 0;
				File nf = new File(dest, ze.getName());
				String entryPath = nf.getCanonicalPath();
				if (!entryPath.equals(destPath) && !entryPath.startsWith(destPrefix)) {
					throw new IOException("Entry is outside of the target directory: " + ze.getName());
				}
				// A folder entry becomes a folder, not an empty file.
				if (ze.isDirectory()) {
					nf.mkdirs();
					continue;
				}
				// Parent folders come from each entry's path, so an archive need not list folder
				// entries first.
				nf.getParentFile().mkdirs();
				OutputStream out = new FileOutputStream(nf);
				try {
					// On a ZipInputStream, -1 marks the end of the current entry, not of the whole
					// archive.
					while ((count = zin.read(buffer)) != -1) {
						out.write(buffer, 0, count);
					}
				} finally {
					out.close();
				}
				zin.closeEntry();
			}
		} finally {
			zin.close();
		}
		log.trace(Logging.APP, "Exit extractZip");
	}

	/**
	 * Compresses the given directory to a ZIP file.
	 * 
	 * @param zip
	 *            output archive file
	 * @param dir
	 *            directory to contain into the archive
	 * @return true, if archive was created successfully
	 */
	public static boolean compressZip(File zip, File dir) {
		log.trace(Logging.APP, "Enter compressZip");
		log.debug(Logging.APP, "Compress files to: {}", zip.getAbsolutePath());
		boolean success = false;
		ZipOutputStream out = null;
		try {
			out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zip)));
			try {
				// dir is both the start and the base, so entry names are relative to dir.
				zip(dir, dir, out);
				try {
					out.close();
					success = true;
				} catch (IOException ex) {
					log.error(Logging.APP, "Exception while closing output file: ", ex);
				}
			} catch (IOException ex) {
				log.error(Logging.APP, "Exception while zipping output file: ", ex);
				try {
					out.close();
				} catch (IOException e) {
					log.error(Logging.APP, "Exception while closing output file: ", e);
				}
			}
		} catch (FileNotFoundException e1) {
			log.error(Logging.APP, "Exception while zipping file: Cannot find/create output file!", e1);
		}
		log.trace(Logging.APP, "Exit compressZip with result {}", success);
		return success;
	}

	/**
	 * Helper method for compressZip().
	 * 
	 * @param dir
	 * @param base
	 * @param out
	 * @throws java.io.IOException
	 */
	private static void zip(File dir, File base, ZipOutputStream out) throws IOException {
		log.trace(Logging.APP, "Enter zip");
		log.debug(Logging.APP, "Creating ZIP file");
		byte[] buffer = new byte[1024];
		for (File file : dir.listFiles()) {
			if (!file.isDirectory()) {
				FileInputStream in = new FileInputStream(file);
				try {
					// Cuts the base path and one separator: base "data/sk" and file
					// "data/sk/img/a.png" give "img/a.png". Folders get no entries of their own, so
					// empty folders are not stored.
					out.putNextEntry(new ZipEntry(file.getPath().substring(base.getPath().length() + 1)));
					int len;
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
					}
				} finally {
					in.close();
				}
			} else {
				zip(file, base, out);
			}
		}
		log.debug(Logging.APP, "Finished creating ZIP file");
		log.trace(Logging.APP, "Exit zip");
	}

	/**
	 * Gets the names of all files of the given type in the given directory.
	 * 
	 * @param dir
	 * @param suffix
	 * @return file names
	 */
	public static ArrayList<String> getFileNames(File[] dir, String suffix) {
		log.trace(Logging.APP, "Enter getFileNames");
		ArrayList<String> fileNames = new ArrayList<String>();

		int sufLength = suffix.length();

		for (File f : dir) {
			if (f.getName().endsWith(suffix)) {
				// Strips the suffix, so "a.xml" with ".xml" gives "a". The match is
				// case-sensitive, and an empty suffix keeps every name.
				fileNames.add(f.getName().substring(0, f.getName().length() - sufLength));
			}
		}
		log.trace(Logging.APP, "Exit getFileNames");
		return fileNames;
	}

}
