/*
 * Turns a relation over named entities into a sparse feature map from string keys to float
 * weights. getFeatureVector pairs each entity with the one before it. For each pair and each
 * configured parser it merges bag-of-words features around the pair, walk features along shortest
 * graph paths (plain, optional coreference, event, event-trigger and semantic-role variants),
 * optional phrase-cluster features and word-representation features. Each sub-vector is passed
 * through the inherited normalize before addAll sums it in. Every path variant encodes a path the
 * same way: node names, with the two entity nodes renamed P1 and P2, become edge walks and vertex
 * walks. hasEventRelation runs the event path search only to report whether any pair is connected.
 */
package feature;

import config.Config;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import org.ardverk.collection.PatriciaTrie;
import org.ardverk.collection.StringKeyAnalyzer;

import relation.SentenceRelation;

import standoff.Offset;
import standoff.node.Node;
import standoff.node.Word;
import standoff.nodecollection.Sentence;
import standoff.nodecollection.SentenceNamedEntity;

/**
 * Holds no state of its own; config, add, addAll, normalize, addEWalk, addVWalk, getNGram and the
 * node-level getWordRepresentationVector come from NodePairFeatureGenerator.
 */
public class SentenceRelationFeatureGenerator extends NodePairFeatureGenerator {

	public SentenceRelationFeatureGenerator(Config config, String featureIndex) {
		super(config, featureIndex);
	}

	/**
	 * The test flag is only handed to the superclass constructor; nothing in this class reads it.
	 */
	public SentenceRelationFeatureGenerator(Config config, String featureIndex,
			boolean test) {
		super(config, featureIndex, test);
	}

	/**
	 * Defaults useEvent to false, so the EVENTSP and EVENTTRIGSP path groups are left out.
	 */
	public Map<String, Float> getFeatureVector(SentenceRelation relation){
		return getFeatureVector(relation, false);
	}
	
	/**
	 * Only adjacent entities are paired: for entities A, B, C the pairs are (A,B) and (B,C), never
	 * (A,C). With fewer than two entities no pair is built and the empty map is normalized and
	 * returned. Pair vectors are summed into one map, which is normalized once at the end.
	 */
	public Map<String, Float> getFeatureVector(SentenceRelation relation, boolean useEvent){
		Map<String, Float> fv = new PatriciaTrie<String, Float>(StringKeyAnalyzer.INSTANCE);
		List<SentenceNamedEntity> entities = relation.getEntities();
		SentenceNamedEntity prev = null;
		for(SentenceNamedEntity entity : entities){
			if(prev != null){
				addAll(getFeatureVector(prev, entity, useEvent), fv);
			}
			prev = entity;
		}
		return normalize(fv);
	}

	/**
	 * Bag-of-words and phrase-cluster features go straight into fv, while all path groups gather
	 * in spfv, which is created fresh per parser and normalized as one block before being added.
	 * So the path variants are weighed together against the bag-of-words features, not each on its
	 * own.
	 */
	private Map<String, Float> getFeatureVector(SentenceNamedEntity e1, SentenceNamedEntity e2, boolean useEvent){
		Map<String, Float> fv = new PatriciaTrie<String, Float>(StringKeyAnalyzer.INSTANCE);
		
		Set<String> parserIds = config.getParserIds();
		for(String parserId : parserIds){
			Map<String, Float> spfv = new PatriciaTrie<String, Float>(StringKeyAnalyzer.INSTANCE);
			addAll(normalize(getBOWVector(e1, e2, parserId)), fv);
			if(useEvent)addAll(normalize(getEventSPVector(e1, e2, parserId)), spfv);
			if(useEvent)addAll(normalize(getEventTriggerSPVector(e1, e2, parserId)), spfv);
			addAll(normalize(getSPVector(e1, e2, parserId)), spfv);
			if(config.useSRL())addAll(normalize(getSRLSPVector(e1, e2, parserId)), spfv);
			// Phrase clusters are computed only for the parser id "enju" and only when a phrase
			// cluster database is configured.
			if(config.getPhraseClusterDB() != null && parserId.equals("enju"))
				addAll(normalize(getPhraseClusterVector(e1, e2, parserId)), fv);
			addAll(normalize(spfv), fv);
		}
		// Word-representation features are added after this normalize, so they are not scaled
		// together with the parser features here; the caller's final normalize covers them.
		fv = normalize(fv);
		for(String parserId : config.getWordRepresentationParsers()){
			addAll(normalize(getWordRepresentationVector(e1, e2, "", parserId)), fv);
		}
		return fv;
	}
	
