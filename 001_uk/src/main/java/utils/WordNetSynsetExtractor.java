/*
 * Builds a persistent lookup from WordNet lemmas to the sets of word forms related to them. main
 * calls init first, which fills the two static maps and opens the WordNet database that every
 * other method reads. main then reads the noun, verb and adjective index files in a folder. For
 * each lemma, getSynsets gathers forms through addAllForms, and the resulting set is serialized
 * into a jdbm tree map under the lemma plus a part-of-speech tag.
 */
package utils;

import edu.smu.tspell.wordnet.AdjectiveSynset;
import edu.smu.tspell.wordnet.NounSynset;
import edu.smu.tspell.wordnet.Synset;
import edu.smu.tspell.wordnet.SynsetType;
import edu.smu.tspell.wordnet.VerbSynset;
import edu.smu.tspell.wordnet.WordNetDatabase;
import edu.smu.tspell.wordnet.WordSense;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import jdbm.PrimaryTreeMap;
import jdbm.RecordManager;
import jdbm.RecordManagerFactory;

public class WordNetSynsetExtractor {

	/**
	 * Maps the suffix of an index file name, such as noun in index.noun, to a synset type; main
	 * skips files whose suffix has no entry.
	 */
	static	Map<String, SynsetType>	synsetTypes;
	/**
	 * Tags appended to every stored form and key; a synset whose type has no entry here adds
	 * nothing in addWordForms.
	 */
	static	Map<SynsetType, String>	posTypes;
	static	WordNetDatabase	database;
	
	static void init(){
		synsetTypes = new TreeMap<String, SynsetType>();
		synsetTypes.put("noun", SynsetType.NOUN);
		synsetTypes.put("verb", SynsetType.VERB);
		synsetTypes.put("adj", SynsetType.ADJECTIVE);
		synsetTypes.put("adv", SynsetType.ADVERB);
		
		posTypes = new TreeMap<>();
		posTypes.put(SynsetType.NOUN, "/NN");
		posTypes.put(SynsetType.VERB, "/VB");
		posTypes.put(SynsetType.ADJECTIVE, "/JJ");
		posTypes.put(SynsetType.ADVERB, "/RB");
		
		database = WordNetDatabase.getFileInstance();		
	}
	
	/**
	 * Goes one link deep: it adds the forms of synsets reached through derivationally related
	 * senses, without following further relations from them.
	 */
	static void addRelatedForms(Synset synset, Set<String> words){
		for(String wordForm : synset.getWordForms()){
			WordSense[] senses = synset.getDerivationallyRelatedForms(wordForm);
			for(WordSense sense : senses){
				addWordForms(sense.getSynset(),words);
			}
		}
	}
	
	static void addWordForms(Synset synset, Set<String> words){
		String pos = posTypes.get(synset.getType());
		if(pos == null) return;
		
		for(String wordForm : synset.getWordForms()){
			words.add(wordForm + pos);
		}
	}
	
	static void addAllForms(Synset synset, Set<String> words){
		addRelatedForms(synset,words);
		addWordForms(synset,words);
	}
	
	/**
	 * Returns a sorted, duplicate-free set holding the forms of each synset of the lemma, its
	 * derived forms, and one extra level. That level is hypernyms for nouns and verbs and similar
	 * synsets for adjectives. The casts rely on type matching the synsets returned.
	 */
	static Set<String> getSynsets(String index, SynsetType type){
        Synset[] synsets = database.getSynsets(index,type);
        Set<String> words = new TreeSet<String>();
        for (Synset synset : synsets) {
        	addAllForms(synset,words);
        	if(type == SynsetType.NOUN){
        		NounSynset nounSynset = (NounSynset)(synset); 
        		for(NounSynset noun : nounSynset.getHypernyms()){
        			addAllForms(noun,words);
        		}
        	} else if(type == SynsetType.VERB){
        		VerbSynset verbSynset = (VerbSynset)(synset); 
        		for(VerbSynset verb : verbSynset.getHypernyms()){
        			addAllForms(verb,words);
        		}
        	} else if(type == SynsetType.ADJECTIVE){
        		AdjectiveSynset adjSynset = (AdjectiveSynset)(synset); 
        		for(AdjectiveSynset adj : adjSynset.getSimilar()){
        			addAllForms(adj,words);
        		}
        	}
        }
        return words;
	}
	
    public static void main(String[] args)  {
    	init();
    	RecordManager recMan = null;
		try {
			recMan = RecordManagerFactory.createRecordManager(args[1]);
		} catch (IOException ex) {
			System.err.println("cannot open" + args[1]);
			System.exit(-1);
		}
		      
    	// A lemma met twice in one file replaces its earlier record.
    	PrimaryTreeMap<String, byte[]> wordNetMap = recMan.treeMap( "DB" );

    	
    	String folder = args[0];
    	File dir = new File(folder);
        if(!dir.exists()){
        	System.err.println(folder + " not found!!");
        	System.exit(-1);
        }

    	File[] files= dir.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				return name.startsWith("index.") ;
			}
		});
    	
    	for(File file : files){
    		// For index.noun, start is 6 and the suffix is noun; adverb files and unknown suffixes
    		// are skipped below.
    		int start = file.getName().indexOf("index.") + "index.".length();
    		SynsetType type = synsetTypes.get(file.getName().substring(start));
    		if(type == null || type == SynsetType.ADVERB) continue;
    		
	    	try {
	    		BufferedReader reader = new BufferedReader(new FileReader(file));
	    		
	    		String line = reader.readLine();
	    		
	    		while(line != null){
	    			// Lines beginning with a space are skipped; in the rest, the first
	    			// space-separated field is the lemma.
	    			if(!line.startsWith(" ")){
	    				String[] entry = line.split(" ");
	    				if(entry.length >= 2) {
	    					Set<String> synsets = getSynsets(entry[0],type);   	
	    	    			byte[] bytes = Serializer.serialize(synsets);

	    					// Lemma dog from index.noun is stored as dog/NN, so the same lemma
	    					// from different files gets distinct keys.
	    					String key = entry[0] + posTypes.get(type);
	    					wordNetMap.put(key,bytes);
	    				}
	    			}
	    			line = reader.readLine();
	    		}
				reader.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
    	}
    	
    	try {
			recMan.close();
		} catch (Exception ex) {
			System.err.println("close error");
			System.exit(-1);
		}
    	
    }
    
}
