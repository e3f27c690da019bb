/*
 * Holds one annotated text and builds the document-level structures that sentence-level processing
 * relies on. The raw content is kept either as bytes or as decoded characters, depending on the
 * configured offset mode. addNode gathers annotation nodes into a map keyed by offset.
 * organizeChildren turns each offset group into a node collection, registers sentences, named
 * entities and event edges, and merges nested sentences. It then builds dependency, semantic role,
 * phrase cluster, protein-pair prediction, coreference and topic data as the configuration asks.
 * The event-pair methods expand the stored event edges into events and hand pair creation to each
 * sentence, so they need organizeChildren to have run first; the other getters combine
 * per-sentence results.
 */
package standoff.node;

import config.Config;

import coref.CorefMention;
import coref.CorefMiner;

import cui.RelationExtractionEvaluator;

import feature.FeatureGenerator;
import feature.SentenceRelationFeatureGenerator;

import io.FileAccessor;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;

import liblinear.FeatureNode;
import liblinear.Linear;
import liblinear.Model;

import org.ardverk.collection.PatriciaTrie;
import org.ardverk.collection.StringKeyAnalyzer;

import relation.Event;
import relation.EventNodePair;
import relation.SentenceRelation;

import standoff.Offset;
import standoff.StandOffElement;
import standoff.nodecollection.NodeCollection;
import standoff.nodecollection.Sentence;
import standoff.nodecollection.SentenceNamedEntity;

/**
 * Root node of the hierarchy: it passes a null parent to its superclass and owns the offset-keyed
 * node map that every other node in the text is registered into.
 */
public class Document extends Node {

	/**
	 * Exactly one of these two fields is filled, chosen by config.useByteOffset() in setContent;
	 * every read checks the same flag to pick the matching field.
	 */
	private byte[] byteContent;
	private String charContent;

	/**
	 * Sorted by Offset, so organizeChildren and toString walk spans in Offset order; each list
	 * holds every node with exactly that span, in insertion order.
	 */
	private Map<Offset, List<Node>> nodeMap;

	private List<Sentence> sentences;
	private List<Event> events;

	/**
	 * The outer key is an event id taken from named-entity event nodes, and the inner key is an
	 * edge name such as "Event"; expandEvents reads one outer entry at a time.
	 */
	private TreeMap<String, Map<String, Set<Node>>> eventMaps;
	/**
	 * Maps an entity id to its node; predicted entities always overwrite, while gold entities only
	 * fill ids that are not yet taken.
	 */
	private Map<String, Node> namedEntityMap;

	// ID -> equivalent IDs
	private Map<String, Set<String>> equivMap;

	/**
	 * Static, so the generated "E1", "E2", ... ids keep counting across every Document in the JVM
	 * and are never reset.
	 */
	private static int entityIndex = 1;
	private Set<Integer> corefEntitySet;
	private Map<Node, Set<Node>> corefLinkMap;

	/**
	 * Maps an anaphor to its antecedent; when gold coreference is configured, getAnaphora reads
	 * the keys and getMentions reads the values.
	 */
	private Map<Node, Node> goldCorefMap;
	private Map<Node, CorefMention> mentionEntityMap;
	private List<SentenceNamedEntity> namedEntities;

	/**
	 * Zones are kept sorted and without duplicates; a document counts as an abstract and has an
	 * empty corpus name until the setters change them.
	 */
	private Set<String> zones;
	private boolean isAbstract;
	private String corpus;

	/**
	 * Charset used to decode the byte buffer, both at setContent in character mode and on every
	 * read in byte mode.
	 */
	private Charset encoding;

	/**
	 * Uses the charset configured for input files.
	 */
	public Document(Config config, StandOffElement element) {
		this(config, element, Config.getFileCharset());
	}

	/**
	 * Builds empty containers and a node collection that wraps only the document itself at its own
	 * offset; organizeChildren later attaches child collections to it. The id is the first "pmid"
	 * attribute value, or null when there is none.
	 */
	public Document(Config config, StandOffElement element, Charset encoding) {
		super(config, null, element);

		nodeMap = new TreeMap<Offset, List<Node>>();

		equivMap = new TreeMap<String, Set<String>>();

		List<Node> nodes = new Vector<Node>();
		nodes.add(this);

		collection = NodeCollection.createNodeCollection(config, this, nodes,
				offset);

		sentences = new Vector<Sentence>();

		if (attributes != null && attributes.containsKey("pmid")) {
			id = attributes.get("pmid").get(0);
		} else {
			id = null;
		}

		events = new Vector<Event>();
		namedEntities = new Vector<SentenceNamedEntity>();

		zones = new TreeSet<String>();

		goldCorefMap = new TreeMap<Node, Node>();
		isAbstract = true;
		corpus = "";

		this.encoding = encoding;
	}

	/**
	 * Only one representation is stored, so useByteOffset must give the same answer here and on
	 * every later read, or the read would use the field that was never set.
	 */
	public void setContent(byte[] buffer) {
		if (config.useByteOffset()) {
			byteContent = buffer;
		} else {
			charContent = new String(buffer, encoding);
		}
	}

	/**
	 * Offsets are absolute in the source, so the document's own start is subtracted to index the
	 * stored content. Example: the document starts at 100, so span 110–115 reads indices 10 to 15,
	 * giving five bytes (decoded) or five characters.
	 */
	public String getString(Offset offset) {
		if (config.useByteOffset()) {
			// Arrays.copyOfRange pads with zero bytes when the end passes the buffer length, and
			// new String replaces malformed byte sequences, such as a cut multibyte character,
			// with the charset's replacement text.
			return new String(
					Arrays.copyOfRange(byteContent, offset.getStartOffset()
							- getOffset().getStartOffset(), offset
							.getEndOffset()
							- getOffset().getStartOffset()), encoding);
		} else {
			// substring throws StringIndexOutOfBoundsException when the relative range falls
			// outside the content.
			return charContent.substring(offset.getStartOffset()
					- getOffset().getStartOffset(), offset.getEndOffset()
					- getOffset().getStartOffset());
		}
	}

