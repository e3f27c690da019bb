package edu.smu.tspell.wordnet;

import java.util.ArrayList;
import java.util.List;

import net.sf.extjwnl.JWNLException;
import net.sf.extjwnl.data.Pointer;
import net.sf.extjwnl.data.PointerType;
import net.sf.extjwnl.data.Word;

/**
 * Stand-in for the JAWS WordNet synset (JAWS is not served), over a synset of the served extJWNL
 * library. Noun, verb and adjective synsets are of the subclasses of their type.
 */
public class Synset {
	final net.sf.extjwnl.data.Synset synset;

	Synset(net.sf.extjwnl.data.Synset synset) {
		this.synset = synset;
	}

	static Synset of(net.sf.extjwnl.data.Synset synset) {
		switch (SynsetType.of(synset.getPOS())) {
		case NOUN:
			return new NounSynset(synset);
		case VERB:
			return new VerbSynset(synset);
		case ADJECTIVE:
			return new AdjectiveSynset(synset);
		default:
			return new Synset(synset);
		}
	}

	public String[] getWordForms() {
		List<String> forms = new ArrayList<String>();
		for (Word word : synset.getWords()) {
			forms.add(word.getLemma());
		}
		return forms.toArray(new String[forms.size()]);
	}

	/** The senses derivationally related to the given word form of this synset. */
	public WordSense[] getDerivationallyRelatedForms(String wordForm) {
		List<WordSense> senses = new ArrayList<WordSense>();
		for (Word word : synset.getWords()) {
			if (word.getLemma().equalsIgnoreCase(wordForm)) {
				for (net.sf.extjwnl.data.Synset target : targets(word.getPointers(PointerType.DERIVATION))) {
					senses.add(new WordSense(of(target)));
				}
			}
		}
		return senses.toArray(new WordSense[senses.size()]);
	}

	public SynsetType getType() {
		return SynsetType.of(synset.getPOS());
	}

	/** The synsets the pointers of the given type lead to. */
	List<net.sf.extjwnl.data.Synset> targets(PointerType type) {
		return targets(synset.getPointers(type));
	}

	private static List<net.sf.extjwnl.data.Synset> targets(List<Pointer> pointers) {
		List<net.sf.extjwnl.data.Synset> targets = new ArrayList<net.sf.extjwnl.data.Synset>();
		try {
			for (Pointer pointer : pointers) {
				targets.add(pointer.getTargetSynset());
			}
		} catch (JWNLException e) {
			throw new IllegalStateException(e);
		}
		return targets;
	}
}
