/*
 * Builds sparse, string-keyed feature maps for a pair made of an event trigger node and an
 * argument node, then turns them into integer-indexed vectors. getFeatureVector passes an
 * EventNodePair to the coreference-expanding builder, which calls the per-pair builder for each
 * trigger/argument mention combination. The per-pair builder merges n-gram, dependency
 * shortest-path, token, argument, dependency-context, reference, phrase-cluster,
 * word-representation and self-predictor groups. Each group is normalized before it is merged, and
 * the merged map is normalized again. The only state shared across instances is the static
 * selfPredictors array, which is filled lazily on the first call that needs it.
 */
package feature;

import config.Config;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;

import org.ardverk.collection.PatriciaTrie;
import org.ardverk.collection.StringKeyAnalyzer;

import relation.CNode;
import relation.EventNodePair;

import standoff.Offset;
import standoff.node.Node;
import standoff.node.Word;
import standoff.nodecollection.NodeCollection;
import standoff.nodecollection.Sentence;
import standoff.nodecollection.SentenceNamedEntity;

import utils.Pair;

public class NodePairFeatureGenerator extends FeatureGenerator {
	/**
	 * Static, so every instance shares one array; it is built on the first pair vector requested
	 * while the self edge predictor is on, with one SelfPredictor per configured name in the set's
	 * iteration order.
	 */
	private static SelfPredictor[] selfPredictors = null;
	
	public NodePairFeatureGenerator(Config config, String featureIndex) {
		this(config, featureIndex, false);
	}
	
	public NodePairFeatureGenerator(Config config, String featureIndex, boolean test) {
		this(config, featureIndex, test, config.getReferences());
	}
	
	public NodePairFeatureGenerator(Config config, String featureIndex, boolean test, List<String> references) {
		super(config, featureIndex, test, references);
		
		// This is the same condition that gates the REF group in getEventNodePairVector; the two
		// checks must stay in step so the reference data exists whenever those features are
		// requested.
		if (!config.useSelfReferenceModel() && config.useReferenceEdgeModel())
			createNodePairRefs(config, featureIndex, test, references);
	}
	
	/**
	 * Defaults to including the outer (argument-side) dependency group and leaving out the sibling
	 * group.
	 */
	protected Map<String, Float> getEventNodePairVector(Node trigger, Node argument, String prefix) {
		return getEventNodePairVector(trigger, argument, prefix, true);
	}

	protected Map<String, Float> getEventNodePairVector(Node trigger, Node argument, String prefix, boolean getOuter) {
		return getEventNodePairVector(trigger, argument, prefix, getOuter, false);
	}
	
	/**
	 * getOuter adds dependency features around the argument, and getSibling adds them around the
	 * trigger; the other groups are always added or are gated by config.
	 */
	protected Map<String, Float> getEventNodePairVector(Node trigger, Node argument, String prefix, boolean getOuter, boolean getSibling) {
		Map<String, Float> fv = new PatriciaTrie<>(StringKeyAnalyzer.INSTANCE);

		//Add N-Gram Vector
		addAll(normalize(getNGramVector(trigger, argument, prefix)), fv);
		
		//Add shortest path vector
		addAll(getEventSPVector(trigger, argument, prefix), fv);
		
		//Add argument-trigger pair vector
		addAll(normalize(getNodePairVector(trigger, argument, prefix)), fv);
		// Features built from the trigger's direct dependency arguments, linked to the candidate
		// argument; see getArgumentPairVector.
		addAll(normalize(getArgumentPairVector(trigger, argument, prefix)), fv);
		
		// For a complex-event trigger, entity dependency features are gathered around the trigger
		// under "OPROT" for each parser. Any other trigger gets one NOT-COMPLEX marker, so the
		// group still contributes a key.
		if (getSibling) {
			Map<String, Float> siblingFv = new PatriciaTrie<>(StringKeyAnalyzer.INSTANCE);
			if (config.isComplexEvent(trigger.getTypeName())) {
				Set<String> parserIds = config.getParserIds();
				for (String parserId : parserIds) {
					addAll(normalize(getEntityDepVector(trigger, prefix + "OPROT", parserId)), siblingFv);
				}
			}
			else {
				add(prefix + "NOT-COMPLEX", siblingFv);
			}
			// The sibling group is normalized as a whole after the per-parser parts have each been
			// normalized, so no single parser dominates and the group's total weight matches the
			// other groups.
			siblingFv = normalize(siblingFv);
			addAll(siblingFv, fv);
		}
		
		if (getOuter) {
			Map<String, Float> outerFv = new PatriciaTrie<>(StringKeyAnalyzer.INSTANCE);
			// Dependency context around the argument is only gathered when the argument is neither
			// a predicted nor a gold named entity; entity arguments get a single NOOUTER marker
			// instead.
			if (!config.isPredictNamedEntity(argument.getTypeName()) && !config.isGoldEntity(argument.getTypeName())) {
				Set<String> parserIds = config.getParserIds();
				for (String parserId : parserIds) {
					addAll(normalize(getEntityDepVector(argument, prefix + "SPROT", parserId)), outerFv);
				}
			}
			else {
				add(prefix + "NOOUTER", outerFv);
			}
			addAll(normalize(outerFv), fv);
		}
	
		//Add Predicted Edge Vector
		if (!config.useSelfReferenceModel() && config.useReferenceEdgeModel())
			addAll(normalize(getRefNodePairPredictVector(trigger, argument, prefix + "REF")), fv);
		
		//Add Phrase Cluster Vector
		if (config.getPhraseClusterDB() != null && config.getPhraseClusterDB().size() > 0)
			addAll(normalize(getPhraseClusterVector(trigger, argument, prefix)), fv);
		
		//Add word representation vector
		for (String parserId : config.getWordRepresentationParsers()) {
			// The caller's prefix is not used here, so pairs reached through coreference (prefix
			// "COREF") write word-representation features to the same keys as the direct pair.
			addAll(normalize(getWordRepresentationVector(trigger, argument, "", parserId)), fv);
		}
		
		//Add self model
		if (config.useSelfEdgePredictor()) {
			// Lazy one-time construction of the shared predictor array; later calls, from any
			// instance, reuse it even if the config differs.
			if (selfPredictors == null) {
				Set<String> predictors = config.getSelfEdgePredictors();
				selfPredictors = new SelfPredictor[predictors.size()];
				int index = 0;
				for (String predictor : predictors) {
					selfPredictors[index] = new SelfPredictor(config, predictor);
					index ++;
				}
			}
			addAll(normalize(getSelfEdgeVector(trigger, argument, prefix)), fv);
		}
		
		return normalize(fv);
	}


