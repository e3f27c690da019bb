package edu.smu.tspell.wordnet;

import net.sf.extjwnl.data.POS;

/**
 * Stand-in for the JAWS WordNet synset type (JAWS is not served): the part of speech of a synset.
 */
public enum SynsetType {
	NOUN(POS.NOUN), VERB(POS.VERB), ADJECTIVE(POS.ADJECTIVE), ADVERB(POS.ADVERB);

	final POS pos;

	SynsetType(POS pos) {
		this.pos = pos;
	}

	static SynsetType of(POS pos) {
		for (SynsetType type : values()) {
			if (type.pos == pos) {
				return type;
			}
		}
		throw new IllegalArgumentException(pos.toString());
	}
}
