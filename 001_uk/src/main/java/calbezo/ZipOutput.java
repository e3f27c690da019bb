package calbezo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Writes files and whole directories into one zip archive. Each given file or directory is
 * stored under its own name at the top of the archive.
 */
public class ZipOutput {

	public void zip(List<File> files, File zipFile) throws IOException {
		ZipOutputStream zipOut = new ZipOutputStream(new FileOutputStream(zipFile));
		try {
			for (File file : files) {
				add(zipOut, file, file.getName());
			}
		} finally {
			zipOut.close();
		}
	}

	private void add(ZipOutputStream zipOut, File file, String entryName) throws IOException {
		if (file.isDirectory()) {
			zipOut.putNextEntry(new ZipEntry(entryName + "/"));
			zipOut.closeEntry();
			File[] children = file.listFiles();
			if (children == null) {
				children = new File[0];
			}
			java.util.Arrays.sort(children);
			for (File child : children) {
				add(zipOut, child, entryName + "/" + child.getName());
			}
		} else {
			zipOut.putNextEntry(new ZipEntry(entryName));
			Files.copy(file.toPath(), zipOut);
			zipOut.closeEntry();
		}
	}
}