	/**
	 * Sums the node-level vectors over every pairing of the two entities' best nodes. If either
	 * entity has no node the result is empty, with no NO-NODE marker as the path vectors add.
	 */
	private Map<String, Float> getWordRepresentationVector(SentenceNamedEntity e1, SentenceNamedEntity e2, String fhead, String parserId){
		Map<String, Float> fv = new PatriciaTrie<String, Float>(StringKeyAnalyzer.INSTANCE);

		Set<Node> n1nodes = e1.getBestNodes(parserId);
		Set<Node> n2nodes = e2.getBestNodes(parserId);

		if(n1nodes.size() == 0 || n2nodes.size() == 0) return fv;

		for(Node n1 : n1nodes){
			for(Node n2 : n2nodes){
				addAll(getWordRepresentationVector(n1, n2, fhead,  parserId), fv);
			}
		}
		
		return fv;
	}
	
	/**
	 * Looks up the cluster map for a phrase offset in whichever sentence contains it: e1's
	 * sentence if the offset lies inside it, otherwise e2's. Each cluster id in the map becomes
	 * one feature prefix + id; the map's float values are not used.
	 */
	private void addPhraseCluster(SentenceNamedEntity e1, SentenceNamedEntity e2, Offset offset, Map<String, Float> fv, String prefix){
		Sentence s1 = e1.getSentence();
		Sentence s2 = e2.getSentence();
		Map<Integer, Float> phraseCluster = null;
		if(s1 == null || s2 == null) return;
		
		if(offset.isInsideOf(s1.getOffset())){
			phraseCluster = s1.getPhraseCluster(offset);
		}else{
			phraseCluster = s2.getPhraseCluster(offset);
		}

		if(phraseCluster == null) return;
		for(Map.Entry<Integer, Float> entry : phraseCluster.entrySet()){
			add(prefix + entry.getKey(), fv);
		}
	}
	
