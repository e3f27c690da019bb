package edu.smu.tspell.wordnet;

import java.util.List;

import net.sf.extjwnl.data.PointerType;

/**
 * Stand-in for the JAWS WordNet verb synset (JAWS is not served).
 */
public class VerbSynset extends Synset {
	VerbSynset(net.sf.extjwnl.data.Synset synset) {
		super(synset);
	}

	public VerbSynset[] getHypernyms() {
		List<net.sf.extjwnl.data.Synset> targets = targets(PointerType.HYPERNYM);
		VerbSynset[] hypernyms = new VerbSynset[targets.size()];
		for (int i = 0; i < hypernyms.length; i++) {
			hypernyms[i] = new VerbSynset(targets.get(i));
		}
		return hypernyms;
	}
}