	/**
	 * Returns null for an offset that no node was added at, and otherwise the live list stored in
	 * nodeMap.
	 */
	public List<Node> getNodes(Offset offset) {
		return nodeMap.get(offset);
	}

	public Map<Offset, List<Node>> getNodeMap() {
		return nodeMap;
	}

	public List<Sentence> getSentences() {
		return sentences;
	}

	/**
	 * For each id T1, the representative TK is the first key in sorted order whose set already
	 * holds T1, or T1 itself. Every other id of the group is then added under TK. Example: empty
	 * map, group {A,B} gives A→{B}; a later group {B,C} finds B under A, so the result is A→{B,C},
	 * and linked groups merge under the first representative.
	 */
	public void addEquivSet(Set<String> equivSet) {
		for (String T1 : equivSet) {
			String TK = T1;
			for (Entry<String, Set<String>> equivs : equivMap.entrySet()) {
				if (equivs.getValue().contains(T1)) {
					TK = equivs.getKey();
					break;
				}
			}

			for (String T2 : equivSet) {
				// Skips the id itself and the representative, so no key lists itself.
				if (T1.equals(T2) || TK.equals(T2)) {
					continue;
				}

				if (!equivMap.containsKey(TK)) {
					equivMap.put(TK, new TreeSet<String>());
				}
				equivMap.get(TK).add(T2);
			}
		}

	}

	/**
	 * The id and span, then one line per node: span, name and attributes.
	 */
	public String toString() {
		// A document without a pmid prints the text "null" as its id.
		StringBuilder sb = new StringBuilder(id + "\t" + getStartOffset() + "\t" + getEndOffset());
		for (List<Node> nodes : nodeMap.values()) {
			for (Node node : nodes) {
				sb.append("\n").append(node.getStartOffset()).append("\t").append(node.getEndOffset())
						.append("\t").append(node.getName()).append("\t").append(node.getAttributes());
			}
		}
		return sb.toString();
	}

	/**
	 * In byte mode, every call decodes the whole buffer into a new String.
	 */
	public String getString() {
		if (config.useByteOffset()) {
			return new String(byteContent, encoding);
		} else {
			return charContent;
		}
	}

	/**
	 * Nodes with exactly the same span share one list, and that list later becomes one node
	 * collection; only nodes added before organizeChildren runs take part in it.
	 */
	public void addNode(Node child) {
		if (!nodeMap.containsKey(child.getOffset())) {
			nodeMap.put(child.getOffset(), new Vector<Node>());

		}

		getNodes(child.getOffset()).add(child);

	}