	/**
	 * Orders the two nodes by offset and takes the document text from the earlier start to the
	 * later end. For example, trigger 10-15 and argument 3-7 give the span 3-15. Whitespace runs
	 * are collapsed to single spaces, and each shared predictor scores that text under prefix +
	 * "SELF"; each prediction is normalized before merging.
	 */
	private Map<String, Float> getSelfEdgeVector(Node trigger, Node argument,
			String prefix) {
		Node e1 = trigger;
		Node e2 = argument;
		if (trigger.getOffset().compareTo(argument.getOffset()) > 0) {
			e2 = trigger;
			e1 = argument;
		}
		int startOffset = Math.min(e1.getStartOffset(), e2.getStartOffset());
		int endOffset = Math.max(e1.getEndOffset(), e2.getEndOffset());
		String text = trigger.getNodeCollection().getDocument().getString(new Offset(startOffset, endOffset));
		text = text.trim().replaceAll("\\s+"," ");
		
		Map<String, Float> fv = new PatriciaTrie<>(StringKeyAnalyzer.INSTANCE);
		text = text.trim().replaceAll("\\s+"," ");
		
		for (SelfPredictor predictor : selfPredictors) {
			Map<String, Float> pred = predictor.predict(text, prefix + "SELF");
			addAll(normalize(pred), fv);
		}
		
		return fv;
	}

	/**
	 * Takes the phrase's clusters from s1 when the phrase lies inside s1, and otherwise from s2.
	 * Each cluster id becomes a binary key prefix + id; the float values in the cluster map are
	 * not used.
	 */
	private void addPhraseCluster(Node e1, Node e2, Offset offset, Map<String, Float> fv, String prefix) {
		Sentence s1 = e1.getNodeCollection().getSentence();
		Sentence s2 = e2.getNodeCollection().getSentence();
		
		Map<Integer, Float> phraseCluster = null;
		if (offset.isInsideOf(s1.getOffset()))
			phraseCluster = s1.getPhraseCluster(offset);
		else
			phraseCluster = s2.getPhraseCluster(offset);
		
		if (phraseCluster != null) {
			for (Map.Entry<Integer, Float> entry : phraseCluster.entrySet()) {
				add(prefix + entry.getKey(), fv);
			}
		}
	}
	
