package uk.ac.fenbelia.uima.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The Class Extractor.
 */
public class Extractor {
	
	/**
	 * Instantiates a new extractor.
	 */
	private Extractor() {
		// Do not instantiate this class.
	}
	
	/**
	 * Creates the temp dir.
	 *
	 * @param prefix the prefix
	 * @param suffix the suffix
	 * @return the file
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	public static File createTempDir(String prefix, String suffix) throws IOException {
		// createTempFile reserves a unique name, and deleting the file and making a directory
		// reuses that name.
		File dir = File.createTempFile(prefix, suffix);
		dir.delete();
		dir.mkdirs();
		return dir;
	}
	
	/**
	 * Copy.
	 *
	 * @param input the input
	 * @param output the output
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	public static void copy(InputStream input, OutputStream output) throws IOException {
		// Writes each chunk until read returns -1. A zero-length read writes nothing.
		byte[] buffer = new byte[8196];
		int bytesRead;
		for (bytesRead = input.read(buffer); bytesRead >= 0; bytesRead = input.read(buffer)) {
			output.write(buffer, 0, bytesRead);
		}
	}
	
	/**
	 * Extract to file.
	 *
	 * @param input the input
	 * @param file the file
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	public static void extractToFile(InputStream input, File file) throws IOException {
		// Closes only the output and leaves the input open, which extractZipToDir needs in order
		// to move on to the next entry.
		FileOutputStream output = new FileOutputStream(file);
		copy(input, output);
		output.close();
	}
	
	/**
	 * Extract resource to dir.
	 *
	 * @param cls the cls
	 * @param item the item
	 * @param dir the dir
	 * @return the file
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	public static File extractResourceToDir(Class<?> cls, String item, File dir) throws IOException {
		// item names both the class-relative resource and the file created under dir, and the
		// resource must exist.
		InputStream input = cls.getResourceAsStream(item);
		File outFile = new File(dir, item);
		extractToFile(input, outFile);
		input.close();
		return outFile;
	}
	
	/**
	 * Extract zip to dir.
	 *
	 * @param input the input
	 * @param dir the dir
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	public static void extractZipToDir(ZipInputStream input, File dir) throws IOException {
		// The trailing separator stops a sibling such as "/tmp/out2/x" from passing as inside
		// "/tmp/out".
		String dirPath = dir.getCanonicalPath() + File.separator;
		ZipEntry entry = input.getNextEntry();
		while (entry != null) {
			File entryFile = new File(dir, entry.getName());
			// Reject entries that would be written outside the target directory
			if (!(entryFile.getCanonicalPath() + File.separator).startsWith(dirPath)) {
				throw new IOException("Zip entry outside target directory: " + entry.getName());
			}
			if (entry.isDirectory()) {
				entryFile.mkdirs();
			} else {
				// Parents are created here because a file entry may come before its directory
				// entry, or have none.
				entryFile.getParentFile().mkdirs();
				extractToFile(input, entryFile);
			}
			entry = input.getNextEntry();
		}
	}
	
	/**
	 * Extract zip resource to dir.
	 *
	 * @param cls the cls
	 * @param item the item
	 * @param dir the dir
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	public static void extractZipResourceToDir(Class<?> cls, String item, File dir) throws IOException {
		InputStream input = cls.getResourceAsStream(item);
		ZipInputStream zipInput = new ZipInputStream(input);
		extractZipToDir(zipInput, dir);
		zipInput.close();
		input.close();
	}
	
	/**
	 * Removes the temp dir.
	 *
	 * @param tempDir the temp dir
	 */
	public static void removeTempDir(File tempDir) {
		// Children are deleted first because File.delete removes only empty directories. tempDir
		// must be an existing directory.
		for (File file : tempDir.listFiles()) {
			if (file.isDirectory()) {
				removeTempDir(file);
			} else {
				file.delete();
			}
		}
		tempDir.delete();
	}
}
