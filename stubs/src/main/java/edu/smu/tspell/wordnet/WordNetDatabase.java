package edu.smu.tspell.wordnet;

import java.util.ArrayList;
import java.util.List;

import net.sf.extjwnl.JWNLException;
import net.sf.extjwnl.data.IndexWord;
import net.sf.extjwnl.dictionary.Dictionary;

/**
 * Stand-in for the JAWS WordNet database (JAWS is not served), over the served extJWNL library: the
 * WordNet files in the folder named by the system property wordnet.database.dir, as for JAWS, or else
 * the WordNet 3.1 data package.
 */
public class WordNetDatabase {
	private static WordNetDatabase instance;
	private final Dictionary dictionary;

	private WordNetDatabase(Dictionary dictionary) {
		this.dictionary = dictionary;
	}

	public static synchronized WordNetDatabase getFileInstance() {
		if (instance == null) {
			String dir = System.getProperty("wordnet.database.dir");
			try {
				instance = new WordNetDatabase(dir == null ? Dictionary.getDefaultResourceInstance() : Dictionary.getFileBackedInstance(dir));
			} catch (JWNLException e) {
				throw new IllegalStateException("Cannot open WordNet", e);
			}
		}
		return instance;
	}

	/** The synsets of the word form (or of its base form) of the given type. */
	public Synset[] getSynsets(String wordForm, SynsetType type) {
		List<Synset> synsets = new ArrayList<Synset>();
		try {
			IndexWord indexWord = dictionary.lookupIndexWord(type.pos, wordForm);
			if (indexWord != null) {
				for (net.sf.extjwnl.data.Synset synset : indexWord.getSenses()) {
					synsets.add(Synset.of(synset));
				}
			}
		} catch (JWNLException e) {
			throw new IllegalStateException(e);
		}
		return synsets.toArray(new Synset[synsets.size()]);
	}
}
