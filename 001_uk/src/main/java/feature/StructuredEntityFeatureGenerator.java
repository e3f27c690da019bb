/*
 * Builds sparse string-keyed feature vectors for entity spans from the parent's token and n-gram
 * extractors, without the parent's LDA, dependency, phrase-cluster or self-predictor features.
 * getFeatureVector adds the previous label as one more feature, then normalizes the vector and
 * maps its keys to integer indices through the document's corpus. getNERVector separately derives
 * orthographic, character n-gram and ±5 word context features for one word.
 */
package feature;

import config.Config;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

import org.ardverk.collection.PatriciaTrie;
import org.ardverk.collection.StringKeyAnalyzer;

import standoff.node.Word;
import standoff.nodecollection.NodeCollection;
import standoff.nodecollection.Sentence;

public class StructuredEntityFeatureGenerator extends TriggerFeatureGenerator
{
	public StructuredEntityFeatureGenerator(Config config, String featureIndex) 
	{
		super(config, featureIndex);
	}
	
	public StructuredEntityFeatureGenerator(Config config, String featureIndex, boolean test) 
	{
		super(config, featureIndex, test);
	}	
	
	public StructuredEntityFeatureGenerator(Config config, String featureIndex, boolean test, List<String> references)
	{
		super(config, featureIndex, test, references);
	}

	public Map<Integer, Float> getFeatureVector(NodeCollection nodeCollection, String prevType, Map<String, Map<String, Integer>> predHistoryCounts)
	{
		Map<String, Float> fv = getFeatureVectorInner(nodeCollection, predHistoryCounts);
		// The previous label becomes a feature key itself, so the same span gives different
		// vectors depending on what was predicted before it.
		this.add(prevType, fv);
		return mapToIndex(normalize(fv), nodeCollection.getDocument().getCorpus());
	}	
	
	/**
	 * Each parser's words are pooled and normalized as one block before merging, so every parser
	 * contributes on the same scale; unlike the parent version, the merged vector is returned
	 * unnormalized and getFeatureVector normalizes it afterwards.
	 */
	@Override
	public Map<String, Float> getFeatureVectorInner(NodeCollection nodeCollection, Map<String, Map<String, Integer>> predHistoryCounts)
	{
		Map<String, Float> fv = new PatriciaTrie<String, Float>(StringKeyAnalyzer.INSTANCE);
		
		Set<String> parserIds = config.getParserIds();
		for (String parserId : parserIds)
		{
			Map<String, Float> parserFv = new PatriciaTrie<String, Float>(StringKeyAnalyzer.INSTANCE);
			Set<Word> bestWords = nodeCollection.getBestWords(parserId);
			for (Word bestWord : bestWords)
			{
				this.addAll(normalize(getTokenVector(bestWord, "")), parserFv);
				this.addAll(normalize(getNgramVector(bestWord, "")), parserFv);
			}
			// NOPARSE keeps a parser with no best words from contributing an empty block.
			if (parserFv.size() == 0) 
				this.add("NOPARSE", parserFv);

			this.addAll(normalize(parserFv), fv);
		}
		
		return fv;
	}
	