	/**
	 * call all children objects to create their dependency maps if necessary
	 */
	public void organizeChildren() {

		// Rebuilt on each call; the entity and event registrations below fill them.
		eventMaps = new TreeMap<String, Map<String, Set<Node>>>();
		namedEntityMap = new PatriciaTrie<String, Node>(
				StringKeyAnalyzer.INSTANCE);

		for (Offset offset : nodeMap.keySet()) {

			List<Node> nodes = getNodes(offset);

			// The factory may return null for a node group, and such groups are skipped entirely,
			// even from the document collection.
			NodeCollection nodeCollection = NodeCollection
					.createNodeCollection(config, this, nodes, offset);

			if (nodeCollection == null) {
				continue;
			}

			// sentence object
			if (nodeCollection instanceof Sentence) {
				sentences.add((Sentence) nodeCollection);
			}

			// named entity object
			if (nodeCollection instanceof SentenceNamedEntity) {
				SentenceNamedEntity namedEntity = (SentenceNamedEntity) nodeCollection;

				Map<String, List<Node>> neEventNodes = namedEntity
						.getEventNodes();
				// Groups event nodes by event id and then by node name; the TreeSet drops nodes
				// that compare equal under Node ordering.
				for (String id : neEventNodes.keySet()) {
					if (!eventMaps.containsKey(id)) {
						eventMaps
								.put(id,
										new PatriciaTrie<String, Set<Node>>(
												StringKeyAnalyzer.INSTANCE));
					}

					Map<String, Set<Node>> eventMap = eventMaps.get(id);

					List<Node> eventNodes = neEventNodes.get(id);
					for (Node eventNode : eventNodes) {
						if (!eventMap.containsKey(eventNode.getName())) {
							eventMap.put(eventNode.getName(),
									new TreeSet<Node>());
						}
						eventMap.get(eventNode.getName()).add(eventNode);
					}
				}

				// Entities without an "id" attribute get a generated id from the static counter.
				// The assert only checks uniqueness when assertions are enabled; otherwise a
				// repeated id replaces the earlier entity.
				for (Node entity : namedEntity.getEntities().values()) {
					String entityId = null;

					if (entity.getValue("id") != null) {
						entityId = entity.getValue("id").get(0);
					} else {
						entityId = "E" + entityIndex;
						entityIndex++;
					}

					entity.setId(entityId);

					assert (!namedEntityMap.containsKey(entityId));
					namedEntityMap.put(entityId, entity);
				}

				// Gold entities get ids the same way but never replace an entry that is already
				// there, so a predicted entity with the same id always wins.
				for (Node goldEntity : namedEntity.getGoldEntities().values()) {
					String entityId = null;
					if (goldEntity.getValue("id") != null) {
						entityId = goldEntity.getValue("id").get(0);
					}
					if (entityId == null) {
						entityId = "E" + entityIndex;
						entityIndex++;
					}

					goldEntity.setId(entityId);

					if (!namedEntityMap.containsKey(entityId)) {
						namedEntityMap.put(entityId, goldEntity);
					}
				}

			}

			// Every non-null collection becomes a child of the document collection, whether or not
			// it is a sentence or named entity.
			collection.addChild(nodeCollection);
		}

		// Repeats until a pass removes nothing. Each pass finds the first sentence lying inside
		// another one, moves the outer sentence's children onto it, removes the inner sentence,
		// and restarts on a fresh copy. Example: A[0,100], B[10,50], C[60,90]: pass one drops B,
		// pass two drops C, and pass three finds none, so the size stays 1 and the loop ends.
		int last_size = -1;
		while (last_size != sentences.size()) {
			List<Sentence> copySentences = new Vector<Sentence>(sentences);
			last_size = sentences.size();

			boolean doBreak = false;

			Iterator<Sentence> sentenceIt = sentences.iterator();
			while (sentenceIt.hasNext()) {
				Sentence sentence1 = sentenceIt.next();
				for (Sentence sentence2 : copySentences) {
					if (sentence1 != sentence2
							&& sentence1.getOffset().isInsideOf(
									sentence2.getOffset())) {
						inferSentence(sentence2);

						// The removal goes through the iterator, and the breaks below stop both
						// loops at once, so the list is never changed under an active iteration.
						sentenceIt.remove();

						doBreak = true;
						break;
					}
				}

				if (doBreak) {
					break;
				}
			}
		}

		// Runs after nesting is resolved, so only the remaining outer sentences build dependency
		// maps, in this fixed order.
		for (Sentence sentence : sentences) {

			sentence.createDependencyMap();
			sentence.expandDependencyMap();
			sentence.createTokenDependencyMap();
			sentence.createShortCutDependencyMap();
		}

		if (config.useSRL()) {
			for (Sentence sentence : sentences) {
				sentence.createSemanticRoleMap();
			}
		}

		if (config.getPhraseClusterDB() != null) {
			for (Sentence sentence : sentences) {
				sentence.addPhraseClusters();
			}
		}

		// Loads one liblinear model per configured corpus from the train folder; a corpus whose
		// model fails to load is logged and left out. Each loaded model then scores every protein
		// pair in every sentence.
		if (config.usePPI() && config.getTrainFolder() != null) {
			Map<String, Model> models = new TreeMap<String, Model>();
			for (String corpus : config.getPPICorpora()) {
				BufferedReader modelBr = FileAccessor
						.newReader(config.getTrainFolder()
								+ corpus + ".ppi.model.gz");
				Model model = null;

				try {
					model = Linear.loadModel(modelBr);
					modelBr.close();
				} catch (IOException e) {
					model = null;
					e.printStackTrace();
					try {
						modelBr.close();
					} catch (IOException ce) {
						ce.printStackTrace();
					}
				}
				if (model != null) {
					models.put(corpus, model);
				}
			}

			// One feature generator is created and reused for every pair.
			SentenceRelationFeatureGenerator fg = new SentenceRelationFeatureGenerator(config, null, true);
			for (Sentence sentence : getSentences()) {
				for (SentenceNamedEntity p1 : sentence.getProtList()) {
					for (SentenceNamedEntity p2 : sentence.getProtList()) {
						// Requiring the first offset to sort strictly before the second scores
						// each unordered pair once and skips pairing a protein with itself.
						if (p1.getOffset().compareTo(p2.getOffset()) < 0) {
							SentenceRelation relation = new SentenceRelation(
									p1, p2);
							Map<String, Float> fv = fg.getFeatureVector(relation);

							// Converts named features to the integer indices that the model's
							// feature nodes use.
							Map<Integer, Float> linearFV = RelationExtractionEvaluator
									.mapToIndex(fv);

							for (String key : models.keySet()) {
								Model model = models.get(key);

								// Sized by the model's class count; predictEachProbability fills
								// it with one probability per class in the order of
								// model.getLabels().
								double[] dec_values = new double[model
										.getNrClass()];
								FeatureNode[] x = FeatureGenerator
										.getFeatureNode(linearFV, model);

								Linear.predictEachProbability(model, x,
										dec_values);

								double pred = 0.0;
								// Picks the probability of the positive label on a two-class
								// model. Example: labels [-1, 1] take dec_values[1], and labels
								// [1, -1] take dec_values[0].
								if (model.getLabels()[0] > 0) {
									pred = dec_values[0];
								} else {
									pred = dec_values[1];
								}

								sentence.addPredRelation(p1, p2, key, pred);

							}

						}
					}
				}
			}
		}

		// CorefMiner first assigns coreference ids and then builds the link map on this document;
		// the optional expansion afterwards reads the mentions those steps produce.
		if (config.useCoref()) {
			CorefMiner miner = new CorefMiner(config);

			miner.addCorefIds(this);

			miner.createLinkMap(this);

			if (config.useCorefPR()) {
				// incorporate information from coref nodes into the
				// dependencies
				expandCorefDependencyMap();
			}
		}

		// organize LDA topics only when necessary
		if (config.useLDA()) {
			// The topic key is the last path segment of the id with everything from
			// ".split.gold.so" onward removed (the dots match any character in the regex).
			// Example: "a/b/123.split.gold.so.txt" gives "123".
			String[] dirs = getId().split("/");
			String docid = dirs[dirs.length - 1];
			docid = docid.replaceAll(".split.gold.so.*", "");
			if (config.getDocLDATopic().containsKey(docid)) {
				setTopics(config.getDocLDATopic().get(docid));
				// Word-level topics come from a per-document map keyed by word id, and only words
				// from the "enju" word list are assigned topics.
				Map<String, Map<Integer, Double>> wordLdaTopic = config
						.getWordLDATopic().get(docid);

				for (Sentence sentence : getSentences()) {
					for (Word word : sentence.getWordList("enju")) {
						if (wordLdaTopic.containsKey(word.getId())) {
							word.setTopics(wordLdaTopic.get(word.getId()));
						}
					}
				}
			}
		}

	}

