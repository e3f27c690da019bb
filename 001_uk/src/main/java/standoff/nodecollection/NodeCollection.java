package standoff.nodecollection;

import config.Config;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;

import org.ardverk.collection.PatriciaTrie;
import org.ardverk.collection.StringKeyAnalyzer;

import standoff.Offset;
import standoff.node.Document;
import standoff.node.Node;
import standoff.node.Word;

/**
 * Groups the annotation nodes that share one text span, keyed by the standoff id of the layer each
 * came from, and links such groups into a containment tree through addChild. Head-node and
 * head-word lookups, dictionary lookups and predicted entity confidences are all computed per
 * parser id from config.getParserIds().
 */
public class NodeCollection implements Comparable<NodeCollection> {

	/**
	 * Lists keep insertion order, so position-based choices in getNode (first unreferenced node,
	 * last node as fallback) follow the order nodes were passed to the constructor.
	 */
	protected Map<String, List<Node>> nodesMap;
	/**
	 * Cache for getNode; once a parser id is stored here, later calls return it without looking at
	 * nodesMap again.
	 */
	protected Map<String, Node> bestNodeMap;
	/**
	 * Filled lazily by getBestWords(); null means it has not been computed yet, and after the
	 * first call it is never rebuilt.
	 */
	protected Set<NodeCollection> bestWords;
	protected Offset offset;
	/**
	 * Holds only the collection that attached this one directly in addChild, not every ancestor.
	 */
	protected List<NodeCollection> parents;
	protected List<NodeCollection> children;
	
	protected Set<Node> includingSemanticRoles;

	
	protected Map<String, Node> parentSentenceClauseMap;
	
	/**
	 * Per parser id, the enclosing collections kept by addChild, with any entry that contains
	 * another entry dropped.
	 */
	protected Map<String, List<NodeCollection>> enclosingNodeMap;
	
	protected Map<String, Word> wordNodes;
	/**
	 * The constructor creates one inner map for every configured parser id, so setWord and
	 * addChild can call get(parserId) without a null check only for those ids.
	 */
	protected Map<String, Map<Offset, Word>> innerWordOffsets;

	protected Document document;
	protected Sentence sentence;

	protected Map<String, List<SentenceNamedEntity>> parentEntityMap;
	
	protected List<SentenceNamedEntity> innerEntities;
	
	/**
	 * Set in the constructor when any node's type name is a required entity type in the
	 * configuration.
	 */
	protected boolean isRequiredEntity;

	protected List<Node> goldParentEntityNodes;

	/**
	 * Entity type to confidence, combined on repeat entries by addPredEntityType.
	 */
	protected Map<String, Double> predEntityTypes;

	/**
	 * Kept only when co-occurrence mentions are enabled; the constructor clears it otherwise.
	 */
	protected Node mention;
	
	protected Config config = null;

	/**
	 * Picks the class from the first node, in list order and skipping SRL nodes, that matches a
	 * rule: a node named sentence gives a Sentence; a gold or predicted entity node or a gold clue
	 * node gives a SentenceNamedEntity; with no match a plain NodeCollection is built. Word nodes
	 * are registered last, after the constructor has created the per-parser word maps.
	 */
	public static NodeCollection createNodeCollection(Config config, Document doc, List<Node> nodes, Offset offset) {
		NodeCollection nodeCollection = null;
		for(Node node : nodes) {
			if(node.getStandOffId().equals("SRL")) {
				continue;
			}
			else if(node.getName().equals("sentence")) {
				nodeCollection = new Sentence(config, doc, nodes, offset);
				break;
			}
			else if(node.getStandOffId().equals("StandOff") && config.isGoldEntity(node.getName())) {
				nodeCollection = new SentenceNamedEntity(config, doc, nodes, offset);
				break;
			}
			else if(node.getStandOffId().equals("NER") && config.isPredictNamedEntity(node.getName())) {
				nodeCollection = new SentenceNamedEntity(config, doc, nodes, offset);
				break;
			}
			else if(node.getStandOffId().equals("StandOff") && node.isGoldClueType()) {
		        nodeCollection = new SentenceNamedEntity(config, doc, nodes, offset);
				break;
			}
			else if(node.getStandOffId().equals("NE") && config.isPredEntity(node.getName())) {
		        nodeCollection = new SentenceNamedEntity(config, doc, nodes, offset);
				break;
			}
		}
		// Appends to the caller's list a MENTION copy of the first parser node whose first cat
		// value starts with N. The subclass constructors above ran before this step, while the
		// plain NodeCollection built below sees the appended node.
		if(config.useCooccMention()) {
			for(Node parsedNode : nodes) {
				Set<String> parserIds = config.getParserIds();
				if(parserIds.contains(parsedNode.getStandOffId())) {
					Map<String, List<String>> attributes = parsedNode.getAttributes();
					if(attributes == null || !attributes.containsKey("cat") ||
							!attributes.get("cat").get(0).startsWith("N")) continue;
					Node noun = Node.copyNode(config, parsedNode, "MENTION", "StandOff");
					nodes.add(noun);
					break;
				}
			}
		}
		if(nodeCollection == null) {
			nodeCollection = new NodeCollection(config, doc, nodes, offset);
		}
		// The standoff id of each Word must be a configured parser id, because setWord looks up
		// the inner word map created for it by the constructor.
		for(Node node : nodes) {
			if(node instanceof Word) {
				nodeCollection.setWord(node.getStandOffId(), (Word)node);
			}
		}
		return nodeCollection;
	}