	/**
	 * Adds phrase-cluster ids grouped by where each phrase sits relative to the two nodes, across
	 * the union of both sentences' phrases.
	 */
	protected  Map<String, Float> getPhraseClusterVector(Node e1, Node e2, String prefix) {
		Map<String, Float> fv = new PatriciaTrie<>(StringKeyAnalyzer.INSTANCE);
		Sentence s1 = e1.getNodeCollection().getSentence();
		Sentence s2 = e2.getNodeCollection().getSentence();

		if (s1 != null && s2 != null) {
			Set<Offset> phraseOffsets = new TreeSet<Offset>();
			phraseOffsets.addAll(e1.getNodeCollection().getSentence().getPhraseClusters().keySet());
			int sentStart = e1.getNodeCollection().getSentence().getOffset().getStartOffset();
			int sentEnd = e1.getNodeCollection().getSentence().getOffset().getEndOffset();
			
			// Reference comparison: when the nodes sit in different sentences, the second
			// sentence's phrases are added and the bounds widen to cover both sentences.
			if (s1 != s2) {
				phraseOffsets.addAll(e2.getNodeCollection().getSentence().getPhraseClusters().keySet());
				sentStart = Math.min(sentStart, e2.getNodeCollection().getSentence().getOffset().getStartOffset());
				sentEnd = Math.max(sentEnd, e2.getNodeCollection().getSentence().getOffset().getEndOffset());
			}
			
			// Example with a sentence at 0-50, e1 at 10-14 and e2 at 30-35: left is 0-10, right is
			// 35-50, and center is 14-30, the gap between the two nodes.
			Offset leftRegion = new Offset(sentStart, Math.min(e1.getStartOffset(), e2.getStartOffset()));
			Offset rightRegion = new Offset(Math.max(e1.getEndOffset(), e2.getEndOffset()), sentEnd);
			Offset centerRegion = new Offset(Math.min(e1.getEndOffset(), e2.getEndOffset()), Math.max(e1.getStartOffset(), e2.getStartOffset()));
			
			for (Offset phraseOffset : phraseOffsets) {
				// Tested in order L, C, R, then S (the phrase covers both nodes), 1 and 2, so a
				// phrase gets only its first matching label. A phrase that crosses a region
				// boundary without containing a node adds nothing.
				if (phraseOffset.isInsideOf(leftRegion))
					addPhraseCluster(e1, e2, phraseOffset, fv, prefix + "L");
				else if (phraseOffset.isInsideOf(centerRegion))
					addPhraseCluster(e1, e2, phraseOffset, fv, prefix + "C");
				else if (phraseOffset.isInsideOf(rightRegion))
					addPhraseCluster(e1, e2, phraseOffset, fv, prefix + "R");
				else if (e1.getOffset().isInsideOf(phraseOffset) && e2.getOffset().isInsideOf(phraseOffset))
					addPhraseCluster(e1, e2, phraseOffset, fv, prefix + "S");
				else if (e1.getOffset().isInsideOf(phraseOffset))
					addPhraseCluster(e1, e2, phraseOffset, fv, prefix + "1");
				else if (e2.getOffset().isInsideOf(phraseOffset))
					addPhraseCluster(e1, e2, phraseOffset, fv, prefix + "2");
			}
			
			// A NOPHRASECLUST marker is added when no phrase matched; a NOSENT marker is added
			// when either node lacks a sentence.
			if (fv.size() == 0) {
				add(prefix + "NOPHRASECLUST", fv);
				return fv;
			}
		}
		else {
			add(prefix + "NOSENT", fv);
			return fv;
		}
		
		return fv;
	}
	
	/**
	 * Per clue type, records the smallest shortest-path length seen and every (clue, trigger
	 * collection) pair that reaches it; used by getRegulationTriggerVector.
	 */
	private class TypeShortestPath {
		private List<Pair<NodeCollection,NodeCollection>> pairs;
		private int length;
		public TypeShortestPath(int length) {
			this.length = length;
			this.pairs = new Vector<Pair<NodeCollection,NodeCollection>>();
		}
		public List<Pair<NodeCollection,NodeCollection>> getPairs() { return pairs; }
		public int getLength() { return length; }
		public void addPair(Pair<NodeCollection,NodeCollection> pair) { this.pairs.add(pair); }
	}
	
	/**
	 * Same role as TypeShortestPath, but it keeps only the clue collections; used by
	 * getTriggerDepVector.
	 */
	protected class TypeShortestPath2 {
		private List<NodeCollection> clues;
		private int length;
		public TypeShortestPath2(int length) {
			this.length = length;
			this.clues = new Vector<NodeCollection>();
		}
		public List<NodeCollection> getClues() { return clues; }
		public int getLength() { return length; }
		public void addClue(NodeCollection clue) { this.clues.add(clue); }
	}
	
	/**
	 * Builds triplet path features from the trigger and argument (labelled type "1") to every
	 * other plain clue in the sentence whose best predicted type is not NEGATIVE, and to every
	 * gold entity of each sentence protein.
	 */
	protected Map<String, Float> getAllDepVector(Node trigger, Node argument,
			String prefix) {
		Map<String, Float> fv = new PatriciaTrie<>(StringKeyAnalyzer.INSTANCE);
		Sentence sentence = trigger.getNodeCollection().getSentence();
		
		List<SentenceNamedEntity> plainClues = new Vector<SentenceNamedEntity>();
		for (SentenceNamedEntity entity : sentence.getPlainEntityList())
			if (entity.isPlain() && !entity.getBestPredClueType().equals("NEGATIVE"))
				plainClues.add(entity);

		for (SentenceNamedEntity clueNE : plainClues) {
			String type = clueNE.getBestPredClueType();
			// The clue node is the one stored under the entity's best predicted type. Clues that
			// are the trigger or the argument themselves are skipped, so no path links a node to
			// itself.
			Node clue = clueNE.getPlainClueNodes().get(type);
			if (clue != trigger && clue != argument)
				addAll(normalize(getTripletVector(trigger, argument, "1", clue, type, prefix)), fv);
		}
		
		for (SentenceNamedEntity protNE : sentence.getProtList()) {
			for (Map.Entry<String, Node> prot : protNE.getGoldEntities().entrySet()) {
				addAll(normalize(getTripletVector(trigger, argument, "1", prot.getValue(), prot.getKey(), prefix)), fv);
			}
		}
		
		return fv;
	}


