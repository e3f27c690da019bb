/*
 * Stand-in for the LbjNer tagger library (not served): a word of a sentence with the BIO labels that
 * the gazetteers and the two taggers give it, linked to its neighbours.
 */
package edu.illinois.cs.cogcomp.LbjNer.LbjTagger;

import LBJ2.parse.LinkedVector;

public class NEWord {

	public String form;
	/** the form with title-text casing undone (TitleTextNormalizer), else the form */
	public String normalizedForm;
	public String neLabel;
	public String gazetteerLabel = "O";
	public String neTypeLevel1 = "O";
	public String neTypeLevel2 = "O";
	public NEWord previous;
	public NEWord next;

	public static void addTokenToSentence(LinkedVector sentence, String token, String tag) {
		NEWord word = new NEWord();
		word.form = token;
		word.normalizedForm = token;
		word.neLabel = tag;
		if (sentence.size() > 0) {
			word.previous = (NEWord) sentence.get(sentence.size() - 1);
			word.previous.next = word;
		}
		sentence.add(word);
	}
}
