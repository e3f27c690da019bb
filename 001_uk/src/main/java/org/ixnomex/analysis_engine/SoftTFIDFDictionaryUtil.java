package org.ixnomex.analysis_engine;

import com.wcohen.ss.lookup.SoftTFIDFDictionary;

import java.io.File;
import java.io.IOException;
import java.util.AbstractMap;
import java.util.Map;

/**
 * Dictionary loading and best-match lookup over the public API of secondstring's
 * SoftTFIDFDictionary, for SecondStringWrapper and SoftTFIDFSecondString.
 */
public class SoftTFIDFDictionaryUtil {

	/**
	 * Loads a ".list" alias file ("key TAB alias TAB alias ...") or a dictionary saved with
	 * saveAs, and freezes it for lookups.
	 */
	public static SoftTFIDFDictionary loadSomehow(String fileName) throws IOException,
			ClassNotFoundException {
		File file = new File(fileName);
		SoftTFIDFDictionary dict;
		if (fileName.endsWith(".list")) {
			dict = new SoftTFIDFDictionary();
			dict.loadAliases(file);
		} else {
			dict = SoftTFIDFDictionary.restore(file);
		}
		dict.freeze();
		return dict;
	}

	/**
	 * Returns the key of the best-scoring entry with its score, or null if no entry reaches
	 * minScore.
	 */
	public static Map.Entry<String, Double> keyOfBestMatch(SoftTFIDFDictionary dict,
			float minScore, String query) {
		int n = dict.lookup(minScore, query);
		int best = -1;
		for (int i = 0; i < n; i++) {
			if (best < 0 || dict.getScore(i) > dict.getScore(best)) {
				best = i;
			}
		}
		if (best < 0) {
			return null;
		}
		return new AbstractMap.SimpleEntry<String, Double>(String.valueOf(dict.getValue(best)),
				dict.getScore(best));
	}
}
