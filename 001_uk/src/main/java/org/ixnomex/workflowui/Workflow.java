package org.ixnomex.workflowui;

import java.io.File;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * A saved workflow: a name, the path of its CPE descriptor (a classpath path for the predefined
 * ones, a file for the user's) and the languages it was filed under, per category. Equality is
 * identity.
 */
public class Workflow {

	private final int id;
	private final String path;
	private String name;
	private final Map<String, Set<String>> categoryLanguages = new LinkedHashMap<String, Set<String>>();

	public Workflow(int id, String path) {
		this.id = id;
		this.path = path;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPath() {
		return path;
	}

	public Set<String> getCategories() {
		return categoryLanguages.keySet();
	}

	public Set<String> getLanguages(String category) {
		Set<String> languages = categoryLanguages.get(category);
		return languages == null ? Collections.<String>emptySet() : languages;
	}

	public void addCategoryLanguage(String category, String language) {
		Set<String> languages = categoryLanguages.get(category);
		if (languages == null) {
			languages = new LinkedHashSet<String>();
			categoryLanguages.put(category, languages);
		}
		if (language != null) {
			languages.add(language);
		}
	}

	/**
	 * Deletes the CPE descriptor when it is a file of this machine (a user workflow under the
	 * settings' class path, or an absolute path); one inside a jar is left.
	 */
	public boolean deleteFile() {
		java.net.URL url = Resources.getURL(path);
		File file = url != null && Resources.isFile(url) ? Resources.urlToFile(url) : new File(path);
		return file.isAbsolute() && file.isFile() && file.delete();
	}

	@Override
	public String toString() {
		return name;
	}
}
