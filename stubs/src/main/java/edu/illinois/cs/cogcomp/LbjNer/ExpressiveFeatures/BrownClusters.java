/*
 * Stand-in for the LbjNer tagger library (not served): Brown word clusters, read from files of lines
 * "bit-string TAB word TAB count"; words seen fewer times than the file's threshold are left out.
 */
package edu.illinois.cs.cogcomp.LbjNer.ExpressiveFeatures;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import edu.illinois.cs.cogcomp.LbjNer.IO.InFile;

public class BrownClusters {

	private static final List<Map<String, String>> paths = new ArrayList<Map<String, String>>();
	private static final List<Boolean> lowercased = new ArrayList<Boolean>();

	public static void init(Vector<String> files, Vector<Integer> thresholds, Vector<Boolean> isLowercase) throws IOException {
		paths.clear();
		lowercased.clear();
		for (int i = 0; i < files.size(); i++) {
			Map<String, String> wordPaths = new HashMap<String, String>();
			InFile in = new InFile(files.get(i));
			for (String line = in.readLine(); line != null; line = in.readLine()) {
				String[] fields = line.split("\t");
				if (fields.length == 3 && Integer.parseInt(fields[2].trim()) >= thresholds.get(i)) {
					wordPaths.put(isLowercase.get(i) ? fields[1].toLowerCase() : fields[1], fields[0]);
				}
			}
			in.close();
			paths.add(wordPaths);
			lowercased.add(isLowercase.get(i));
		}
	}

	/** The cluster bit-string of the word in the first file that holds it, or null. */
	public static String getPath(String word) {
		for (int i = 0; i < paths.size(); i++) {
			String path = paths.get(i).get(lowercased.get(i) ? word.toLowerCase() : word);
			if (path != null) {
				return path;
			}
		}
		return null;
	}
}