	/**
	 * Records the word both as this collection's own word for the parser and among its inner words
	 * keyed by offset.
	 */
	public void setWord(String standOffId, Word word) {
		assert(word != null);
		wordNodes.put(standOffId, word);
		innerWordOffsets.get(standOffId).put(word.getOffset(), word);
	}

	public Map<String, Word> getWords() {
		return wordNodes;
	}

	public Word getWord(String standOffId) {
		return wordNodes.get(standOffId);
	}

	/**
	 * Returns this collection's own word for the parser when it has one; otherwise collects the
	 * head words of every node from getBestNodes. An empty result is only logged, and only when
	 * verbosity is above 2.
	 */
	public Set<Word> getBestWords(String standOffId) {
		Set<Word> words = new TreeSet<Word>();
		Word word = getWord(standOffId);
		if(word == null) {
			Set<Node> bestNodes = getBestNodes(standOffId);
			for(Node bestNode : bestNodes) {
				words.addAll(bestNode.getHeadWords());
			}
		}
		else {
			words.add(word);
		}
		if(words.size() == 0 && config.getVerbose() > 2) {
			System.err.println("Parser " + standOffId + " has no head word for " + getString());
		}
		return words;
	}
	
	public Map<String, List<SentenceNamedEntity>> getParentEntityMap() {
		return parentEntityMap;
	}

	public Map<Offset, Word> getInnerWords(String parserId) {
		return innerWordOffsets.get(parserId);
	}
	
	public List<NodeCollection> getChildren() {
		return children;
	}

	/**
	 * Each node is claimed by this collection through setNodeCollection; the assertion expects
	 * that no other collection owns it yet.
	 */
	protected NodeCollection(Config config, Document doc, List<Node> nodes, Offset offset) {
		this.config = config;
		document = doc;
		isRequiredEntity = false;
		nodesMap = new TreeMap<String, List<Node>>();
		mention = null;
		for(Node node : nodes) {
			if(!nodesMap.containsKey(node.getStandOffId())) {
				nodesMap.put(node.getStandOffId(), new Vector<Node>());
			}
			nodesMap.get(node.getStandOffId()).add(node);
			assert (node.getNodeCollection() == null);
			node.setNodeCollection(this);
			if(config.isRequiredEntity(node.getTypeName())) {
				isRequiredEntity = true;
			}
			if(node.getName().equals("MENTION")) {
				mention = node;
			}
		}
		// A MENTION node found above is dropped again when co-occurrence mentions are disabled, so
		// getMention is then always null.
		if(!config.useCooccMention()) mention = null;
		bestNodeMap = new PatriciaTrie<String, Node>(StringKeyAnalyzer.INSTANCE);
		this.offset = offset;
		parents = new Vector<NodeCollection>();
		children = new Vector<NodeCollection>();
		includingSemanticRoles = new TreeSet<Node>();
		wordNodes = new PatriciaTrie<String, Word>(StringKeyAnalyzer.INSTANCE);
		parentEntityMap = new TreeMap<String, List<SentenceNamedEntity>>();
		innerEntities = new Vector<SentenceNamedEntity>();
		goldParentEntityNodes = new Vector<Node>();
		predEntityTypes = new PatriciaTrie<String, Double>(StringKeyAnalyzer.INSTANCE);
		innerWordOffsets = new TreeMap<String, Map<Offset, Word>>();
		parentSentenceClauseMap = new PatriciaTrie<String, Node>(
				StringKeyAnalyzer.INSTANCE);
		enclosingNodeMap = new TreeMap<String, List<NodeCollection>>();
		Set<String> parserIds = config.getParserIds();
		bestWords = null;
		// Pre-creating these maps is what lets setWord and addChild write inner words without
		// creating the map first.
		for(String parserId : parserIds) {
			innerWordOffsets.put(parserId, new TreeMap<Offset, Word>());
		}
	}

