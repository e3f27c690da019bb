package calbezo.data;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Saves and loads Java-serialized objects, plain or as the single entry of a zip file.
 */
public class CrawlScheduler {

	/**
	 * Writes the object to the file, creating missing parent directories. With zip set the
	 * serialized form is the one entry of a zip archive. Failures are reported and not thrown.
	 */
	public static void saveObject(File file, Object object, boolean zip) {
		File parent = file.getAbsoluteFile().getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		try {
			OutputStream out = new BufferedOutputStream(new FileOutputStream(file));
			if (zip) {
				ZipOutputStream zipOut = new ZipOutputStream(out);
				zipOut.putNextEntry(new ZipEntry(file.getName().replaceFirst("\\.zip$", "")));
				out = zipOut;
			}
			ObjectOutputStream objectOut = new ObjectOutputStream(out);
			objectOut.writeObject(object);
			objectOut.flush();
			if (zip) {
				((ZipOutputStream) out).closeEntry();
			}
			objectOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads an object written by saveObject with the same zip flag; null when the file can't be
	 * read.
	 */
	public static Object loadObject(File file, boolean zip) {
		return loadObject(file, zip, true);
	}

	/**
	 * As loadObject(File, boolean); with reportErrors false a missing or unreadable file gives
	 * null silently.
	 */
	public static Object loadObject(File file, boolean zip, boolean reportErrors) {
		try {
			InputStream in = new BufferedInputStream(new FileInputStream(file));
			if (zip) {
				ZipInputStream zipIn = new ZipInputStream(in);
				zipIn.getNextEntry();
				in = zipIn;
			}
			ObjectInputStream objectIn = new ObjectInputStream(in);
			try {
				return objectIn.readObject();
			} finally {
				objectIn.close();
			}
		} catch (IOException e) {
			if (reportErrors) e.printStackTrace();
		} catch (ClassNotFoundException e) {
			if (reportErrors) e.printStackTrace();
		}
		return null;
	}
}
