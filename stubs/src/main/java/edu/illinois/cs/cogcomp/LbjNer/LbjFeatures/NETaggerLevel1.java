/*
 * Stand-in for the first-level tagger of the LbjNer library (not served): tags each sentence on its own
 * (rules in LexiconTagger).
 */
package edu.illinois.cs.cogcomp.LbjNer.LbjFeatures;

import java.io.IOException;
import java.util.List;

import edu.illinois.cs.cogcomp.LbjNer.LbjTagger.NEWord;

public class NETaggerLevel1 extends LexiconTagger {

	public NETaggerLevel1(String modelPath, String lexiconPath) throws IOException {
		super(modelPath, lexiconPath);
	}

	public void annotate(List<NEWord> sentence) {
		String[] labels = tag(sentence, null);
		for (int i = 0; i < labels.length; i++) {
			sentence.get(i).neTypeLevel1 = labels[i];
		}
	}
}