	/**
	 * Inserts a collection that lies inside this one, pushing it down into every existing child
	 * that contains it, recursively. Each level the insert passes through first records the
	 * child's words among its inner words, passes down its enju sentence clause and SRL nodes, and
	 * updates the child's enclosing lists, so all levels on the way down see the new child.
	 */
	public void addChild(NodeCollection nodeCollection) {
		Set<String> parserIds = config.getParserIds();
		for(String parserId : parserIds) {
			Word word = nodeCollection.getWord(parserId);
			if(word != null) {
				assert(word instanceof Word);
				innerWordOffsets.get(parserId).put(word.getOffset(), word);
			}
			//set sentence clause
			if(parserId.equals("enju") && hasNode(parserId) && nodeCollection.hasNode(parserId)) {
				List<Node> nodes = getNodes(parserId);
				for(Node node : nodes) {
					Map<String,List<String>> attributes = node.getAttributes();
					if(attributes != null) {
						if(attributes.containsKey("cat")) {
							if("S".equals(attributes.get("cat").get(0))) {
								nodeCollection.setParentSentenceClause(parserId, node);
								break;
							}
						}
					}
				}
			}
			//add semantic roles
			if(config.useSRL()) {
				if(hasNode("SRL")) {
					nodeCollection.addIncludingSemanticRoles(getNodes("SRL"));
				}
			}
		}
		// For each parser that has nodes here, the child's enclosing list drops any entry that
		// contains this collection and then gains this collection, so the tighter enclosing span
		// replaces the wider one.
		for(String parserId : parserIds) {
			List<Node> nodes = getNodes(parserId);
			if(nodes == null || nodes.size() == 0) continue;
			if(!nodeCollection.enclosingNodeMap.containsKey(parserId)) {
				nodeCollection.enclosingNodeMap.put(parserId, new Vector<NodeCollection>());
			}
			//add enclosing parent node 
			List<NodeCollection> parents = nodeCollection.enclosingNodeMap.get(parserId);
			for(Iterator<NodeCollection> parentIt = parents.iterator(); parentIt.hasNext();) {
				NodeCollection parent = parentIt.next();
				//current should be child
				if(isInsideOf(parent)) {
					parentIt.remove();
				}
			}
			nodeCollection.enclosingNodeMap.get(parserId).add(this);
		}

		//add entity to child node
		if(nodeCollection.isEntity() && nodeCollection instanceof SentenceNamedEntity) {
			boolean hasWord = false;
			for(String parserId : parserIds) {
				if(getWord(parserId) != null) {  //current node is clue word node
					hasWord = true;
					break;
				}
			}
			if(hasWord) {
				SentenceNamedEntity namedEntity = (SentenceNamedEntity) nodeCollection;
				boolean hasGoldEntity = false;
				for(String entity : config.getGoldEntities()) {
					if(namedEntity.getGoldEntities().containsKey(entity)) {
						hasGoldEntity = true;
					}
				}
				if(hasGoldEntity) {
					innerEntities.add(namedEntity);
				}
			}
		}
		// This local count shadows the parents field. Example: if this spans 0-20 with children
		// 0-10 and 5-15, a new collection at 6-9 lies inside both and is pushed into each of them,
		// so it is not attached here.
		int parents = 0;
		for(NodeCollection child : children) {
			if(child == nodeCollection) {
				parents++;
			}
			else if(nodeCollection.isInsideOf(child)) {
				child.addChild(nodeCollection);
				parents++;
			}
		}
		// No existing child contains the new collection, so it becomes a direct child with this as
		// its parent. For each parser where the new child has nodes, the child itself is added to
		// its own enclosing list after dropping entries that contain this collection.
		if(parents == 0) {
			nodeCollection.parents.add(this);
			for(String parserId : parserIds) {
				List<Node> nodes = nodeCollection.getNodes(parserId);
				if(nodes == null || nodes.size() == 0) continue;
				List<NodeCollection> nodeList = new Vector<NodeCollection>();
				nodeList.add(nodeCollection);
				if(nodeCollection.enclosingNodeMap.get(parserId) == null) {
					nodeCollection.enclosingNodeMap.put(parserId, nodeList);
				}
				else {
					List<NodeCollection> enclosingParents = 
						nodeCollection.enclosingNodeMap.get(parserId);
					for(Iterator<NodeCollection> parentIt = enclosingParents.iterator(); parentIt.hasNext();) {
						NodeCollection parent = parentIt.next();
						//current should be child
						if(isInsideOf(parent)) {
							parentIt.remove();
						}
					}
					nodeCollection.enclosingNodeMap.get(parserId).addAll(nodeList);
				}
			}
			children.add(nodeCollection);
			return;
		}
	}

