/*
 * Turns a node collection into a sparse feature vector by merging separately normalized blocks:
 * optional LDA topics, per-parser token, n-gram, dependency and phrase-cluster features,
 * reference-clue features, word-representation features and self-predictor scores on the
 * surrounding text. Keys are strings held in PatriciaTries; getFeatureVector normalizes the merged
 * vector and maps keys to integer indices through the corpus. The static selfPredictors array is
 * shared by every instance and filled lazily on first use. Helpers render neighbouring words with
 * the target word tagged or replaced by TRIG: forms, so n-gram keys encode where it sits.
 */
package feature;

import config.Config;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.ardverk.collection.PatriciaTrie;
import org.ardverk.collection.StringKeyAnalyzer;

import standoff.Offset;
import standoff.node.Node;
import standoff.node.Word;
import standoff.nodecollection.NodeCollection;
import standoff.nodecollection.Sentence;

public class TriggerFeatureGenerator extends FeatureGenerator
{
	/**
	 * Built once, from the config of the first instance that reaches the self-predictor step, then
	 * reused by every instance whatever its own config says.
	 */
	private static SelfPredictor[] selfPredictors = null;

	public TriggerFeatureGenerator(Config config, String featureIndex) 
	{
		super(config, featureIndex);
	}
	
	public TriggerFeatureGenerator(Config config, String featureIndex, boolean test) 
	{
		super(config, featureIndex, test);
	}	
	
	public TriggerFeatureGenerator(Config config, String featureIndex, boolean test, List<String> references)
	{
		super(config, featureIndex, test, references);
	}

	public Map<Integer, Float> getFeatureVector(NodeCollection nodeCollection, Map<String, Map<String, Integer>> predHistoryCounts)
	{
		return mapToIndex(normalize(this.getFeatureVectorInner(nodeCollection, predHistoryCounts)), nodeCollection.getDocument().getCorpus());
	}	
	
	public Map<String, Float> getFeatureVectorInner(NodeCollection nodeCollection, Map<String, Map<String, Integer>> predHistoryCounts)
	{
		Map<String, Float> fv = new PatriciaTrie<String, Float>(StringKeyAnalyzer.INSTANCE);
				
		Set<String> parserIds = config.getParserIds();		
		// Document-level LDA features are added here only when LDA is on and not split.
		if (!config.useLDASplit() && config.useLDA())
			this.addAll(normalize(this.getLDAFeatures(nodeCollection)), fv);

		for (String parserId : parserIds)
		{
			Map<String, Float> parserFv = new PatriciaTrie<String, Float>(StringKeyAnalyzer.INSTANCE);
			Set<Word> bestWords = nodeCollection.getBestWords(parserId);
			for (Word bestWord : bestWords)
			{					
				this.addAll(normalize(getTokenVector(bestWord, "")), parserFv);
				this.addAll(normalize(getNgramVector(bestWord, "")), parserFv);
				this.addAll(normalize(getAllProtDepVector(bestWord, "SPROT", parserId)), parserFv);
				
				if (config.getPhraseClusterDB() != null)
					this.addAll(normalize(getPhraseClusterVector(bestWord, "")), parserFv);
			}
			// NOPARSE marks a parser with no best words; each parser's block is normalized on its
			// own so a parser yielding many words doesn't outweigh the others.
			if (parserFv.size() == 0) 
				this.add("NOPARSE", parserFv);

			this.addAll(normalize(parserFv), fv);
		}

		if (config.useReferenceClueModel())
			this.addAll(normalize(getRefNETokenVector(nodeCollection, predHistoryCounts, "REF")), fv);

		// for other word representation
		for (String parserId : config.getWordRepresentationParsers())
		{
			// Each word's representation vector is normalized and merged straight into fv rather
			// than pooled per parser as above.
			Set<Word> bestWords = nodeCollection.getBestWords(parserId);
			for (Word bestWord : bestWords)
				this.addAll(normalize(getWordRepresentationVector(bestWord, 2, parserId, "")), fv);
		}		
				
		if (config.useSelfTriggerPredictor())
		{
			// The array is sized to the configured predictor count and filled in the set's
			// iteration order.
			if (selfPredictors == null)
			{
				Set<String> predictors = config.getSelfTriggerPredictors();
				selfPredictors = new SelfPredictor[predictors.size()];
				int index = 0;
				for (String predictor : predictors)
				{
					selfPredictors[index] = new SelfPredictor(config, predictor);
					index++;
				}
			}
			this.addAll(normalize(getSelfTriggerVector(nodeCollection, "")), fv);
		}
		
		return normalize(fv);
	}	
	
