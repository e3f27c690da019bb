/*
 * Serves both java.io filter interfaces with one suffix test; the File form passes the file's name
 * to the name form, so both answer alike.
 */
package calbezo;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

/**
 * Accepts files whose name ends with one of the given extensions (".xml", ".xmi.srl", "policy").
 */
public class ExtensionFilenameFilter implements FilenameFilter, FileFilter {

	private final List<String> extensions;

	public ExtensionFilenameFilter(List<String> extensions) {
		// Copies the list, so later changes to the caller's list leave the filter as it was.
		this.extensions = new ArrayList<String>(extensions);
	}

	public ExtensionFilenameFilter(String extension) {
		this.extensions = new ArrayList<String>();
		this.extensions.add(extension);
	}

	public boolean accept(File dir, String name) {
		for (String extension : extensions) {
			// Case-sensitive: "data.XML" fails ".xml", and an empty extension accepts any name.
			if (name.endsWith(extension)) {
				return true;
			}
		}
		return false;
	}

	public boolean accept(File file) {
		return accept(file.getParentFile(), file.getName());
	}
}