	/**
	 * For each non-NEGATIVE plain clue in the sentence, finds the shortest dependency path, under
	 * one parser, between any of the clue's best nodes and any of the node's best nodes. It emits
	 * that length as a feature, then emits full path features to the closest clues of each type.
	 */
	protected Map<String, Float> getTriggerDepVector(Node node, String prefix,
			String parserId) {
		Map<String, Float> fv = new PatriciaTrie<>(StringKeyAnalyzer.INSTANCE);
		Sentence sentence = node.getNodeCollection().getSentence();
		Set<Node> bestNodes = node.getNodeCollection().getBestNodes(parserId);
		
		List<SentenceNamedEntity> plainClues = new Vector<SentenceNamedEntity>();
		for (SentenceNamedEntity entity : sentence.getPlainEntityList())
			if (entity.isPlain() && !entity.getBestPredClueType().equals("NEGATIVE"))
				plainClues.add(entity);

		Map<String, TypeShortestPath2> typeShortestPaths = new PatriciaTrie<>(StringKeyAnalyzer.INSTANCE);
		
		for (SentenceNamedEntity clueNE : plainClues) {
			Set<Node> clues = clueNE.getBestNodes(parserId);
			String type = clueNE.getBestPredClueType();
			// 100 stands for "no path found"; it is emitted as a length feature when no searched
			// pair is connected.
			int spSize = 100;
			
			for (Node clue : clues) {
				for (Node bestNode : bestNodes) {
					if (clue == bestNode) {
						if (config.getVerbose() > 2)
							System.err.println("Same node.");
						// A shared node means distance 0; no search is run for that combination.
						spSize = 0;
						continue;
					}
					GraphSearcher searcher = new GraphSearcher(config);
					List<List<Node>> shortestPaths = searcher.getShortestPath(clue, bestNode);
					if (shortestPaths.size() == 0)
						continue;
					// Length is the node count of the first returned path; smaller values replace
					// spSize, so it ends as the minimum over all node combinations.
					int size = shortestPaths.get(0).size();
					if (size < spSize) {
						spSize = size;
					}
				}
			}
			
			add(prefix + "SPT" + parserId + ":" + type + "SHORTEST_PATH" + spSize, fv);
			
			// Keeps only the nearest clues per type. Example: a type's first clue at 3 creates an
			// entry of length 3 and is added by the equality branch; a later clue at 2 replaces
			// the entry and is added; a clue at 4 is ignored.
			if (!typeShortestPaths.containsKey(type)) {
				typeShortestPaths.put(type, new TypeShortestPath2(spSize));
			}
			if (typeShortestPaths.get(type).getLength() > spSize) {
				typeShortestPaths.put(type, new TypeShortestPath2(spSize));
				typeShortestPaths.get(type).addClue(clueNE);
			}
			else if (typeShortestPaths.get(type).getLength() == spSize) {
				typeShortestPaths.get(type).addClue(clueNE);
			}
		}
		
		// Path features are built only for the nearest clues of each type, from every best node of
		// the input node to every best node of each clue.
		for (Map.Entry<String, TypeShortestPath2> entry : typeShortestPaths.entrySet()) {
			String head = "SPT:" + entry.getKey();
			List<NodeCollection> clueNEs = entry.getValue().getClues();
			for (NodeCollection clueNE : clueNEs) {
				Set<Node> clues = clueNE.getBestNodes(parserId);
				for (Node clue : clues) {
					for (Node bestNode : bestNodes) {
						addAll(normalize(getEventSPVector(bestNode, clue, prefix + head, parserId)), fv);
					}
				}
			}
		}
		
		// A NO-TRIGGERDEP marker keeps the group non-empty when the sentence has no qualifying
		// clues.
		if (fv.size() == 0)
			add(prefix + "SPT:" + parserId + "NO-TRIGGERDEP", fv);
		
		return fv;
	}


