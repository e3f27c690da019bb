/*
 * Builds the sparse feature vector of an event candidate (a trigger node plus typed argument
 * lists) by merging many separately normalized sub-vectors, keyed by string feature names, into a
 * PatriciaTrie and then mapping the names to integer indices through the corpus. getFeatureVector
 * drives every other method: trigger, argument-pair, outer-event and per-argument features are
 * always added, while LDA, phrase-cluster and self-predictor features depend on config. The static
 * selfPredictors array is shared by all instances and must be filled in getFeatureVector before
 * getSelfEventVector reads it. The helpers add, addAll, normalize, getNodeVector,
 * getEventNodePairVector and mapToIndex are inherited.
 */
package feature;

import config.Config;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;

import org.ardverk.collection.PatriciaTrie;
import org.ardverk.collection.StringKeyAnalyzer;

import relation.CNode;
import relation.EventCandidate;

import standoff.Offset;
import standoff.node.Node;
import standoff.nodecollection.NodeCollection;
import standoff.nodecollection.Sentence;
import standoff.nodecollection.SentenceNamedEntity;

import utils.Pair;

public class ComplexEventFeatureGenerator extends
		NodePairFeatureGenerator {

	/**
	 * Static, so one array serves every instance; it stays null until the first getFeatureVector
	 * call with the self-event predictor enabled.
	 */
	private static	SelfPredictor[] selfPredictors;

	public ComplexEventFeatureGenerator(Config config, String featureIndex, boolean test, List<String> references) {
		super(config, featureIndex, test, references);
	}

	public ComplexEventFeatureGenerator(Config config, String featureIndex, boolean test) {
		super(config, featureIndex, test);
	}

	public ComplexEventFeatureGenerator(Config config, String featureIndex) {
		super(config, featureIndex);
	}

	/**
	 * Each sub-vector is normalized on its own before merging, so no block outweighs another by
	 * size alone; the merged vector is normalized once more and indexed against the corpus of the
	 * trigger's document.
	 */
	public Map<Integer, Float> getFeatureVector(EventCandidate eventCandidate) {
		Map<String, Float> fv = new PatriciaTrie<String, Float>(StringKeyAnalyzer.INSTANCE);

		Node trigger = eventCandidate.getTrigger();

		Map<String, List<CNode>> arguments = eventCandidate.getNormalizedArguments();

		// LDA features are added only when LDA is on and LDA splitting is off; in this class
		// getLDAFeatures always returns an empty map.
		if(!config.useLDASplit() && config.useLDA()) {
			Map<String, Float> ldaFeatures = getLDAFeatures(trigger, arguments);
			addAll(normalize(ldaFeatures), fv);
		}

		if(config.getPhraseClusterDB() != null) {
			Map<String, Float> phraseCluster = getPhraseClusterVector(eventCandidate, "PHRASE");

			addAll(normalize(phraseCluster), fv);
		}

		addAll(normalize(getTriggerVector(trigger, "TRIGGER")), fv);

		addAll(normalize(getChildRelations(arguments)), fv);

		List<EventCandidate> outerEvents = eventCandidate.getOuterEvents();
		addAll(normalize(getOuterEventVector(trigger, arguments, outerEvents)), fv);
		addAll(normalize(getChildFeatures(trigger, arguments)), fv);

		if(config.useSelfEventPredictor()) {
			// predictors are created lazily once and shared by all instances
			if(selfPredictors == null) {

				Set<String> predictors = config.getSelfEventPredictors();
				// One predictor per configured name, stored in the set's iteration order.
				selfPredictors = new SelfPredictor[predictors.size()];
				int index = 0;
				for(String predictor : predictors) {
					selfPredictors[index] = new SelfPredictor(config, predictor);
					index++;
				}
			}

			Map<String, Float> eventVector = getSelfEventVector(eventCandidate, "");
			addAll(normalize(eventVector), fv);
		}

		return mapToIndex(normalize(fv), trigger.getNodeCollection().getDocument().getCorpus());
	}

	private Map<String, Float> getSelfEventVector(
			EventCandidate eventCandidate, String prefix) {

		// Widens the trigger span to cover every argument, e.g. trigger 10–15 with an argument at
		// 3–8 gives the span 3–15.
		int startOffset = eventCandidate.getTrigger().getStartOffset();
		int endOffset = eventCandidate.getTrigger().getEndOffset();

		// span covering the trigger and all arguments
		for(List<CNode> arguments : eventCandidate.getArguments().values())
			for(CNode argument : arguments) {
				startOffset = Math.min(startOffset, argument.getNode().getStartOffset());
				endOffset = Math.max(endOffset, argument.getNode().getEndOffset());
			}

		// Collapsing whitespace makes the same phrase yield one string whether or not it is split
		// across lines.
		String text = eventCandidate.getTrigger().getNodeCollection().getDocument().getString(new Offset(startOffset, endOffset));

		text = text.trim().replaceAll("\\s+", " ");

		Map<String, Float> fv = new PatriciaTrie<String, Float>(StringKeyAnalyzer.INSTANCE);

		text = text.trim().replaceAll("\\s+", " ");

		for(SelfPredictor predictor : selfPredictors) {
			// Each predictor's output is normalized separately before merging, so no predictor
			// dominates.
			Map<String, Float> pred = predictor.predict(text, prefix+"SELF");

			addAll(normalize(pred), fv);

		}

		return fv;
	}

	/**
	 * When several sentences contain the offset the last one wins; if none does, nothing is added.
	 * Only the cluster ids become features, each as a plain indicator, and the map's float values
	 * are ignored.
	 */
	private void addPhraseCluster(Set<Sentence> sentences, Offset offset, Map<String, Float> fv, String prefix) {

		Map<Integer, Float> phraseCluster = null;

		for(Sentence sentence : sentences) {
			if(offset.isInsideOf(sentence.getOffset())) {
				phraseCluster = sentence.getPhraseCluster(offset);
			}
		}

		if(phraseCluster == null)
			return;

		for(Map.Entry<Integer, Float> entry : phraseCluster.entrySet())
			add(prefix + entry.getKey(), fv);
	}

	/**
	 * Gathers the phrase offsets of every sentence touched by the trigger or an argument, then
	 * splits the combined sentence span around the event span. A phrase inside the left part gives
	 * prefix L, inside the right part R, one containing the whole event OE, one inside the event
	 * IE; the checks run in that order, and a phrase straddling a boundary matches none.
	 */
	protected Map<String, Float> getPhraseClusterVector(EventCandidate candidate, String prefix) {
		Map<String, Float> fv = new PatriciaTrie<String, Float>(StringKeyAnalyzer.INSTANCE);

		Set<Offset> phraseOffsets = new TreeSet<Offset>();

		Node trigger = candidate.getTrigger();

		Set<Sentence> sentences = new TreeSet<Sentence>();

		int sentStart = trigger.getNodeCollection().getSentence().getOffset().getStartOffset();
		int sentEnd   = trigger.getNodeCollection().getSentence().getOffset().getEndOffset();

		int eventStart = trigger.getStartOffset();
		int eventEnd   = trigger.getEndOffset();

		sentences.add(trigger.getNodeCollection().getSentence());
		phraseOffsets.addAll(trigger.getNodeCollection().getSentence().getPhraseClusters().keySet());

		for(Map.Entry<String, List<CNode>> arguments : candidate.getArguments().entrySet())
			for(CNode cnode : arguments.getValue()) {
				Node node = cnode.getNode();
				// Each sentence is added only once, so its phrase offsets and span are merged once
				// even when several arguments lie in it.
				if(!sentences.contains(node.getNodeCollection().getSentence())) {
					Sentence s = node.getNodeCollection().getSentence();
					sentences.add(s);
					sentStart = Math.min(s.getOffset().getStartOffset(), sentStart);
					sentEnd = Math.max(s.getOffset().getEndOffset(), sentEnd);
					phraseOffsets.addAll(s.getPhraseClusters().keySet());
				}

				eventStart = Math.min(node.getStartOffset(), eventStart);
				eventEnd = Math.max(node.getEndOffset(), eventEnd);
			}

		Offset leftRegion = new Offset(sentStart, eventStart);
		Offset rightRegion = new Offset(eventEnd, sentEnd);
		Offset eventRegion = new Offset(eventStart, eventEnd);

		for(Offset phraseOffset : phraseOffsets) {
			if(phraseOffset.isInsideOf(leftRegion)) {
				addPhraseCluster(sentences, phraseOffset, fv, prefix + "L");
			} else if (phraseOffset.isInsideOf(rightRegion)) {
				addPhraseCluster(sentences, phraseOffset, fv, prefix + "R");
			} else if (eventRegion.isInsideOf(phraseOffset)) {
				addPhraseCluster(sentences, phraseOffset, fv, prefix + "OE");
			} else if (phraseOffset.isInsideOf(eventRegion)) {
				addPhraseCluster(sentences, phraseOffset, fv, prefix + "IE");
			}

		}


		// A marker feature keeps the block non-empty when no phrase matched any region.
		if(fv.size() == 0) {
			add(prefix + "NOPHRASECLUST", fv);
			return fv;

		}

		return fv;
	}

	/**
	 * Token features are normalized before merging but the node features are not; the last feature
	 * is the general trigger class that config maps the trigger type to.
	 */
	protected Map<String, Float> getTriggerVector(Node trigger, String prefix) {
		Map<String, Float> fv = new PatriciaTrie<String, Float>(StringKeyAnalyzer.INSTANCE);
		String triggerName = trigger.getTypeName();

		addAll(normalize(getNodeTokensVector(trigger, prefix + "TRTOKEN")), fv);
		addAll(getNodeVector(trigger, prefix + "TRIGGER"), fv);
		add(prefix + config.getGeneralTrigger(triggerName), fv);

		return fv;
	}

	/**
	 * For each argument type, counts its nodes and multiplies their confidences; the count is
	 * stored both in the key and as a value. The geometric mean, e.g. confidences 0.81 and 0.25
	 * giving 0.2025 and a mean of 0.45, keeps the value comparable across argument counts. With no
	 * arguments the mean falls back to 1.
	 */
	public Map<String, Float> getChildFeatures(Node trigger, Map<String, List<CNode>> arguments) {
		Map<String, Float> fv = new PatriciaTrie<String, Float>(StringKeyAnalyzer.INSTANCE);

		int narguments = 0;
		float allConfidence = 1.0f;

		for(String type : arguments.keySet()) {
			int nchild = 0;
			float confidence = 1.0f;
			for(CNode cnode : arguments.get(type)) {
				Node node = cnode.getNode();
				addAll(normalize(getNodeVector(node, "ARGUMENT"+type)), fv);
				nchild++;
				confidence *= cnode.getConfidence();
			}

			add("ARGUMENT" + type + nchild, fv);
			add("ARGUMENT" + type, fv, nchild);
			add("ARGUMENT" + type + "CONFIDENCE" + nchild, fv, confidence);
			// geometric mean of the argument confidences
			if(nchild != 0)
				add("ARGUMENT" + type + "CONFIDENCE", fv, (float) Math.pow(confidence, 1.0 / nchild));
			else
				add("ARGUMENT" + type + "CONFIDENCE", fv, 1.0f);

			allConfidence *= confidence;

			narguments += nchild;
		}

		add("ARGUMENTALLCONFIDENCE" + narguments, fv, allConfidence);
		if(narguments != 0)
			add("ARGUMENTALLCONFIDENCE", fv, (float) Math.pow(allConfidence, 1.0 / narguments));
		else
			add("ARGUMENTALLCONFIDENCE", fv, 1.0f);

		add("ARGUMENTSIZE"+narguments, fv);
		add("ARGUMENTSIZE", fv, narguments);
		// These summary features are normalized before the trigger–argument pair features are
		// added, so the pair blocks are not scaled with them.
		fv = normalize(fv);

		for(String type : arguments.keySet()) {
			for(CNode cnode : arguments.get(type)) {
				Node node = cnode.getNode();
				addAll(normalize(getEventNodePairVector(trigger, node, "ARGUMENT"+type)), fv);
			}

		}

		return fv;
	}

	/**
	 * Returns the first sort value contained in the edge name, with every occurrence of it
	 * removed, as the second part. If a sort set held "Theme", "Theme2" would give ("Theme", "2").
	 * With no match the second part is null. When several values match, the map's iteration order
	 * decides.
	 */
	public Pair<String, String> divideGroup(String edge) {
		for(Set<String> values : config.getEdgeSortMap().values() ) {
			for(String value : values)
				if(edge.contains(value)) {
					return new Pair<String, String>(value, edge.replace(value, ""));
				}
		}
		return new Pair<String, String>(edge, null);
	}

	/**
	 * Argument types are paired only when the first sorts no later than the second, so each
	 * unordered pair of types is visited once. A type is also paired with itself, where both
	 * orders of two distinct nodes occur.
	 */
	public Map<String, Float> getChildRelations(Map<String, List<CNode>> arguments) {
		Map<String, Float> fv = new PatriciaTrie<String, Float>(StringKeyAnalyzer.INSTANCE);

		Map<String, Pair<String, String>> groupMap = new TreeMap<String, Pair<String,String>>();

		for(String type : arguments.keySet()) {
			Pair<String, String> group = divideGroup(type);
			groupMap.put(type, group);
		}

		for(String type1 : arguments.keySet()){
			Pair<String, String> group1 = groupMap.get(type1);

			for (String type2 : arguments.keySet()){

				if(type1.compareTo(type2) > 0)
					continue;

				Pair<String, String> group2 = groupMap.get(type2);
				for(CNode c1 : arguments.get(type1))
					for(CNode c2 : arguments.get(type2)) {

						if(c1 == c2)
							continue;
						Node n1 = c1.getNode();
						Node n2 = c2.getNode();

						// An ungrouped type or a shared remainder gives a "a:b" prefix, and a
						// shared group with different remainders gives "a::b"; any other pair adds
						// nothing.
						if(group1.getSecond() == null || group2.getSecond() == null) {
							addAll(normalize(getEventNodePairVector(n1, n2, group1.getFirst()+":"+group2.getFirst(), false)), fv);
						} else if(group1.getSecond().equals(group2.getSecond())) {
							addAll(normalize(getEventNodePairVector(n1, n2, group1.getFirst()+":"+group2.getFirst(), false)), fv);
						}
						else if(group1.getFirst().equals(group2.getFirst())) {
							addAll(normalize(getEventNodePairVector(n1, n2, group1.getFirst()+"::"+group2.getFirst(), false)), fv);
						}
					}
			}

		}

		if(fv.size() == 0)
			add("NO-ARGUMENTS", fv);


	return fv;

	}

	/**
	 * Keeps the proteins in the first argument's sentence that contain no argument, finds per
	 * parser the shortest dependency path from the trigger's best nodes to each protein, and adds
	 * path features only for the proteins at the minimum length. The trigger's node collection
	 * must be a SentenceNamedEntity for the cast to succeed.
	 */
	public Map<String, Float> getOuterProtVector(Node trigger, Map<String, List<CNode>> arguments) {
		String prefix = "OUTERPROTSP";

		List<Node> nodes = new Vector<Node>();
		for(List<CNode> cnodes : arguments.values())
			for(CNode cnode : cnodes)
				nodes.add(cnode.getNode());

		Map<String, Float> fv = new PatriciaTrie<String, Float>(StringKeyAnalyzer.INSTANCE);

		if(nodes.size() == 0) {
			add(prefix + "NO_PROTEINS", fv);
			return fv;
		}

		Sentence sentence = nodes.get(0).getNodeCollection().getSentence();
		// Removal works on a copy, so the loop over the sentence's own list is not disturbed.
		List<SentenceNamedEntity> protNEs = new Vector<SentenceNamedEntity>(sentence.getProtList());

		List<SentenceNamedEntity> copyProtNEs = sentence.getProtList();

		// keep only proteins that contain none of the arguments
		outer:
			for(SentenceNamedEntity protNE : copyProtNEs) {
				for(Node node : nodes)
					if(node.getOffset().isInsideOf(protNE.getOffset())) {
						protNEs.remove(protNE);
						continue outer;
					}
			}

		if(protNEs.size() == 0) {
			add(prefix + "NO_OUTER_PROTEINS", fv);
		}

		for(String parserId : config.getParserIds()) {
			Set<Node> bestNodes = ((SentenceNamedEntity)trigger.getNodeCollection()).getBestNodes(parserId);
			// 100 is the starting bound: a protein with no path keeps spSize 100, and while length
			// is still 100 it matches through the equality branch and is added to bestPairs.
			int length = 100;
			Vector<Pair<NodeCollection, NodeCollection>> bestPairs = new Vector<Pair<NodeCollection,NodeCollection>>();

			for(SentenceNamedEntity protNE : protNEs) {
				Set<Node> prots = protNE.getBestNodes(parserId);
				int spSize = 100;
				for(Node bestNode : bestNodes) {
					for(Node prot : prots) {
						GraphSearcher searcher = new GraphSearcher(config);
						List<List<Node>> shortestPaths = searcher.getShortestPath(prot, bestNode);

						if(shortestPaths.size() == 0)
							continue;

						int size = shortestPaths.get(0).size();
						if(size < spSize)
							spSize = size;
					}
				}

				add(prefix + parserId +"SHORTEST_PATH" + spSize, fv);

				if(spSize < length) {
					length = spSize;
					bestPairs.clear();
					bestPairs.add(new Pair(trigger.getNodeCollection(), protNE));
				} else if(spSize == length)
					bestPairs.add(new Pair(trigger.getNodeCollection(), protNE));
			}

			for(Pair<NodeCollection, NodeCollection> bestPair : bestPairs) {
				Set<Node> n1Nodes = bestPair.getFirst().getBestNodes(parserId);
				Set<Node> n2Nodes = bestPair.getSecond().getBestNodes(parserId);

				Map<String, Float> spFv = new PatriciaTrie<String, Float>(StringKeyAnalyzer.INSTANCE);
				for(Node n1 : n1Nodes)
					for(Node n2 : n2Nodes) {
						addAll(normalize(getEventNodePairVector(n1, n2, prefix)), spFv);
					}
				addAll(normalize(spFv), fv);
			}

		}

		return fv;
	}

	/**
	 * Collects, per argument key, the outer events' arguments that are not matched by one of this
	 * event's own arguments of the same key, where a match is a node inside the outer node with
	 * the same type name. If this event lacks that key, all of the outer arguments are kept.
	 * TreeSets merge duplicates across outer events.
	 */
	private Map<String, Float> getOuterEventVector(Node trigger, Map<String, List<CNode>> arguments, List<EventCandidate> outerEvents) {
		String prefix = "OUTEREVENTSP";

		// arguments of the outer events that are not covered by this event's own arguments
		Map<String, Set<CNode>> nodes = new TreeMap<String, Set<CNode>>();

		for(EventCandidate outerEvent : outerEvents) {
			Map<String, List<CNode>> argumentRels = outerEvent.getNormalizedArguments();
			for(String key : argumentRels.keySet()) {
				if(!nodes.containsKey(key))
					nodes.put(key, new TreeSet<CNode>());

				List<CNode> argumentRelNodes = argumentRels.get(key);

				List<CNode> relNodes = arguments.get(key);

				if(relNodes == null) {
					nodes.get(key).addAll(argumentRelNodes);
					continue;
				}

				for( CNode argumentRelNode : argumentRelNodes) {
					boolean found = false;
					for(CNode rel : relNodes) {
						if(rel.getNode().isInsideOf(argumentRelNode.getNode()) &&
								rel.getNode().getTypeName().equals(argumentRelNode.getNode().getTypeName()) ) {
							found = true;
							break;
						}
					}

					if(!found) {
						nodes.get(key).add(argumentRelNode);
					}
				}
			}
		}

		int size = 0;

		for(String key : nodes.keySet())
			size += nodes.get(key).size();

		Map<String, Float> fv = new PatriciaTrie<String, Float>(StringKeyAnalyzer.INSTANCE);

		// Also taken when every outer argument is matched, even if outer events exist.
		if(outerEvents.size() == 0 || size == 0) {
			add(prefix + "NOOUTEREVENTS", fv);
		}
		else {
			add(prefix + "EVENTS" + outerEvents.size(), fv);

			add(prefix + "EVENTS", fv, outerEvents.size());

			for(String key : nodes.keySet()) {
				String spprefix = prefix + key;
				add(spprefix + "EVENTS" + nodes.get(key).size(), fv);
				add(spprefix + "EVENTS", fv, nodes.get(key).size());
			}

			fv = normalize(fv);

			// Pairs each own argument with each remaining outer argument under a prefix naming
			// both their keys.
			for(String type : arguments.keySet()) {
				String spprefix = prefix + type;
				for( String key : nodes.keySet() ) {
					spprefix = prefix + type + key;
					for(CNode innerNode : arguments.get(type)) {
						for(CNode outerNode : nodes.get(key))
							addAll(normalize(getEventNodePairVector(innerNode.getNode(), outerNode.getNode(), spprefix)), fv);
					}
				}
			}
		}

		return fv;
	}

	/**
	 * Node ordering limits each node pair to one order and skips a node paired with itself, across
	 * all type combinations. Unlike the other blocks, the triplet vectors are merged without
	 * normalization.
	 */
	public Map<String, Float> getTripletFeatures(Node trigger, Map<String, List<CNode>> arguments, String prefix) {

		Map<String, Float> fv = new PatriciaTrie<String, Float>(StringKeyAnalyzer.INSTANCE);

		for(Map.Entry<String, List<CNode>> arg1 : arguments.entrySet())
		{
			for(Map.Entry<String, List<CNode>> arg2 : arguments.entrySet())
			{
				for(CNode arg1Node : arg1.getValue())
				{
					for(CNode arg2Node : arg2.getValue()) {

						if(arg1Node.getNode().compareTo(arg2Node.getNode()) < 0) {
							addAll( getTripletVector(trigger, arg1Node.getNode(), arg1.getKey(),  arg2Node.getNode(), arg2.getKey(), prefix), fv);
						}
					}
				}
			}}


		if(fv.size() == 0) {
			add(prefix + "NOTRIPLET", fv);
		}
		return fv;

	}

	/**
	 * Hook for LDA features; here it always yields an empty vector.
	 */
	protected Map<String, Float> getLDAFeatures(Node trigger, Map<String, List<CNode>> arguments) {
		return new PatriciaTrie<String, Float>(StringKeyAnalyzer.INSTANCE);
	}

}
