/*
 * Stand-in for the trained taggers of the LbjNer library (not served; see NETaggerLevel1/2): a tagger whose
 * model is a word lexicon (lines "word TAB TYPE") and whose second file lists cue words (same lines) that
 * give their type to the capitalised run right after them (Mr. John Smith). Candidate names are gazetteer
 * phrases and runs of capitalised words; a run takes the type of its last known word (in the model, else
 * through a word of the same Brown cluster or the most similar word embedding), else of its cue word, else
 * of what an earlier tagging found for one of its words. Only the parameters' label types are given.
 */
package edu.illinois.cs.cogcomp.LbjNer.LbjFeatures;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import edu.illinois.cs.cogcomp.LbjNer.ExpressiveFeatures.BrownClusters;
import edu.illinois.cs.cogcomp.LbjNer.ExpressiveFeatures.WordEmbeddings;
import edu.illinois.cs.cogcomp.LbjNer.IO.InFile;
import edu.illinois.cs.cogcomp.LbjNer.LbjTagger.NEWord;
import edu.illinois.cs.cogcomp.LbjNer.LbjTagger.ParametersForLbjCode;

public class LexiconTagger {

	public static final double MIN_EMBEDDING_SIMILARITY = 0.9;

	final Map<String, String> model;
	final Map<String, String> cues;

	LexiconTagger(String modelPath, String lexiconPath) throws IOException {
		model = read(modelPath);
		cues = read(lexiconPath);
	}

	private static Map<String, String> read(String path) throws IOException {
		Map<String, String> entries = new HashMap<String, String>();
		InFile in = new InFile(path);
		for (String line = in.readLine(); line != null; line = in.readLine()) {
			String[] fields = line.split("\t");
			if (fields.length == 2 && !line.startsWith("#")) {
				entries.put(fields[0], fields[1]);
			}
		}
		in.close();
		return entries;
	}

	private String typeOf(String word) {
		String path = BrownClusters.getPath(word);
		String similar = null;
		double best = MIN_EMBEDDING_SIMILARITY;
		for (Map.Entry<String, String> known : model.entrySet()) {
			if (path != null && path.equals(BrownClusters.getPath(known.getKey())) && !model.containsKey(word)) {
				return known.getValue();
			}
			double similarity = WordEmbeddings.similarity(word, known.getKey());
			if (similarity >= best) {
				best = similarity;
				similar = known.getValue();
			}
		}
		return model.containsKey(word) ? model.get(word) : similar;
	}

	private boolean candidate(NEWord word) {
		return !word.normalizedForm.isEmpty() && Character.isUpperCase(word.normalizedForm.charAt(0))
				&& !cues.containsKey(word.normalizedForm) && word.gazetteerLabel.equals("O");
	}

	/** BIO labels of the sentence; earlier maps word forms to the types an earlier tagging gave them. */
	String[] tag(List<NEWord> sentence, Map<String, String> earlier) {
		String[] labels = new String[sentence.size()];
		Arrays.fill(labels, "O");
		ParametersForLbjCode parameters = ParametersForLbjCode.currentParameters;
		for (int i = 0; i < sentence.size();) {
			NEWord first = sentence.get(i);
			int end = i + 1;
			String type = null;
			if (first.gazetteerLabel.startsWith("B-")) {
				type = first.gazetteerLabel.substring(2);
				while (end < sentence.size() && sentence.get(end).gazetteerLabel.equals("I-" + type)) {
					end++;
				}
			} else if (candidate(first)) {
				while (end < sentence.size() && candidate(sentence.get(end))) {
					end++;
				}
				for (int k = end - 1; k >= i && type == null; k--) {
					type = typeOf(sentence.get(k).normalizedForm);
				}
				if (type == null && first.previous != null) {
					type = cues.get(first.previous.normalizedForm);
				}
				for (int k = i; k < end && type == null && earlier != null; k++) {
					type = earlier.get(sentence.get(k).normalizedForm);
				}
			}
			if (type != null && (parameters == null || Arrays.asList(parameters.labelTypes).contains(type))) {
				for (int k = i; k < end; k++) {
					labels[k] = (k == i ? "B-" : "I-") + type;
				}
			}
			i = end;
		}
		return labels;
	}
}