	/**
	 * Same nearest-clue scheme as getTriggerDepVector, but the clues are plain entities of
	 * regulatory event types. The nearest-clue table is rebuilt for each parser, and no same-node
	 * shortcut exists, so spSize stays 100 unless a search returns a path.
	 */
	protected Map<String, Float> getRegulationTriggerVector(Node trigger,
			String prefix) {
		Map<String, Float> fv = new PatriciaTrie<>(StringKeyAnalyzer.INSTANCE);
		Sentence sentence = trigger.getNodeCollection().getSentence();
		
		List<SentenceNamedEntity> plainClues = new Vector<SentenceNamedEntity>();
		for (SentenceNamedEntity entity : sentence.getPlainEntityList())
			if (entity.isPlain() && config.isRegulatoryEvent(entity.getBestPredClueType()))
				plainClues.add(entity);

		Set<String> parserIds = config.getParserIds();

		for (String parserId : parserIds) {
			Map<String, TypeShortestPath> typeShortestPaths = new PatriciaTrie<>(StringKeyAnalyzer.INSTANCE);
			
			for (SentenceNamedEntity clueNE : plainClues) {
				Set<Node> triggerNodes = trigger.getNodeCollection().getBestNodes(parserId);
				Set<Node> clues = clueNE.getBestNodes(parserId);
				int spSize = 100;
				String type = clueNE.getBestPredClueType();
				
				for (Node triggerNode : triggerNodes) { 
					for (Node clue : clues) {
						GraphSearcher searcher = new GraphSearcher(config);
						List<List<Node>> shortestPaths = searcher.getShortestPath(clue, triggerNode);
						if (shortestPaths.size() == 0)
							continue;
						int size = shortestPaths.get(0).size();
						if (size < spSize) {
							spSize = size;
						}
					}
				}
				
				add("SPT" + prefix + parserId + ":" + type + "SHORTEST_PATH" + spSize, fv);
				
				if (!typeShortestPaths.containsKey(type)) {
					typeShortestPaths.put(type, new TypeShortestPath(spSize));
				}
				if (typeShortestPaths.get(type).getLength() > spSize) {
					typeShortestPaths.put(type, new TypeShortestPath(spSize));
					typeShortestPaths.get(type).addPair(new Pair<NodeCollection, NodeCollection>(clueNE, trigger.getNodeCollection()));
				}
				else if (typeShortestPaths.get(type).getLength() == spSize) {
					typeShortestPaths.get(type).addPair(new Pair<NodeCollection, NodeCollection>(clueNE, trigger.getNodeCollection()));
				}
			}
			
			for (Map.Entry<String, TypeShortestPath> entry : typeShortestPaths.entrySet()) {
				String head = "SPT" + prefix + entry.getKey();
				List<Pair<NodeCollection,NodeCollection>> pairs = entry.getValue().getPairs();
				for (Pair<NodeCollection,NodeCollection> pair : pairs) {
					Set<Node> n1Nodes = pair.getFirst().getBestNodes(parserId);
					Set<Node> n2Nodes = pair.getSecond().getBestNodes(parserId);
					// Path features for each (clue, trigger) pair are normalized as one unit, so
					// pairs with many best-node combinations weigh the same as pairs with one.
					Map<String, Float> spFv = new PatriciaTrie<>(StringKeyAnalyzer.INSTANCE);
					for (Node n1 : n1Nodes) {
						for (Node n2 : n2Nodes) {
							addAll(normalize(getEventSPVector(n1, n2, head, parserId)), spFv);
						}
					}
					addAll(normalize(spFv), fv);
				}
			}
		}
		
		return fv;
	}

	/**
	 * Expands both ends to their coreference mentions when coreference features are enabled. The
	 * TreeSets dedupe and order the mentions.
	 */
	protected Map<String, Float> getEventNodePairVector(EventNodePair eventNodePair, String prefix) {
		Node trigger = eventNodePair.getTrigger();
		Node argument = eventNodePair.getArgument();
		
		Map<String, Float> fv = new PatriciaTrie<>(StringKeyAnalyzer.INSTANCE);
		Set<Node> triggers = new TreeSet<Node>();
		Set<Node> arguments = new TreeSet<Node>();
		
		triggers.add(trigger);
		arguments.add(argument);

		if (config.useCoref() && config.useCorefFE()) {
			triggers.addAll(trigger.getCorefMentions());
			arguments.addAll(argument.getCorefMentions());
		}
		
		for (Node corefTrigger : triggers) {
			for (Node corefArgument : arguments) {
				// Identity comparison: only the literal input pair keeps the plain prefix, and
				// every other mention combination writes under "COREF" + prefix, so the two kinds
				// of evidence stay on separate keys.
				if (trigger == corefTrigger && argument == corefArgument)
					addAll(getEventNodePairVector(trigger, argument, prefix), fv);
				else
					addAll(getEventNodePairVector(corefTrigger, corefArgument, "COREF" + prefix), fv);
			}
		}
		
		return fv;
	}
	
	/**
	 * Entry point. LDA features are merged here only when LDA is enabled and not split. Keys are
	 * mapped to integer indices through the corpus the trigger's document belongs to.
	 */
	public Map<Integer,Float> getFeatureVector(EventNodePair eventNodePair) {
		Map<String, Float> fv = getEventNodePairVector(eventNodePair, "");
		
		if (!config.useLDASplit() && config.useLDA())
			addAll(normalize(getLDAFeatures(eventNodePair)), fv);
		
		return mapToIndex(fv, eventNodePair.getTrigger().getNodeCollection().getDocument().getCorpus());
	}

	/**
	 * Returns an empty map here, so the LDA step adds nothing unless a subclass overrides this.
	 */
	protected Map<String, Float> getLDAFeatures(EventNodePair eventNodePair) {
		return new PatriciaTrie<>(StringKeyAnalyzer.INSTANCE);
	}
	
	/**
	 * Emits four keys with decreasing specificity. Example: prefix "P", trigger "Binding", edge
	 * "Theme", argument "Protein" give PBindingThemeProtein, PBindingTheme, PThemeProtein and
	 * PTheme.
	 */
	public void addPredEdges(Map<String, Float> fv, String trigger, String edge, String argument, String prefix) {
		add(prefix + trigger + edge + argument, fv);
		add(prefix + trigger + edge, fv);
		add(prefix + edge + argument, fv);
		add(prefix + edge, fv);
	}
	
