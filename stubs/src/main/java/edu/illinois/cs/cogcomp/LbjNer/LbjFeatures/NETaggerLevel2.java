/*
 * Stand-in for the second-level tagger of the LbjNer library (not served): tags with its own lexicons and,
 * where they say nothing, with the types that the first level gave the same words anywhere in the document
 * (rules in LexiconTagger).
 */
package edu.illinois.cs.cogcomp.LbjNer.LbjFeatures;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import edu.illinois.cs.cogcomp.LbjNer.LbjTagger.NEWord;

public class NETaggerLevel2 extends LexiconTagger {

	public NETaggerLevel2(String modelPath, String lexiconPath) throws IOException {
		super(modelPath, lexiconPath);
	}

	public void annotate(List<NEWord> sentence, Map<String, String> level1Types) {
		String[] labels = tag(sentence, level1Types);
		for (int i = 0; i < labels.length; i++) {
			sentence.get(i).neTypeLevel2 = labels[i];
		}
	}
}