	private void addIncludingSemanticRoles(List<Node> nodes) {
		includingSemanticRoles.addAll(nodes);
	}

	private void setParentSentenceClause(String standOffId, Node node) {
		parentSentenceClauseMap.put(standOffId, node);
	}

	public Node getParentSentenceClause(String standOffId) {
		return parentSentenceClauseMap.get(standOffId);
	}

	/**
	 * True when this span lies within the other collection's span, by the rule of
	 * Offset.isInsideOf.
	 */
	protected boolean isInsideOf(NodeCollection node) {
		return offset.isInsideOf(node.getOffset());
	}

	public Offset getOffset() {
		return offset;
	}
	
	public List<NodeCollection> getParents() {
		return parents;
	}
	
	public Map<String, List<Node>> getNodes() {
		return nodesMap;
	}
	
	public List<Node> getNodes(String parserId) {
		return nodesMap.get(parserId);
	}
	/**
	 * Picks one representative node for the parser and caches it. A Word reached in list order is
	 * returned at once. Otherwise a node is marked when any node of this collection lists it under
	 * a dependency or token-dependency key starting with "<-"; the first unmarked node is
	 * returned, and if every node is marked, the last node is returned. Example: nodes [A, B]
	 * where A has an "<-" dependency containing B gives A.
	 */
	public Node getNode(String parserId) {
		
		//find root node
		if(bestNodeMap.containsKey(parserId)) return bestNodeMap.get(parserId);
		List<Node> nodes = getNodes(parserId);
		if(nodes == null || nodes.size() == 0) {
			return null;
		}
		else {
			Set<Node> self = new TreeSet<Node>();
			for(Node node : nodes) {
				if(node instanceof Word) {
					bestNodeMap.put(parserId, node);
					return node;
				}
				for(Node referred : nodes) {
					for(Map.Entry<String, Set<Node>> type : referred.getDependencies().entrySet()) {
						if(type.getKey().indexOf("<-") == 0) {
							if(type.getValue().contains(node)) {
								self.add(node);
							}
						}
					}
					for(Map.Entry<String, Set<Node>> type : referred.getTokenDependencies().entrySet()) {
						if(type.getKey().indexOf("<-") == 0) {
							if(type.getValue().contains(node)) {
								self.add(node);
							}
						}
					}
				}
			}
			for(Node node : nodes) {
				if(self.contains(node)) continue;
				bestNodeMap.put(parserId, node);
				return node;
			}
			bestNodeMap.put(parserId, nodes.get(nodes.size() - 1));
			return nodes.get(nodes.size() - 1);
		}
	}

	/**
	 * Without an own word: if no head name is configured for the parser, the inner words that are
	 * not targets of an "<-" dependency from another inner word are returned, or all inner words
	 * when every one is such a target. With a head name configured, the heads that each direct
	 * parent's node gives for this span are used, falling back to all inner words.
	 */
	private Set<Node> getBestInnerNodes(String parserId) {
		Set<Node> headNodes = new TreeSet<Node>();

		Word bestWord = getWord(parserId);
		if(bestWord != null) {
			headNodes.add(bestWord);
			return headNodes;
		}
		if(config.getHeadName(parserId) == null) {
			if(getInnerWords(parserId) == null) return headNodes;
			Collection<Word> words = getInnerWords(parserId).values();
			Set<Word> ignore = new TreeSet<Word>();
			for(Word word : words) {
				for(Node referred : words) {
					for(Map.Entry<String, Set<Node>> type : referred.getDependencies().entrySet()) {
						if(type.getKey().indexOf("<-") == 0) {
							if(type.getValue().contains(word)) {
								ignore.add(word);
							}
						}
					}
				}
			}
			for(Word word : words) {
				if(ignore.contains(word)) continue;
				headNodes.add(word);
			}
			if(ignore.size() != 0 && headNodes.size() == 0) {
				headNodes.addAll(words);
			}
			return headNodes;
		}
		if(parents != null) {
			for(NodeCollection parent : parents) {
				Node parentNode = parent.getNode(parserId);
				if(parentNode != null) {
					headNodes.addAll(parentNode.getHeads(offset));
				}
			}
		}
		if(headNodes.size() == 0 && getInnerWords(parserId) != null) {
			Collection<Word> words = getInnerWords(parserId).values();
			if(words != null) {
				headNodes.addAll(words);
			}
		}
		return headNodes;
	}
	
