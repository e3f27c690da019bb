/*
 * Stand-in for the LbjNer tagger library (not served): the gazetteers (one phrase list per file, filled by
 * the caller) and their lookup. The type of a list is its file name up to the first '.' (PERSON.txt: PERSON).
 */
package edu.illinois.cs.cogcomp.LbjNer.ExpressiveFeatures;

import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import edu.illinois.cs.cogcomp.LbjNer.LbjTagger.NEWord;
import edu.illinois.cs.cogcomp.LbjNer.StringStatisticsUtils.MyString;

public class Gazzetteers {

	public static final int MAX_PHRASE_WORDS = 6;

	public static Vector<String> dictNames = new Vector<String>();
	public static Vector<Hashtable<String, Boolean>> dictionaries;
	public static Vector<Hashtable<String, Boolean>> dictionariesIgnoreCase;
	public static Vector<Hashtable<String, Boolean>> dictionariesOneWordIgnorePunctuation;

	/**
	 * Marks the longest gazetteer phrases of the sentence with BIO labels of their list's type: exact phrases,
	 * then phrases starting upper case in any case, then single words without their punctuation.
	 */
	static void annotate(List<NEWord> sentence) {
		if (dictionaries == null) {
			return;
		}
		for (int i = 0; i < sentence.size();) {
			int length = Math.min(MAX_PHRASE_WORDS, sentence.size() - i);
			String type = null;
			while (length > 0 && (type = typeOf(sentence, i, length)) == null) {
				length--;
			}
			if (type == null) {
				i++;
				continue;
			}
			for (int k = i; k < i + length; k++) {
				sentence.get(k).gazetteerLabel = (k == i ? "B-" : "I-") + type;
			}
			i += length;
		}
	}

	private static String typeOf(List<NEWord> sentence, int start, int length) {
		StringBuilder phrase = new StringBuilder();
		for (int k = start; k < start + length; k++) {
			phrase.append(k > start ? " " : "").append(sentence.get(k).normalizedForm);
		}
		String text = phrase.toString();
		for (int d = 0; d < dictionaries.size(); d++) {
			if (dictionaries.get(d).containsKey(text)
					|| (Character.isUpperCase(text.charAt(0)) && dictionariesIgnoreCase.get(d).containsKey(text.toLowerCase()))
					|| (length == 1 && dictionariesOneWordIgnorePunctuation.get(d).containsKey(MyString.cleanPunctuation(text)))) {
				return dictNames.get(d).split("\\.")[0];
			}
		}
		return null;
	}
}