	/**
	 * Feature keys start with parserId + "CLUSTER", e.g. "enjuCLUSTER". A pair without a sentence
	 * yields only the NOSENT marker.
	 */
	private Map<String, Float> getPhraseClusterVector(SentenceNamedEntity e1, SentenceNamedEntity e2, String parserId){
		Map<String, Float> fv = new PatriciaTrie<String, Float>(StringKeyAnalyzer.INSTANCE);
		
		String prefix = parserId + "CLUSTER";
		Sentence s1 = e1.getSentence();
		Sentence s2 = e2.getSentence();
		if(s1 == null || s2 == null){
			add(prefix + "NOSENT", fv);
			return fv;
		}
		// The TreeSet merges phrase offsets from both sentences, dropping any duplicate and
		// visiting them in Offset order.
		Set<Offset> phraseOffsets = new TreeSet<Offset>();
		phraseOffsets.addAll(e1.getSentence().getPhraseClusters().keySet());
		int sentStart = e1.getSentence().getOffset().getStartOffset();
		int sentEnd = e1.getSentence().getOffset().getEndOffset();
		// Reference comparison: when the entities sit in different sentence objects, the span
		// widens to run from the earliest sentence start to the latest sentence end.
		if(s1 != s2){
			phraseOffsets.addAll(e2.getSentence().getPhraseClusters().keySet());
			sentStart = Math.min(sentStart, e2.getSentence().getOffset().getStartOffset());
			sentEnd = Math.max(sentEnd, e2.getSentence().getOffset().getEndOffset());
		}
		// Example with sentence [0,60), e1 [10,15) and e2 [30,40): left is [0,10), right is
		// [40,60) and center is [15,30), the gap between the entities whichever comes first.
		Offset leftRegion = new Offset(sentStart, Math.min(e1.getOffset().getStartOffset(), e2.getOffset().getStartOffset()));
		Offset rightRegion = new Offset(Math.max(e1.getOffset().getEndOffset(), e2.getOffset().getEndOffset()), sentEnd);
		Offset centerRegion = new Offset(Math.min(e1.getOffset().getEndOffset(), e2.getOffset().getEndOffset()), Math.max(e1.getOffset().getStartOffset(), e2.getOffset().getStartOffset()));
		
		// The first region that contains the phrase decides its tag: L, C or R. Phrases that hold
		// both entities are tagged S. Any other phrase adds nothing.
		for(Offset phraseOffset : phraseOffsets){
			if(phraseOffset.isInsideOf(leftRegion)){
				addPhraseCluster(e1, e2, phraseOffset, fv, prefix + "L");
			}else if(phraseOffset.isInsideOf(centerRegion)){
				addPhraseCluster(e1, e2, phraseOffset, fv, prefix + "C");
			}else if(phraseOffset.isInsideOf(rightRegion)){
				addPhraseCluster(e1, e2, phraseOffset, fv, prefix + "R");
			}else if(e1.getOffset().isInsideOf(phraseOffset) && e2.getOffset().isInsideOf(phraseOffset)){
				addPhraseCluster(e1, e2, phraseOffset, fv, prefix + "S");
			}else if(!e1.getOffset().isInsideOf(phraseOffset) && e2.getOffset().isInsideOf(phraseOffset)){
			}
		}
		// Besides the regional tags, clusters of phrases attached to each entity's own best words
		// are added as P1- and P2- features. Words with no phrase offsets are skipped.
		for(Word word : e1.getBestWords(parserId))
		{
			if(word.getPhraseClusterOffsets() == null) continue;
			for(Offset offset : word.getPhraseClusterOffsets()){
				for(Map.Entry<Integer,Float> entry : e1.getSentence().getPhraseCluster(offset).entrySet()){
					add(prefix + "P1-" + entry.getKey(), fv);
				}
			}
		}
		for(Word word : e2.getBestWords(parserId))
		{
			if(word.getPhraseClusterOffsets() == null) continue;
			for(Offset offset : word.getPhraseClusterOffsets()){
				for(Map.Entry<Integer,Float> entry : e2.getSentence().getPhraseCluster(offset).entrySet()){
					add(prefix + "P2-" + entry.getKey(), fv);
				}
			}
		}
		// Adds a marker when nothing else was found, so the cluster vector is never empty.
		if(fv.size() == 0) add(prefix + "NOPHRASECLUST", fv);
		return fv;
	}
	
