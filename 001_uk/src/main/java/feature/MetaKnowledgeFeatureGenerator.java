/*
 * Builds a sparse feature vector for an event candidate, meaning its trigger node plus its
 * normalized arguments. Each feature group comes from a helper that returns a name-to-value trie.
 * Every group is normalized and merged into one shared trie, and the merged trie is normalized
 * once more before `mapToIndex` turns names into integer ids through the corpus. Meta-clue groups
 * have two sources: dictionary lookups of the sentence's words against the config's clue maps
 * (`getMetaMentions`), and meta mentions already attached to the sentence. The category overload
 * of `getFeatureVector` keeps only meta types whose part after "@" matches the category's pattern.
 */
package feature;

import config.Config;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.ardverk.collection.PatriciaTrie;
import org.ardverk.collection.StringKeyAnalyzer;

import relation.CNode;
import relation.EventCandidate;

import standoff.node.Document;
import standoff.node.Node;
import standoff.node.Word;
import standoff.nodecollection.Sentence;

public class MetaKnowledgeFeatureGenerator extends EventHedgeFeatureGenerator {

	/**
	 * One array shared by every instance of this class. It is filled on the first call with
	 * self-attribute prediction enabled, and later instances reuse it even if their config lists
	 * other predictors.
	 */
	private static SelfPredictor[] selfPredictors=null;
	
	public MetaKnowledgeFeatureGenerator(Config config, String featureIndex) {
		super(config, featureIndex);
	}
	
	public MetaKnowledgeFeatureGenerator(Config config, String featureIndex, boolean test) {
		super(config, featureIndex, test);
	}
	
	public MetaKnowledgeFeatureGenerator(Config config, String featureIndex, boolean test, List<String> references) {
		super(config, featureIndex, test, references);
	}
	

	/**
	 * Passes `isHedge` as false, so the sentence position and citation group is included.
	 */
	@Override
	public Map<Integer, Float> getFeatureVector(EventCandidate eventCandidate) {
		return getFeatureVector(eventCandidate, false);
	}
	
	/**
	 * Passing `isHedge` as true leaves out the `getSentenceFeatures` group; every other group
	 * depends only on config flags.
	 */
	public Map<Integer, Float> getFeatureVector(EventCandidate eventCandidate, boolean isHedge) {
		Map<String, Float> fv = new PatriciaTrie<String, Float>(StringKeyAnalyzer.INSTANCE);
		Node trigger = eventCandidate.getTrigger();
		Map<String, List<CNode>> arguments = eventCandidate.getNormalizedArguments();

		// LDA features are added here only when LDA is on and split mode is off.
		if(!config.useLDASplit() && config.useLDA())
			addAll(normalize(this.getLDAFeatures(trigger, arguments)), fv);

		addAll(normalize(this.getChildFeatures(trigger, arguments)), fv);

		addAll(normalize(this.getDependencyFeatures(trigger, "TRIGGER")), fv);

		if(config.hasHedgeDictionary())
			addAll(normalize(this.getDictionaryFeatures(trigger, arguments, "DICTIONARY")), fv);
		
		addAll(normalize(this.getMetaClueDictFeatures(trigger, arguments, "METACLUEDICT")), fv);

		addAll(normalize(this.getMetaCluePredFeatures(trigger, arguments, "METACLUEPRED")), fv);

		if(!isHedge)
			addAll(normalize(this.getSentenceFeatures(trigger.getNodeCollection().getSentence(), "SENTENCE")), fv);

		// Reference-hedge predictions are added only when that model is enabled and self-reference
		// is off. `ReferenceHedgeEvaluator` clears these flags for its nested generators, so they
		// never reach this branch.
		if(!config.useSelfReferenceModel() && config.useReferenceHedgeModel())
			addAll(normalize(this.refHedgePredictVector(eventCandidate, "REFHEDGE")), fv);
		
		// Zone features are added only when at least one zone is configured.
		if(config.getZones().size()>0)
			addAll(normalize(getZoneVector(trigger.getNodeCollection())),fv);
		
		if(config.useSelfAttrPredictor()) {
			if(selfPredictors==null) {
				Set<String> predictors=config.getSelfAttrPredictors();
				selfPredictors=new SelfPredictor[predictors.size()];
				int index=0;
				for(String predictor : predictors) {
					selfPredictors[index]=new SelfPredictor(config, predictor);
					index++;
				}
			}
			addAll(normalize(getSelfAttrVector(eventCandidate, "")), fv);
		}		
		// The merged trie is normalized as a whole here; each group was also normalized separately
		// before it was merged.
		return mapToIndex(normalize(fv), trigger.getNodeCollection().getDocument().getCorpus());
	}