	/**
	 * Shape keys carry "B"+prefix, character n-grams CN and context features CONJ or CONJP, which
	 * keeps each family in its own key space.
	 */
	protected Map<String, Float> getNERVector(Word word, String prefix)
	{
		Map<String, Float> fv = new PatriciaTrie<String, Float>(StringKeyAnalyzer.INSTANCE);
		
		String surface = word.getString();
		// Entities, and words whose collection holds inner entities, are described by their base
		// form rather than the surface text.
		if (word.isEntity() || word.getNodeCollection().getInnerEntities().size() != 0)
			surface = word.getBase();
		String fprefix = "B"+prefix;
		int length = surface.length();
		if (length > 0)
		{
			if(surface.substring(0, 1).matches("[A-Z]"))
				this.add(fprefix+"INITCAP", fv);
			if(surface.substring(length -1).matches("[A-Z]"))
				this.add(fprefix+"ENDCAP", fv);
		}
        
        if (surface.matches("[A-Z]+"))
        {
        	this.add(fprefix+"ALLCAP", fv);
        	// All-caps words shorter than four get a length-specific key: "IL" yields ALLCAP and
        	// CAP2, while "ABCD" yields ALLCAP and MORECAP.
        	if (length < 4)
        		this.add(fprefix+"CAP"+length, fv);
        	else
        		this.add(fprefix+"MORECAP", fv);
        }
        else if (surface.matches("[a-z]+"))
        {
        	this.add(fprefix+"LOWERCASE", fv);
    	}
        else if (surface.matches("[A-Za-z]+"))
        {
        	this.add(fprefix+"LOWANDCAP", fv);
        }

        if (surface.matches("[0-9]+"))
        {
        	if (length < 4)
        		this.add(fprefix+"DIGIT"+length, fv);
        	else
        		this.add(fprefix+"MOREDIGIT", fv);        	
        }
        
        this.add(fprefix+"WS1:"+surface.replaceAll("[0-9]+", "*"), fv);
        this.add(fprefix+"WS1a:"+surface.replaceAll("[0-9]+", "*").toLowerCase(), fv);
        this.add(fprefix+"WS1b:"+surface.replaceAll("[0-9]+", "*").replaceAll("[^0-9A-Za-z*]", "").toLowerCase(), fv);
                        
        // Reduces each character to a shape class: "Abc-12" becomes "Aaa*11".
        String WS2 = surface.replaceAll("[0-9]", "1").replaceAll("[A-Z]","A").replaceAll("[a-z]", "a").replaceAll("[^Aa1]", "*");
        this.add(fprefix+"WS2:"+WS2, fv);
        this.add(fprefix+"WS2a:"+WS2.toLowerCase(), fv);
        this.add(fprefix+"WS2b:"+WS2.replaceAll("\\*", "").toLowerCase(), fv);
        // collapse runs of the same shape character
        StringBuffer sb = new StringBuffer();
		// last starts as '-' so the first character never triggers an append; each run's character
		// is appended when the run ends, and the last run after the loop. "Aaa*11" gives "Aa*1",
		// WS3a "a*1", WS3b "a1"; an empty surface leaves just "-".
		char last = '-';
		int count = 0;
		for (int i = 0; i < WS2.length(); i++)
		{
			char current = WS2.charAt(i);
			if (last != current && count > 0)
			{
				sb.append(last);
				count = 0;
			}
			last = current;
			count++;
		}
		sb.append(last);
		this.add(fprefix+"WS3:"+sb.toString(), fv);
		this.add(fprefix+"WS3a:"+sb.toString().replaceAll("[A-Za-z]+", "a"), fv);
		this.add(fprefix+"WS3b:"+sb.toString().replaceAll("[A-Za-z]+", "a").replaceAll("\\*", "").toLowerCase(), fv);
		if (config.useLexicalFeature())
		{
			List<String> ngrams = new Vector<String>();
			// The anchors mark word boundaries; n runs from 1 to 10 and lengths beyond the
			// anchored string add nothing, so "IL2" ("^IL2$", size 5) gives 5+4+3+2+1 n-grams.
			String expandedSurface = "^"+surface+"$";
			int size = expandedSurface.length();
			for (int n = 1; n < 11; n++)
				for (int i = 0; i < (size-n+1); i++)
					ngrams.add(expandedSurface.substring(i, i+n));
			Map<String, Float> ngramfv = new PatriciaTrie<String, Float>(StringKeyAnalyzer.INSTANCE);
			for (String ngram : ngrams)
				this.add("CN"+fprefix+":"+ngram, ngramfv);
			this.addAll(ngramfv, fv);
		}
		String parserId = word.getStandOffId();
		Sentence sentence = word.getNodeCollection().getSentence();
        List<Word> words = sentence.getWordList(parserId);
		int currentIndex = word.getIndex();
		Map<Integer, String> unigramMap = new TreeMap<Integer, String>();
		// Before the sentence start only the directly preceding position gets a marker; earlier
		// offsets stay out of the map, so get returns null and concatenation writes "null" into
		// the conjunction keys below. Every offset past the end gets its own ES marker.
		for (int i = -5; i <= 5; i++)
		{
			int index = currentIndex+i;
			if (index < 0)
			{
				if (index == -1)
					unigramMap.put(i, "BS"+i);
			}
			else if (index >= words.size())
			{
				unigramMap.put(i, "ES"+i);
			}
			else
			{
				Word currentWord = words.get(index);
				unigramMap.put(i, currentWord.getBase()+i);
			}
		}
		for (String unigram : unigramMap.values())
			this.add("CONJ"+unigram, fv);
		this.add("CONJ"+unigramMap.get(-3)+unigramMap.get(-2)+unigramMap.get(-1), fv);
		this.add("CONJ"+unigramMap.get(-2)+unigramMap.get(-1), fv);
		this.add("CONJ"+unigramMap.get(-1)+unigramMap.get(0)+unigramMap.get(1), fv);
		this.add("CONJ"+unigramMap.get(-1)+unigramMap.get(0), fv);
		this.add("CONJ"+unigramMap.get(0)+unigramMap.get(1), fv);
		
		// Same window and boundary handling as above, with POS tags in place of base forms.
		Map<Integer, String> posMap = new TreeMap<Integer, String>();
		for (int i = -5; i <= 5; i++)
		{
			int index = currentIndex+i;
			if (index < 0)
			{
				if (index == -1)
					posMap.put(i, "BPS"+i);
			}
			else if (index >= words.size())
			{
				posMap.put(i, "EPS"+i);
			}
			else
			{
				Word currentWord = words.get(index);
				posMap.put(i, currentWord.getPos()+i);
			}
		}
		for (String pos : posMap.values())
			this.add("CONJP"+pos, fv);
		this.add("CONJP"+posMap.get(-3)+posMap.get(-2)+posMap.get(-1), fv);
		this.add("CONJP"+posMap.get(-2)+posMap.get(-1), fv);
		this.add("CONJP"+posMap.get(-1)+posMap.get(0)+posMap.get(1), fv);
		this.add("CONJP"+posMap.get(-1)+posMap.get(0), fv);
		this.add("CONJP"+posMap.get(0)+posMap.get(1), fv);		
		return fv;
	}
	

}
