/*
 * Turns an event candidate into a sparse feature vector by merging many named feature blocks, each
 * built in its own string-keyed trie and normalized before being added to a shared map.
 * getFeatureVector uses Config switches to decide which blocks run: argument counts and n-grams,
 * dependency contexts, hedge dictionary and meta-clue pairings with the trigger, sentence citation
 * and position cues, zone features, and optional reference and self predictors. Reference hedge
 * evaluators and self predictors live in static fields, so each is built once and reused by every
 * instance. The merged string map is normalized once more and mapped to integer indices through
 * the document's corpus.
 */
package feature;

import config.Config;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.ardverk.collection.PatriciaTrie;
import org.ardverk.collection.StringKeyAnalyzer;

import relation.CNode;
import relation.EventCandidate;

import standoff.Offset;
import standoff.node.Document;
import standoff.node.Node;
import standoff.node.Word;
import standoff.nodecollection.Sentence;

/**
 * Generates hedge features for event candidates.
 */

public class EventHedgeFeatureGenerator extends ComplexEventFeatureGenerator {
    
    /**
     * Defaults enableUNK to false.
     */
    public EventHedgeFeatureGenerator(Config config, String key) {
        this(config, key, false);
    }

    /**
     * Takes the reference list from the config.
     */
    public EventHedgeFeatureGenerator(Config config, String key, boolean enableUNK) {
        this(config, key, enableUNK, config.getReferences());
    }

	/**
	 * Builds the inherited generator first, then attaches the shared reference hedge evaluators
	 * for the given references.
	 */
	public EventHedgeFeatureGenerator(Config config, String key, boolean enableUNK, List<String> references) {
		super(config, key, enableUNK, references);
		createNodeHedgeRefs(config, key, enableUNK, references);
	}
	
	/**
	 * Filled on the first getFeatureVector call that has useSelfAttrPredictor on; being static,
	 * one array serves all instances, and the models read from that first config are kept
	 * afterwards.
	 */
	private static SelfPredictor[] selfPredictors = null;
	/**
	 * Cache of evaluators keyed by reference string; the evaluator built for the first caller is
	 * reused even when a later caller passes another config or enableUNK value.
	 */
	private static final Map<String, ReferenceHedgeEvaluator> nodeHedgeRefMap = new HashMap<String, ReferenceHedgeEvaluator>();
	private ReferenceHedgeEvaluator[] nodeHedgeRefs = null;
	/**
	 * nodeHedgeRefs stays null when the self reference model is on, the reference hedge model is
	 * off, or no references are given; refHedgePredictVector then returns an empty vector.
	 */
	private void createNodeHedgeRefs(Config config, String key, boolean enableUNK, List<String> references){
        if (config.useSelfReferenceModel() || !config.useReferenceHedgeModel()) return;
        
        if (references == null || references.size() == 0) return; 
        
        // The index keeps array slots in the order of the reference list; a reference listed twice
        // gets the same cached evaluator in two slots.
        int index = 0;
        this.nodeHedgeRefs = new ReferenceHedgeEvaluator[references.size()];
        
        // evaluators are shared across instances, one per reference
        for (String reference : references) {
        	nodeHedgeRefs[index] = nodeHedgeRefMap.get(reference);
        	if (nodeHedgeRefs[index] == null){
        		nodeHedgeRefs[index] = new ReferenceHedgeEvaluator(config, reference, enableUNK);
        		nodeHedgeRefMap.put(reference, nodeHedgeRefs[index]);
        	}
        	index++;
        }
        
	}
	
	/**
	 * Supplies an empty map, so turning LDA on adds no LDA keys from this generator.
	 */
	@Override
	protected Map<String, Float> getLDAFeatures(Node trigger, Map<String, List<CNode>> arguments) {
	    Map<String,Float> fv = new PatriciaTrie<>(StringKeyAnalyzer.INSTANCE);

	    return fv;
	}