	/**
	 * Tries this collection's own root node, then its inner head nodes, and only when both give
	 * nothing falls back to the nodes of the enclosing collections recorded by addChild. The
	 * second getNode call is served from the cache.
	 */
	public Set<Node> getBestNodes(String parserId) {
		Set<Node> nodes = new TreeSet<Node>();
		if(getNode(parserId) != null) {
			nodes.add(getNode(parserId));
		}
		else {
			nodes = getBestInnerNodes(parserId);
		}
		if(nodes.size() == 0) {
			List<NodeCollection> parents = enclosingNodeMap.get(parserId);
			if(parents == null) {
				return nodes;
			}
			else {
				for(NodeCollection parent : parents) {
					nodes.add(parent.getNode(parserId));
				}
				return nodes;
			}
		}
		else {
			return nodes;
		}
	}

	public boolean hasNode(String parserId) {
		if(nodesMap.containsKey(parserId) && nodesMap.get(parserId).size() > 0) {
			return true;
		}
		else {
			return false;
		}
	}

	public void setSentence(Sentence sentence) {
		setSentence(sentence, false);
	}
	
	/**
	 * With recursive true the sentence is set on the whole subtree below this collection, not only
	 * on direct children.
	 */
	public void setSentence(Sentence sentence, boolean recursive) {
		this.sentence = sentence;
		if(recursive) {
			for(NodeCollection child : children) {
				child.setSentence(sentence, true);
			}
		}
	}

	public Document getDocument() {
		return document;
	}
	
	public Sentence getSentence() {
		return sentence;
	}

	/**
	 * When surface strings are disabled, the literal SURFACE is returned instead of the document
	 * text.
	 */
	public String getString() {
		if(!config.useSurfaceString()) return "SURFACE";
		return document.getString(offset);
	}

	public void addEntity(String type, SentenceNamedEntity prot) {
		if(!parentEntityMap.containsKey(type)) {
			parentEntityMap.put(type, new Vector<SentenceNamedEntity>());
		}
		parentEntityMap.get(type).add(prot);
	}
	/**
	 * True only when some entity attached through addEntity is filed under one of the configured
	 * gold entity types.
	 */
	public boolean isEntity() {
		if(parentEntityMap.size() == 0) return false;
		for(String entity : config.getGoldEntities()) {
			if(parentEntityMap.containsKey(entity)) {
				return true;
			}
		}
		return false;
	}

	public void addGoldEntityNode(Node clueNode) {
		goldParentEntityNodes.add(clueNode);
	}

	public List<Node> getGoldParentEntityNodes() {
		return goldParentEntityNodes;
	}

