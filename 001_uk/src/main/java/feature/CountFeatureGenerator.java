/*
 * Builds a sentence vector from the words, bigrams and trigrams of every configured parser's word
 * list, all put into one trie so features from several parsers share keys, plus the gold clue
 * count as the value of NPROT, then maps the names to corpus indices.
 */
package feature;

import config.Config;

import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.ardverk.collection.PatriciaTrie;
import org.ardverk.collection.StringKeyAnalyzer;

import standoff.node.Word;
import standoff.nodecollection.Sentence;

public class CountFeatureGenerator extends FeatureGenerator {

	public CountFeatureGenerator(Config config, String featureIndex) {
		super(config, featureIndex);
	}

	public CountFeatureGenerator(Config config, String featureIndex, boolean test) {
		super(config, featureIndex, test);
	}

	public Map<Integer, Float> getFeatureVector(Sentence sentence) {
		Map<String, Float> fv = new PatriciaTrie<String, Float>(StringKeyAnalyzer.INSTANCE);

		for(String parserId : config.getParserIds()) {
			List<String> wordList = new Vector<String>();
			for(Word w1 : sentence.getWordList(parserId)) {
				wordList.add(w1.getString());
				add(w1.getString(), fv);
			}

			for(String s : getNGram(wordList, 2))
				add(s, fv);

			for(String s : getNGram(wordList, 3))
				add(s, fv);

		}

		add("NPROT", fv, sentence.getGoldClueList().size()  );

		return mapToIndex(fv, sentence.getDocument().getCorpus());
	}

}