	/**
	 * Every block is normalized on its own before merging, and the merged map is normalized again
	 * before indexing. The reference hedge block runs under the same condition that lets
	 * createNodeHedgeRefs build evaluators.
	 */
	@Override
	public Map<Integer, Float> getFeatureVector(EventCandidate eventCandidate) {
        Map<String,Float> fv = new PatriciaTrie<>(StringKeyAnalyzer.INSTANCE);
        
        Node trigger = eventCandidate.getTrigger();
        Map<String, List<CNode>> normalizedArguments = eventCandidate.getNormalizedArguments();
        
        addAll(normalize(getChildFeatures(trigger, normalizedArguments)), fv);
        
        addAll(normalize(getDependencyFeatures(trigger, "TRIGGER")), fv);

        // LDA features only outside the split model
        if (!config.useLDASplit() && config.useLDA())
            addAll(normalize(getLDAFeatures(trigger, normalizedArguments)), fv);
        if (config.getPhraseClusterDB() != null) {
    		addAll(normalize(getPhraseClusterVector(eventCandidate, "PHRASE")), fv);
    	}
    
        if (config.hasHedgeDictionary())
            addAll(normalize(getDictionaryFeatures(trigger, normalizedArguments, "DICTIONARY")), fv);
        
        addAll(normalize(getMetaClueDictFeatures(trigger, normalizedArguments, "METACLUEDICT")), fv);
        addAll(normalize(getMetaCluePredFeatures(trigger, normalizedArguments, "METACLUEPRED")), fv);
        
        // Both sentence-level blocks share the SENTENCE prefix; their keys differ by suffix, cite
        // or nocite versus sentId or sentPosition.
        addAll(normalize(getSourceFeatures(trigger.getNodeCollection().getSentence(), "SENTENCE")), fv);
        addAll(normalize(getKnowledgeTypeFeatures(trigger.getNodeCollection().getSentence(), "SENTENCE")), fv);
        if (!config.useSelfReferenceModel() && config.useReferenceHedgeModel()) {
        	addAll(normalize(refHedgePredictVector(eventCandidate, "REFHEDGE")), fv);
        }
        
        List<String> zones = config.getZones();
        if (zones.size() > 0) {
            addAll(normalize(getZoneVector(trigger.getNodeCollection())), fv);
        }
        
        // self predictors are created lazily and shared across instances
        if (config.useSelfAttrPredictor()) {
        	// Built only once; later calls go straight to scoring, even if a different config
        	// lists other models.
        	if (selfPredictors == null) {
        		Set<String> predictorModels = config.getSelfAttrPredictors();
        		selfPredictors = new SelfPredictor[predictorModels.size()];
        		int index = 0;
        		for (String predictorModel : predictorModels) {
        			selfPredictors[index] = new SelfPredictor(config, predictorModel);
        			index++;
        		}
        	}
        	
        	// An empty prefix, so each predictor's keys use the plain SELF prefix.
        	addAll(normalize(getSelfAttrVector(eventCandidate, "")), fv);
        }
        
        return (mapToIndex(normalize(fv), trigger.getNodeCollection().getDocument().getCorpus()));
	}
	
    /**
     * Scores the text spanning the trigger and every raw, not normalized, argument node, from the
     * smallest start to the largest end offset: a trigger at 10–15 with an argument at 3–8 gives
     * the text at 3–15. Whitespace runs collapse to single spaces before prediction. Assumes
     * selfPredictors was filled by getFeatureVector; a null array throws when iterated.
     */
    protected Map<String,Float> getSelfAttrVector(EventCandidate eventCandidate, String prefix) {
        
    	int startOffset = eventCandidate.getTrigger().getStartOffset();
    	int endOffset = eventCandidate.getTrigger().getEndOffset();
    	
    	for (List<CNode> groundings : eventCandidate.getArguments().values()) {
    		for (CNode gr : groundings) {
    			startOffset = Math.min(startOffset, gr.getNode().getStartOffset());
    			endOffset = Math.max(endOffset, gr.getNode().getEndOffset());
    		}
    	}
    	
    	String text = eventCandidate.getTrigger().getNodeCollection().getDocument().getString(new Offset(startOffset, endOffset));
    	
        text = text.trim().replaceAll("\\s+", " ");
        
        Map<String,Float> fv = new PatriciaTrie<>(StringKeyAnalyzer.INSTANCE);
        text = text.trim().replaceAll("\\s+", " ");

        // Each predictor's output is normalized separately before merging.
        for (SelfPredictor sp : selfPredictors) {
	        Map<String, Float> tfv = sp.predict(text, prefix + "SELF");
	        addAll(normalize(tfv), fv);
        }
        
        return fv;
    }

