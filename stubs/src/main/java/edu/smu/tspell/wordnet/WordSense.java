package edu.smu.tspell.wordnet;

/**
 * Stand-in for the JAWS WordNet word sense (JAWS is not served): a word form in a synset.
 */
public class WordSense {
	private final Synset synset;

	WordSense(Synset synset) {
		this.synset = synset;
	}

	public Synset getSynset() {
		return synset;
	}
}
