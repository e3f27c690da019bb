/*
 * Builds a sentence-level feature vector from word n-grams: for each configured parser the
 * sentence's words become base:pos tokens, and their uni-, bi- and trigrams go into a per-parser
 * block. The normalized blocks are merged, normalized again and indexed against the document's
 * corpus.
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

public class EventSentenceFeatureGenerator extends FeatureGenerator {
	public EventSentenceFeatureGenerator(Config config, String key, boolean enableUNK, List<String> references) {
        super(config, key, enableUNK, references);
    }
	public EventSentenceFeatureGenerator(Config config, String key, boolean enableUNK) {
        super(config, key, enableUNK);
    }
    public EventSentenceFeatureGenerator(Config config, String key){
        super(config, key);
    }

    
	public Map<Integer, Float> getFeatureVector(Sentence sentence) {
		Map<String,Float> fv = new PatriciaTrie<>(StringKeyAnalyzer.INSTANCE);
        for (String parserId : config.getParserIds()) {
	        Map<String,Float> wordFv = new PatriciaTrie<>(StringKeyAnalyzer.INSTANCE);

		    List<String> words = new Vector<String>();
	        
		    for (Word word : sentence.getWordList(parserId)) {
		    	words.add(word.getBase() + ":" + word.getPos());
		    }
		    // uni-, bi- and trigrams of base:pos tokens
		    for (int i = 1; i < 4; i++) {
		        List<String> ngramList = getNGram(words, i);
		        for (String ngramString : ngramList) {
		            // Keys carry the parser id, so identical n-grams from two parsers stay
		            // separate features.
		            add(parserId + ":" + ngramString, wordFv);
		        }
		    }
		    
		    // Normalized per parser before merging, so each parser's block is scaled on its own.
		    addAll(normalize(wordFv), fv);
        }
	    return (mapToIndex(normalize(fv), sentence.getDocument().getCorpus()));
	}
}