    /**
     * Each evaluator's output is normalized before merging and the sum is normalized again;
     * returns an empty map when createNodeHedgeRefs built no evaluators.
     */
    public Map<String, Float> refHedgePredictVector(EventCandidate eventCandidate, String key) {
		Map<String, Float> fv = new PatriciaTrie<>(StringKeyAnalyzer.INSTANCE);
		if (nodeHedgeRefs == null) return fv;
		for (ReferenceHedgeEvaluator ref : nodeHedgeRefs) {
			addAll(normalize(ref.evaluate(eventCandidate, key)), fv);
		}
        return normalize(fv);
	}


	/**
	 * For every parser, token vectors of that parser's best words for the trigger are merged into
	 * one per-parser block, which is normalized before joining the result, so each parser
	 * contributes its own scaled share.
	 */
	public Map<String,Float> getTriggerTokenFeatures(Node trigger) {
		Map<String,Float> fv = new PatriciaTrie<>(StringKeyAnalyzer.INSTANCE);
		for (String parserId : config.getParserIds()) {
			Map<String,Float> fvPerParser = new PatriciaTrie<>(StringKeyAnalyzer.INSTANCE);
			Set<Word> words = trigger.getNodeCollection().getBestWords(parserId);
			for (Word word : words) {
				Map<String,Float> tokenFv = getTokenVector(word, "TRIGTOKEN");
		        addAll(normalize(tokenFv), fvPerParser);
			}
			addAll(normalize(fvPerParser), fv);
		}
		return fv;
	}	
	

	/**
	 * Walks upward from each best node of the trigger for the given parser through
	 * getParentSentenceClause until it returns null, adding the dependency features of every
	 * ancestor clause under the PARENT key.
	 */
	public Map<String, Float> getTriggerParentDependencyFeatures(Node trigger, String parserId) {
		Map<String,Float> fv = new PatriciaTrie<>(StringKeyAnalyzer.INSTANCE);
		Set<Node> nodes = trigger.getNodeCollection().getBestNodes(parserId);
		
		for (Node node : nodes) {
			Node parent = node.getParentSentenceClause();
			while (parent != null) {
			    Map<String,Float> depFv = getDependencyFeatures(parent, "PARENT");
		        addAll(normalize(depFv), fv);

				parent = parent.getParentSentenceClause();
			}
		}
		return fv;
	}
	
	/**
	 * Each argument node's dependency features are keyed by ARGUMENT plus its type, so the same
	 * context under two types gives distinct keys.
	 */
	public Map<String, Float> getChildDependencyFeatures(
			Map<String, List<CNode>> arguments) {
		Map<String, Float> fv = new PatriciaTrie<>(StringKeyAnalyzer.INSTANCE);
		
		for (String type : arguments.keySet()) {
			for (CNode cnode : arguments.get(type)) {
				Node node = cnode.getNode();
				
			    Map<String, Float> depvec = getDependencyFeatures(node, "ARGUMENT" + type);
			    addAll(normalize(depvec), fv);
			}
		}
		
		return fv;
	}
	