	/**
	 * Uses only e1's sentence and its inner words for this parser. Array indices are treated as
	 * word positions, so the map's value order is taken as text order.
	 */
	protected Map<String, Float> getBOWVector(SentenceNamedEntity e1, SentenceNamedEntity e2, String parserId){
		Map<String, Float> fv = new PatriciaTrie<String, Float>(StringKeyAnalyzer.INSTANCE);
		
		Sentence sentence = e1.getSentence();
		Map<Offset, Word> words = sentence.getInnerWords(parserId);
		Object[] sortedWords = words.values().toArray();
		int start = -1;
		int end = -1;
		// start ends as the index of the first word inside either entity. end ends as the highest
		// index whose end offset equals either entity's end offset. Both stay -1 if no word
		// matches.
		for(int i = 0; i < sortedWords.length; ++ i){
			if(((Word)sortedWords[i]).getOffset().isInsideOf(e1.getOffset()) && start == -1) start = i;
			if(((Word)sortedWords[i]).getOffset().isInsideOf(e2.getOffset()) && start == -1) start = i;
			if(((Word)sortedWords[i]).getEndOffset() == e1.getOffset().getEndOffset() && end < i) end = i;
			if(((Word)sortedWords[i]).getEndOffset() == e2.getOffset().getEndOffset() && end < i) end = i;
		}

		final int N_WINDOW = 3;
		
		// Example: with start = 5 the "before" window begins at word 2's start offset, and bBefore
		// runs from the sentence start up to there. With start at most 3 there is no far-before
		// region.
		int bBeforeEnd = sentence.getOffset().getStartOffset();
		if(start > N_WINDOW) bBeforeEnd = ((Word)sortedWords[start - N_WINDOW]).getStartOffset();
		
		Offset bBefore = new Offset(sentence.getOffset().getStartOffset(), bBeforeEnd);
		Offset before = new Offset(bBeforeEnd, Math.min(e1.getOffset().getStartOffset(), e2.getOffset().getStartOffset()));
		// middle is the gap between non-overlapping entities, in either order. Overlapping or
		// touching entities keep the empty span (0,0).
		Offset middle = new Offset(0, 0);
		if(e1.getOffset().getStartOffset() > e2.getOffset().getEndOffset())
			middle = new Offset(e2.getOffset().getEndOffset(), e1.getOffset().getStartOffset());
		else if (e2.getOffset().getStartOffset() > e1.getOffset().getEndOffset())
			middle = new Offset(e1.getOffset().getEndOffset(), e2.getOffset().getStartOffset());
		// Example: end = 4 in a 10-word sentence puts aAfterStart at word 7's end offset. "after"
		// then covers words 5 to 7 and aAfter the rest. If word end+3 does not exist, aAfterStart
		// stays at the sentence end.
		int aAfterStart = sentence.getOffset().getEndOffset();
		if(end + N_WINDOW < sortedWords.length)
			aAfterStart = ((Word)sortedWords[end + N_WINDOW]).getEndOffset();
		Offset after = new Offset(Math.max(e1.getOffset().getEndOffset(), e2.getOffset().getEndOffset()), aAfterStart);
		Offset aAfter = new Offset(aAfterStart, sentence.getOffset().getEndOffset());
		
		List<String> wordList = new Vector<String>();

		// Sentence-start marker, added when fewer than three words precede the first entity word,
		// or when no word was found at all (start = -1).
		if(start < N_WINDOW) wordList.add("BS:^:B");
		// Tokens are "B" + parser + ":" + base + POS, with :B, :M or :A for the near windows.
		// Words in the far regions get no suffix, and words that fall in no region, such as those
		// inside the entities, are skipped. The order of the tests matters: the first region that
		// contains the word wins.
		for(Offset off : words.keySet()){
			StringBuilder sb = new StringBuilder();
			sb.append("B");
			sb.append(parserId);
			sb.append(":");
			Word word = words.get(off);
			sb.append(word.getBase() + word.getPos());
			if(off.isInsideOf(bBefore)){
				// far before the entities: no position suffix
			}else if(off.isInsideOf(before)){
				sb.append(":B");
			}else if(off.isInsideOf(middle)){
				sb.append(":M");
			}else if(off.isInsideOf(after)){
				sb.append(":A");
			}else if(off.isInsideOf(aAfter)){
				// far after the entities: no position suffix
			}else{
				continue;
			}
			String name = sb.toString();
			wordList.add(name);
		}
		
		// Sentence-end marker, added when fewer than three words follow the last entity word, e.g. end=8 in a
		// 10-word sentence.
		if(end + N_WINDOW >= sortedWords.length)wordList.add("AE:$:A");
		
		// The loop runs only for i = 1, so only unigram features of the form "NGRAM1" + parserId +
		// token are produced.
		for(int i = 1; i < 2; ++ i){
			List<String> ngramList = getNGram(wordList, i);
			for(String ngramString : ngramList){
				add("NGRAM" + i + parserId + ngramString, fv);
			}
		}
		
		return fv;
	}
	