	/**
	 * Builds a short text of up to three tokens before the span, the span text marked with _M, and
	 * up to three tokens after, then sums each predictor's normalized output for that text.
	 */
	private Map<String, Float> getSelfTriggerVector(NodeCollection nodeCollection, String prefix) 
	{
		int startOffset = nodeCollection.getOffset().getStartOffset();
		int endOffset = nodeCollection.getOffset().getEndOffset();
		String prev = "";
		// Reads at most 100 characters before the span, starting from 0 when the span begins
		// earlier than that.
		if (startOffset < 100)
			prev = nodeCollection.getDocument().getString(new Offset(0, startOffset));
		else
			prev = nodeCollection.getDocument().getString(new Offset(startOffset-100, startOffset));
		// Only the last line before the span is kept, so the context never crosses a newline.
		String[] prevLines = prev.trim().split("\n");
		prev = prevLines[prevLines.length-1];
		// Punctuation runs are padded with spaces to become tokens: "binding of IL-2" splits into
		// binding, of, IL, -, 2 and the window keeps "IL - 2".
		String[] prevWords = prev.replaceAll("([\\p{Punct}]+)", " $1 ").trim().split("\\s+");
		StringBuffer prevWindow = new StringBuffer();
		
		for (int i = Math.max(0, prevWords.length-3); i < prevWords.length; i++)
		{
			prevWindow.append(prevWords[i]);
			prevWindow.append(" ");
		}
		prev = prevWindow.toString().trim();
		
		String after = "";
		// Near the document end the after-context stops at the document's end offset instead of
		// 100 characters past the span.
		if (endOffset+100 >= nodeCollection.getDocument().getOffset().getSize())
		{
			after = nodeCollection.getDocument().getString(new Offset(endOffset, nodeCollection.getDocument().getOffset().getEndOffset()));
		}
		else
			after = nodeCollection.getDocument().getString(new Offset(endOffset, endOffset+100));
		// A null string becomes empty so the split works; only the first line of the after-context
		// is kept.
		if (after == null) after = "";
		String[] afters = after.split("\n");
		if (afters.length > 0)
			after = afters[0];
		
		String[] afterWords = after.replaceAll("([\\p{Punct}]+)", " $1 ").trim().split("\\s+");
		StringBuffer afterWindow = new StringBuffer();
		for (int i = 0; i < Math.min(3, afterWords.length); i++)
		{
			afterWindow.append(afterWords[i]);
			afterWindow.append(" ");
		}
		after = afterWindow.toString().trim();
		
		// Whitespace is collapsed after joining, so an empty before or after window leaves no
		// stray spaces in the text the predictors see.
		String text = prev + " " + nodeCollection.getString() + "_M" + " " + after;
		Map<String, Float> fv = new PatriciaTrie<String, Float>(StringKeyAnalyzer.INSTANCE);
		text = text.trim().replaceAll("\\s+", " ");
		for (SelfPredictor predictor : selfPredictors)
		{
			Map<String, Float> pred = predictor.predict(text, prefix+"SELF");
			this.addAll(normalize(pred), fv);
		}
		return fv;
	}
			
	protected Map<String, Float> getLDAFeatures(NodeCollection nodeCollection)
	{
		Map<String, Float> fv = new PatriciaTrie<String, Float>(StringKeyAnalyzer.INSTANCE);
		// Document topics and node topics are normalized separately under DOC and WORD prefixes
		// before merging.
		this.addAll(normalize(this.getDocumentLDATopic(nodeCollection.getDocument(), "DOC")), fv);
		this.addAll(normalize(this.getNodeLDATopic(nodeCollection, "WORD")), fv);
		return fv;
	}