	@Override
	public Map<String, Float> getChildFeatures(Node trigger, Map<String, List<CNode>> arguments) {
		Map<String, Float> fv = new PatriciaTrie<>(StringKeyAnalyzer.INSTANCE);
		
		int narguments = 0;
		
		// Each argument type adds two count features: a type T holding two nodes gives the key
		// ARGUMENTT2 and the key ARGUMENTT with value 2. The ARGUMENTSIZE pair below does the same
		// for the total over all types.
		for (String type : arguments.keySet()) {
			int nchild = arguments.get(type).size();
			add("ARGUMENT" + type + nchild, fv);
			add("ARGUMENT" + type, fv, nchild);
			narguments += nchild;
		}
		
                // argument-size features
		add("ARGUMENTSIZE" + narguments, fv);
                add("ARGUMENTSIZE", fv, narguments);
		
		// The count block is normalized here, before the n-gram features are merged in, so the
		// counts are scaled on their own.
		fv = normalize(fv);
		
		for (String type : arguments.keySet()) {
			for (CNode cnode : arguments.get(type)) {
				Node node = cnode.getNode();
				
				// N-grams between the trigger and each argument node, keyed by the argument type.
				Map<String, Float> ngMap = getNGramVector(trigger, node, "ARGUMENT" + type);
				addAll(normalize(ngMap), fv);

			}
		}
		
		return fv;
	}


	/**
	 * For every parser and every best word of the node, starts the recursive builder with a
	 * one-word path holding that word, an empty list and 2 as its depth argument. When no parser
	 * yields any key, the single NO-DEPVEC marker keeps the block non-empty.
	 */
	public Map<String, Float> getDependencyFeatures(Node node, String key) {
		Map<String,Float> fv = new PatriciaTrie<>(StringKeyAnalyzer.INSTANCE);
		Set<String> parserIds = config.getParserIds();
		
		for (String parserId : parserIds) {
			Set<Word> words = node.getNodeCollection().getBestWords(parserId);
			for (Word word : words) {
				List<Word> path = new Vector<Word>();
				path.add(word);
				
				Map<String,Float> miniFV = getDependencyFeaturesRec(new Vector<String>(), path, word, 2, key);
				addAll(normalize(miniFV), fv);
			}
		}
		
		if (fv.size() == 0) {
			add("NO-DEPVEC", fv);			
		}
		
		return fv;
	}
	
	
    /**
     * Groups the sentence's hedge mentions by type name into sorted sets, then makes one call per
     * type: the trigger against all hedges of that type, and those hedges against each argument
     * node, keyed by argument type plus hedge type. Falls back to prefix plus NO-HEDGE when
     * nothing was added.
     */
    public Map<String, Float> getClosestDictionaryFeatures(Node trigger, Map<String, List<CNode>> arguments, String prefix) {
        Map<String, Float> fv = new PatriciaTrie<>(StringKeyAnalyzer.INSTANCE);
        
        List<Node> hedges = trigger.getNodeCollection().getSentence().getHedgeMentions();
        
        Map<String, Set<Node>> hedgeNodes = new TreeMap<String, Set<Node>>();
        
        for (Node hedge : hedges) {
        	String type = hedge.getTypeName();
        	
        	if (!hedgeNodes.containsKey(type)) {
        		hedgeNodes.put(type, new TreeSet<Node>());
        	}
        	hedgeNodes.get(type).add(hedge);
        }
        

        for (Map.Entry<String, Set<Node>> hedgeNode : hedgeNodes.entrySet()) {

        	Set<Node> triggers = new TreeSet<Node>();
        	triggers.add(trigger);
        	
        	addAll(normalize(getEventSPVector(triggers, hedgeNode.getValue(), prefix + hedgeNode.getKey())), fv);
        	
        	
		    for (String type : arguments.keySet()) {
		        for (CNode cnode : arguments.get(type)) {
		            Set<Node> args = new TreeSet<Node>();
		            Node node = cnode.getNode();
		            args.add(node);
		            		            
		            addAll(normalize(getEventSPVector(hedgeNode.getValue(), args, prefix + type + hedgeNode.getKey())), fv);
		        }
		    }
        }
               
        
		if (fv.size() == 0) {
		    add(prefix+"NO-HEDGE", fv);  
		}
		
        return fv;
    }
	
