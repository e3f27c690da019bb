/*
 * Lists the direct children of a directory, filtered to subdirectories, to regular files, or to
 * regular files whose names end with a given suffix. It uses File.listFiles with shared static
 * filters or a filter built per call.
 */
package io;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;

public class FileLister {

	static final FileFilter dirFilter = new FileFilter() {
		@Override
		public boolean accept(File file) {
			return file.isDirectory();
		}
	};
	
	static final FileFilter fileFilter = new FileFilter() {
		@Override
		public boolean accept(File file) {
			return file.isFile();
		}
	};
	
	/**
	 * listFiles returns null when the path cannot be listed, and the assert is checked only when
	 * assertions are enabled.
	 */
	public static File[] getDirs (File directory) {
		assert directory.isDirectory();
		return directory.listFiles(dirFilter);
	}
	
	public static File[] getFiles (File directory) {
		assert directory.isDirectory();
		return directory.listFiles(fileFilter);
	}
	
	public static File[] getFiles(File directory, final String suffix) {
		assert directory.isDirectory();
		FilenameFilter suffixFilter = new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				// The name is relative to dir, so it is joined to the directory path before the
				// regular-file check.
				File file = new File(dir.getAbsolutePath() + File.separator + name);
				if (file.isFile() && name.endsWith(suffix)) {
					return true;
				}
				else {
					return false;
				}
			}
		};
		return directory.listFiles(suffixFilter);
	}
	
	public static File[] getDirs (String dir) {
		return getDirs(new File(dir));
	}
}