	/**
	 * Reassigns every child of the outer sentence to it; organizeChildren calls this just before
	 * removing the nested sentence.
	 */
	private void inferSentence(Sentence sentence2) {
		for (NodeCollection child : sentence2.getChildren()) {
			child.setSentence(sentence2, true);
		}

	}

	/**
	 * Stays null unless the topic step finds this document's key in the configuration.
	 */
	private Map<Integer, Double> topics = null;

	private void setTopics(Map<Integer, Double> topics) {
		this.topics = topics;

	}

	public Map<Integer, Double> getTopics() {
		return topics;
	}

	/**
	 * Copies each token dependency of `from` onto `to` and adds the mirror edge on the other end;
	 * a label starting with "<-" loses it, and any other label gains it. Example: from has
	 * "nsubj"→{w}, so to gets "nsubj"→w and w gets "<-nsubj"→to. Afterwards every direct edge
	 * between the two nodes is removed in both directions.
	 */
	private void copyTokenDependency(Node from, Node to) {
		if (from == to) {
			return;
		}

		Map<String, Set<Node>> dependencies = from.getTokenDependencies();
		for (Entry<String, Set<Node>> dependency : dependencies.entrySet()) {
			String dep = dependency.getKey();

			String rdep = "";
			if (dep.indexOf("<-") == 0) {
				rdep = dependency.getKey().replaceFirst("<-", "");
			} else {
				rdep = "<-" + dep;
			}

			for (Node node : dependency.getValue()) {
				// Skips copying an edge that would point `to` at itself.
				if (to == node) {
					continue;
				}
				to.addTokenDependency(dep, node);
				node.addTokenDependency(rdep, to);
			}
		}

		// removing the relation between the original two
		for (Set<Node> deps : from.getTokenDependencies().values()) {
			deps.remove(to);
		}
		for (Set<Node> deps : to.getTokenDependencies().values()) {
			deps.remove(from);
		}
	}

	/**
	 * Joins every coreferent pair of mentions by copying token dependencies both ways between
	 * their head words, and between the best-matching words of each other parser. It then ties
	 * protein name words to their parser heads.
	 */
	public void expandCorefDependencyMap() {
		Set<Node> mentions = getMentions();
		Set<Node> anaphora = getAnaphora();

		// The sorted set merges nodes that are both mention and anaphor, so each is expanded once.
		Set<Node> allMentions = new TreeSet<Node>();
		allMentions.addAll(mentions);
		allMentions.addAll(anaphora);

		for (Node node : allMentions) {
			Set<Node> toNodes = node.getCorefMentions();
			for (Node toNode : toNodes) {
				for (Word word : node.getHeadWords()) {
					for (Word toWord : toNode.getHeadWords()) {
						if (word != toWord) {
							// bidirectional copy
							copyTokenDependency(word, toWord);
							copyTokenDependency(toWord, word);

							// Also copy for the words of the other parsers
							for (String parserId : config.getParserIds()) {
								// Enju words are the head words handled just above; for every
								// other parser, the words are found through the best words of the
								// same node collection.
								if (parserId.equals("enju")) {
									continue;
								}

								Set<Word> fWords = word.getNodeCollection()
										.getBestWords(parserId);
								Set<Word> tWords = toWord.getNodeCollection()
										.getBestWords(parserId);

								for (Word fWord : fWords) {
									for (Word tWord : tWords) {
										copyTokenDependency(fWord, tWord);
										copyTokenDependency(tWord, fWord);
									}
								}
							}
						}
					}
				}
			}

		}

		// For protein names, also assigns the original parser head as a dependency head
		// This allows information to be propagated to the non-head words
		// in the long protein names
		for(SentenceNamedEntity protein : getAllProteins()){
			for(Node node : protein.getBestNodes("enju")){
				// Only nodes whose head is another node are linked, in both directions.
				if(node.getHead() != node){
					copyTokenDependency(node.getHead(), node);
					copyTokenDependency(node, node.getHead());
				}
			}
		}
	}