	/**
	 * Identity comparison renames the two endpoint nodes P1 and P2 so that walks ignore the entity
	 * words themselves. Every other node is named by its base form.
	 */
	private String getName(Node node, Node n1, Node n2){
		if(node == n1){
			return "P1";
		}else if(node == n2){
			return "P2";
		}else{
			return node.getBase();
		}
	}

	private Map<String, Float> getSPVector(SentenceNamedEntity e1, SentenceNamedEntity e2, String parserId){
		return getSPVector(e1, e2, parserId, "SP");
	}

	/**
	 * Every pairing of the two entities' best nodes contributes. Pairings with no path, or with
	 * the same node on both sides, add SELF-NODE or NO-PATH markers directly to fv instead of walk
	 * features.
	 */
	private Map<String, Float> getSPVector(SentenceNamedEntity e1, SentenceNamedEntity e2, String parserId, String fhead){
		String head = fhead + parserId;
		Map<String, Float> fv = new PatriciaTrie<String, Float>(StringKeyAnalyzer.INSTANCE);
		
		Set<Node> n1nodes = e1.getBestNodes(parserId);
		Set<Node> n2nodes = e2.getBestNodes(parserId);

		if(n1nodes.size() == 0 || n2nodes.size() == 0){
			add(head + "NO-NODE", fv);
			return fv;
		}

		for(Node n1 : n1nodes){
			for(Node n2 : n2nodes){
				
				// With coreference enabled, each pair of coref mentions that share a sentence
				// object is searched as well. Each mention pair's walks are normalized, summed
				// into corefFv, and that sum is normalized into fv under a "COREF" prefix.
				if(config.useCoref()){
					Map<String, Float> corefFv = new PatriciaTrie<String, Float>(StringKeyAnalyzer.INSTANCE);
					for(Node n1coref : n1.getCorefMentions()){
						for(Node n2coref : n2.getCorefMentions()){
							if(n1coref.getNodeCollection().getSentence() != n2coref.getNodeCollection().getSentence()) continue;
							GraphSearcher corefSearcher = new GraphSearcher(config);
							List<List<Node>> shortestPaths = corefSearcher.getShortestPath(n1coref, n2coref);
							// This tests the outer nodes n1 and n2, not the mentions, so one
							// SELF-NODE marker is added for each same-sentence mention pair
							// whenever n1 is n2.
							if(n1 == n2){
								add(head + "COREF" + "SELF-NODE", corefFv);
								continue;
							}
							if(shortestPaths.size() == 0){
								add(head + "COREF" + "NO-PATH", corefFv);
								continue;
							}
							Map<String, Float> innerCorefFv = new PatriciaTrie<String, Float>(StringKeyAnalyzer.INSTANCE);
							for(List<Node> shortestPath : shortestPaths){
								Node prev = null;
								String prevDep = null;
								String nextString = "";
								String prevString;
								// prevString and nextString slide one node along the path. For
								// path a -d1- b -d2- c the edge walks are (a,d1,b) and (b,d2,c).
								// The only vertex walk is (d1,b,d2), since it needs a preceding
								// dependency label.
								for(Node next : shortestPath){
									prevString = nextString;
									nextString = getName(next,n1,n2);
									if(prev != null){
										String dep = prev.getDependency(next);
										//E-WALK feature
										addEWalk(innerCorefFv, head+"COREF", prevString, dep, nextString);
										//V-WALK feature
										if(prevDep != null)
											addVWalk(innerCorefFv, head+"COREF", prevDep, nextString, dep);
										prevDep = dep;
									}
									prev = next;
								}
							}
							addAll(normalize(innerCorefFv),corefFv);
						}
					}
					addAll(normalize(corefFv),fv);
				}
				
				// A new GraphSearcher is built for every node pairing, so no search result is
				// carried from one pairing to the next.
				Map<String, Float> treeFv = new PatriciaTrie<String, Float>(StringKeyAnalyzer.INSTANCE);
				GraphSearcher searcher = new GraphSearcher(config);
				List<List<Node>> shortestPaths = searcher.getShortestPath(n1, n2);
				if(n1 == n2){
					add(head + "SELF-NODE", fv);
					continue;
				}
				if(shortestPaths.size() == 0){
					add(head + "NO-PATH", fv);
					continue;
				}
				for(List<Node> shortestPath : shortestPaths){
					Node prev = null;
					String prevDep = null;
					String nextString = "";
					String prevString;
					for(Node next : shortestPath){
						prevString = nextString;
						nextString = getName(next,n1,n2);
						if(prev != null){
							String dep = prev.getDependency(next);
							//E-WALK feature
							addEWalk(treeFv, head, prevString, dep, nextString);
							//V-WALK feature
							if(prevDep != null)
								addVWalk(treeFv, head, prevDep, nextString, dep);
							prevDep = dep;
						}
						prev = next;
					}
				}
				addAll(normalize(treeFv),fv);
			}
		}
		return normalize(fv);
	}

	
	/**
	 * Like getName, but a non-entity node whose node collection has a best predicate clue type
	 * other than empty or "NEGATIVE" is named EVENT. Walks through any such trigger then share one
	 * name.
	 */
	private String getEventName(Node node, Node n1, Node n2){
		if(node == n1){
			return "P1";
		}else if(node == n2){
			return "P2";
		}else{
			String bestType = node.getNodeCollection().getBestPredClueType();
			if(!node.isEntity() && !bestType.equals("") && !bestType.equals("NEGATIVE")){
				return "EVENT";
			}
			return node.getBase();
		}
	}