	/**
	 * True when any recorded clue node has a type that the configuration treats as a predicted
	 * entity.
	 */
	public boolean isInsideOfGoldEntity() {
		for(Node clueNode : goldParentEntityNodes) {
			if(config.isPredEntity(clueNode.getTypeName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Counts clue nodes by name, keeping only named-entity clue types for which this collection is
	 * the best clue word of the clue's own collection. Example: two qualifying clue nodes named X
	 * and one named Y give {X=2, Y=1}.
	 */
	public Map<String, Integer> getGoldParentNamedEntityTypes() {
		Map<String, Integer> clueTypes = 
				new PatriciaTrie<String, Integer>(StringKeyAnalyzer.INSTANCE);
		for(Node clueNode : goldParentEntityNodes) {
			if(!config.isPredNamedEntity(clueNode.getTypeName())) continue;
			if(!isBestClueWordFor(clueNode.getNodeCollection())) continue;
			String clueName = clueNode.getName();
			if(!clueTypes.containsKey(clueName)) {
				clueTypes.put(clueName, 1);
			}
			else {
				clueTypes.put(clueName, clueTypes.get(clueName) + 1);
			}
		}
		return clueTypes;
	}

	public Map<String, Integer> getGoldParentEntityTypes() {
		Map<String, Integer> clueTypes = 
				new PatriciaTrie<String, Integer>(StringKeyAnalyzer.INSTANCE);
		for(Node clueNode : goldParentEntityNodes) {
			if(!config.isPredEntity(clueNode.getTypeName())) continue;
			if(!isBestClueWordFor(clueNode.getNodeCollection())) continue;
			String clueName = clueNode.getName();
			if(!clueTypes.containsKey(clueName)) {
				clueTypes.put(clueName, 1);
			}
			else {
				clueTypes.put(clueName, clueTypes.get(clueName) + 1);
			}
		}
		return clueTypes;
	}
	
	/**
	 * A word's collection is kept only if that collection has a node for every other configured
	 * parser, so the best words are the ones all parsers agree on. With a single parser id the
	 * inner check never rejects a word.
	 */
	protected Set<NodeCollection> getBestWords() {
		if(bestWords == null) {
			bestWords = new TreeSet<NodeCollection>();
			for(String parserId : config.getParserIds())  {
				for(Word word : getBestWords(parserId)) {
					boolean hasWord = true;
					for(String parserId2 : config.getParserIds())  {
						if(!parserId.equals(parserId2) && word.getNodeCollection().getNode(parserId2) == null) {
							hasWord = false;
							break;
						}
					}
					if(hasWord) {
						bestWords.add(word.getNodeCollection());
					}
				}
			}
		}
		return bestWords;
	}

	/**
	 * When the gold collection has agreed best words, membership alone decides. Otherwise, for
	 * each parser where this collection owns a word, the heads that the gold collection's best
	 * nodes give for this span are expanded to head words, and any head word belonging to this
	 * collection gives true.
	 */
	public boolean isBestClueWordFor(NodeCollection goldNodeCollection) {
		Set<NodeCollection> bestWords = goldNodeCollection.getBestWords();
		if(bestWords.size() > 0) {
			return bestWords.contains(this);
		}
		for(String parserId : config.getParserIds())  {
			Word word = getWord(parserId);
			if(word == null) continue;
			Set<Node> bestNodes = goldNodeCollection.getBestNodes(parserId);
			for(Node bestNode : bestNodes) {
				Set<Node> heads = bestNode.getHeads(getOffset());
				for(Node head : heads) {
					for(Word headWord : head.getHeadWords()) {
						if(headWord.getNodeCollection() == this) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * Looks up each expansion of this collection's word key in the clue map, then, if a stem map
	 * exists, looks up the stem of each expansion with its last "/" segment removed. Every
	 * expansion must contain "/", otherwise substring throws. Example: an expansion "binding/NN"
	 * is stemmed from "binding".
	 */
	public boolean isInDictionary(Node clueNode) {
		String clueName = clueNode.getName();
		for(String parserId : config.getParserIds())  {
			Word word = getWord(parserId);
			if(word == null) continue;
			Set<String> expands = config.expand(word.getWordKey());
			for(String expand : expands) {
				if(config.getClueMap().containsKey(expand) &&
				   config.getClueMap().get(expand).containsKey(clueName)) {
					return true;
				}
			}
			if(config.getClueStemMap() == null) continue;
			for(String expandItem : expands) {
				String expandbase = expandItem.substring(0, expandItem.lastIndexOf("/"));
			    String stem = config.stem(expandbase);
			    if(!config.getClueStemMap().containsKey(stem)) continue;
			    if(config.getClueStemMap().get(stem).containsKey(clueName)) {
			    	return true;
			    }
			}
		}
		return false;
	}
	
	public Map<String, Double> getPredEntityTypes() {
		return predEntityTypes;
	}

	/**
	 * Types never added report a confidence of 0.
	 */
	public Double getPredConfidence(String entityType) {
		if(!predEntityTypes.containsKey(entityType)) {
			return 0.;
		}
		return predEntityTypes.get(entityType);
	}

	/**
	 * With LDA split, a repeated type combines as 1-(1-a)(1-b): existing 0.4 and new 0.5 give
	 * 1-0.6*0.5 = 0.7. Otherwise only a strictly higher confidence replaces the stored one.
	 */
	public void addPredEntityType(String predClueType, Double confidence) {
		if(predEntityTypes.containsKey(predClueType)) {
			if(config.useLDASplit()) {
				confidence = 1.0 - (1.0 - confidence)*(1.0 - predEntityTypes.get(predClueType));
			}
			else if(confidence <= predEntityTypes.get(predClueType)) {
				return;
			}
		}
		predEntityTypes.put(predClueType, confidence);
	}

	/**
	 * Meta types are skipped, and a type needs confidence above 0 to be picked, so the result is
	 * the empty string when none qualifies. On equal confidences the earlier key in the trie's key
	 * order is kept, since the comparison is strict.
	 */
	public String getBestPredClueType() {
		String bestClueType = "";
		double bestConfidence = 0.;
		for(Map.Entry<String, Double> predClueType : predEntityTypes.entrySet()) {
			if(config.isMetaType(predClueType.getKey())) {
				continue;
			}
			if(bestConfidence < predClueType.getValue()) {
				bestClueType = predClueType.getKey();
				bestConfidence = predClueType.getValue();
			}
		}
		return bestClueType;
	}

	public void clearPredEntityTypes() {
		predEntityTypes.clear();
	}

	public boolean isRequiredEntity() {
		return isRequiredEntity;
	}
	/**
	 * For each type, keeps the highest confidence found on the collections of the inner words over
	 * all parsers, narrowed to float.
	 */
	public Map<String, Float> getChildConfiences() {
		Map<String, Float> confidences = 
				new PatriciaTrie<String, Float>(StringKeyAnalyzer.INSTANCE);
		
		for(String parserId : config.getParserIds()) {
			for(Word word : getInnerWords(parserId).values()) {
				Map<String, Double> preds = word.getNodeCollection().getPredEntityTypes();
				if(preds == null) continue;
				for(String key : preds.keySet()) {
					if(confidences.containsKey(key)) {
						if(confidences.get(key) < (float)(double) preds.get(key)) {
							confidences.put(key, (float)(double) preds.get(key));
						}
					}
					else {
						confidences.put(key, (float)(double) preds.get(key));
					}
				}
			}
		}
		return confidences;
	}

	public Node getMention() {
		return mention;
	}

	/**
	 * Collects the nodes stored under any standoff id that is also a hedge dictionary name.
	 */
	public List<Node> getHedgeMentions() {
		List<Node> hedges = new Vector<Node>();
		for(String dict : config.getHedgeDictionaries().keySet()) {
			if(nodesMap.containsKey(dict)) {
				hedges.addAll(nodesMap.get(dict));
			}
		}
		return hedges;
	}

	public boolean hasHedge() {
		if(config.getHedgeDictionaries() == null) {
			return false;
		}
		for(String dict : config.getHedgeDictionaries().keySet()) {
			if(nodesMap.containsKey(dict)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Requires setSentence to have been called first; the result is the union of the type sets the
	 * sentence reports for pattern offsets at this span.
	 */
	public Set<String> getCluePatternTypes() {
		Set<String> types = new TreeSet<String>();
		for(Map.Entry<Offset,Set<String>> entry : 
			sentence.getCluePatternOffset(getOffset()).entrySet()) {
			types.addAll(entry.getValue());
		}
		return types;
	}

	/**
	 * With trigger filtering off every collection passes; otherwise at least one dictionary
	 * named-entity type is needed.
	 */
	public boolean isInNamedEntityDictionary() {
		if(!config.filterTrigger()) {
			return true;
		}
		Set<String> possibleTypes =
				getDictionaryNamedEntityTypes();
		if(possibleTypes.size() == 0) {
			return false;
		}
		return true;
	}
	
	/**
	 * Gathers candidate types for each best word from the clue map by expansion, the stem map by
	 * stemmed expansion base, and the predicted-trigger map by expansion base plus "/" plus the
	 * word's POS. Types are then kept only if, after removing "gold" from the name, they are
	 * predicted named-entity types.
	 */
	public Set<String> getDictionaryNamedEntityTypes() {
		Set<String> entityTypes = new TreeSet<String>();
		for(String parserId : config.getParserIds())  {
			Set<Word> words = getBestWords(parserId);
			for(Word word : words) {
				String wordkey = word.getWordKey();

				Set<String> expands = config.expand(wordkey);
				if(config.getClueMap() != null) {
					for(String expand : expands) {
						if(config.getClueMap().containsKey(expand)) {
							for(String key : config.getClueMap().get(expand).keySet()) {
								entityTypes.add(key);
							}
						}
					}
				}
				if(config.getClueStemMap() != null) {
					for(String expand : expands) {
						String expandbase = expand.substring(0, expand.lastIndexOf("/"));
					    String stem = config.stem(expandbase);
					    if(config.getClueStemMap().containsKey(stem)) {
					    	for(String key : config.getClueStemMap().get(stem).keySet()) {
								entityTypes.add(key);
							}
					    }
					}
				}
				if(config.getPredTriggerMap() != null) {
					for(String expand : expands) {
						String expandbase = expand.substring(0, expand.lastIndexOf("/"));
						String key = expandbase + "/" + word.getPos();
						if(config.getPredTriggerMap().containsKey(key)) {
							entityTypes.addAll(config.getPredTriggerMap().get(key).keySet());
						}
					}
				}
			}
		}
		for(Iterator<String> entityTypeIt = entityTypes.iterator(); entityTypeIt.hasNext();) {
			if(!config.isPredNamedEntity(entityTypeIt.next().replace("gold", ""))) {
				entityTypeIt.remove();
			}
		}
		return entityTypes;
	}
	
	/**
	 * A candidate type passes when it is not an event, when it has no required entities, or when
	 * one of its required entity types occurs among the sentence's gold entity types. With
	 * coreference and inter-sentence mode both on, any candidate type is enough.
	 */
	public boolean isInEntityDictionary() {
		if(!config.filterTrigger()) {
			return true;
		}
		Set<String> possibleTypes =
				getDictionaryEntityTypes();
		if(possibleTypes.size() == 0) {
			return false;
		}
		if(config.useCoref() && config.useIntersent()) {
			return true;
		}
		Set<String> goldEntities = getSentence().getGoldEntityTypes();
		Set<String> requiredEntities;
		for(String possibleType : possibleTypes) {
			if(!config.isEvent(possibleType.replace("gold", ""))) {
				return true;
			}
			requiredEntities = config.getRequiredEntities(possibleType);
			assert(requiredEntities != null) : possibleType;
			if(requiredEntities.size() == 0) {
				return true;
			}
			requiredEntities.retainAll(goldEntities);			
			if(requiredEntities.size() > 0) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Same lookups as getDictionaryNamedEntityTypes, but the final filter keeps predicted entity
	 * types rather than predicted named-entity types.
	 */
	public Set<String> getDictionaryEntityTypes() {
		Set<String> entityTypes = new TreeSet<String>();
		for(String parserId : config.getParserIds())  {
			Set<Word> words = getBestWords(parserId);
			for(Word word : words) {
				String wordkey = word.getWordKey();

				Set<String> expands = config.expand(wordkey);
				if(config.getClueMap() != null) {
					for(String expand : expands) {
						if(config.getClueMap().containsKey(expand)) {
							for(String key : config.getClueMap().get(expand).keySet()) {
								entityTypes.add(key);
							}
						}
					}
				}
				if(config.getClueStemMap() != null) {
					for(String expand : expands) {
						String expandbase = expand.substring(0, expand.lastIndexOf("/"));
					    String stem = config.stem(expandbase);
					    if(config.getClueStemMap().containsKey(stem)) {
					    	for(String key : config.getClueStemMap().get(stem).keySet()) {
								entityTypes.add(key);
							}
					    }
					}
				}
				if(config.getPredTriggerMap() != null) {
					for(String expand : expands) {
						String expandbase = expand.substring(0, expand.lastIndexOf("/"));
						String key = expandbase + "/" + word.getPos();
						if(config.getPredTriggerMap().containsKey(key)) {
							entityTypes.addAll(config.getPredTriggerMap().get(key).keySet());
						}
					}
				}
			}
		}
		for(Iterator<String> entityTypeIt = entityTypes.iterator(); entityTypeIt.hasNext();) {
			if(!config.isPredEntity(entityTypeIt.next().replace("gold", ""))) {
				entityTypeIt.remove();
			}
		}
		return entityTypes;
	}
	
	public List<SentenceNamedEntity> getInnerEntities() {
		return innerEntities;
	}
	
	/**
	 * Distinct collections with equal offsets compare as 0, so a TreeSet of collections holds only
	 * one of them.
	 */
	public int compareTo(NodeCollection n) {
		if(this == n) {
			return 0;
		}
		return offset.compareTo(n.getOffset());
	}

	public Set<Node> getIncludingSemanticRoles() {
		return includingSemanticRoles;
	}

	/**
	 * Descends into every child whose span contains the given offset and returns the deepest
	 * match; when several branches match, the one with the smallest sum of start and end distances
	 * wins, and a tie keeps the first. Example: for 5-9, candidates 4-9 (distance 1) and 5-12
	 * (distance 3) give 4-9.
	 */
	public NodeCollection getBestNodeCollection(Offset offset) {
		List<NodeCollection> bestCollectionCandidates = new Vector<NodeCollection>();
		for(NodeCollection nodeCollection : getChildren()) {
			if(offset.isInsideOf(nodeCollection.getOffset())) {
				NodeCollection bestCollection = nodeCollection.getBestNodeCollection(offset);
				if(bestCollection != null) {
					bestCollectionCandidates.add(bestCollection);
				}
			}
		}
		if(bestCollectionCandidates.size() == 0) {
			return this;
		}
		else if(bestCollectionCandidates.size() > 1) {
			int minDistance = Integer.MAX_VALUE;
			NodeCollection bestCollection = null;
			for(NodeCollection collection : bestCollectionCandidates) {
				int distance = 
					Math.abs(collection.getOffset().getStartOffset() - offset.getStartOffset()) +
					Math.abs(collection.getOffset().getEndOffset() - offset.getEndOffset());
				if(distance < minDistance) {
					minDistance = distance;
					bestCollection = collection;
				}
			}
			return bestCollection;
		}
		return bestCollectionCandidates.get(0);
	}

	/**
	 * Pushes the new config down to the whole subtree and to every node held here.
	 */
	public void setConfig(Config config) {
		this.config = config;
		for(NodeCollection child : children) {
			child.setConfig(config);
		}
		for(List<Node> nodes : nodesMap.values()) {
			for(Node node : nodes) {
				node.setConfig(config);
			}
		}
		
	}
}