	/**
	 * predEvents maps each predicted trigger node to edge labels and their predicted argument
	 * nodes. Features describe how those predictions touch the current pair.
	 */
	public Map<String, Float> getContextVector(EventNodePair eventNodePair,
			Map<Node, Map<String, List<CNode>>> predEvents, String prefix) {
		Map<String, Float> fv = new PatriciaTrie<>(StringKeyAnalyzer.INSTANCE);
		for (Node trigger : predEvents.keySet()) {
			// Case one: the predicted trigger is this pair's trigger. The edge to this very
			// argument gives PREDICTED plus TRIG-ARG keys; its other edges give TRIG keys.
			if (trigger == eventNodePair.getTrigger()) {
				for (String key : predEvents.get(trigger).keySet()) {
					for (CNode node : predEvents.get(trigger).get(key)) {
						if (node.getNode() == eventNodePair.getArgument()) {
							add(prefix + "PREDICTED", fv);
							addPredEdges(fv, trigger.getTriggerTypeName(), key, node.getNode().getArgumentTypeName(),
									prefix + "TRIG-ARG");
						}
						else {
							addPredEdges(fv, trigger.getTriggerTypeName(), key, node.getNode().getArgumentTypeName(),
									prefix + "TRIG");
						}
					}
				}
			}
			else if (trigger == eventNodePair.getArgument()) {
				for (String key : predEvents.get(trigger).keySet()) {
					for (CNode node : predEvents.get(trigger).get(key)) {
						if (node.getNode() == eventNodePair.getTrigger()) {
							add(prefix + "RPREDICTED", fv);
							addPredEdges(fv, trigger.getTriggerTypeName(), key, node.getNode().getArgumentTypeName(),
									prefix + "ARG-TRIG");
						}
						else {
							addPredEdges(fv, trigger.getTriggerTypeName(), key, node.getNode().getArgumentTypeName(),
									prefix + "RARG");
						}
					}
				}
			}
			else {
				for (String key : predEvents.get(trigger).keySet()) {
					for (CNode node : predEvents.get(trigger).get(key)) {
						if (node.getNode() == eventNodePair.getTrigger()) {
							addPredEdges(fv, trigger.getTriggerTypeName(), key, node.getNode().getArgumentTypeName(),
									prefix + "ARG");
						}
						else if (node.getNode() == eventNodePair.getArgument()) {
							addPredEdges(fv, trigger.getTriggerTypeName(), key, node.getNode().getArgumentTypeName(),
									prefix + "RTRIG");
						}
						else if (trigger.getBase().equals(eventNodePair.getTrigger().getBase()) &&
								node.getNode().getBase().equals(eventNodePair.getArgument().getBase())) {
							add(prefix + "MATCHBASE" + key, fv);
						}
					}
				}
			}
		}
		
		// A NOPRED marker is added when no prediction touches the pair.
		if (fv.size() == 0) {
			add(prefix + "NOPRED", fv);
		}
		
		return fv;
	}
	
	/**
	 * Per-parser n-gram maps are merged without normalization here; the caller normalizes the
	 * merged result.
	 */
	protected Map<String, Float> getNGramVector(Node e1, Node e2, String prefix) {
		Map<String, Float> fv = new PatriciaTrie<>(StringKeyAnalyzer.INSTANCE);

		Set<String> parserIds = config.getParserIds();
		for (String parserId : parserIds) {
			addAll(getNGramVector(e1, e2, prefix, parserId), fv);
		}
		
		return fv;
	}
	
	protected Map<String, Float> getEventSPVector(Node trigger, Node argument) {
		return getEventSPVector(trigger, argument, "");
	}
	
	/**
	 * Each parser's path features are normalized before merging, so every parser carries equal
	 * weight.
	 */
	protected Map<String, Float> getEventSPVector(Node trigger, Node argument, String prefix) {
		Map<String, Float> fv = new PatriciaTrie<>(StringKeyAnalyzer.INSTANCE);
		Set<String> parserIds = config.getParserIds();
		for (String parserId : parserIds) {
			addAll(normalize(getEventSPVector(trigger, argument, prefix, parserId)), fv);
		}
		return fv;
	}
	
	protected Map<String, Float> getEventSPVector(Set<Node> triggers,
			Set<Node> arguments, String prefix) {
		Map<String, Float> fv = new PatriciaTrie<>(StringKeyAnalyzer.INSTANCE);
		
		Set<String> parserIds = config.getParserIds();
		for (String parserId : parserIds) {
			addAll(normalize(getEventSPVector(triggers, arguments, prefix, parserId)), fv);
		}
		return fv;
	}

	protected Map<String, Float> getNodePairVector(Node trigger, Node argument) {
		return getNodePairVector(trigger, argument, "");
	}
	
	/**
	 * Combines head-word tokens and node features for both ends, plus one type-pair key. For
	 * example, prefix "" with types Binding and Protein adds "BindingProtein".
	 */
	protected Map<String, Float> getNodePairVector(Node trigger, Node argument, String prefix) {
		Map<String, Float> fv = new PatriciaTrie<>(StringKeyAnalyzer.INSTANCE);

		addAll(normalize(getNodeTokensVector(trigger, prefix + "TRTOKEN")), fv);
		addAll(normalize(getNodeTokensVector(argument, prefix + "OTTOKEN")), fv);
		
		addAll(getNodeVector(trigger, prefix + "TRIGGER"), fv);
		addAll(getNodeVector(argument, prefix + "ARGUMENT"), fv);

		add(prefix + trigger.getTriggerTypeName() + argument.getArgumentTypeName(), fv);
		
		return fv;
	}

