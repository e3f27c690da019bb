package edu.smu.tspell.wordnet;

import java.util.List;

import net.sf.extjwnl.data.PointerType;

/**
 * Stand-in for the JAWS WordNet adjective synset (JAWS is not served).
 */
public class AdjectiveSynset extends Synset {
	AdjectiveSynset(net.sf.extjwnl.data.Synset synset) {
		super(synset);
	}

	/** The adjective synsets similar to this one. */
	public AdjectiveSynset[] getSimilar() {
		List<net.sf.extjwnl.data.Synset> targets = targets(PointerType.SIMILAR_TO);
		AdjectiveSynset[] similar = new AdjectiveSynset[targets.size()];
		for (int i = 0; i < similar.length; i++) {
			similar[i] = new AdjectiveSynset(targets.get(i));
		}
		return similar;
	}
}