	/**
	 * Expands one event id into every concrete event. Each edge maps to a list of alternative node
	 * sets, and the events are the cartesian product of those sets. Example: Event:[{e}],
	 * Theme:[{g1,g1'},{g2}] gives Theme lists [g1,g2] and [g1',g2], two events. Events whose
	 * ignore() returns true are dropped.
	 */
	private List<Event> expandEvents(String id) {
		Map<String, Set<Node>> eventMap = eventMaps.get(id);

		Map<String, List<Set<Node>>> equivEdgeMap = new TreeMap<String, List<Set<Node>>>();
		// Treats Event as a node type (= SentenceNamedEntity)
		assert eventMap.containsKey("Event") : id;
		assert eventMap.get("Event").size() > 0;
		assert eventMap.entrySet().size() > 0 : id;

		for (Entry<String, Set<Node>> edge : eventMap.entrySet()) {
			String name = edge.getKey();
			Set<Node> nodes = edge.getValue();

			equivEdgeMap.put(name, new Vector<Set<Node>>());

			for (Node node : nodes) {
				Set<Node> equivNodes = new TreeSet<Node>();
				// Trigger nodes under "Event" are used as they are, each as its own alternative.
				if (name.equals("Event")) {
					assert node != null;
					equivNodes.add(node);

					equivEdgeMap.get(name).add(equivNodes);
					continue;
				}

				assert node.getNodeCollection() instanceof SentenceNamedEntity;

				SentenceNamedEntity namedEntity = (SentenceNamedEntity) node
						.getNodeCollection();

				String type = node.getValue("type").get(0);

				assert type != null;

				// A gold entity type expands to the matching gold entities plus every id that
				// equivMap lists under that entity's id, looked up in namedEntityMap.
				if (config.isGoldEntity(type)) {
					// expanding gold entity nodes

					Collection<Node> goldEntities = namedEntity
							.getGoldEntities().values();

					assert goldEntities.size() > 0 : (id + ":" + type + ":" + node
							.getOffset());

					for (Node goldEntity : goldEntities) {
						assert goldEntity != null;

						// Only gold entities whose name equals the edge node's type are counted.
						if (!type.equals(goldEntity.getName())) {
							continue;
						}

						String entityId = goldEntity.getValue("id").get(0);
						equivNodes.add(goldEntity);

						if (equivMap.containsKey(entityId)) {
							for (String equivEntityId : equivMap.get(entityId)) {
								assert namedEntityMap.containsKey(equivEntityId) : equivEntityId;
								assert namedEntityMap.get(equivEntityId) != null;
								equivNodes.add(namedEntityMap.get(equivEntityId));
							}
						}
					}
				} else {
					// Any other type resolves to the single gold clue stored under "gold" plus the
					// type, for example "goldX" for type "X"; a type with no such clue is reported
					// and skipped.
					if (namedEntity.getGoldClueNodes().containsKey("gold" + type)) {

						Node goldNode = namedEntity.getGoldClue("gold" + type);
						equivNodes.add(goldNode);

					} else {
						// Theoretically it should not reach here
						assert false : "UNKNOWNTYPE:" + type;
						System.err.println("UNKNOWNTYPE:" + type);

						continue;
					}
				}

				assert equivNodes.size() > 0 : node;

				// An empty alternative set, which is only possible with assertions off, later
				// clears the product and yields no events for this id.
				equivEdgeMap.get(name).add(equivNodes);
			}
		}

		assert equivEdgeMap.containsKey("Event");

		List<Map<String, List<Node>>> equivEventMaps = new Vector<Map<String, List<Node>>>();

		for (Entry<String, List<Set<Node>>> equivEdge : equivEdgeMap
				.entrySet()) {
			for (Set<Node> nodes : equivEdge.getValue()) {

				// The first edge seeds one partial event per alternative node.
				if (equivEventMaps.size() == 0) {

					assert nodes.size() > 0;

					for (Node node : nodes) {
						assert node != null;

						Map<String, List<Node>> equivEventMap = new PatriciaTrie<String, List<Node>>(
								StringKeyAnalyzer.INSTANCE);

						List<Node> typeNodes = new Vector<Node>();
						typeNodes.add(node);
						equivEventMap.put(equivEdge.getKey(), typeNodes);

						equivEventMaps.add(equivEventMap);
					}

				} else {
					// Every later set multiplies the partial events: each node is appended to a
					// fresh copy of each existing map, so earlier combinations are never changed
					// in place.
					List<Map<String, List<Node>>> copyEquivEventMaps = new Vector<Map<String, List<Node>>>(
							equivEventMaps);

					equivEventMaps.clear();

					assert nodes.size() > 0;

					for (Node node : nodes) {
						assert node != null;

						for (Map<String, List<Node>> copyEquivEventMap : copyEquivEventMaps) {
							Map<String, List<Node>> equivEventMap = new TreeMap<String, List<Node>>(
									copyEquivEventMap);

							List<Node> typeNodes = new Vector<Node>();
							String type = equivEdge.getKey();

							assert type != null;

							if (equivEventMap.containsKey(type)) {
								typeNodes.addAll(equivEventMap.get(type));
							}
							typeNodes.add(node);

							equivEventMap.put(type, typeNodes);

							equivEventMaps.add(equivEventMap);
						}
					}
				}
			}
		}

		List<Event> idEvents = new Vector<Event>();

		for (Map<String, List<Node>> equivEventMap : equivEventMaps) {
			assert equivEventMap.containsKey("Event");

			Event event = new Event(config, equivEventMap);

			if (!event.ignore()) {
				idEvents.add(event);
			}
		}

		return idEvents;
	}

	/**
	 * create all Event-Node pairs for each sentence
	 */
	public int createEventNodePairs() {
		int eventNodePairs = 0;

		// Expanded events are appended to the document's events list.
		for (String id : eventMaps.keySet()) {
			events.addAll(expandEvents(id));
		}

		// Remove inner events
		Set<Event> copiedEvents = new LinkedHashSet<Event>(events);

		// Iterates a copy because matches are removed from events; each removal is followed by an
		// immediate break, so the inner iteration never continues over a changed list.
		for (Event event : copiedEvents) {
			for (Event outerEvent : events) {
				if (event.isInnerOf(outerEvent)) {
					events.remove(event);
					break;
				}
			}
		}

		// Adds up the sentence pair counts and collects the sentence named entities that
		// getNamedEntities and getCorefNE read.
		for (Sentence sentence : sentences) {
			eventNodePairs += sentence.createEventNodePairs();
			namedEntities.addAll(sentence.getNamedEntities());
		}

		// Cross-sentence coreference pairs are only added when both settings are on.
		if (config.useCoref() && config.useIntersent()) {
			for (Sentence sentence : sentences) {
				eventNodePairs += sentence.createCorefNodePairs();
			}
		}

		if (config.getVerbose() > 2) {
			System.err.println("Number of pairs is " + eventNodePairs);
		}

		return eventNodePairs;
	}

