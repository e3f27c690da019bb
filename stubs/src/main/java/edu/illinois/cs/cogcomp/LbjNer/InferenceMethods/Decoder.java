/*
 * Stand-in for the LbjNer library's decoder (not served): runs the first-level tagger over every sentence,
 * collects the types it gave each word of the document, and runs the second-level tagger with them.
 */
package edu.illinois.cs.cogcomp.LbjNer.InferenceMethods;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import LBJ2.parse.LinkedVector;
import edu.illinois.cs.cogcomp.LbjNer.LbjFeatures.NETaggerLevel1;
import edu.illinois.cs.cogcomp.LbjNer.LbjFeatures.NETaggerLevel2;
import edu.illinois.cs.cogcomp.LbjNer.LbjTagger.Data;
import edu.illinois.cs.cogcomp.LbjNer.LbjTagger.NERDocument;
import edu.illinois.cs.cogcomp.LbjNer.LbjTagger.NEWord;

public class Decoder {

	public static void annotateDataBIO(Data data, NETaggerLevel1 tagger1, NETaggerLevel2 tagger2) {
		for (NERDocument document : data.documents) {
			List<List<NEWord>> sentences = new ArrayList<List<NEWord>>();
			Map<String, String> level1Types = new HashMap<String, String>();
			for (LinkedVector vector : document.sentences) {
				List<NEWord> sentence = new ArrayList<NEWord>();
				for (int i = 0; i < vector.size(); i++) {
					sentence.add((NEWord) vector.get(i));
				}
				tagger1.annotate(sentence);
				for (NEWord word : sentence) {
					if (!word.neTypeLevel1.equals("O")) {
						level1Types.put(word.normalizedForm, word.neTypeLevel1.substring(2));
					}
				}
				sentences.add(sentence);
			}
			for (List<NEWord> sentence : sentences) {
				tagger2.annotate(sentence, level1Types);
			}
		}
	}
}