    /**
     * Unlike the grouped variant, calls getEventSPVector once per individual hedge mention,
     * trigger against hedge and hedge against each argument node, so two hedges of one type each
     * add their own block.
     */
    public Map<String, Float> getDictionaryFeatures(Node trigger, Map<String, List<CNode>> arguments, String prefix) {
        Map<String, Float> fv = new PatriciaTrie<>(StringKeyAnalyzer.INSTANCE);
		
        List<Node> hedges = trigger.getNodeCollection().getSentence().getHedgeMentions();
        
        for (Node hedge : hedges) {
        	addAll(normalize(getEventSPVector(trigger, hedge, prefix + hedge.getTypeName())), fv);
        	
		    for (String type : arguments.keySet()) {
		        for (CNode cnode : arguments.get(type)) {
		            Node node = cnode.getNode();
		            
		            addAll(normalize(getEventSPVector(hedge, node, prefix + type + hedge.getTypeName())), fv);
		        }
		    }
        }
        
		if (fv.size() == 0) {
		    add(prefix+"NO-HEDGE", fv);  
		} 	 
		
    
        return fv;
    }
    
    /**
     * Finds words of the sentence, under every parser, that the clue maps tie to meta types. An
     * entry counts only if its key contains goldMETA- and its score is at least -1.5; the first
     * gold is removed, so goldMETA-X scoring -1.0 yields META-X, while a score of -2.0 drops it.
     * Words with no qualifying type stay out of the map.
     */
    private Map<Node, Set<String>> getMetaMentions(Sentence sentence) {
    	
    	String METAENTITY = "goldMETA-";
    	
    	Map<Node, Set<String>> metaWords = new TreeMap<Node, Set<String>>();
    	
    	for (String parserId : config.getParserIds()) {
    	
	        List<Word> words = sentence.getWordList(parserId);
	        
	        for (Word word : words) {
	        	
	        	String wordkey = word.getWordKey();
	        	
	            // The expansions of the word key are what both clue maps are looked up with.
	            Set<String> expands = config.expand(wordkey);
	        	
	        	if (config.getClueMap() != null) {
	        		for (String expand : expands) {
	        			if (config.getClueMap().containsKey(expand)) {
	        				Map<String, Double> types = config.getClueMap().get(expand);

	        				Set<String> metaTypes = new TreeSet<String>(); 
	        				for (String type : types.keySet()) {
	        					if (!type.contains(METAENTITY))
	        						continue;
	        					if (types.get(type) >= -1.5)
	        						metaTypes.add(type.replaceFirst("gold", ""));
	        				}
	        				
	        				// Put replaces any set stored for this word earlier, so with several
	        				// matching expansions the last one wins in this pass.
	        				if (metaTypes.size() > 0)
	        					metaWords.put(word,  metaTypes);
	        			}
	        		}
	            
	        	}

	            if (config.getClueStemMap() != null) {
	        		for (String expand : expands) {
	        			// Cuts each expansion at its last slash and stems the rest, so a/b becomes
	        			// a; an expansion must contain a slash, or substring throws.
	        			expand = expand.substring(0, expand.lastIndexOf("/"));
	        			String stem = config.stem(expand);

	        			if (config.getClueStemMap().containsKey(stem)) {
	        				Map<String, Double> types = config.getClueStemMap().get(stem);
	        				
	        				Set<String> metaTypes = new TreeSet<String>(); 
	        				for (String type : types.keySet()) {
	        					if (!type.contains(METAENTITY))
	        						continue;
	        					if (types.get(type) >= -1.5)
	        						metaTypes.add(type.replaceFirst("gold", ""));
	        				}
	        				
	        				// Unlike the clue map pass, this pass merges with types already found
	        				// for the word.
	        				if (metaTypes.size() > 0){
	        					if (metaWords.containsKey(word)){
	        						metaTypes.addAll(metaWords.get(word));
	        					}
	        					
	        					metaWords.put(word,  metaTypes);
	        				}
	        			}
	        		}

	        	}
	        }
    	}
        return metaWords;
    }
    