	/**
	 * Collects named entities from other sentences linked to this sentence by coreference. First
	 * come those whose enju head has a coreferent mention inside the sentence. Then come all
	 * entities of sentences that this sentence's mentions refer to. Entities of the given sentence
	 * itself never appear, an entity may appear twice, and the list stays empty until
	 * createEventNodePairs has filled namedEntities.
	 */
	public List<SentenceNamedEntity> getCorefNE(Sentence sentence) {
		List<SentenceNamedEntity> corefNEs = new Vector<SentenceNamedEntity>();

		for (SentenceNamedEntity namedEntity : getNamedEntities()) {
			if (sentence == namedEntity.getSentence()) {
				continue;
			}

			Set<Node> namedEntities = namedEntity.getBestNodes("enju");
			// Stops after the first matching mention, so the first pass adds each entity at most
			// once.
			boolean added = false;

			for (Node n1 : namedEntities) {
				Set<Node> entityCorefMentions = n1.getHead().getCorefMentions();
				for (Node n2 : entityCorefMentions) {
					if (sentence == n2.getNodeCollection().getSentence()) {
						corefNEs.add(namedEntity);
						added = true;
					}

					if (added) {
						break;
					}
				}

				if (added) {
					break;
				}
			}
		}

		Set<Node> mentions = getMentions();
		Set<Node> anaphora = getAnaphora();

		Set<Node> allMentions = new TreeSet<Node>();
		allMentions.addAll(mentions);
		allMentions.addAll(anaphora);

		// This local set of target sentences hides the field and never includes the given
		// sentence.
		Set<Sentence> sentences = new LinkedHashSet<Sentence>();

		for (Node bestNode : allMentions) {
			if (!bestNode.getNodeCollection().getSentence()
					.equals(sentence)) {
				continue;
			}

			Set<Node> corefs = bestNode.getCorefMentions();
			for (Node coref : corefs) {
				Sentence rsent = coref.getNodeCollection().getSentence();
				if (!rsent.equals(sentence)) {
					sentences.add(rsent);
				}
			}

		}

		for (SentenceNamedEntity namedEntity : getNamedEntities()) {

			if (sentences.contains(namedEntity.getSentence())) {
				corefNEs.add(namedEntity);
			}

		}

		return corefNEs;
	}

	public List<SentenceNamedEntity> getNamedEntities() {
		return namedEntities;
	}

	/**
	 * create all Event-Node pairs for each sentence
	 */
	public int createAllEventNodePairs() {
		// Same event expansion and inner-event pruning as createEventNodePairs, but it asks each
		// sentence for all pairs and neither collects named entities nor adds coreference pairs.
		int eventNodePairs = 0;

		for (String id : eventMaps.keySet()) {
			events.addAll(expandEvents(id));
		}

		// Remove inner events
		Set<Event> copiedEvents = new LinkedHashSet<Event>(events);

		for (Event event : copiedEvents) {
			for (Event outerEvent : events) {
				if (event.isInnerOf(outerEvent)) {
					events.remove(event);
					break;
				}
			}
		}

		for (Sentence sentence : sentences) {
			eventNodePairs += sentence.createAllEventNodePairs();
		}

		if (config.getVerbose() > 2) {
			System.out.println("Number of pairs is " + eventNodePairs);
		}

		return eventNodePairs;
	}

	/**
	 * create all Event-Node pairs for each sentence
	 */
	public int createCooccMentionEventNodePairs() {
		// Same expansion and pruning, asking each sentence for co-occurrence mention pairs only.
		int eventNodePairs = 0;

		for (String id : eventMaps.keySet()) {
			events.addAll(expandEvents(id));
		}

		// Remove inner events
		Set<Event> copiedEvents = new LinkedHashSet<Event>(events);

		for (Event event : copiedEvents) {
			for (Event outerEvent : events) {
				if (event.isInnerOf(outerEvent)) {
					events.remove(event);
					break;
				}
			}
		}

		for (Sentence sentence : sentences) {
			eventNodePairs += sentence.createCooccMentionEventNodePairs();
		}

		if (config.getVerbose() > 2) {
			System.out.println("Number of pairs is " + eventNodePairs);
		}

		return eventNodePairs;
	}

	/**
	 * Keeps sentence order and drops clues that several sentences return.
	 */
	public Set<SentenceNamedEntity> getGoldClueList() {
		Set<SentenceNamedEntity> goldClueList = new LinkedHashSet<SentenceNamedEntity>();

		for (Sentence sentence : sentences) {
			goldClueList.addAll(sentence.getGoldClueList());
		}

		return goldClueList;
	}

	public Set<SentenceNamedEntity> getAllProteins() {
		Set<SentenceNamedEntity> proteins = new LinkedHashSet<SentenceNamedEntity>();

		for (Sentence sentence : sentences) {
			proteins.addAll(sentence.getProtList());
		}

		return proteins;
	}

	public int createRelations() {
		int relations = 0;

		for (Sentence sentence : sentences) {
			relations += sentence.createRelations();
		}

		if (config.getVerbose() > 2) {
			System.out.println("Number of relations is " + relations);
		}

		return relations;
	}

	/**
	 * Merges the per-sentence maps by type, concatenating the lists in sentence order.
	 */
	public Map<String, List<EventNodePair>> getGoldEventNodePairs() {
		Map<String, List<EventNodePair>> goldEventNodePairs = new TreeMap<String, List<EventNodePair>>();

		for (Sentence sentence : sentences) {
			Map<String, List<EventNodePair>> sentNodePairs = sentence
					.getGoldEventNodePairs();

			for (String type : sentNodePairs.keySet()) {
				if (!goldEventNodePairs.containsKey(type)) {
					goldEventNodePairs.put(type, new Vector<EventNodePair>());
				}

				goldEventNodePairs.get(type).addAll(sentNodePairs.get(type));
			}
		}

		return goldEventNodePairs;
	}

