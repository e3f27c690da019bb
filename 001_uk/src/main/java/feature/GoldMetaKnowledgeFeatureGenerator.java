/*
 * Builds an event candidate's feature vector from a fixed set of blocks: child counts and n-grams,
 * trigger dependencies, dictionary, meta-clue dictionary and sentence features, with no config
 * switch deciding which run. Each block is normalized before merging, and the merged map is
 * normalized again and indexed against the trigger's corpus.
 */
package feature;

import config.Config;

import java.util.List;
import java.util.Map;

import org.ardverk.collection.PatriciaTrie;
import org.ardverk.collection.StringKeyAnalyzer;

import relation.CNode;
import relation.EventCandidate;

import standoff.node.Node;

public class GoldMetaKnowledgeFeatureGenerator extends MetaKnowledgeFeatureGenerator {
    
    public GoldMetaKnowledgeFeatureGenerator(Config config, String key) {
        super(config, key);
    }

    public GoldMetaKnowledgeFeatureGenerator(Config config, String key, boolean enableUNK) {
        super(config, key, enableUNK);
    }

    @Override
	public Map<Integer, Float> getFeatureVector(EventCandidate eventCandidate) {
        Map<String,Float> fv = new PatriciaTrie<>(StringKeyAnalyzer.INSTANCE);
        
        Node trigger = eventCandidate.getTrigger();
        Map<String, List<CNode>> normalizedArguments = eventCandidate.getNormalizedArguments();
        
        addAll(normalize(getChildFeatures(trigger, normalizedArguments)), fv);
        
        addAll(normalize(getDependencyFeatures(trigger, "TRIGGER")), fv);
        
        addAll(normalize(getDictionaryFeatures(trigger, normalizedArguments, "DICTIONARY")), fv);
        
	    // Uses the prefix METACLUE, so these keys differ from those built with the METACLUEDICT
	    // prefix.
	    addAll(normalize(getMetaClueDictFeatures(trigger, normalizedArguments, "METACLUE")), fv);
	    
	    addAll(normalize(getSentenceFeatures(trigger.getNodeCollection().getSentence(), "SENTENCE")), fv);
        return (mapToIndex(normalize(fv), trigger.getNodeCollection().getDocument().getCorpus()));
	}
}
