/*
 * Stand-in for the LbjNer tagger library (not served): undoes the casing of title text. In a sentence
 * written all in capitals each word takes its most frequent casing in the word frequency file (lines
 * "bit-string TAB word TAB count"), else a capital first letter only.
 */
package edu.illinois.cs.cogcomp.LbjNer.ExpressiveFeatures;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import edu.illinois.cs.cogcomp.LbjNer.IO.InFile;
import edu.illinois.cs.cogcomp.LbjNer.LbjTagger.NEWord;

public class TitleTextNormalizer {

	public static String pathToBrownClusterForWordFrequencies;

	static void normalizeCase(List<NEWord> sentence) throws IOException {
		StringBuilder text = new StringBuilder();
		for (NEWord word : sentence) {
			text.append(word.form);
		}
		if (!text.toString().matches(".*\\p{Lu}.*") || !text.toString().equals(text.toString().toUpperCase())) {
			return;
		}
		Map<String, String> casing = new HashMap<String, String>();
		Map<String, Integer> counts = new HashMap<String, Integer>();
		InFile in = new InFile(pathToBrownClusterForWordFrequencies);
		for (String line = in.readLine(); line != null; line = in.readLine()) {
			String[] fields = line.split("\t");
			if (fields.length == 3) {
				String key = fields[1].toUpperCase();
				int count = Integer.parseInt(fields[2].trim());
				if (count > counts.getOrDefault(key, -1)) {
					counts.put(key, count);
					casing.put(key, fields[1]);
				}
			}
		}
		in.close();
		for (NEWord word : sentence) {
			word.normalizedForm = casing.getOrDefault(word.form,
					word.form.isEmpty() ? word.form : word.form.charAt(0) + word.form.substring(1).toLowerCase());
		}
	}
}