	public Map<String, List<EventNodePair>> getEventNodePairs() {
		Map<String, List<EventNodePair>> eventNodePairs = new TreeMap<String, List<EventNodePair>>();

		for (Sentence sentence : sentences) {
			Map<String, List<EventNodePair>> sentNodePairs = sentence
					.getEventNodePairs();

			for (String type : sentNodePairs.keySet()) {
				if (!eventNodePairs.containsKey(type)) {
					eventNodePairs.put(type, new Vector<EventNodePair>());
				}

				eventNodePairs.get(type).addAll(sentNodePairs.get(type));
			}
		}

		return eventNodePairs;
	}

	public List<Node> getTriggers() {
		List<Node> triggers = new Vector<Node>();
		for (Sentence sentence : sentences) {
			triggers.addAll(sentence.getTriggers());
		}

		return triggers;
	}

	/**
	 * Skips sentences without a required entity when the configuration demands one, and sentences
	 * without any event; the sorted set merges candidates shared across sentences.
	 */
	public Set<NodeCollection> getClueWordCandidates() {
		Set<NodeCollection> words = new TreeSet<NodeCollection>();

		for (Sentence sentence : sentences) {
			if (config.entityRequired() && !sentence.hasRequiredEntity()) {
				continue;
			}

			if (!sentence.includesEvent()) {
				continue;
			}

			words.addAll(sentence.getClueWordCandidates());

		}

		return words;
	}

	/**
	 * For each gold clue entity, counts its clue types twice over. One count is keyed by each
	 * parser word's key, where the word must be the best clue word and the key non-empty. The
	 * other is keyed by the entity string plus "/%%". Example: an entity "X" with clue "goldA"
	 * adds 1 to "X/%%"→"goldA".
	 */
	public Map<String, Map<String, Integer>> getGoldClues() {
		Map<String, Map<String, Integer>> baseGoldClues = new TreeMap<String, Map<String, Integer>>();

		for (Sentence sentence : sentences) {
			List<SentenceNamedEntity> clueEntityList = sentence
					.getGoldClueList();

			// Per sentence, the word id plus clue type is counted only once, even when several
			// parsers or entities reach the same word; the entity-string counts below are not
			// deduplicated this way.
			Set<String> usedKey = new TreeSet<String>();

			for (SentenceNamedEntity ne : clueEntityList) {
				Map<String, Node> nodes = ne.getGoldClueNodes();
				if (nodes.size() == 0) {
					continue;
				}

				for (String parserId : config.getParserIds()) {
					if (ne.hasNode(parserId)) {
						Collection<Word> words = ne.getInnerWords(parserId)
								.values();

						for (Word word : words) {

							if (!word.getNodeCollection().isBestClueWordFor(ne)) {
								continue;
							}

							String wordkey = word.getWordKey();
							if (wordkey.equals("")) {
								continue;
							}

							if (!baseGoldClues.containsKey(wordkey)) {
								baseGoldClues
										.put(wordkey,
												new PatriciaTrie<String, Integer>(
														StringKeyAnalyzer.INSTANCE));
							}

							Map<String, Integer> counter = baseGoldClues
									.get(wordkey);

							for (String key : nodes.keySet()) {
								String current = word.getId() + key;
								if (usedKey.contains(current)) {
									continue;
								}

								usedKey.add(current);

								if (!counter.containsKey(key)) {
									counter.put(key, 1);
								} else {
									counter.put(key, counter.get(key) + 1);
								}
							}
						}
					}
				}

				String stringkey = ne.getString() + "/%%";
				if (!baseGoldClues.containsKey(stringkey)) {
					baseGoldClues.put(
							stringkey,
							new PatriciaTrie<String, Integer>(
									StringKeyAnalyzer.INSTANCE));
				}

				Map<String, Integer> counter = baseGoldClues.get(stringkey);

				for (String key : nodes.keySet()) {
					if (!counter.containsKey(key)) {
						counter.put(key, 1);
					} else {
						counter.put(key, counter.get(key) + 1);
					}
				}
			}
		}

		return baseGoldClues;
	}

	public List<SentenceRelation> getRelations() {
		List<SentenceRelation> relations = new Vector<SentenceRelation>();
		for (Sentence sentence : sentences) {
			relations.addAll(sentence.getRelations());
		}

		return relations;
	}

	public List<Event> getEvents() {
		return events;
	}

	public Map<String, Node> getNamedEntityMap() {
		return namedEntityMap;
	}

	public Map<String, Set<String>> getEquivMap() {
		return equivMap;
	}

	/**
	 * With gold coreference, returns the enju heads of every antecedent and ignores the sentence
	 * mentions; otherwise returns the union of sentence mentions. Both cases drop duplicates
	 * through the sorted set.
	 */
	public Set<Node> getMentions() {
		Set<Node> nodes = new TreeSet<Node>();

		if (config.useGoldCoref()) {
			Map<Node, Node> corefs = getGoldCorefMap();
			for (Node antecedent : corefs.values()) {
				Set<Node> antecedents = antecedent.getNodeCollection()
						.getBestNodes("enju");
				for (Node node : antecedents) {
					nodes.add(node.getHead());
				}
			}

			return nodes;
		}

		for (Sentence sentence : sentences) {
			nodes.addAll(sentence.getMentions());
		}

		return nodes;
	}