	/**
	 * Yields three features: an indicator for the sentence's index, its relative position, and
	 * either "cite" or "nocite". For example, the sentence at index 3 of 10 gives `sentId3` and
	 * `sentPosition` equal to 0.3.
	 */
	public Map<String, Float> getSentenceFeatures(Sentence sentence, String prefix) {

		Map<String, Float> fv = new PatriciaTrie<String, Float>(StringKeyAnalyzer.INSTANCE);
		Document doc = sentence.getDocument();

		int index = doc.getSentences().indexOf(sentence);
		// The assert only runs with assertions enabled. Without them, a sentence missing from its
		// document gives `sentId-1` and a negative position.
		assert(index != -1);

		add(prefix + "sentId" + index, fv);
		// Adding `0.0f` makes the divisor a float, so the result is a fraction and not an integer
		// quotient.
		add(prefix + "sentPosition", fv, (float) index / (0.0f + doc.getSentences().size()));
		
		String sentString = sentence.getString();
		// Matches a bracketed or parenthesized span that either ends in four digits (optionally
		// followed by spaces) or holds one to three digits. "[12]" matches; "(p < 0.05)" does not,
		// because it has no run of four digits.
		Pattern citePattern = Pattern.compile("[\\[\\(]([^\\]\\)]*\\d{4} *|\\d{1,3})[\\]\\)]");
		Matcher matcher = citePattern.matcher(sentString);
		if(matcher.find()) {
			add(prefix + "cite", fv);
		} else {
			add(prefix + "nocite", fv);
		}
		
		return fv;
	}

	
	/**
	 * For each parser's words, looks up every expansion of the word key in the clue map, and the
	 * stem of the expansion's text before its last "/" in the clue stem map. It keeps types
	 * containing `goldMETA-` whose score is at least -1.5 and strips the first "gold" from them.
	 * The result is keyed by word node.
	 */
	private Map<Node, Set<String>> getMetaMentions(Sentence sentence) {
		final String METAENTITY="goldMETA-";
		Map<Node, Set<String>> metaWords=new TreeMap<Node, Set<String>>();
		for(String parserId : config.getParserIds()) {
			List<Word> words=sentence.getWordList(parserId);
			for(Word word : words) {
				String wordkey=word.getWordKey();
				Set<String> expands = config.expand(wordkey);
				
				if(config.getClueMap()!=null) {
					for(String expand : expands) {
						if(config.getClueMap().containsKey(expand)) {
							Map<String, Double> types=config.getClueMap().get(expand);
							Set<String> metaTypes= new TreeSet<String>();
							for(String type : types.keySet()) {
								if(type.contains(METAENTITY) && types.get(type)>=(-1.5))
									metaTypes.add(type.replaceFirst("gold", ""));
							}
							if(metaTypes.size()>0) {
								metaWords.put(word, metaTypes);
							}
						}
					}
				}

				if(config.getClueStemMap()!=null) {
					for(String expand : expands) {
						// Each expansion must contain "/". Without one, `lastIndexOf` returns -1
						// and `substring` throws `StringIndexOutOfBoundsException`.
						String expandbase=expand.substring(0, expand.lastIndexOf("/"));
						String stem=config.stem(expandbase);
						if(config.getClueStemMap().containsKey(stem)) {
							Map<String, Double> types=config.getClueStemMap().get(stem);
							Set<String> metaTypes= new TreeSet<String>();
							for(String type : types.keySet()) {
								if(type.contains(METAENTITY) && types.get(type)>=(-1.5))
									metaTypes.add(type.replaceFirst("gold", ""));
							}
							if(metaTypes.size()>0) {
								// Types found through stems are added to those already found for
								// the same word, not put in their place.
								if(metaWords.containsKey(word))
									metaTypes.addAll(metaWords.get(word));
								metaWords.put(word, metaTypes);
							}
						}				
					}
				}
			}
		}
		return metaWords;
	}
	