	protected Map<String, Float> getPhraseClusterVector(Word word, String prefix)
	{
		Map<String, Float> fv = new PatriciaTrie<String, Float>(StringKeyAnalyzer.INSTANCE);
		String pre = prefix + word.getStandOffId();
		Offset offset = word.getOffset();
		List<Offset> left = new Vector<Offset>();
		List<Offset> right = new Vector<Offset>();
		// Phrases starting at or after the word's end go into left and phrases ending at or before
		// its start go into right; phrases overlapping the word are ignored. Each cluster id in a
		// phrase's map adds one key and the float values are not used.
		for (Offset phraseOffset : word.getNodeCollection().getSentence().getPhraseClusters().keySet())
		{
			if (offset.getEndOffset() <= phraseOffset.getStartOffset())
				left.add(phraseOffset);
			else if (offset.getStartOffset() >= phraseOffset.getEndOffset())
				right.add(phraseOffset);
		}
		for (Offset phraseClusterOffset : left)
		{
			Map<Integer, Float> phraseCluster = word.getNodeCollection().getSentence().getPhraseCluster(phraseClusterOffset);
			if (phraseCluster != null)
				for (Map.Entry<Integer, Float> phraseClusterEntry : phraseCluster.entrySet())
				{
					this.add(pre + "left" + phraseClusterEntry.getKey(), fv);
				}
		}
		for (Offset phraseClusterOffset : right)
		{
			Map<Integer, Float> phraseCluster = word.getNodeCollection().getSentence().getPhraseCluster(phraseClusterOffset);
			if (phraseCluster != null)
				for (Map.Entry<Integer, Float> phraseClusterEntry : phraseCluster.entrySet())
				{
					this.add(pre + "right" + phraseClusterEntry.getKey(), fv);
				}
		}
		// Keeps the block non-empty when no phrase lies wholly on either side of the word.
		if (fv.size() == 0) this.add(pre+"NOPHRASECLUST", fv);	
		return fv;
	}
	
	protected Map<String, Float> getPredHistoryCountVector(NodeCollection nodeCollection, Map<String, Map<String, Integer>> predHistoryCounts, String prefix)
	{
		Map<String, Float> fv = new PatriciaTrie<String, Float>(StringKeyAnalyzer.INSTANCE);
		Set<String> parserIds = config.getParserIds();
		for (String parserId : parserIds)
		{
			// Only enju words are looked up, keyed by their surface string; each stored count is
			// passed to add along with its key.
			if (!parserId.equals("enju")) continue;
			Set<Word> bestWords = nodeCollection.getBestWords(parserId);
			for (Word bestWord : bestWords)
			{
				if (predHistoryCounts.containsKey(bestWord.getString()))
				{
					for (Map.Entry<String, Integer> predHistoryCount : predHistoryCounts.get(bestWord.getString()).entrySet())
						this.add(prefix+predHistoryCount.getKey(), fv, predHistoryCount.getValue());
				}
			}
		}
		if (fv.size() == 0) this.add(prefix+"NOPRED", fv);
		return fv;
	}

	/**
	 * The trigger word becomes a fixed token so these features don't depend on its lexical form;
	 * getRealBase instead keeps the form and only tags it.
	 */
	protected String getBase(Node node, Word word)
	{
		if (node == word) 
			return "TRIG:TRIGGER";
		else
			return node.getBase();
	}

	/**
	 * Non-Word nodes get an empty POS.
	 */
	protected String getPos(Node node, Word word)
	{
		String POS = "";
		if (node instanceof Word)
		{
			POS = ((Word)node).getPos();
			if (node == word)
				return "TRIG:" + POS;
		}
		return POS;
	}
	
	protected String getRealBase(Node node, Word word)
	{
		if (node == word) 
			return "TRIG:"+node.getBase();
		else
			return node.getBase();
	}
	/**
	 * Produces base/POS; a non-Word node ends in a bare slash, and the trigger is rendered as
	 * TRIG:TRIGGER/POS.
	 */
	private String getBasePOS(Node node, Word word)
	{
		String POS = "";
		if (node instanceof Word)
		{
			POS = ((Word)node).getPos();
			if (node == word)
				return "TRIG:TRIGGER/" + POS;
		}
		return node.getBase()+"/"+POS;
	}
	