	/**
	 * Returns dependency labels mapped to dependents. Labels starting "<-" are incoming edges, and
	 * labels containing the parser's head name are always skipped. The first pass keeps outgoing
	 * edges only.
	 */
	private Map<String, Set<Node>> getDirectArguments(Node trigger) {
		Map<String, Set<Node>> deps = new TreeMap<String, Set<Node>>();
		String HEAD = config.getParserConfig(trigger.getStandOffId()) == null ? null : config.getParserConfig(trigger.getStandOffId()).getHeadName();
		for (Map.Entry<String, Set<Node>> depNodes : trigger.getDependencies().entrySet()) {
			if (depNodes.getKey().startsWith("<-") ||
					(HEAD != null && depNodes.getKey().contains(HEAD)))
						continue;
			deps.put(depNodes.getKey(), depNodes.getValue());
		}
		if (deps.size() > 0)
			return deps;
		// No outgoing arguments: follow incoming arg12 edges to the arguments of the governing node
		for (Map.Entry<String, Set<Node>> depNodes : trigger.getDependencies().entrySet()) {
			if (HEAD != null && depNodes.getKey().contains(HEAD))
				continue;
			if (depNodes.getKey().contains("arg12")) {
				// The second pass runs only when the node had no outgoing non-head edge. An
				// incoming arg12 label has its two-character "<-" prefix and last character
				// removed, and the governor's outgoing edges whose label contains the rest are
				// stored under "incoming:outgoing".
				String key = depNodes.getKey().substring("<-".length(), depNodes.getKey().length() - 1);
				for (Node node : depNodes.getValue()) {
					for (Map.Entry<String, Set<Node>> indDepNodes : node.getDependencies().entrySet()) {
						if (indDepNodes.getKey().startsWith("<-") ||
								(HEAD != null && indDepNodes.getKey().contains(HEAD)))
									continue;
						if (!indDepNodes.getKey().contains(key))
							continue;
						deps.put(depNodes.getKey() + ":" + indDepNodes.getKey(), indDepNodes.getValue());
					}
				}
			}
			else {
				// Since the first pass found no outgoing edges, this branch can only keep
				// incoming, non-head, non-arg12 edges.
				deps.put(depNodes.getKey(), depNodes.getValue());
			}
		}
		return deps;
	}
	
	/**
	 * For each parser and each best node of the trigger, takes every direct argument. It adds that
	 * argument's head tokens (keyed by the candidate argument's type and the edge label) and the
	 * shortest path from it to the candidate argument.
	 */
	protected Map<String, Float> getArgumentPairVector(Node trigger,
			Node argument, String prefix) {
		Map<String, Float> fv = new PatriciaTrie<>(StringKeyAnalyzer.INSTANCE);
		String argumentName = argument.getArgumentTypeName();
		for (String parserId : config.getParserIds()) {
			Set<Node> triggerNodes = trigger.getNodeCollection().getBestNodes(parserId);
			for (Node triggerNode : triggerNodes) {
				for (Map.Entry<String, Set<Node>> depNodes : getDirectArguments(triggerNode).entrySet()) {
					for (Node depNode : depNodes.getValue()) {
						addAll(normalize(getNodeTokensVector(depNode,
								prefix + argumentName + depNodes.getKey())), fv);
						addAll(normalize(getEventSPVector(depNode, argument,
								prefix + depNodes.getKey(), parserId)), fv);
					}
				}
			}
		}
		
		return fv;
	}

	protected Map<String, Float> getNodeVector(Node node, String prefix) {
		Map<String, Float> fv = new PatriciaTrie<>(StringKeyAnalyzer.INSTANCE);
		// Entities and gold clue types are described by their base form. Other nodes are described
		// by the NER confidences of their collection, weighted by each confidence value, with meta
		// types skipped.
		if (node.isEntity() || node.isGoldClueType()) {
			add(prefix + node.getBase(), fv);
		}
		else {
			Map<String, Float> confidences = node.getNodeCollection().getChildConfiences();
			for (Map.Entry<String, Float> confidence : confidences.entrySet()) {
				if (!config.isMetaType(confidence.getKey()))
					add(prefix + "NER_CONFIDENCE" + confidence.getKey(), fv, confidence.getValue());
			}
		}
		fv = normalize(fv);
		return fv;
	}
	
	protected Map<String, Float> getNodeTokensVector(Node node, String prefix) {
		Map<String, Float> fv = new PatriciaTrie<>(StringKeyAnalyzer.INSTANCE);
		for (String parserId : config.getParserIds()) {
			addAll(getNodeTokensVector(node, parserId, prefix), fv);
		}
		return fv;
	}

	/**
	 * Head words of all the node's best nodes are pooled in a TreeSet, so a word shared by several
	 * nodes yields its token features once.
	 */
	protected Map<String, Float> getNodeTokensVector(Node node,
			String parserId, String prefix) {
		Map<String, Float> fv = new PatriciaTrie<>(StringKeyAnalyzer.INSTANCE);
		Set<Node> parserNodes = node.getNodeCollection().getBestNodes(parserId);
		Set<Word> words = new TreeSet<Word>();
		for (Node parserNode : parserNodes) {
			words.addAll(parserNode.getHeadWords());
		}
		
		for (Word word : words) {
			addAll(getTokenVector(word, prefix), fv);
		}
		
		return fv;
	}
	