	/**
	 * For each dictionary clue and each of its meta types, adds trigger-to-clue features named by
	 * the meta type, plus clue-to-argument features named by argument role and meta type.
	 * `NO-META-CLUE` is added when the trie is still empty, either because there were no clues or
	 * because every vector came back empty.
	 */
	@Override
	public Map<String, Float> getMetaClueDictFeatures(Node trigger, Map<String, List<CNode>> arguments, String prefix) {
		
		Map<String, Float> fv = new PatriciaTrie<String, Float>(StringKeyAnalyzer.INSTANCE);
		
		Map<Node, Set<String>> metaClues=getMetaMentions(trigger.getNodeCollection().getSentence());
		
		for(Node metaClue : metaClues.keySet()) {
			Set<String> metaTypes=metaClues.get(metaClue);
			for(String metaType : metaTypes) {
				addAll(normalize(getEventSPVector(trigger, metaClue, prefix + metaType)), fv);
				for(String type : arguments.keySet()) {
					for(CNode cnode : arguments.get(type)) {
						Node node = cnode.getNode();
						addAll(normalize(getEventSPVector(metaClue, node, prefix + type + metaType)), fv);
					}
				}
			}
		}
		if(fv.size() == 0) {
			add(prefix + "NO-META-CLUE", fv);
		}

		return fv;
	}
	
	/**
	 * Groups the clue nodes by meta type and calls the set-based `getEventSPVector` once per type.
	 * Each type then gives one trigger-to-set vector and one set-to-argument vector per argument,
	 * not one vector per clue.
	 */
	public Map<String, Float> getClosestMetaClueDictFeatures(Node trigger, Map<String, List<CNode>> arguments, String prefix) {
		
		Map<String, Float> fv = new PatriciaTrie<String, Float>(StringKeyAnalyzer.INSTANCE);
		
		Map<Node, Set<String>> metaClues=getMetaMentions(trigger.getNodeCollection().getSentence());

		Map<String, Set<Node>> metaNodes=new TreeMap<String, Set<Node>>();
		for(Node metaClue : metaClues.keySet()) {
			Set<String> metaTypes=metaClues.get(metaClue);
			for(String metaType : metaTypes) {
				if(!metaNodes.containsKey(metaType))
					metaNodes.put(metaType, new TreeSet<Node>());
				metaNodes.get(metaType).add(metaClue);
			}
		}
		
		for(Map.Entry<String, Set<Node>> metaNode : metaNodes.entrySet()) {
			// The trigger is wrapped in a one-element set to fit the set-based overload.
			Set<Node> triggers=new TreeSet<Node>();
			triggers.add(trigger);
			addAll(normalize(getEventSPVector(triggers, metaNode.getValue(), prefix + metaNode.getKey())), fv);
			for(String type : arguments.keySet()) {
				for(CNode cnode : arguments.get(type)) {
					Set<Node> args=new TreeSet<Node>();
					Node node = cnode.getNode();
					args.add(node);
					addAll(normalize(getEventSPVector(metaNode.getValue(), args, prefix + type + metaNode.getKey())), fv);
				}
			}
		}
		if(fv.size() == 0) {
			add(prefix + "NO-META-CLUE", fv);
		}
		
		return fv;
	}
	
	/**
	 * Works like the dictionary variant, but takes its clues from the sentence's attached meta
	 * mentions and uses each mention's type name.
	 */
	@Override
	public Map<String, Float> getMetaCluePredFeatures(Node trigger, Map<String, List<CNode>> arguments, String prefix) {
		Map<String, Float> fv = new PatriciaTrie<String, Float>(StringKeyAnalyzer.INSTANCE);
		List<Node> metaClues=trigger.getNodeCollection().getSentence().getMetaMentions();
		for(Node metaClue : metaClues) {
			String metaType=metaClue.getTypeName();
			addAll(normalize(getEventSPVector(trigger, metaClue, prefix + metaType)), fv);
			for(String type : arguments.keySet()) {
				for(CNode cnode : arguments.get(type)) {
					Node node = cnode.getNode();
					addAll(normalize(getEventSPVector(metaClue, node, prefix + type + metaType)), fv);
				}
			}
		}
		if(fv.size() == 0) {
			add(prefix + "NO-META-CLUE", fv);
		}

		return fv;
	}
	