	private Map<String, Float> getEventTriggerSPVector(SentenceNamedEntity e1, SentenceNamedEntity e2, String parserId){
		return getEventTriggerSPVector(e1, e2, parserId, "EVENTTRIGSP");
	}
	
	private Map<String, Float> getEventTriggerSPVector(SentenceNamedEntity e1, SentenceNamedEntity e2, String parserId, String fhead){
		String head = fhead + parserId;
		Map<String, Float> fv = new PatriciaTrie<String, Float>(StringKeyAnalyzer.INSTANCE);
		
		Set<Node> n1nodes = e1.getBestNodes(parserId);
		Set<Node> n2nodes = e2.getBestNodes(parserId);

		if(n1nodes.size() == 0 || n2nodes.size() == 0){
			add(head + "NO-NODE", fv);
			return fv;
		}

		for(SentenceNamedEntity sne : e1.getSentence().getPlainEntityList()){
			if(!sne.isPlain()) continue;
			double bestScore = sne.getPredConfidence(sne.getBestPredClueType());
			
			for(Map.Entry<String, Node> clueNodes : sne.getPlainClueNodes().entrySet()){
				if(sne.getPredConfidence(clueNodes.getValue().getName()) < config.getThreshold().getThreshold(bestScore, clueNodes.getValue().getName()) || clueNodes.getValue().getName().equals("NEGATIVE")){
					continue;
				}
				
				if(!clueNodes.getValue().getName().endsWith("L1@CL") && !clueNodes.getValue().getName().endsWith("L2@CL") && !clueNodes.getValue().getName().endsWith("@Polarity")){ //layer1, layer2 or polarity
					continue;
				}

				String trigHead = head + clueNodes.getKey();
				for(Node clueNode : clueNodes.getValue().getNodeCollection().getBestNodes(parserId)){

					for(Node n1 : n1nodes){
						for(Node n2 : n2nodes){
							if(n1 == n2){
								add(trigHead + "SELF-NODE", fv);
								continue;
							}
							
							GraphSearcher searcher1 = new GraphSearcher(config);
							// Token paths are searched from n1 to the trigger node and from the
							// trigger to n2. If either leg has no path, NO-PATH is added for that
							// pairing.
							List<List<Node>> shortestPaths1 = searcher1.getTokenShortestPath(n1, clueNode);
							GraphSearcher searcher2 = new GraphSearcher(config);
							List<List<Node>> shortestPaths2 = searcher2.getTokenShortestPath(clueNode, n2);
							if(shortestPaths1.size() == 0 || shortestPaths2.size() == 0){
								add(trigHead + "NO-PATH", fv);
								continue;
							}
							Map<String, Float> treeFv = new PatriciaTrie<String, Float>(StringKeyAnalyzer.INSTANCE);
							for(List<Node> shortestPath1 : shortestPaths1){
								for(List<Node> shortestPath2 : shortestPaths2){
									// Dropping the last node of the first leg keeps the trigger
									// once: [n1,a,t] + [t,b,n2] gives [n1,a,t,b,n2]. Every
									// combination of first-leg and second-leg paths is walked.
									List<Node> shortestPath = new Vector<Node>(shortestPath1.subList(0, shortestPath1.size() - 1));
									shortestPath.addAll(shortestPath2);
									Node prev = null;
									String prevDep = null;
									String nextString = "";
									String prevString;
									for(Node next : shortestPath){
										prevString = nextString;
										nextString = getEventName(next,n1,n2);
										if(prev != null){
											String dep = prev.getTokenDependency(next);
											//E-WALK feature
											addEWalk(treeFv, trigHead, prevString, dep, nextString);
											//V-WALK feature
											if(prevDep != null)
												addVWalk(treeFv, trigHead, prevDep, nextString, dep);
											prevDep = dep;
										}
										prev = next;
									}
								}
							}
							addAll(normalize(treeFv), fv);
						}
					}
				}
			}
		}
		// Returned without a final normalize here; getFeatureVector normalizes it before adding it
		// to spfv.
		return fv;
	}
	