	/**
	 * Builds paths arg1 → trigger → arg2 under each parser and renders every path combination
	 * twice, once with abstract token names and once with real token names. Key layout:
	 * prefix:arg1type:arg2type, then the parser id, then tokens alternating with dependency
	 * labels.
	 */
	protected Map<String, Float> getTripletVector(Node trigger, Node arg1, String arg1type, Node arg2,
			String arg2type, String prefix) {
		String pre = prefix + ":" + arg1type + ":" + arg2type;  
		Map<String, Float> fv = new PatriciaTrie<>(StringKeyAnalyzer.INSTANCE);
		
		for (String parserId : config.getParserIds()) {
			Set<Node> triggerNodes = trigger.getNodeCollection().getBestNodes(parserId);
			Set<Node> arg1Nodes = arg1.getNodeCollection().getBestNodes(parserId);
			Set<Node> arg2Nodes = arg2.getNodeCollection().getBestNodes(parserId);
			
			for (Node arg1Node : arg1Nodes) {
				for (Node triggerNode : triggerNodes) {
					GraphSearcher searcher1 = new GraphSearcher(config);
					List<List<Node>> shortestPaths1 = searcher1.getShortestPath(arg1Node, triggerNode);
					if (shortestPaths1.size() == 0)
						continue;
					
					for (Node arg2Node : arg2Nodes) {
						GraphSearcher searcher2 = new GraphSearcher(config);
						List<List<Node>> shortestPaths2 = searcher2.getShortestPath(triggerNode, arg2Node);
						if (shortestPaths2.size() == 0)
							continue;
						
						for (List<Node> path1 : shortestPaths1) {
							for (List<Node> path2 : shortestPaths2) {
								List<Node> tripletPath = new Vector<Node>(path1);
								// The second path is appended without its first node, so the
								// trigger node that joins the two paths is rendered only once.
								tripletPath.addAll(path2.subList(1, path2.size()));
								Node prev = null;
								StringBuffer rel = new StringBuffer();
								for (Node node : tripletPath) {
									if (prev != null)
										rel.append(prev.getDependency(node));
									rel.append(getTokenName(node, trigger, arg1, arg2));
									prev = node;
								}
								add(pre + parserId +
										rel.toString(), fv);
							}					
						}

						for (List<Node> path1 : shortestPaths1) {
							for (List<Node> path2 : shortestPaths2) {
								List<Node> tripletPath = new Vector<Node>(path1);
								tripletPath.addAll(path2.subList(1, path2.size()));
								Node prev = null;
								StringBuffer rel = new StringBuffer();
								for (Node node : tripletPath) {
									if (prev != null)
										rel.append(prev.getDependency(node));
									rel.append(getRealTokenName(node, trigger, arg1, arg2));
									prev = node;
								}
								add(pre + parserId +
										rel.toString(), fv);
							}					
						}

					}
				}
			}
		}
		
		// A NOPATH marker is added when no arg1-trigger-arg2 path exists under any parser.
		if (fv.size() == 0) {
			add(pre + "NOPATH", fv);
		}

		return fv;
	}
	
	/**
	 * Nodes inside the trigger, arg1 or arg2 are replaced by a role and type label, tested in that
	 * order, so a node inside several gets the first label. All other nodes use their base form.
	 * The asserts only run with assertions enabled.
	 */
	protected String getTokenName(Node node, Node trigger, Node arg1,
			Node arg2) {
		if (node.isInsideOf(trigger)) {
			assert(!trigger.isGoldClueType());
			return "TRIG:" + trigger.getTriggerTypeName();
		}
		if (node.isInsideOf(arg1)) {
			assert(!arg1.isGoldClueType());
			return "ARG1:" + arg1.getArgumentTypeName();
		}
		if (node.isInsideOf(arg2)) {
			assert(!arg2.isGoldClueType());
			return "ARG2:" + arg2.getArgumentTypeName();
		}
		return node.getBase();
	}

	/**
	 * Uses the same role tests as getTokenName, but labels each role with the node's surface text
	 * (useEntitySurface) or its base form instead of its type, so surface words are kept in the
	 * path features.
	 */
	protected String getRealTokenName(Node node, Node trigger, Node arg1,
			Node arg2) {
		if (config.useEntitySurface()) {
			if (node.isInsideOf(trigger)) {
				assert(!trigger.isGoldClueType());
				return "TRIG:" + trigger.getRealBase();
			}
			if (node.isInsideOf(arg1)) {
				assert(!arg1.isGoldClueType());
				return "ARG1:" + arg1.getRealBase();
			}
			if (node.isInsideOf(arg2)) {
				assert(!arg2.isGoldClueType());
				return "ARG2:" + arg2.getRealBase();
			}
			return node.getRealBase();
		}
		else {
			if (node.isInsideOf(trigger)) {
				assert(!trigger.isGoldClueType());
				return "TRIG:" + trigger.getBase();
			}
			if (node.isInsideOf(arg1)) {
				assert(!arg1.isGoldClueType());
				return "ARG1:" + arg1.getBase();
			}
			if (node.isInsideOf(arg2)) {
				assert(!arg2.isGoldClueType());
				return "ARG2:" + arg2.getBase();
			}
			return node.getBase();
		}
	}
}