	/**
	 * Per-type grouping as in `getClosestMetaClueDictFeatures`, applied to the sentence's attached
	 * meta mentions.
	 */
	public Map<String, Float> getClosestMetaCluePredFeatures(Node trigger, Map<String, List<CNode>> arguments, String prefix) {
		Map<String, Float> fv = new PatriciaTrie<String, Float>(StringKeyAnalyzer.INSTANCE);
		List<Node> metaClues=trigger.getNodeCollection().getSentence().getMetaMentions();
		Map<String, Set<Node>> metaNodes=new TreeMap<String, Set<Node>>();
		for(Node metaClue : metaClues) {
			String metaType=metaClue.getTypeName();
			if(!metaNodes.containsKey(metaType))
				metaNodes.put(metaType, new TreeSet<Node>());
			metaNodes.get(metaType).add(metaClue);
		}
		for(Map.Entry<String, Set<Node>> metaNode : metaNodes.entrySet()) {
			Set<Node> triggers=new TreeSet<Node>();
			triggers.add(trigger);
			addAll(normalize(getEventSPVector(triggers, metaNode.getValue(), prefix + metaNode.getKey())), fv);
			for(String type : arguments.keySet()) {
				for(CNode cnode : arguments.get(type)) {
					Set<Node> args=new TreeSet<Node>();
					Node node = cnode.getNode();
					args.add(node);
					addAll(normalize(getEventSPVector(metaNode.getValue(), args, prefix + type + metaNode.getKey())), fv);
				}
			}
		}
		if(fv.size() == 0) {
			add(prefix + "NO-META-CLUE", fv);
		}
		
		return fv;
	}
	
	/**
	 * Keeps a meta type only when the text after its first "@" fully matches the pattern
	 * `metaCategory`. For example, "META-x@Source" passes for "Source". A type with no "@" makes
	 * `split` return a single element, and index 1 then throws.
	 */
	public Map<String, Float> getMetaClueDictFeatures(Node trigger, Map<String, List<CNode>> arguments, String metaCategory, String prefix) {
		
		Map<String, Float> fv = new PatriciaTrie<String, Float>(StringKeyAnalyzer.INSTANCE);
		
		Map<Node, Set<String>> metaClues=getMetaMentions(trigger.getNodeCollection().getSentence());
		
		for(Node metaClue : metaClues.keySet()) {
			Set<String> metaTypes=metaClues.get(metaClue);
			for(String metaType : metaTypes) {
				if(metaType.split("@")[1].matches(metaCategory)) {
					addAll(normalize(getEventSPVector(trigger, metaClue, prefix + metaType)), fv);
					for(String type : arguments.keySet()) {
						for(CNode cnode : arguments.get(type)) {
							Node node = cnode.getNode();
							addAll(normalize(getEventSPVector(metaClue, node, prefix + type + metaType)), fv);
						}
					}
				}
			}
		}
		if(fv.size() == 0) {
			add(prefix + "NO-META-CLUE", fv);
		}

		return fv;
	}
		
	/**
	 * Applies the same "@" category filter as the dictionary overload, over the sentence's
	 * attached meta mentions.
	 */
	private Map<String, Float> getMetaCluePredFeatures(Node trigger, Map<String, List<CNode>> arguments, String metaCategory, String prefix) {
		Map<String, Float> fv = new PatriciaTrie<String, Float>(StringKeyAnalyzer.INSTANCE);
		List<Node> metaClues=trigger.getNodeCollection().getSentence().getMetaMentions();
		for(Node metaClue : metaClues) {
			String metaType=metaClue.getTypeName();
			if(metaType.split("@")[1].matches(metaCategory)) {
				addAll(normalize(getEventSPVector(trigger, metaClue, prefix + metaType)), fv);
				for(String type : arguments.keySet()) {
					for(CNode cnode : arguments.get(type)) {
						Node node = cnode.getNode();
						addAll(normalize(getEventSPVector(metaClue, node, prefix + type + metaType)), fv);
					}
				}
			}
		}
		if(fv.size() == 0) {
			add(prefix + "NO-META-CLUE", fv);
		}
		
		return fv;
	}
	
	/**
	 * Gives the same position features as `getSentenceFeatures`, without the citation check.
	 */
	private Map<String, Float> getKnowledgeTypeFeatures(Sentence sentence, String prefix) {

		Map<String, Float> fv = new PatriciaTrie<String, Float>(StringKeyAnalyzer.INSTANCE);
		Document doc = sentence.getDocument();

		int index = doc.getSentences().indexOf(sentence);
		assert(index != -1);

		add(prefix + "sentId" + index, fv);
		add(prefix + "sentPosition", fv, (float) index / (0.0f + doc.getSentences().size()));
		
		return fv;
	}
		