	private Map<String, Float> getEventSPVector(SentenceNamedEntity e1, SentenceNamedEntity e2, String parserId){
		return getEventSPVector(e1, e2, parserId, "EVENTSP");
	}

	/**
	 * Same pairing and walk scheme as getSPVector, but it uses the event graph search and event
	 * dependency labels. A HAS-PATH marker goes into each pairing's vector before its walks.
	 */
	private Map<String, Float> getEventSPVector(SentenceNamedEntity e1, SentenceNamedEntity e2, String parserId, String fhead){
		String head = fhead + parserId;
		Map<String, Float> fv = new PatriciaTrie<String, Float>(StringKeyAnalyzer.INSTANCE);
		
		Set<Node> n1nodes = e1.getBestNodes(parserId);
		Set<Node> n2nodes = e2.getBestNodes(parserId);

		if(n1nodes.size() == 0 || n2nodes.size() == 0){
			add(head + "NO-NODE", fv);
			return fv;
		}

		for(Node n1 : n1nodes){
			for(Node n2 : n2nodes){
				GraphSearcher searcher = new GraphSearcher(config);
				List<List<Node>> shortestPaths = searcher.getEventShortestPath(n1, n2);
				if(n1 == n2){
					add(head + "SELF-NODE", fv);
					continue;
				}
				if(shortestPaths.size() == 0){
					add(head + "NO-PATH", fv);
					continue;
				}
				Map<String, Float> treeFv = new PatriciaTrie<String, Float>(StringKeyAnalyzer.INSTANCE);
				add(head + "HAS-PATH", treeFv);
				for(List<Node> shortestPath : shortestPaths){
					Node prev = null;
					String prevDep = null;
					String nextString = "";
					String prevString;
					for(Node next : shortestPath){
						prevString = nextString;
						nextString = getEventName(next,n1,n2);
						if(prev != null){
							String dep = prev.getEventDependency(next);
							//E-WALK feature
							addEWalk(treeFv, head, prevString, dep, nextString);
							//V-WALK feature
							if(prevDep != null)
								addVWalk(treeFv, head, prevDep, nextString, dep);
							prevDep = dep;
						}
						prev = next;
					}
				}
				addAll(normalize(treeFv),fv);
			}
		}
		return normalize(fv);
	}
	
