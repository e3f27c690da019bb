/*
 * Stand-in for the LbjNer tagger library (not served): links the last word of each sentence to the first
 * word of the next, so that document-wide context crosses sentence ends.
 */
package edu.illinois.cs.cogcomp.LbjNer.ParsingProcessingData;

import java.util.Vector;

import LBJ2.parse.LinkedVector;
import edu.illinois.cs.cogcomp.LbjNer.LbjTagger.NEWord;

public class TaggedDataReader {

	public static void connectSentenceBoundaries(Vector<LinkedVector> sentences) {
		NEWord last = null;
		for (LinkedVector sentence : sentences) {
			if (sentence.size() == 0) {
				continue;
			}
			NEWord first = (NEWord) sentence.get(0);
			if (last != null) {
				last.next = first;
				first.previous = last;
			}
			last = (NEWord) sentence.get(sentence.size() - 1);
		}
	}
}