	/**
	 * Like getBasePOS but keeps the trigger's lexical form; useEntitySurface picks getRealBase
	 * over getBase for every node.
	 */
	private String getRealBasePOS(Node node, Word word)
	{
		if (config.useEntitySurface())
		{
			String POS = "";
			if (node instanceof Word)
			{
				POS = ((Word)node).getPos();
				if (node == word)
					return "TRIG:" + node.getRealBase() + "/" + POS;
			}
			return node.getRealBase()+"/"+POS;			
		}
		else
		{
			String POS = "";
			if (node instanceof Word)
			{
				POS = ((Word)node).getPos();
				if (node == word)
					return "TRIG:" + node.getBase() + "/" + POS;
			}
			return node.getBase()+"/"+POS;
		}
	}

	protected Map<String, Float> getDependencyVector(Word word) 
	{
		List<Word> words = new Vector<Word>();
		words.add(word);
		// Recursion starts from the word with an empty path list and depth 3; NO-DEPVEC marks a
		// word with no dependency features.
		Map<String, Float> fv = getDependencyFeaturesRec(new Vector<String>(), words, word, 3);
		if (fv.size() == 0) this.add("NO-DEPVEC", fv);
		return fv;
	}

	protected Map<String, Float> getNgramVector(Word word, String prefix)
	{
		// Default window of three words on each side.
		return getNgramVector(word, 3, prefix);
	}	
	
	protected Map<String, Float> getNgramVector(Word word, int nwindow, String prefix)
	{
		Map<String, Float> fv = new PatriciaTrie<String, Float>(StringKeyAnalyzer.INSTANCE);
		String parserId = word.getStandOffId();
		Sentence sentence = word.getNodeCollection().getSentence();
        List<Word> words = sentence.getWordList(parserId);
		int currentIndex = word.getIndex();
		List<String> baseList = new Vector<String>();		
		String [] postfix = {":B", ":M", ":A"};
		// Before the sentence only the directly preceding position adds BS:B; the first position
		// past the end adds ES:A and stops the loop. For a word at index 1 of a three-word
		// sentence the list is BS:B, w0/POS:B, TRIG:TRIGGER/POS:M, w2/POS:A, ES:A.
		for (int i = -nwindow; i <= nwindow; i++)
		{
			int index = currentIndex+i;
			if (index < 0)
			{
				if (index == -1)
					baseList.add("BS"+":B");
			}
			else if (index >= words.size())
			{
				baseList.add("ES"+":A");
				break;
			}
			else
			{
				Word currentWord = words.get(index);
				int postIndex = 1;	// middle
				if (i < 0) postIndex = 0; // before
				else if (i > 0) postIndex = 2; // after
				// Neighbours, but not the word itself, also add their token vectors, tagged NG:B
				// or NG:A by side.
				if (i != 0) this.addAll(normalize(getTokenVector(currentWord, "NG"+postfix[postIndex])), fv);
				baseList.add(getBasePOS(currentWord, word)+postfix[postIndex]);
			}
		}
		// N-grams of length 1 to 4 over the list are keyed by prefix and parser id, so the same
		// context from different parsers gives separate features.
		for (int i = 1; i < 5; i++)
		{
			List<String> ngramList = getNGram(baseList, i);
			for (String ngramString : ngramList)
				this.add("NG"+prefix+parserId+ngramString, fv);
		}	
		if (config.useLexicalFeature())
		{
			// Repeats the window with getRealBasePOS; its n-grams use the same NG+prefix+parserId
			// key space, so any that match the first pass land on the same keys.
			List<String> realBaseList = new Vector<String>();
			for (int i = -nwindow; i <= nwindow; i++)
			{
				int index = currentIndex+i;
				if (index < 0)
				{
					if (index == -1)
						realBaseList.add("BS"+":B");
				}
				else if (index >= words.size())
				{
					realBaseList.add("ES"+":A");
					break;
				}
				else
				{
					Word currentWord = words.get(index);
					int postIndex = 1;	// middle
					if (i < 0) postIndex = 0; // before
					else if (i > 0) postIndex = 2; // after
					realBaseList.add(getRealBasePOS(currentWord, word)+postfix[postIndex]);
				}
			}
			for (int i = 1; i < 5; i++)
			{
				List<String> realNgramList = getNGram(realBaseList, i);
				for (String realNgramString : realNgramList)
					this.add("NG"+prefix+parserId+realNgramString, fv);
			}				
			return fv;
		}
		return fv;
	}		
}