	private Map<String, Float> getSRLSPVector(SentenceNamedEntity e1, SentenceNamedEntity e2, String parserId){
		return getSRLSPVector(e1, e2, parserId, "SRLSP");
	}
	
	/**
	 * Endpoints are the semantic-role nodes containing each entity, not the parser's best nodes,
	 * so parserId only affects the feature prefix. Edges are labelled with the plain dependency,
	 * and nodes are named with getEventName.
	 */
	private Map<String, Float> getSRLSPVector(SentenceNamedEntity e1, SentenceNamedEntity e2, String parserId, String fhead){
		String head = fhead + parserId;
		Map<String, Float> fv = new PatriciaTrie<String, Float>(StringKeyAnalyzer.INSTANCE);
		
		Set<Node> n1nodes = e1.getIncludingSemanticRoles();
		Set<Node> n2nodes = e2.getIncludingSemanticRoles();

		if(n1nodes.size() == 0 || n2nodes.size() == 0){
			add(head + "NO-NODE", fv);
			return fv;
		}

		for(Node n1 : n1nodes){
			for(Node n2 : n2nodes){
				
				GraphSearcher searcher = new GraphSearcher(config);
				List<List<Node>> shortestPaths = searcher.getSRLShortestPath(n1, n2);
				if(n1 == n2){
					add(head + "SELF-NODE", fv);
					continue;
				}
				if(shortestPaths.size() == 0){
					add(head + "NO-PATH", fv);
					continue;
				}
				Map<String, Float> treeFv = new PatriciaTrie<String, Float>(StringKeyAnalyzer.INSTANCE);
				for(List<Node> shortestPath : shortestPaths){
					Node prev = null;
					String prevDep = null;
					String nextString = "";
					String prevString;
					for(Node next : shortestPath){
						prevString = nextString;
						nextString = getEventName(next,n1,n2);
						if(prev != null){
							String dep = prev.getDependency(next);
							//E-WALK feature
							addEWalk(treeFv, head, prevString, dep, nextString);
							//V-WALK feature
							if(prevDep != null)
								addVWalk(treeFv, head, prevDep, nextString, dep);
							prevDep = dep;
						}
						prev = next;
					}
				}
				addAll(normalize(treeFv),fv);
			}
		}
		return normalize(fv);
	}
	
	
	
	/**
	 * Applies the same adjacent-pair, per-parser and node-pairing loops as getEventSPVector.
	 * Returns true at the first pairing of distinct nodes with at least one event shortest path,
	 * which is the case where HAS-PATH would be emitted. Returns false for fewer than two entities
	 * or when no pairing connects.
	 */
	public boolean hasEventRelation(SentenceRelation relation){
		List<SentenceNamedEntity> entities = relation.getEntities();
		SentenceNamedEntity prev = null;
		for(SentenceNamedEntity entity : entities){
			if(prev != null){
				for(String parserId : config.getParserIds()){
					
					Set<Node> n1nodes = prev.getBestNodes(parserId);
					Set<Node> n2nodes = entity.getBestNodes(parserId);

					if(n1nodes.size() == 0 || n2nodes.size() == 0){
						continue;
					}

					for(Node n1 : n1nodes){
						for(Node n2 : n2nodes){
							GraphSearcher searcher = new GraphSearcher(config);
							List<List<Node>> shortestPaths = searcher.getEventShortestPath(n1, n2);
							if(n1 == n2){
								continue;
							}
							if(shortestPaths.size() == 0){
								continue;
							}
							return true;
						}
					}
				}
			}
			prev = entity;
		}
		return false;
	}

}