    /**
     * Pairs the trigger, and then each argument node, with every word found by getMetaMentions,
     * once per meta type of that word; keys carry the prefix, argument type and meta type. Falls
     * back to NO-META-CLUE.
     */
    public Map<String, Float> getMetaClueDictFeatures(Node trigger, Map<String, List<CNode>> arguments, String prefix) {
        Map<String, Float> fv = new PatriciaTrie<>(StringKeyAnalyzer.INSTANCE);

        Map<Node, Set<String>> metaClues = getMetaMentions(trigger.getNodeCollection().getSentence());

        for (Node metaClue : metaClues.keySet()) {
            Set<String> metaTypes = metaClues.get(metaClue);
            for (String metaType : metaTypes) {
                addAll(normalize(getEventSPVector(trigger, metaClue, prefix + metaType)), fv);
                
                for (String type : arguments.keySet()) {
                    for (CNode cnode : arguments.get(type)) {
                        Node node = cnode.getNode();
                        
                        addAll(normalize(getEventSPVector(metaClue, node, prefix + type + metaType)), fv);
                    }
                }
            }            
        }
        
		if (fv.size() == 0) {
            add(prefix+"NO-META-CLUE", fv);  
        }       
    
        return fv;
    }

    /**
     * Same pairing as getMetaClueDictFeatures, but the clues are the meta mentions the sentence
     * already holds, typed by their own type name.
     */
    public Map<String, Float> getMetaCluePredFeatures(Node trigger, Map<String, List<CNode>> arguments, String prefix) {
        Map<String, Float> fv = new PatriciaTrie<>(StringKeyAnalyzer.INSTANCE);
        
        List<Node> metaClues = trigger.getNodeCollection().getSentence().getMetaMentions();
        
        for (Node metaClue : metaClues) {
            String metaType = metaClue.getTypeName();
            addAll(normalize(getEventSPVector(trigger, metaClue, prefix + metaType)), fv);
            
            for (String type : arguments.keySet()) {
                for (CNode cnode : arguments.get(type)) {
                    Node node = cnode.getNode();
                    
                    addAll(normalize(getEventSPVector(metaClue, node, prefix + type + metaType)), fv);
                }
            }
        }
        
		if (fv.size() == 0) {
            add(prefix+"NO-META-CLUE", fv);  
        } 
        
        return fv;
    }
    
    /**
     * Encodes where the sentence sits in its document: sentId plus the index as a key, and
     * sentPosition valued as index over sentence count, so index 2 of 10 sentences gives 0.2. With
     * assertions disabled, a sentence not found gives index -1.
     */
    private Map<String, Float> getKnowledgeTypeFeatures(Sentence sentence, String SENTENCE) {
        Map<String, Float> fv = new PatriciaTrie<>(StringKeyAnalyzer.INSTANCE);
        
        Document doc = sentence.getDocument();
        
        int index = doc.getSentences().indexOf(sentence);
        assert index != -1;
        
        add(SENTENCE + "sentId" + index, fv);    
        add(SENTENCE + "sentPosition", fv, (0f + index)/doc.getSentences().size());
        
        return fv;
    }
    
    private Map<String, Float> getSourceFeatures(Sentence sentence, String SENTENCE) {
        Map<String, Float> fv = new PatriciaTrie<>(StringKeyAnalyzer.INSTANCE);
        String sentString = sentence.getString();
        
        // bracketed citations: a year or a short reference number
        Pattern citePattern = Pattern.compile("[\\[\\(]([^\\]\\)]*\\d{4} *|\\d{1,3})[\\]\\)]");
        // Matches parentheses or square brackets holding either text ending in a four-digit number
        // with optional trailing spaces, or one to three digits alone: (et al. 2001) and [12]
        // match, (see above) does not. Only whether a first match exists matters.
        Matcher matcher = citePattern.matcher(sentString);
        
        if (matcher.find()){
            add(SENTENCE + "cite", fv);
        } else {
            add(SENTENCE + "nocite", fv);
        }
        
        return fv;
    }
}
