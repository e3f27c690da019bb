package edu.smu.tspell.wordnet;

import java.util.List;

import net.sf.extjwnl.data.PointerType;

/**
 * Stand-in for the JAWS WordNet noun synset (JAWS is not served).
 */
public class NounSynset extends Synset {
	NounSynset(net.sf.extjwnl.data.Synset synset) {
		super(synset);
	}

	public NounSynset[] getHypernyms() {
		List<net.sf.extjwnl.data.Synset> targets = targets(PointerType.HYPERNYM);
		NounSynset[] hypernyms = new NounSynset[targets.size()];
		for (int i = 0; i < hypernyms.length; i++) {
			hypernyms[i] = new NounSynset(targets.get(i));
		}
		return hypernyms;
	}
}