	/**
	 * Gives only the citation part of `getSentenceFeatures`, using the same pattern.
	 */
	private Map<String, Float> getSourceFeatures(Sentence sentence, String prefix) {
		Map<String, Float> fv = new PatriciaTrie<String, Float>(StringKeyAnalyzer.INSTANCE);

		String sentString = sentence.getString();
		Pattern citePattern = Pattern.compile("[\\[\\(]([^\\]\\)]*\\d{4} *|\\d{1,3})[\\]\\)]");
		Matcher matcher = citePattern.matcher(sentString);
		if(matcher.find()) {
			add(prefix + "cite", fv);
		} else {
			add(prefix + "nocite", fv);
		}
		
		return fv;
	}
	
	/**
	 * Uses only hedge mentions whose name contains `hedgeName` as a substring; features are named
	 * by each hedge's type name. `NO-HEDGE` marks an empty result.
	 */
	private Map<String, Float> getDictionaryFeatures(Node trigger, Map<String, List<CNode>> arguments, String hedgeName, String prefix) {

		Map<String, Float> fv = new PatriciaTrie<String, Float>(StringKeyAnalyzer.INSTANCE);

		List<Node> hedges=trigger.getNodeCollection().getSentence().getHedgeMentions();
		
		for(Node hedge : hedges) {
			
			if(!hedge.getName().contains(hedgeName))
				continue;
			addAll(normalize(getEventSPVector(trigger, hedge, prefix + hedge.getTypeName())), fv);
			for(String type : arguments.keySet()) {
				for(CNode cnode : arguments.get(type)) {
					Node node = cnode.getNode();
					addAll(normalize(getEventSPVector(hedge, node, prefix + type + hedge.getTypeName())), fv);
				}
			}
			
		}
		if(fv.size() == 0) {
			add(prefix + "NO-HEDGE", fv);
		}
		
		return fv;
	}
	

	/**
	 * Builds a vector for one category: child, dependency, optional dictionary and both filtered
	 * meta-clue groups. LDA, zone, reference-hedge and self-predictor groups are never added here.
	 */
	public Map<Integer, Float> getFeatureVector(EventCandidate eventCandidate, String category) {
		
		Map<String, Float> fv = new PatriciaTrie<String, Float>(StringKeyAnalyzer.INSTANCE);

		Node trigger = eventCandidate.getTrigger();
		String hedgeType=config.getHedgeType(category);
		// `metaCategory` must not be null: it is compared with `equals` below and used as a regex
		// in the meta-clue helpers.
		String metaCategory=config.getMetaCategory(category);
		
		Map<String, List<CNode>> arguments = eventCandidate.getNormalizedArguments();

		addAll(normalize(this.getChildFeatures(trigger, arguments)), fv);

		addAll(normalize(this.getDependencyFeatures(trigger, "TRIGGER")), fv);
		
		// The dictionary group needs a hedge dictionary and a non-empty hedge type for this
		// category.
		if(config.hasHedgeDictionary() && hedgeType!=null && !hedgeType.equals(""))
			addAll(normalize(this.getDictionaryFeatures(trigger, arguments, hedgeType, "DICTIONARY")), fv);
		
		addAll(normalize(this.getMetaClueDictFeatures(trigger, arguments, metaCategory, "METACLUEDICT")), fv);

		addAll(normalize(this.getMetaCluePredFeatures(trigger, arguments, metaCategory, "METACLUEPRED")), fv);
		
		// Both category-specific groups use the "SENTENCE" prefix, so their feature names match
		// those from `getSentenceFeatures`.
		if(metaCategory.equals("Source")) {
			addAll(normalize(this.getSourceFeatures(trigger.getNodeCollection().getSentence(), "SENTENCE")), fv);
		}

		if(metaCategory.equals("KT")) {
			addAll(normalize(this.getKnowledgeTypeFeatures(trigger.getNodeCollection().getSentence(), "SENTENCE")), fv);
		}
		
		return mapToIndex(normalize(fv), trigger.getNodeCollection().getDocument().getCorpus());
	}

}