	/**
	 * Mirror of getMentions that uses the gold map's keys, the anaphors, instead of its values.
	 */
	public Set<Node> getAnaphora() {
		Set<Node> anaphora = new TreeSet<Node>();

		if (config.useGoldCoref()) {
			Map<Node, Node> corefs = getGoldCorefMap();
			for (Node anaphor : corefs.keySet()) {
				Set<Node> anaphors = anaphor.getNodeCollection().getBestNodes(
						"enju");
				for (Node node : anaphors) {
					anaphora.add(node.getHead());
				}
			}

			return anaphora;
		}

		for (Sentence sentence : sentences) {
			anaphora.addAll(sentence.getAnaphora());
		}

		return anaphora;
	}

	/**
	 * For every dictionary and phrase, it finds each occurrence in the content, including
	 * overlapping ones, since the next search starts one past the last hit ("aa" in "aaa" is found
	 * at 0 and 1). It creates nodes for every type listed under that phrase. Only nodes present
	 * when organizeChildren runs become collections.
	 */
	public void addHedges() {
		Map<String, Map<String, Map<String, Integer>>> hedgeDictionaries = config
				.getHedgeDictionaries();
		for (String dictname : hedgeDictionaries.keySet()) {
			Map<String, Map<String, Integer>> hedgeDictionary = hedgeDictionaries
					.get(dictname);
			for (String mention : hedgeDictionary.keySet()) {
				// A quick containment check skips the occurrence loop for phrases that never
				// appear.
				if (!getString().contains(mention)) {
					continue;
				}

				for (int index = getString().indexOf(mention, 0); index != -1; index = getString()
						.indexOf(mention, index + 1)) {
					Offset offset = new Offset(index, index + mention.length());
					// Every element created at this occurrence shares the same empty attribute
					// map.
					Map<String, List<String>> attributes = new TreeMap<String, List<String>>();
					for (String typename : hedgeDictionary.get(mention)
							.keySet()) {
						StandOffElement element = new StandOffElement(config,
								offset, typename, attributes);
						List<Node> nodes = Node.createNode(config, this,
								element, dictname);
						for (Node node : nodes) {
							addNode(node);
						}
					}
				}
			}
		}
	}

	public void setCorefEntitySet(Set<Integer> entitySet) {
		corefEntitySet = entitySet;
	}

	public Set<Integer> getCorefEntitySet() {
		return corefEntitySet;
	}

	public void setCorefLink(Map<Node, Set<Node>> corefLinkMap) {
		this.corefLinkMap = corefLinkMap;
	}

	public Map<Node, Set<Node>> getCorefLinkMap() {
		return corefLinkMap;
	}

	public void addZone(String zone) {
		zones.add(zone);
	}

	public Set<String> getZones() {
		return zones;
	}

	/**
	 * Setter despite its name; the no-argument overload reads the flag.
	 */
	public void isAbstract(boolean abst) {
		isAbstract = abst;
	}

	public boolean isAbstract() {
		return isAbstract;
	}

	public void setCorpus(String corpus) {
		this.corpus = corpus;
	}

	public String getCorpus() {
		return corpus;
	}

	public Map<Node, Node> getGoldCorefMap() {
		return goldCorefMap;
	}

	/**
	 * A second pair with the same anaphor replaces the earlier antecedent.
	 */
	public void addGoldCorefPair(Node anaphora, Node antecedent) {
		goldCorefMap.put(anaphora, antecedent);
	}

	public void setMentionEntityMap(Map<Node, CorefMention> mentionEntityMap) {
		this.mentionEntityMap = mentionEntityMap;
	}

	public Map<Node, CorefMention> getMentionEntityMap() {
		return mentionEntityMap;
	}

	/**
	 * For each gold clue type, counts clues under "COUNT" and also under each role type found
	 * through the semantic roles that include the clue node, plus the summary labels added below;
	 * each label counts at most once per clue.
	 */
	public Map<String, Map<String, Integer>> getSemanticRoleCoverage() {
		Map<String, Map<String, Integer>> coverage = new TreeMap<String, Map<String, Integer>>();

		for(Sentence sentence : sentences){
			List<SentenceNamedEntity> clueEntityList = sentence.getGoldClueList();

			for (SentenceNamedEntity ne : clueEntityList) {
				Map<String, Node> nodes = ne.getGoldClueNodes();

				for (Map.Entry<String, Node> clueNode : nodes.entrySet()) {
					String type = clueNode.getKey();
					if (!coverage.containsKey(type)) {
						coverage.put(type, new TreeMap<String, Integer>());
					}

					Map<String, Integer> current = coverage.get(type);

					Set<Node> roles = clueNode.getValue().getNodeCollection()
							.getIncludingSemanticRoles();

					Set<String> roleTypes = new TreeSet<String>();

					for (Node role : roles) {
						roleTypes.addAll(role.getRoleTypes());
					}

					if (roleTypes.size() > 0) {
						roleTypes.add("ALL");

						for (String roleType : roleTypes) {
							if (!roleType.contains(":")) {
								// The set is changed during iteration, and the immediate break
								// stops the loop before the iterator is used again.
								roleTypes.add("PRED");
								break;
							}
						}

						for (String roleType : roleTypes) {
							if (roleType.contains(":")) {
								roleTypes.add("ROLE");
								break;
							}
						}
					}

					roleTypes.add("COUNT");

					for (String roleType : roleTypes) {
						if (current.containsKey(roleType)) {
							current.put(roleType, current.get(roleType) + 1);
						} else {
							current.put(roleType, 1);
						}
					}
				}
			}
		}

		return coverage;
	}

	/**
	 * Updates the document collection's configuration before this node's own field.
	 */
	public void replaceConfigAll(Config config) {
		getNodeCollection().setConfig(config);
		
		this.config = config;
	}
}
