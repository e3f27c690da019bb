/*
 * Stand-in for the LbjNer tagger library (not served): adds to each word what the taggers read besides its
 * form: its title-text casing undone (when the parameters ask for it) and its gazetteer label.
 */
package edu.illinois.cs.cogcomp.LbjNer.ExpressiveFeatures;

import java.util.ArrayList;
import java.util.List;

import LBJ2.parse.LinkedVector;
import edu.illinois.cs.cogcomp.LbjNer.LbjTagger.Data;
import edu.illinois.cs.cogcomp.LbjNer.LbjTagger.NERDocument;
import edu.illinois.cs.cogcomp.LbjNer.LbjTagger.NEWord;
import edu.illinois.cs.cogcomp.LbjNer.LbjTagger.ParametersForLbjCode;

public class ExpressiveFeaturesAnnotator {

	public static void annotate(Data data) throws Exception {
		for (NERDocument document : data.documents) {
			for (LinkedVector sentence : document.sentences) {
				List<NEWord> words = new ArrayList<NEWord>();
				for (int i = 0; i < sentence.size(); i++) {
					words.add((NEWord) sentence.get(i));
				}
				ParametersForLbjCode parameters = ParametersForLbjCode.currentParameters;
				if (parameters != null && parameters.normalizeTitleText && TitleTextNormalizer.pathToBrownClusterForWordFrequencies != null) {
					TitleTextNormalizer.normalizeCase(words);
				}
				Gazzetteers.annotate(words);
			}
		}
	}
}
