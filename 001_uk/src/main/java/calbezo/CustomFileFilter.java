package calbezo;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * A file chooser filter showing directories and files with one extension ("xml" or ".xml").
 * Without an extension every file is shown.
 */
public class CustomFileFilter extends FileFilter {

	private final String extension;
	private final String description;

	public CustomFileFilter() {
		this(null, "All files");
	}

	public CustomFileFilter(String extension, String description) {
		if (extension != null && !extension.startsWith(".")) {
			extension = "." + extension;
		}
		this.extension = extension;
		this.description = description;
	}

	@Override
	public boolean accept(File f) {
		return f.isDirectory() || extension == null
				|| f.getName().toLowerCase().endsWith(extension.toLowerCase());
	}

	@Override
	public String getDescription() {
		return extension == null ? description : description + " (*" + extension + ")";
	}
}
