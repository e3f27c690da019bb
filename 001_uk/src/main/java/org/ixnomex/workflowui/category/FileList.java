package org.ixnomex.workflowui.category;

import java.io.File;
import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Finds the component descriptors in a classpath folder or jar: every "descriptors/.../X.xml"
 * that parses as a reader, analysis engine, CAS consumer or service specifier. The folder or jar
 * must already be on the custom class path, because descriptors are loaded by classpath path.
 */
public class FileList {

	public static Iterable<CategorizedDescriptor> searchDirectory(File directory) {
		List<String> paths = new ArrayList<String>();
		collect(directory, "", paths);
		return load(paths);
	}

	public static Iterable<CategorizedDescriptor> searchJARFile(URL jarUrl) throws IOException {
		List<String> paths = new ArrayList<String>();
		JarFile jarFile = ((JarURLConnection) jarUrl.openConnection()).getJarFile();
		for (Enumeration<JarEntry> e = jarFile.entries(); e.hasMoreElements();) {
			String name = e.nextElement().getName();
			if (name.startsWith("descriptors/") && name.endsWith(".xml")) {
				paths.add(name);
			}
		}
		return load(paths);
	}

	private static void collect(File file, String path, List<String> paths) {
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					collect(child, path.length() == 0 ? child.getName() : path + "/" + child.getName(), paths);
				}
			}
		} else if (path.startsWith("descriptors/") && path.endsWith(".xml")) {
			paths.add(path);
		}
	}

	private static List<CategorizedDescriptor> load(List<String> paths) {
		List<CategorizedDescriptor> found = new ArrayList<CategorizedDescriptor>();
		for (String path : paths) {
			try {
				found.add(Category.loadPredefinedCategorySpecifier(path, true));
			} catch (Exception e) {
				// Not a component descriptor (a type system, a CPE...): skipped.
			}
		}
		return found;
	}
}
