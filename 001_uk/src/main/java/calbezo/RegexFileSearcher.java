package calbezo;

import java.io.File;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Collects the files under a directory whose names match a pattern.
 */
public class RegexFileSearcher {

	/**
	 * Adds every file (not directory) under dir, at any depth, whose name matches the pattern;
	 * a null pattern takes every file. A missing directory adds nothing.
	 */
	public static void listFilesRecursively(File dir, Pattern pattern, List<File> files) {
		File[] children = dir.listFiles();
		if (children == null) {
			return;
		}
		java.util.Arrays.sort(children);
		for (File child : children) {
			if (child.isDirectory()) {
				listFilesRecursively(child, pattern, files);
			} else if (pattern == null || pattern.matcher(child.getName()).matches()) {
				files.add(child);
			}
		}
	}
}
