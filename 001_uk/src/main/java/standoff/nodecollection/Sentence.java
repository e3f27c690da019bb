/*
 * Represents one sentence as a node collection and builds most of the per-sentence structures used
 * for event and relation extraction. Children added through addChild feed the named-entity,
 * mention and hedge lists, and they register their parser nodes by token id in parsedNodeMap. The
 * dependency builders read that map, so every child should be added before createDependencyMap,
 * expandDependencyMap, createTokenDependencyMap or createShortCutDependencyMap run. The
 * create*EventNodePairs methods pair trigger nodes with argument nodes and label each pair by the
 * gold pairs registered earlier through addGoldEventNodePair. Those methods also fill the trigger
 * set that createCorefNodePairs later reuses. getMentions and getAnaphora derive coreference
 * candidates from the "enju" parse, and addPhraseClusters attaches phrase cluster scores to word
 * spans.
 */
package standoff.nodecollection;

import config.Config;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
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

import relation.Event;
import relation.EventNodePair;
import relation.SentenceRelation;

import standoff.Offset;
import standoff.node.Document;
import standoff.node.Node;
import standoff.node.Word;

import utils.Threshold;

/**
 * The constructor already runs clue pattern matching, so the config's clue patterns must be loaded
 * before any Sentence is built.
 */
public class Sentence extends NodeCollection {

	// SentenceNamedEntity list of this Sentence
	private List<SentenceNamedEntity> namedEntities;

	// Mention list of this Sentence
	private List<NodeCollection> cooccMentions;
	/**
	 * Filled from every child that reports a hedge, and returned as the same list by
	 * getHedgeMentions.
	 */
	private List<Node> hedgeMentions;

	// relation and nodes
	private Map<String, SentenceRelation> relations;
	/**
	 * Maps a parser id to that parser's nodes keyed by token id. The constructor creates one empty
	 * map per configured parser id, and extractIds fills them as children are added.
	 */
	private Map<String, Map<String, Node>> parsedNodeMap;

	// EventNodePair
	private Map<String, List<EventNodePair>> goldEventNodePairs;
	/**
	 * Maps an edge type to its candidate pairs; pairs that match no gold pair are filed under the
	 * empty string "".
	 */
	private Map<String, List<EventNodePair>> eventNodePairs;

	// semantic Roles
	private Map<String, Node> semanticRoles;

	/**
	 * Collects every trigger node that passed its confidence cutoff in one of the event-pair
	 * builders, including triggers whose type has no edge definition.
	 */
	private Set<Node> triggers;

	/**
	 * Per-parser cache of ordered word lists, filled lazily by getWordList.
	 */
	protected Map<String, List<Word>> wordLists;

	/**
	 * Taken from the config once in the constructor and used for every confidence cutoff on clue
	 * types.
	 */
	protected Threshold threshold;

	/**
	 * Starts from this collection's own isRequiredEntity and is ORed with each child's value in
	 * addChild, so it only ever turns from false to true.
	 */
	protected boolean hasRequiredEntity;
	/**
	 * Union of the gold entity type keys of every gold named entity added as a child.
	 */
	protected Set<String> goldEntityTypes;

	/**
	 * Lazy caches: null means not computed yet, and once computed the same set is returned on
	 * later calls.
	 */
	private Set<Node> corefMentions;
	private Set<Node> anaphoraMentions;

	/**
	 * Starts at 1.0, so includesEvent is true until setConfidence lowers the value below the
	 * sentence threshold.
	 */
	private double confidence;

	/**
	 * Document-absolute span of each clue pattern match, mapped to the labels the config gives
	 * that pattern; equal spans merge their label sets.
	 */
	private Map<Offset, Set<String>> patternRegions;

	// phrase clusters by phrase offset
	private Map<Offset, Map<Integer, Float>> phraseClusters;
	
	/**
	 * Each config pattern is compiled and searched in the sentence text, and a match counts only
	 * when the characters just before and after it are not ASCII letters or digits. Sentence edges
	 * count as a space. The match's character positions are shifted by the sentence start, so a
	 * match at 5..9 in a sentence starting at 100 is stored as Offset(105,109).
	 */
	public void matchCluePatterns() {
		String string = getString();
		for(String patString : config.getCluePatterns().keySet()) {
			Pattern pattern = Pattern.compile(patString);
			Matcher matcher = pattern.matcher(string);

			// The sentence's document start offset, added to matcher positions to turn them into
			// document coordinates.
			int base = getOffset().getStartOffset();
			int index = 0;
			// find(index) restarts the search at the end of the previous match, so the matches
			// taken from one pattern do not overlap.
			while (matcher.find(index)) {
				String start = " ";
				// The character left of the match, or a space when the match begins the sentence.
				if (matcher.start() != 0) {
					start = string.substring(matcher.start()-1, matcher.start());
				}
				String end = " ";
				if (matcher.end() < string.length())
					end = string.substring(matcher.end(), matcher.end()+1);

				// Rejects matches inside a longer token: a pattern matching "ABC" in "xABC y" is
				// skipped because "x" precedes it.
				if (! start.matches("[A-Za-z0-9]") && ! end.matches("[A-Za-z0-9]")) {
					Offset offset = new Offset(base+matcher.start(), base+matcher.end());
					if (patternRegions.containsKey(offset)) {
						patternRegions.get(offset).addAll(config.getCluePatterns().get(patString));
					} else {
						patternRegions.put(offset, config.getCluePatterns().get(patString));
					}
					if (config.getVerbose() > 2) {
						System.err.println("PATTERN: <"+start+"> "+matcher.group()+" <"+end+">");
					}
				}
			
				// The next search starts where this match ended.
				index = matcher.end();
			}
	    	// retry with the first character lower-cased
			if (string.length() > 0) {
				// Only the first character changes, so the string length and positions are
				// unchanged and the same base gives correct offsets. Only the first match of this
				// variant is taken.
				String lowerString = string.substring(0, 1).toLowerCase() + string.substring(1);
				Matcher lowerMatcher  = pattern.matcher(lowerString);
				if (lowerMatcher.find()) {
					int lowerBase = getOffset().getStartOffset();
					String start = " ";
					if (lowerMatcher.start() != 0)
						start = lowerString.substring(lowerMatcher.start()-1, lowerMatcher.start());
					String end = " ";
					if (lowerMatcher.end() < lowerString.length())
						end = lowerString.substring(lowerMatcher.end(), lowerMatcher.end()+1);
					if (! start.matches("[A-Za-z0-9]") && ! end.matches("[A-Za-z0-9]")) {
						Offset offset = new Offset(lowerBase+lowerMatcher.start(), lowerBase+lowerMatcher.end());
						if (patternRegions.containsKey(offset)) {
							patternRegions.get(offset).addAll(config.getCluePatterns().get(patString));
						} else {
							patternRegions.put(offset, config.getCluePatterns().get(patString));
						}
						if (config.getVerbose() > 2) {
							// The left context is printed as a space here, whatever character
							// actually precedes the match.
							System.err.println("PATTERN: < > "+lowerMatcher.group()+" <"+end+">");
						}
					}
				}
			}
		}
	}

	/**
	 * Scans every stored pattern region and returns those that contain the given offset, as judged
	 * by Offset.isInsideOf. The result is a TreeMap sorted by Offset, and it is empty when no
	 * region contains the offset.
	 */
	public Map<Offset, Set<String>> getCluePatternOffset(Offset offset) {
		Map<Offset, Set<String>> patternOffsets = new TreeMap<Offset, Set<String>>();
		for (Map.Entry<Offset, Set<String>> patternRegion : patternRegions.entrySet()) {
			if (offset.isInsideOf(patternRegion.getKey())) {
				patternOffsets.put(patternRegion.getKey(), patternRegion.getValue());
			}
		}
		return patternOffsets;
	}

	/**
	 * Turns parser attributes into node-to-node edges. Any attribute value equal to a token id of
	 * the same parser becomes an edge labelled by the attribute name, with the predicate value as
	 * prefix, and a matching "<-" reverse edge is added on the target. For pred "verb_arg12" and
	 * attribute "arg1" the labels are "verb_arg12arg1" and "verb_arg12:arg1", plus
	 * "<-verb_arg12arg1" and "<-verb_arg12:arg1" on the target.
	 */
	public void createDependencyMap() {
		for (String parserId : parsedNodeMap.keySet()) {
			Map<String, Node> parsedNodes = parsedNodeMap.get(parserId);
			Set<String> ids = parsedNodes.keySet();
			for (Node node: parsedNodes.values()) {
				Map<String, List<String>> attributes = node.getAttributes();
				// The predicate attribute name depends on the parser; when it is null or absent on
				// the node, pred stays "" and labels carry no prefix.
				String PRED = config.getPredName(parserId);
				String pred = "";
				if (PRED != null && attributes.containsKey(PRED)) {
					pred = attributes.get(PRED).get(0);
				}
				for (Map.Entry<String,List<String>> entry : attributes.entrySet()) {
					// The token-id attribute holds the node's own id, so it is skipped to keep
					// nodes from linking to themselves through it.
					if (entry.getKey().equals(config.getTokId(parserId))) continue;
					for (String id : entry.getValue()) {
						if (ids.contains(id)) {
							String arg = entry.getKey();
							// With uniqEnjuCoord on, every argument of a coordination predicate
							// ("coord_" prefix) is labelled "arg", so the coordinated items share
							// one label.
							if (config.uniqEnjuCoord() && pred.matches("coord_.*")) {
								arg = "arg";
							}
							// With dependency types off, only the parser's head attribute keeps
							// its name, every other attribute becomes "DEP", and the predicate
							// prefix is dropped.
							if (! config.useDependencyType()) {
								String headName = config.getHeadName(parserId);
								if (! arg.equals(headName)) {
									arg = "DEP";
								}
								pred = "";
							}
							if (! config.useEnjuDependencyType()) {
								pred = "";
							}
							Node toNode = parsedNodes.get(id);
							// The concatenated label is always added; the branch below adds either
							// the bare argument label or the "pred:arg" form.
							node.addDependency(pred+arg, toNode);
							toNode.addDependency("<-"+pred+arg, node);
							// When pred is "", these calls repeat the same bare arg label already
							// added just above.
							if (pred.equals("")) {
								node.addDependency(arg, toNode);
								toNode.addDependency("<-"+arg, node);
							} else {
								node.addDependency(pred+":"+arg, toNode);
								toNode.addDependency("<-"+pred+":"+arg, node);
							}
						} else if (id.matches("t[0-9]+")) {
							if (config.getVerbose() > 2) {
								System.err.println("Parser:"+parserId+" has no token for "+id);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Builds the same attribute edges as createDependencyMap, with two differences. The target is
	 * replaced by its head node, and only the bare "arg" or "pred:arg" labels are added, without
	 * the concatenated form. After that, when skipEnjuCoord is set, coordination in parsers whose
	 * id contains "enju" is flattened: parents of a conjunction are linked straight to the
	 * conjunction's coordinated children.
	 */
	public void expandDependencyMap() {
		for (String parserId : parsedNodeMap.keySet()) {
			Map<String, Node> parsedNodes = parsedNodeMap.get(parserId);
			Set<String> ids = parsedNodes.keySet();
			for (Node node: parsedNodes.values()) {
				Map<String, List<String>> attributes = node.getAttributes();

				String PRED = config.getPredName(parserId);
				String pred = "";
				if (PRED != null && attributes.containsKey(PRED)) {
					pred = attributes.get(PRED).get(0);
				}
				for (Map.Entry<String,List<String>> entry : attributes.entrySet()) {
					if (entry.getKey().equals(config.getTokId(parserId))) continue;
					for (String id : entry.getValue()) {
						if (ids.contains(id)) {
							String arg = entry.getKey();
							// This test takes any predicate starting with "coord", while
							// createDependencyMap requires "coord_".
							if (config.uniqEnjuCoord() && pred.matches("coord.*")) {
								arg = "arg";
							}
							if (! config.useDependencyType()) {
								String headName = config.getHeadName(parserId);
								if (! arg.equals(headName)) {
									arg = "DEP";
								}
								pred = "";
							}
							Node toNode = parsedNodes.get(id);
							// Edges point to the head of the referenced node rather than to the
							// node itself.
							toNode = toNode.getHead();
							if (! config.useEnjuDependencyType()) {
								pred = "";
							}
							if (pred.equals("")) {
								node.addDependency(arg, toNode);
								toNode.addDependency("<-"+arg, node);
							} else {
								node.addDependency(pred+":"+arg, toNode);
								toNode.addDependency("<-"+pred+":"+arg, node);
							}
						}
					}
				}
			}
		}
		// Coordination is flattened only when skipEnjuCoord is enabled; otherwise the method ends
		// here.
		if (!config.skipEnjuCoord()) {
			return;
		}
		for (String parserId : parsedNodeMap.keySet()) {
			if (! parserId.contains("enju")) {
				continue;
			}
			Map<String, Node> parsedNodes = parsedNodeMap.get(parserId);
			// Counts flattening passes; nested coordinations can need several passes, because a
			// child linked to the parents in one pass may itself be a conjunction.
			int nloops = 0;
			// repeat until no conjunction has coordination parents left
			while(true) {
				nloops++;
				if (nloops > 1000) {
					System.err.println("Too deep coordination!! why?");
					// This assert stops the loop only when the JVM runs with assertions enabled.
					assert false;
				}
				boolean flatCoordination = true;
				for (Node node: parsedNodes.values()) {
					// Every Word node in an enju parse must carry a "cat" attribute, or get(0)
					// fails here.
					if (node instanceof Word && node.getValue("cat").get(0).equals("CONJ")) {
						// The incoming coordination edges are copied into a separate map first,
						// because the loop below removes entries from this node's dependency map.
						Map<String, Set<Node>> coordParents = new TreeMap<String, Set<Node>>();
						for (Map.Entry<String, Set<Node>> dependency : node.getDependencies().entrySet()) {
							if (dependency.getKey().matches("<-coord.*")) {
								Set<Node> dependencies = new TreeSet<Node>(dependency.getValue());
								coordParents.put(dependency.getKey(), dependencies);
							}
						}

						if (coordParents.size() != 0) {
							flatCoordination = false;
						}
						for(Map.Entry<String, Set<Node>> coordParent : coordParents.entrySet()) {
							String rdep = coordParent.getKey();
							// Forward label on the parent, e.g. "<-coord_arg12:arg1" becomes
							// "coord_arg12:arg1".
							String dep = rdep.replaceFirst("<-", "");
							// detach the conjunction from its coordination parents
							node.getDependencies().remove(rdep);
							// Each parent loses its edge to the conjunction, so that in a later
							// pass this conjunction no longer counts as having coordination
							// parents.
							for (Node parent : coordParent.getValue()) {
								assert parent.getDependencies().get(dep).contains(node);
								parent.getDependencies().get(dep).remove(node);
								assert ! parent.getDependencies().get(dep).contains(node);
							}

							// link the coordinated children directly to the parents
							for (Map.Entry<String,Set<Node>> dependency : node.getDependencies().entrySet()) {
								// Each coordinated child of the conjunction receives the parent's
								// label in both directions, so a parent linked to "A and B" now
								// links to A and to B directly.
								if (dependency.getKey().matches("coord.*")) {
									// The child set is copied before iterating because
									// addDependency may change the sets being read.
									Set<Node> dependencies = new TreeSet<Node>(dependency.getValue());
									for (Node child : dependencies) {
										assert child.getDependencies().get("<-"+dependency.getKey()).contains(node);
										for (Node parent : coordParent.getValue()) {
											child.addDependency(rdep, parent);
											parent.addDependency(dep, child);
										}
									}
								}
							}
						}
					}
				}
				// The loop ends after the first pass in which no conjunction had a coordination
				// parent.
				if (flatCoordination) {
					break;
				}
			}
		}
	}

	// Adds event dependencies between the best words of trigger and argument
	public void addEventDependencyMap(Node trigger, Node argument, String dep) {
		// For every parser, every best word of the trigger's collection is linked to every best
		// word of the argument's collection under dep, with "<-dep" in reverse. Pairs made of the
		// same word are skipped. These edges go into the separate event-dependency store, which
		// initEventDependencyMap reinitialises.
		for (String parserId : parsedNodeMap.keySet()) {
			for (Word triggerWord : trigger.getNodeCollection().getBestWords(parserId)) {
				for (Word argumentWord : argument.getNodeCollection().getBestWords(parserId)) {
					if (triggerWord == argumentWord) {
						continue;
					}
					triggerWord.addEventDependency(dep, argumentWord);
					argumentWord.addEventDependency("<-"+dep, triggerWord);
				}
			}
		}
	}

	/**
	 * Projects phrase-level edges onto words. Each node first gets head-labelled token edges to
	 * its head words, unless the node is itself one of its head words. Then every forward edge
	 * from a node to depNode is copied between each head word of the node and each head word of
	 * depNode. For example, a node with head {w1} and an "arg1" edge to a node with heads {w2,w3}
	 * gives w1 arg1 w2 and w1 arg1 w3, plus "<-arg1" back from w2 and w3.
	 */
	public void createTokenDependencyMap() {
		for (String parserId : parsedNodeMap.keySet()) {
			Map<String, Node> parsedNodes = parsedNodeMap.get(parserId);
			for (Node node: parsedNodes.values()) {
				Map<String, Set<Node>> dependencies = node.getDependencies();
				String headName = config.getHeadName(parserId);
				// Parsers without a configured head attribute get no head-word edges, but their
				// forward edges are still projected below.
				if (headName != null) {
					Set<Word> words = node.getHeadWords();
					for (Word word : words) {
						if (word != node) {
							node.addTokenDependency(headName, word);
							word.addTokenDependency("<-"+headName, node);
						}
					}
				}
				for (Map.Entry<String,Set<Node>> dependency : dependencies.entrySet()) {
					// Reverse labels are skipped because each forward edge already adds its own
					// "<-" reverse; processing them too would create "<-<-" labels.
					if (dependency.getKey().indexOf("<-") == 0) {
						continue;
					}
					for (Node depNode : dependency.getValue()) {
						Set<Word> depHeads = depNode.getHeadWords();
						Set<Word> nodeHeads = node.getHeadWords();
						for (Word nodeHead : nodeHeads) {
							for (Word depHead : depHeads) {
								// Skips self-loops that arise when both nodes share a head word.
								if (depHead != nodeHead) {
									nodeHead.addTokenDependency(dependency.getKey(), depHead);
									depHead.addTokenDependency("<-"+dependency.getKey(), nodeHead);
								}
							}
						}
					}
				}
			}
		}
	}

	// direct shortcut dependencies from each parsed node to the nodes it references
	public void createShortCutDependencyMap() {
		// Adds one-directional shortcut edges from each node to the nodes its attributes
		// reference, labelled "arg" or "pred:arg". No reverse edges are added, heads are not
		// followed, and coordination labels are not unified.
		for (String parserId : parsedNodeMap.keySet()) {
			Map<String, Node> parsedNodes = parsedNodeMap.get(parserId);
			Set<String> ids = parsedNodes.keySet();
			for (Node node: parsedNodes.values()) {
				Map<String, List<String>> attributes = node.getAttributes();

				String PRED = config.getPredName(parserId);
				String pred = "";
				if (PRED != null && attributes.containsKey(PRED)) {
					pred = attributes.get(PRED).get(0);
				}
				for (Map.Entry<String,List<String>> entry : attributes.entrySet()) {
					if (entry.getKey().equals(config.getTokId(parserId))) continue;
					for (String id : entry.getValue()) {
						if (ids.contains(id)) {
							String arg = entry.getKey();
							if (! config.useDependencyType()) {
								String headName = config.getHeadName(parserId);
								if (! arg.equals(headName)) {
									arg = "DEP";
								}
								pred = "";
							}
							if (! config.useEnjuDependencyType()) {
								pred = "";
							}
							Node toNode = parsedNodes.get(id);
							if (pred.equals("")) {
								node.addShortCutDependency(arg, toNode);
							} else {
								node.addShortCutDependency(pred+":"+arg, toNode);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Copies the dependencies and token dependencies of nodes in the "EVENT" pseudo-parser onto
	 * the best-matching nodes of every other parser. Every label on the EVENT node, including "<-"
	 * ones, is copied as it is, and no extra reverse edge is created. The method does nothing when
	 * no "EVENT" entry exists in parsedNodeMap.
	 */
	public void appendEventDependencyMap() {
		Map<String, Node> parsedNodes = parsedNodeMap.get("EVENT");
		if (parsedNodes == null)
			return;
		for (String parserId : parsedNodeMap.keySet()) {
			if (parserId.equals("EVENT"))
				continue;
			for (Node node : parsedNodes.values()) {
				Set<Node> parserNodes = node.getNodeCollection().getBestNodes(parserId);
				// An EVENT node with no counterpart in this parser contributes nothing to that
				// parser.
				if (parserNodes.size() == 0) {
					continue;
				}
				Map<String, Set<Node>> deps = node.getDependencies();
				for (Map.Entry<String, Set<Node>> dep : deps.entrySet()) {
					for (Node toNode : dep.getValue()) {
						Set<Node> parserToNodes = toNode.getNodeCollection().getBestNodes(parserId);
						for (Node parserNode : parserNodes) {
							for (Node parserToNode : parserToNodes) {
								parserNode.addDependency(dep.getKey(), parserToNode);
							}
						}
					}
				}
				Map<String, Set<Node>> tokenDeps = node.getTokenDependencies();
				for (Map.Entry<String, Set<Node>> tokenDep : tokenDeps.entrySet()) {
					for (Node toNode : tokenDep.getValue()) {
						Set<Node> parserToNodes = toNode.getNodeCollection().getBestNodes(parserId);
						for (Node parserNode : parserNodes) {
							for (Node parserToNode : parserToNodes) {
								parserNode.addTokenDependency(tokenDep.getKey(), parserToNode);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Registers a child's nodes by token id for each parser whose token-id attribute name the
	 * config defines. A node's id is set from that attribute when empty; otherwise it is asserted
	 * to be equal. When SRL is enabled, nodes under "SRL" are also stored in semanticRoles keyed
	 * by their "id" attribute.
	 */
	private void extractIds(NodeCollection nodeCollection) {
		for (String parserId : nodeCollection.getNodes().keySet()) {
			String tokenId = config.getTokId(parserId);
			if (tokenId == null) {
				continue;
			}
			// Only parser ids created in the constructor have a map here, so the child's parser
			// ids are expected to be among the configured ones.
			Map<String, Node> parsedNode = parsedNodeMap.get(parserId);
			List<Node> nodes = nodeCollection.getNodes().get(parserId);
			for (Node node : nodes) {
				String id = node.getValue(tokenId).get(0);
				if (node.getId().equals("")) {
					node.setId(id);
				} else {
					assert node.getId().equals(id);
				}
				// each token id is expected only once per parser
				assert ! parsedNode.containsKey(id);
				// Assertions reject a duplicate id only when enabled; otherwise a later node with
				// the same id replaces the earlier one.
				parsedNode.put(id, node);
			}
		}
		if (!config.useSRL()) {
			return;
		}
		List<Node> srlNodes = nodeCollection.getNodes().get("SRL");
		if (srlNodes == null) {
			return;
		}
		for (Node node : srlNodes) {
			String id = node.getValue("id").get(0);
			if (node.getId().equals("")) {
				node.setId(id);
			} else {
				assert node.getId().equals(id);
			}
			// Each SRL id is expected once per sentence; without assertions a duplicate overwrites
			// the earlier role node.
			assert ! semanticRoles.containsKey(node.getId());
			semanticRoles.put(node.getId(), node);
		}
	}

	/**
	 * Initialises the collections in an order the calls need. patternRegions must exist before
	 * matchCluePatterns writes into it, and setSentence(this) lets code that reads the sentence
	 * field, such as addPhraseClusterToWords, reach this object.
	 */
	public Sentence(Config config, Document doc, List<Node> nodes, Offset offset) {
		super(config, doc, nodes, offset);
		hasRequiredEntity = isRequiredEntity();
		namedEntities = new Vector<SentenceNamedEntity>();
		cooccMentions = new Vector<NodeCollection>();
		// Relations are kept in a string-keyed trie, keyed by the offset strings that
		// createRelation builds.
		relations = new PatriciaTrie<String, SentenceRelation>(StringKeyAnalyzer.INSTANCE);
		parsedNodeMap = new TreeMap<String, Map<String, Node>>();
		Set<String> parserIds = config.getParserIds();
		for (String parserId : parserIds) {
			parsedNodeMap.put(parserId, new PatriciaTrie<String,Node>(StringKeyAnalyzer.INSTANCE));
		}
		// semanticRoles stays null without SRL, so createSemanticRoleMap and getAllNodes("SRL")
		// require SRL to be enabled.
		if (config.useSRL()) {
			semanticRoles = new PatriciaTrie<String, Node>(StringKeyAnalyzer.INSTANCE);
		}
		wordLists = new TreeMap<String, List<Word>>();
		goldEventNodePairs = new TreeMap<String, List<EventNodePair>>();
		triggers = new TreeSet<Node>();
		eventNodePairs = new TreeMap<String, List<EventNodePair>>();
		threshold = config.getThreshold();

		hedgeMentions = new Vector<Node>();
		goldEntityTypes = new TreeSet<String>();

		patternRegions = new TreeMap<Offset, Set<String>>();
		matchCluePatterns();

		setSentence(this);
		confidence = 1.0;
	}

	/**
	 * Besides adding the child, updates every per-sentence index from it, and links the child back
	 * to this sentence. Because extractIds runs here, parsedNodeMap is complete only after all
	 * children are added, and only then can the dependency maps be built.
	 */
	@Override
	public void addChild(NodeCollection nodeCollection) {
		super.addChild(nodeCollection);
		hasRequiredEntity |= nodeCollection.isRequiredEntity();
		if (nodeCollection instanceof SentenceNamedEntity) {
			SentenceNamedEntity namedEntity = (SentenceNamedEntity)nodeCollection;
			// Named entities are kept once each, compared with equals; cooccMentions below has no
			// such check, so a child added twice appears twice there.
			if (!namedEntities.contains(namedEntity)) {
				namedEntities.add(namedEntity);
			}
			if (namedEntity.isGold()) {
				goldEntityTypes.addAll( namedEntity.getGoldEntities().keySet());
			}
		}
		if (nodeCollection.getMention() != null) {
			cooccMentions.add(nodeCollection);
		}
		if (nodeCollection.hasHedge()) {
			hedgeMentions.addAll(nodeCollection.getHedgeMentions());
		}
		nodeCollection.setSentence(this);
		extractIds(nodeCollection);
	}

	/**
	 * Returns the live list, so callers see hedges added later and their changes affect this
	 * sentence.
	 */
	@Override
	public List<Node> getHedgeMentions() {
		return hedgeMentions;
	}

	public Set<String> getGoldEntityTypes() {
		return goldEntityTypes;
	}
	
	/**
	 * The entities list is passed to SentenceRelation in the caller's order, while the storage key
	 * ignores that order.
	 */
	public void createRelation(List<SentenceNamedEntity> entities, 
							   String id, boolean gold, boolean interaction) {
		Set<Offset> offsets = new TreeSet<Offset>();
		for (SentenceNamedEntity entity : entities) {
			offsets.add(entity.getOffset());
		}
        // The key is each sorted offset's start and end, separated. For example, spans
        // (3,7) and (12,15) give "3:7;12:15;". Sorting makes (A,B) and (B,A) share a key, and entities
        // with equal offsets count once.
        StringBuilder sb = new StringBuilder();
        for (Offset offset : offsets) {
            sb.append(offset.getStartOffset());
            sb.append(':');
            sb.append(offset.getEndOffset());
            sb.append(';');
        }
        SentenceRelation relation = null;
        // An existing relation with an empty id gives way to one with an id. An existing relation
        // with an id is kept, and the new one is stored under key plus id, e.g. "3:7;12:15;R2". A new
        // empty id never replaces anything.
        if (relations.containsKey(sb.toString())) {
            relation = relations.get(sb.toString());
            if (!id.equals("")) {
                if (relation.getId().equals("")) {
                    relation = new SentenceRelation(entities, id, gold, interaction);
                    relations.put(sb.toString(), relation);
                } else {
                    SentenceRelation newRelation = 
                    new SentenceRelation(entities, id, gold, interaction);
                    relations.put(sb.toString()+id, newRelation);
                }
            }
        } else {
            relation = new SentenceRelation(entities, id, gold, interaction);
            relations.put(sb.toString(), relation);
        }
    }
    
    /**
     * A view of the stored relations, including extra relations filed under key plus id.
     */
    public Collection<SentenceRelation> getRelations() {
        return relations.values();
    }
    
    public Set<String> getAllNodeIds(String parserId) {
        return parsedNodeMap.get(parserId).keySet();
    }
    
    /**
     * The name "SRL" is routed to semanticRoles; any other name must be a configured parser id.
     */
    public Collection<Node> getAllNodes(String parserId) {
        if (parserId.equals("SRL")) {
            return semanticRoles.values();
        }
        return parsedNodeMap.get(parserId).values();
    }
    
    // Creates a relation for every ordered pair of entities with gold entities.
    // Pairs sharing an id become gold relations, the others sentence level negatives.
    public int createRelations() {
    	// Both orders of a pair are visited. For (A,B) the ids are the keys shared by A's P1 map
    	// and B's P2 map. If A.P1 = {R1:true} and B.P2 = {R1:true}, a gold relation R1 with
    	// interaction true is made. If (B,A) then shares no id, its negative has the same offset
    	// key and an empty id, so it leaves R1 untouched. The returned count covers every stored
    	// relation, including earlier calls.
    	for (SentenceNamedEntity first : namedEntities) {
    		for (SentenceNamedEntity second : namedEntities) {
    			// Different Entities are chosen
    			if (first.equals(second))
    				continue;

    			// Both entities must carry gold entities; with useGoldEntity off, both must also
    			// have predicted entities.
    			if (first.getGoldEntities().size() == 0 || second.getGoldEntities().size() == 0)
    				continue;

    			if (! config.useGoldEntity() && (first.getEntities().size() == 0 || second.getEntities().size() == 0))
    				continue;
    
                Vector<SentenceNamedEntity> entities = new Vector<SentenceNamedEntity>();
                entities.add(first);
                entities.add(second);
                Map<String, Boolean> m1 = first.getP1();
                Map<String, Boolean> m2 = second.getP2();
                Set<String> intersect = new TreeSet<String>(m1.keySet());
                intersect.retainAll(m2.keySet());
                if (intersect.size() > 0) {
					for (String id : intersect) {
						// A shared id must carry the same interaction flag on both sides; only
						// asserted.
						assert(m1.get(id).equals(m2.get(id)));
						createRelation(entities, id, true, m1.get(id));
					}
				} else {
					// Sentence level negative
					createRelation(entities, "", false, false);
				}
            }
        }
        return relations.size();
    }

	// Save Words for each parser
	public List<Word> getWordList(String parserId) {
		// The first call for a parser builds and caches the list, and later calls return the same
		// list. A parser with no words gets a new empty list that is not cached, so later calls
		// look again.
		if (wordLists.containsKey(parserId)) {
			return wordLists.get(parserId);
		}
		
		Map<Offset, Word> words = innerWordOffsets.get(parserId);
		List<Word> wordList = new Vector<Word>();
		if (words == null) {
			return wordList;
		}
		int index = 0;
		for (Offset offset : words.keySet()) {
			Word word = words.get(offset);
			assert word != null: offset+":"+words;
			// Each word's index is set to its position in this list, so word.getIndex() matches
			// the list position for this parser.
			word.setIndex(index);
			wordList.add(word);
			index++;
		}
		wordLists.put(parserId, wordList);
		return wordList;
	}

	/**
	 * Filters the named entities by isGoldClue and keeps their order.
	 */
	public List<SentenceNamedEntity> getGoldClueList() {
		List<SentenceNamedEntity> clueEntities = 
			new Vector<SentenceNamedEntity>();
		for (SentenceNamedEntity namedEntity : namedEntities) {
			if (namedEntity.isGoldClue()) {
				clueEntities.add(namedEntity);
			}
		}
		return clueEntities;
	}

	/**
	 * Filters the named entities by isClue and keeps their order.
	 */
	public List<SentenceNamedEntity> getClueList() {
		List<SentenceNamedEntity> clueEntities = 
			new Vector<SentenceNamedEntity>();
		for (SentenceNamedEntity namedEntity : namedEntities) {
			if (namedEntity.isClue()) {
				clueEntities.add(namedEntity);
			}
		}
		return clueEntities;
	}

	public List<SentenceNamedEntity> getNamedEntities() {
		return namedEntities;
	}

	/**
	 * Keeps only innermost clues: a clue is dropped when another clue lies inside it. With clues
	 * over (10,13) and (10,21), the outer (10,21) is removed.
	 */
	public List<SentenceNamedEntity> getAllClueList() {
		List<SentenceNamedEntity> clueList = getClueList();
		List<SentenceNamedEntity> allClueList = new Vector<SentenceNamedEntity>(clueList);
		for (SentenceNamedEntity clue : clueList) {
			for (SentenceNamedEntity childClue : clueList) {
				if (childClue == clue)
					continue;
				if (childClue.isInsideOf(clue)) {
					// drop clues that contain another clue
					allClueList.remove(clue);
					break;
				}
			}
		}
		return allClueList;
	}

	/**
	 * Drops every non-plain clue, then among the plain ones keeps only those that contain no other
	 * plain clue.
	 */
	public List<SentenceNamedEntity> getPlainEntityList() {
		List<SentenceNamedEntity> clueList = getClueList();
		List<SentenceNamedEntity> plainClueList = new Vector<SentenceNamedEntity>(clueList);
		for (SentenceNamedEntity clue : clueList) {
			if (! clue.isPlain()) {
				plainClueList.remove(clue);
				continue;
			}
			for (SentenceNamedEntity childClue : clueList) {
				if (! childClue.isPlain()) {
					continue;
				}
				if (childClue == clue) {
					continue;
				}
				if (childClue.isInsideOf(clue)) {
					// drop plain clues that contain another plain clue
					plainClueList.remove(clue);
					break;
				}
			}
		}
		return plainClueList;
	}

	// Get CooccMentionList
	public List<NodeCollection> getCooccMentionList() {
		return cooccMentions;
	}

	/**
	 * Plain named entities that also have at least one predicted entity.
	 */
	public List<SentenceNamedEntity> getProtList() {
		List<SentenceNamedEntity> protEntities = 
			new Vector<SentenceNamedEntity>();
		for (SentenceNamedEntity namedEntity : namedEntities) {
			if (namedEntity.isPlain() && namedEntity.getEntities().size() > 0) {
				protEntities.add(namedEntity);
			}
		}
		return protEntities;
	}

	/**
	 * For each innermost plain clue, adds one clue node for every predicted type that the config
	 * marks as meta and that scores at least the global threshold.
	 */
	public List<Node> getMetaMentions() {
		List<Node> metaMentions = new Vector<Node>();
		for (SentenceNamedEntity namedEntity : getPlainEntityList()) {
			for (String type : namedEntity.getPredEntityTypes().keySet()) {
				if (config.isMetaType(type) && namedEntity.getPredEntityTypes().get(type) >= threshold.getThreshold()) {
					metaMentions.add(namedEntity.getPlainClueNode(type));
				}
			}
		}
		return metaMentions;
	}

	// General edge types of the gold pairs covering the pair, or "" when there is none
	private Set<String> getEventNodePairType(EventNodePair pair) {
		// Also attaches every covering gold pair to the candidate. Two gold pairs whose types map
		// to the same general edge give one type in the result, but both are attached.
		Set<String> types = new TreeSet<String>();
		for (Map.Entry<String, List<EventNodePair>> typeNodePairs : goldEventNodePairs.entrySet()) {
			for (EventNodePair typeNodePair : typeNodePairs.getValue()) {
				if (pair.isInsideOf(typeNodePair)) {
					pair.addGoldEventNodePair(typeNodePair);
					String type = typeNodePairs.getKey();
					types.add(config.getGeneralEdge(type));
				}
			}
		}
		if (types.size() == 0) {
			types.add("");
		}
		return types;
	}

	/**
	 * Pairs each thresholded trigger of every innermost plain clue with arguments from every named
	 * entity. Arguments come from three sources in turn: predicted entities, gold clue nodes and
	 * plain clue nodes, and usedArguments stops a node from being paired twice with one trigger
	 * across them. Each accepted pair is copied once per matching gold type, or once under "", and
	 * stored. The returned count includes pairs stored by earlier calls, since eventNodePairs is
	 * not cleared.
	 */
	public int createEventNodePairs() {
		List<SentenceNamedEntity> clueList = getPlainEntityList();

		Map<String, Map<String, Set<String>>> edgeTypes = config.getEdgeTypes();

		if (edgeTypes == null) {
			return 0;
		}

		for (SentenceNamedEntity triggerCollection : clueList) {
			if (! triggerCollection.isPlain()) {
				continue;
			}
			for (SentenceNamedEntity argumentCollection : namedEntities) {
				double bestScore = triggerCollection.getPredConfidence(triggerCollection.getBestPredClueType());
				for (Node trigger : triggerCollection.getPlainClueNodes().values()) {
					// A trigger type is kept only if its confidence reaches a cutoff that the
					// threshold derives from the collection's best score and that type's name.
					if (triggerCollection.getPredConfidence(trigger.getName()) < threshold.getThreshold(bestScore, trigger.getName())){
						continue;
					}

					// Recorded before the edge-type check, so triggers also holds types with no
					// edge definitions; createCorefNodePairs skips those again.
					triggers.add(trigger);

					String triggerType = trigger.getTypeName();
					if (! edgeTypes.containsKey(triggerType)) {
						continue;
					}
					Map<String, Set<String>> edgeArgTypeMap = edgeTypes.get(triggerType);

					// Created per trigger and argument collection, so the same node may still pair
					// with another trigger.
					Set<Node> usedArguments = new TreeSet<Node>();
					// Protein Argument
					if (argumentCollection.getEntities().size() > 0) {
						Collection<Node> arguments = argumentCollection.getEntities().values();
						for(Node argument : arguments) {
							if (trigger == argument) {// Same Mention
								continue;
							}
							// With forceRelation on, arguments whose offset sorts before the
							// trigger's are skipped, keeping only trigger-first pairs.
							if (config.forceRelation() && trigger.getOffset().compareTo(argument.getOffset()) > 0) {
								continue;
							}
							// Unless self relations are allowed, an argument with the trigger's
							// offset and type is skipped.
							if (! config.useSelfRelation() && trigger.getOffset().equals(argument.getOffset()) && trigger.getTypeName().equals(argument.getTypeName())) {
								continue;
							}
							String argumentType = argument.getTypeName();
							// Marked as used even when its type is not allowed, so the same node
							// is not tried again from the gold-clue or clue sources.
							usedArguments.add(argument);
							if (edgeArgTypeMap.containsKey(argumentType)) {
								EventNodePair pair = new EventNodePair(config, trigger, argument);
								Set<String> types = getEventNodePairType(pair);
								for (String type : types) {
									EventNodePair typedPair = new EventNodePair(config, pair, type);
    								addEventNodePair(type, typedPair);
								}
							}
						}
					}

					// Gold Clue(OtherCandidate)
					if (argumentCollection.isGoldClue()) {
						Map<String, Node> arguments = argumentCollection.getGoldClueNodes();
						for(Node argument : arguments.values()) {
							if (config.forceRelation() && trigger.getOffset().compareTo(argument.getOffset()) > 0) {
								continue;
							}
							String argumentType = argument.getTypeName();
							if (config.isPredEntity(argumentType) || config.isPredNamedEntity(argumentType)) {
								// Phrasal entities should not be an argument of events as a condition.
								continue;
							}
							if (! config.useSelfRelation() && trigger.getOffset().equals(argument.getOffset()) && trigger.getTypeName().equals(argument.getTypeName())) {
								continue;
							}
							// A gold clue node already paired as a predicted entity is not paired
							// again.
							if (usedArguments.contains(argument)) {
								continue;
							}
							usedArguments.add(argument);
							if (edgeArgTypeMap.containsKey(argumentType)) {
								EventNodePair pair = new EventNodePair(config, trigger, argument);
								Set<String> types = getEventNodePairType(pair);
								for (String type : types) {
									EventNodePair typedPair = new EventNodePair(config, pair, type);
    								addEventNodePair(type, typedPair);
								}
							}
						}
					}

					// Clue
					// => Clue(TriggerCollection)
					if (argumentCollection.isPlain()) {
						double argumentBestScore = argumentCollection.getPredConfidence(argumentCollection.getBestPredClueType());
						for (Node argument : argumentCollection.getPlainClueNodes().values()) {
							if (trigger == argument) {
								continue;
							}
							if (config.forceRelation() && trigger.getOffset().compareTo(argument.getOffset()) > 0) {
								continue;
							}
							if (! config.useSelfRelation() && trigger.getOffset().equals(argument.getOffset()) && trigger.getTypeName().equals(argument.getTypeName())) {
								continue;
							}
							if (usedArguments.contains(argument)) {
								continue;
							}
							usedArguments.add(argument);

							// The confidence check runs after the node is marked used, so a
							// below-cutoff clue node is still excluded from further pairing.
							if (argumentCollection.getPredConfidence(argument.getName()) < threshold.getThreshold(argumentBestScore, argument.getName())){
								continue;
							}
							String argumentType = argument.getTypeName();
							if (edgeArgTypeMap.containsKey(argumentType)) {
								EventNodePair pair = new EventNodePair(config, trigger, argument);
								Set<String> types = getEventNodePairType(pair);
								for (String type : types) {
									EventNodePair typedPair = new EventNodePair(config, pair, type);
    								addEventNodePair(type, typedPair);
								}
							}
						}
					}
				}
			}
		}


		// Total over all types.
		int nodePairs = 0;
		for (List<EventNodePair> typeNodePairs : eventNodePairs.values()) {
			nodePairs += typeNodePairs.size();
		}
		return nodePairs;
	}

	/**
	 * Pairs the triggers already collected in this sentence with predicted entities and gold clue
	 * nodes from the coreference named entities the document supplies for this sentence. The pairs
	 * are built with the extra true flag. It must run after one of the event-pair builders,
	 * because triggers is empty before then. No forceRelation or confidence check is applied here.
	 * Pairs that receive a gold type are counted and reported at verbose level above 1.
	 */
	public int createCorefNodePairs() {
		Map<String, Map<String, Set<String>>> edgeTypes = config.getEdgeTypes();
		int corefGoldPairs = 0;

		List<SentenceNamedEntity> corefNE = getDocument().getCorefNE(this);
		for (Node trigger : triggers) {
			String triggerType = trigger.getTypeName();
			if (! edgeTypes.containsKey(triggerType)) {
				continue;
			}
			Map<String, Set<String>> edgeArgTypeMap = edgeTypes.get(triggerType);

			for (SentenceNamedEntity argumentCollection : corefNE) {
				Set<Node> usedArguments = new TreeSet<Node>();
				// Get arguments from not-the-sentence
				// Protein Argument
				if (argumentCollection.getEntities().size() > 0) {
					// The arguments are copied into a TreeSet, so they are visited in Node order
					// without duplicates.
					Set<Node> arguments = new TreeSet<Node>(argumentCollection.getEntities().values());
					for(Node argument : arguments) {
						if (trigger == argument) {// Same Mention
							continue;
						}
						if (! config.useSelfRelation() && trigger.getOffset().equals(argument.getOffset())
							&& trigger.getTypeName().equals(argument.getTypeName())) {
							continue;
						}
						usedArguments.add(argument);
						String argumentType = argument.getTypeName();
						if (edgeArgTypeMap.containsKey(argumentType)) {
							EventNodePair pair = new EventNodePair(config, trigger, argument, true);
							Set<String> types = getEventNodePairType(pair);
							for (String type : types) {
								if (!type.equals(""))
									corefGoldPairs += 1;
								EventNodePair typedPair = new EventNodePair(config, pair, type);
								addEventNodePair(type, typedPair);
							}
						}
					}
				}

				// Gold Clue(OtherCandidate)
				if (argumentCollection.isGoldClue()) {
					Map<String, Node> arguments = argumentCollection.getGoldClueNodes();
					for(Node argument : arguments.values()) {
						if (trigger == argument) {
							continue;
						}
						if (!config.useSelfRelation() && trigger.getOffset().equals(argument.getOffset())
							&& trigger.getTypeName().equals(argument.getTypeName())) {
							continue;
						}
						if (usedArguments.contains(argument)) {
							continue;
						}
						usedArguments.add(argument);
						String argumentType = argument.getTypeName();
						// Gold clue nodes of predicted-entity types are skipped, though they are
						// still marked as used above.
						if (config.isPredEntity(argumentType)) {
							continue;
						}
						if (edgeArgTypeMap.containsKey(argumentType)) {
							EventNodePair pair = new EventNodePair(config, trigger, argument, true);
							Set<String> types = getEventNodePairType(pair);
							for (String type : types) {
								if (! type.equals(""))
									corefGoldPairs += 1;
								EventNodePair typedPair = new EventNodePair(config, pair, type);
								addEventNodePair(type, typedPair);
							}
						}
					}
				}
			}
		}

		int nodePairs = 0;
		for (List<EventNodePair> typeNodePairs : eventNodePairs.values()) {
			nodePairs += typeNodePairs.size();
		}

		if (config.getVerbose() > 1&& corefGoldPairs != 0)
			System.err.println("Number of gold coref pairs is "+corefGoldPairs);
		return nodePairs;
	}

	/**
	 * Keeps one clue node per type name and drops "NEGATIVE". A node counts as gold when its type
	 * name equals its name. A predicted node always overwrites, and a gold node is stored only if
	 * the type is not yet present, so a predicted node wins over a gold one of the same type in
	 * either order. For [gold X, predicted X'] or [predicted X', gold X], X' is returned.
	 */
	private Collection<Node> collectClueNodes(List<Node> clueNodes) {
		Map<String, Node> clueMap = new PatriciaTrie<String, Node>(StringKeyAnalyzer.INSTANCE);
		for (Node clueNode : clueNodes) {
			String type = clueNode.getTypeName();
			// skip negative clues
			if (type.equals("NEGATIVE")) {
				continue;
			}
			boolean gold = type.equals(clueNode.getName());
			if (!gold || (gold && !clueMap.containsKey(type))) {
				clueMap.put(type, clueNode);
			}
		}
		return clueMap.values();
	}

	/**
	 * Like createEventNodePairs, but triggers come from every innermost clue, plain or not,
	 * through collectClueNodes. Gold clue types bypass the confidence cutoff, and arguments come
	 * only from predicted entities and clue nodes.
	 */
	public int createAllEventNodePairs() {
		List<SentenceNamedEntity> clueList = getAllClueList();

		Map<String, Map<String, Set<String>>> edgeTypes = config.getEdgeTypes();

		if (edgeTypes == null) {
			return 0;
		}

		for (SentenceNamedEntity triggerCollection : clueList) {
			for (SentenceNamedEntity argumentCollection : namedEntities) {
				double bestScore = 
					triggerCollection.getPredConfidence(triggerCollection.getBestPredClueType());
				// Declared outside the trigger loop, so an argument paired with one trigger type
				// of this collection is skipped in the clue loop for its other trigger types.
				Set<Node> usedArguments = new TreeSet<Node>();
				for (Node trigger : collectClueNodes(triggerCollection.getClueNodes())) {
					if (! trigger.isGoldClueType() &&
						triggerCollection.getPredConfidence(trigger.getName()) < 
						threshold.getThreshold(bestScore, trigger.getName())){
						continue;
					}
					triggers.add(trigger);

					String triggerType = trigger.getTypeName();
					if (! edgeTypes.containsKey(triggerType)) {
						continue;
					}
					Map<String, Set<String>> edgeArgTypeMap = edgeTypes.get(triggerType);
					// Protein Argument
					if (argumentCollection.getEntities().size() > 0) {
						Collection<Node> arguments = argumentCollection.getEntities().values();
						for(Node argument : arguments) {
							if (trigger == argument) {// Same Mention
								continue;
							}
							// The entity loop marks arguments as used but neither checks
							// usedArguments nor applies forceRelation or the self-relation test.
							usedArguments.add(argument);
							String argumentType = argument.getTypeName();
							if (edgeArgTypeMap.containsKey(argumentType)) {
								EventNodePair pair = new EventNodePair(config, trigger, argument);
								Set<String> types = getEventNodePairType(pair);
								for (String type : types) {
									EventNodePair typedPair = new EventNodePair(config, pair, type);
    								addEventNodePair(type, typedPair);
								}
							}
						}
					}

					// Clue
					// => Clue(TriggerCollection)
					double argumentBestScore = argumentCollection.getPredConfidence(argumentCollection.getBestPredClueType());
					for (Node argument : collectClueNodes(argumentCollection.getClueNodes())) {
						if (trigger == argument) {
							continue;
						}
						// Gold clue types of the argument are taken regardless of confidence;
						// predicted types must reach their cutoff.
						if (!argument.isGoldClueType() &&
							argumentCollection.getPredConfidence(argument.getName()) < threshold.getThreshold(argumentBestScore, argument.getName())){
							continue;
						}

						if (! config.useSelfRelation() && trigger.getOffset().equals(argument.getOffset()) && trigger.getTypeName().equals(argument.getTypeName())) {
							continue;
						}
						if (usedArguments.contains(argument)) {
							continue;
						}
						usedArguments.add(argument);

						String argumentType = argument.getTypeName();
						if (edgeArgTypeMap.containsKey(argumentType)) {
							EventNodePair pair = new EventNodePair(config, trigger, argument);
							Set<String> types = getEventNodePairType(pair);
							for (String type : types) {
								EventNodePair typedPair = new EventNodePair(config, pair, type);
    							addEventNodePair(type, typedPair);
							}
						}
					} // for Clue argument
				}
			}
		}

		int nodePairs = 0;
		for (List<EventNodePair> typeNodePairs : eventNodePairs.values()) {
			nodePairs += typeNodePairs.size();
		}
		return nodePairs;
	}

	/**
	 * Pairs the same triggers as createAllEventNodePairs with entities and clue nodes, without
	 * usedArguments, forceRelation or self-relation checks. It also pairs each trigger with every
	 * co-occurrence mention that is not a named entity and does not overlap the trigger. Those
	 * mention pairs go straight under "" without a gold lookup.
	 */
	public int createCooccMentionEventNodePairs() {
		List<SentenceNamedEntity> clueList = getAllClueList();

		List<NodeCollection> mentionList = getCooccMentionList();

		Map<String, Map<String, Set<String>>> edgeTypes = config.getEdgeTypes();

		if (edgeTypes == null) {
			return 0;
		}

		for (SentenceNamedEntity triggerCollection : clueList) {
			double bestScore = triggerCollection.getPredConfidence(triggerCollection.getBestPredClueType());
			for (Node trigger : collectClueNodes(triggerCollection.getClueNodes())) {
				if (! trigger.isGoldClueType() && triggerCollection.getPredConfidence(trigger.getName()) < threshold.getThreshold(bestScore, trigger.getName())){
					continue;
				}

				String triggerType = trigger.getTypeName();
				// Unlike the other builders, the trigger is recorded here after its type name is
				// read but still before the edge-type check.
				triggers.add(trigger);
				if (! edgeTypes.containsKey(triggerType)) {
					continue;
				}
				Map<String, Set<String>> edgeArgTypeMap = edgeTypes.get(triggerType);

				for (SentenceNamedEntity argumentCollection : namedEntities) {
					if (argumentCollection.getEntities().size() > 0) {
						Collection<Node> arguments = argumentCollection.getEntities().values();
						for(Node argument : arguments) {
							if (trigger == argument) {// Same Mention
								continue;
							}
							String argumentType = argument.getTypeName();

							if (edgeArgTypeMap.containsKey(argumentType)) {
								EventNodePair pair = new EventNodePair(config, trigger, argument);
								Set<String> types = getEventNodePairType(pair);
								for (String type : types) {
									EventNodePair typedPair = new EventNodePair(config, pair, type);
    								addEventNodePair(type, typedPair);
								}
							}
						}
					}
					double argumentBestScore = argumentCollection.getPredConfidence(argumentCollection.getBestPredClueType());

					for (Node argument : collectClueNodes(argumentCollection.getClueNodes())) {
						if (trigger == argument) {
							continue;
						}
						if (!argument.isGoldClueType() &&
							argumentCollection.getPredConfidence(argument.getName()) < threshold.getThreshold(argumentBestScore, argument.getName())){
							continue;
						}

						String argumentType = argument.getTypeName();

						if (edgeArgTypeMap.containsKey(argumentType)) {
							EventNodePair pair = new EventNodePair(config, trigger, argument);
							Set<String> types = getEventNodePairType(pair);
							for (String type : types) {
								EventNodePair typedPair = new EventNodePair(config, pair, type);
								addEventNodePair(type, typedPair);
							}
						}
					} // for Clue argument
				}

				// CooccMention Argument
				for (NodeCollection mention : mentionList) {
					// Mentions that are already named entities were paired above and are skipped.
					if (namedEntities.contains(mention)) {
						continue;
					}
					if (trigger.hasOverlap(mention.getMention())) {
						continue;
					}
					EventNodePair pair = new EventNodePair(config, trigger, mention.getMention(),"");
					addEventNodePair("", pair);
				}
			}
		}

		int nodePairs = 0;
		for (List<EventNodePair> typeNodePairs : eventNodePairs.values()) {
			nodePairs += typeNodePairs.size();
		}
		return nodePairs;
	}


    /**
     * Creates the list for a type on first use; duplicates are appended, not merged.
     */
    public void addEventNodePair(String type, EventNodePair eventNodePair) {
        if (! eventNodePairs.containsKey(type)) {
            eventNodePairs.put(type, new Vector<EventNodePair>());
        }
        eventNodePairs.get(type).add(eventNodePair);
    }
    
    /**
     * Gold pairs must be added before the candidate builders run, since getEventNodePairType
     * labels candidates from this map.
     */
    public void addGoldEventNodePair(String type, EventNodePair eventNodePair) {
        if (! goldEventNodePairs.containsKey(type)) {
            goldEventNodePairs.put(type, new Vector<EventNodePair>());
        }
        goldEventNodePairs.get(type).add(eventNodePair);
    }
    
    public Map<String, List<EventNodePair>> getGoldEventNodePairs() {
        return goldEventNodePairs;
    }

    /**
     * Document events whose trigger offset lies inside this sentence's offset.
     */
    public List<Event> getGoldEvents() {
        List<Event> events = new Vector<Event>();
        for (Event event : getDocument().getEvents()) {
            if (event.getTriggerNode().getOffset().isInsideOf(getOffset())) {
                events.add(event);
            }
        }
        return events;
    }
    
    public Map<String, List<EventNodePair>> getEventNodePairs() {
        return eventNodePairs;
    }
    
    public Set<Node> getTriggers() {
        return triggers;
    }
    
    public boolean hasRequiredEntity() {
        return hasRequiredEntity;
    }

    /**
     * True when the confidence reaches the configured sentence threshold; with the default 1.0
     * this holds for any threshold up to 1.
     */
    public boolean includesEvent() {
        if (confidence >= config.getSentenceThreshold().getThreshold()) {
            return true;
        }
        return false;
    }

    /**
     * get NP chunks from enju parse tree
     * @return the mention nodes
     */
    public Set<Node> getMentions() {
        // The result is cached, so later changes to the parse are not reflected.
        if (corefMentions != null) {
			return corefMentions;
		}
        // Requires an "enju" entry in parsedNodeMap.
        Map<String, Node> parsedNodes = parsedNodeMap.get("enju");
        Set<Node> npNodes = new TreeSet<Node>();
        Set<Node> excludeNodes = new TreeSet<Node>();
        for (Node node : parsedNodes.values()) {
            Map<String, List<String>> attributes = node.getAttributes();
            // Noun categories become candidates. An ADJ node becomes one when its head word has no
            // "adj_arg1arg1" token edge and is the second argument of a parenthesis, that is, it
            // has "<-lparen_arg123arg2". Nodes with an S category are collected only to exclude
            // the NPs that contain them.
            if (attributes.containsKey("cat") && attributes.get("cat").get(0).startsWith("N")) {
                npNodes.add(node);
            }
            if (attributes.containsKey("cat") && attributes.get("cat").get(0).startsWith("ADJ")) {
                // The head of an ADJ node must be a Word, or the cast fails.
                if (!((Word)node.getHead()).getTokenDependencies().containsKey("adj_arg1arg1") && ((Word)node.getHead()).getTokenDependencies().containsKey("<-lparen_arg123arg2")) {
                    npNodes.add(node);
                }
            }
            // exclude sentence
            if (attributes.containsKey("cat") && attributes.get("cat").get(0).startsWith("S")) {
                excludeNodes.add(node);
            }
        }

        Set<Node> anaphora = getAnaphora();
        for (Iterator<Node> iterator = npNodes.iterator(); iterator.hasNext();) {
            Node npNode = iterator.next();
            // exclude NP[,...,]
            List<Word> words = npNode.getNodeCollection().getSentence().getWordList("enju");
            Word lastWord = null;
            for (Word word : words) {
                if (word.isInsideOf(npNode)) {
                    if (lastWord == null) {
                        lastWord = word;
                        continue;
                    }
                    if (lastWord.getEndOffset() < word.getEndOffset()) {
                        lastWord = word;
                    }
                }
            }
            if (lastWord != null && lastWord.getPos().equals(",")) {
                iterator.remove();
                continue;
            }

            // exclude NP includes sentence
            boolean removed = false;
            // An NP is dropped when any S node lies inside it.
            for (Node sentenceNode : excludeNodes) {
                if (sentenceNode.isInsideOf(npNode)) {
                    iterator.remove();
                    removed = true;
                    break;
                }
            }
            if (removed) {
                continue;
            }

            // exclude figure and table
            if (npNode.getHead().getTokenDependencies().containsKey("<-noun_arg1arg1")) {
                // Drops the NP when its head is the first argument of a noun relation whose own
                // head has base "table" or "figure".
                for (Node node : npNode.getHead().getTokenDependencies().get("<-noun_arg1arg1")) {
                    if (node.getHead().getBase().equals("table") || node.getHead().getBase().equals("figure")) {
                        removed = true;
                        iterator.remove();
                        break;
                    }
                }
            }
            if (removed) {
                continue;
            }
            
            // exclude anaphora
            if (anaphora.contains(npNode.getHead())) {
                iterator.remove();
                continue;
            }
            // exclude [*,*,*]
            if (npNode.getString().matches(".*\\[[0-9\\-,]+\\]")) {
                iterator.remove();
                continue;
            }
            if (npNode.getHead() instanceof Word) {
                Word word = (Word)npNode.getHead();
                boolean ignore = false;

                // exclude LS
                if (word.getPos().equals("LS")) {
                    ignore = true;
                }
                // exclude CD
                if (word.getPos().equals("CD")) {
                    // A CD head is dropped when it is the second argument of a parenthesis node
                    // with base "-lcb-", or when its text is not made only of digits, commas and
                    // hyphens. So "12" or "3-5" stay, while "two" goes.
                    if (word.getDependencies().containsKey("<-lparen_arg123arg2")) {
                        Set<Node> nodes = word.getDependencies().get("<-lparen_arg123arg2");
                        for (Node node : nodes) {
                            if (node.getBase().equals("-lcb-")) {
                                ignore = true;
                                break;
                            }
                        }
                    }
                    if (! word.getString().matches("[0-9,\\-]+")) {
                        ignore = true;
                    }
                }
                if (ignore) {
                    iterator.remove();
                    continue;
                }
            }
        }
        // Copied so the head-sharing pass can remove entries while iterating the original npNodes.
        corefMentions = new TreeSet<Node>(npNodes);

        // keep only the outermost NP for each head
        for (Node npNode1 : npNodes) {
            // For two surviving NPs with the same head, the one inside the other is removed. NPs
            // (10,25) and (15,25) headed by the same word leave only (10,25).
            if (! corefMentions.contains(npNode1)) {
                continue;
            }
            for (Node npNode2 : npNodes) {
                if (! corefMentions.contains(npNode2)) {
                    continue;
                }
                if (npNode1 == npNode2) {
                    continue;
                }
                if (npNode1.getHead() != npNode2.getHead()) {
                    continue;
                }
                if (npNode2.isInsideOf(npNode1)) {
                    corefMentions.remove(npNode2);
                    continue;
                }
            }
        }
        // Reports, at verbose level above 2, how many NP candidates were reduced to mentions.
        if (config.getVerbose() > 2&& npNodes.size() != 0) {
            System.err.println("NPs to mentions:"+npNodes.size()+"=>"+corefMentions.size());
        }
        return corefMentions;
    }
    
    public Set<Node> getAnaphora() {
        // The result is cached after the first call and reads the enju word list.
        if (anaphoraMentions != null) {
			return anaphoraMentions;
		}
        List<Word> wordList = getWordList("enju");
        anaphoraMentions = new TreeSet<Node>();
        for (Word word : wordList) {
            // exclude it; this as relative pronoun
            if (word.getDependencies().containsKey("relative_arg1arg1") || word.getDependencies().containsKey("relative_arg12arg2")) {
                anaphoraMentions.add(word);
                continue;
            }
            // demonstratives, pronouns, WDT, WP
            if (word.getPos().startsWith("DT") || word.getPos().startsWith("PRP") || word.getPos().startsWith("WDT") || word.getPos().equals("WP")) {
                anaphoraMentions.add(word);
                continue;
            }
            // noun complement clause
            if (word.getDependencies().containsKey("noun_arg2arg2")) {
                // For a noun with a complement, the head of the complement is taken when it is a
                // Word of category "C" with base "that". That word is the anaphor added, not the
                // noun, and it records the noun through addRevComplementNoun.
                for (Node node : word.getDependencies().get("noun_arg2arg2")) {
                    Node headNode = node.getHead("head");
                    if (headNode instanceof Word && ((Word)headNode).getAttributes().get("cat").get(0).equals("C") && ((Word)headNode).getBase().equals("that")) {
                        anaphoraMentions.add(headNode);
                        headNode.addRevComplementNoun(word);
                    }
                }
                continue;
            }
        }
        return anaphoraMentions;
    }

	/**
	 * Links each SRL node to the other SRL nodes its attributes reference, using the attribute
	 * name as role type. The "id" attribute, self-references and ids not present in this sentence
	 * are skipped. Requires SRL to be enabled, since semanticRoles is otherwise null.
	 */
	public void createSemanticRoleMap() {
		for (String id : semanticRoles.keySet()) {
			Node region = semanticRoles.get(id);
			for (String roleType : region.getAttributes().keySet()) {
				if (roleType.equals("id"))
					continue;
				for (String roleId : region.getAttributes().get(roleType)) {
					if (roleId.equals(id))
						continue;
					if (!semanticRoles.containsKey(roleId))
						continue;
					region.addSemanticRole(roleType, semanticRoles.get(roleId));
				}
			}
		}
	}

	public void setConfidence(Double confidence) {
		this.confidence = confidence;
	}

	// highest predicted score per key for each entity pair
	Map<SentenceNamedEntity, Map<SentenceNamedEntity,Map<String,Double>>> predRelations = null;
	/**
	 * The outer map is created on first use, and insertion order of entities is kept. Each key
	 * keeps the highest score seen: adding 0.3, then 0.7, then 0.5 leaves 0.7.
	 */
	public void addPredRelation(SentenceNamedEntity p1, SentenceNamedEntity p2, String key, double pred) {
		if (predRelations == null) {
			predRelations = new LinkedHashMap<SentenceNamedEntity, Map<SentenceNamedEntity,Map<String,Double>>>();
		}
		if (! predRelations.containsKey(p1)) {
			predRelations.put(p1, new LinkedHashMap<SentenceNamedEntity,Map<String,Double>>());
		}
		Map<SentenceNamedEntity, Map<String,Double>> toMap = predRelations.get(p1);
		if (! toMap.containsKey(p2)) {
			toMap.put(p2, new TreeMap<String,Double>());
		}
		if (toMap.get(p2).containsKey(key)) {
			if (toMap.get(p2).get(key) < pred) {
				toMap.get(p2).put(key, pred);
			}
		} else {
			toMap.get(p2).put(key, pred);
		}
	}

	/**
	 * Returns null when no prediction was stored for the trigger entity or for this pair.
	 */
	public Map<String,Double> getPredRelation(SentenceNamedEntity triggerNE, SentenceNamedEntity argumentNE) {
		if (predRelations == null || !predRelations.containsKey(triggerNE)) {
			return null;
		}
		return predRelations.get(triggerNE).get(argumentNE);
	}

    /**
     * The node collection of every word from every configured parser, de-duplicated through the
     * TreeSet's ordering.
     */
    public Collection<NodeCollection> getClueWordCandidates() 
    {
        Set<NodeCollection> words = new TreeSet<NodeCollection>();
        for (String parserId : config.getParserIds()) {
            for (Word word : getWordList(parserId)) {
                words.add(word.getNodeCollection());
            }
        }
        return words;
    }

	/**
	 * Calls initEventDependency on every parsed node of every parser, so event dependencies added
	 * by addEventDependencyMap start over.
	 */
	public void initEventDependencyMap() {
		for (String parserId : parsedNodeMap.keySet()) {
			Map<String, Node> parsedNodes = parsedNodeMap.get(parserId);
			for (Node node : parsedNodes.values()) {
				node.initEventDependency();
			}

		}
	}

	// Looks up phrase clusters for every span of up to six consecutive words
	public void addPhraseClusters() {

		// Each call replaces the previous cluster map. For each parser, every word position starts
		// a span that grows one word at a time, so words w0..w9 starting at w3 look up w3, w3-w4,
		// up to w3-w8.
		phraseClusters = new TreeMap<Offset, Map<Integer, Float>>();
		for (String parserId : config.getParserIds()) {
			List<Word> words = getWordList(parserId);
			for (int i = 0; i<words.size(); ++i) {
				List<Word> wl = new Vector<Word>();
				addPhraseClusterRecur(wl, words, i);
			}
		}
	}

	private void addPhraseClusterRecur(List<Word> wl, List<Word> words, int current) {
		// Stops once six words have been added, or at the end of the word list.
		if (wl.size() > 5 || words.size() <= current) {
			return;
		}
		wl.add(words.get(current));
		addPhraseClusterToWords(wl);
		addPhraseClusterRecur(wl, words, current+1);
	}

	private void addPhraseClusterToWords(List<Word> wl) {
		// The lookup key is the document text from the first word's start to the last word's end,
		// so spacing inside the span is taken from the document.
		Offset offset = new Offset(wl.get(0).getStartOffset(), wl.get(wl.size()-1).getEndOffset());
		String key = document.getString(offset);
		Map<Integer, Float> phraseCluster = config.getPhraseClusters(key);
		if (phraseCluster != null) {
			assert offset != null;
			// The cluster is stored under the offset of the best node collection for the span,
			// which may differ from the span itself. Only span words that are best words of that
			// collection get the offset.
			NodeCollection collection = sentence.getBestNodeCollection(offset);
			phraseClusters.put(collection.getOffset(), phraseCluster);

			Set<Word> bestWords = collection.getBestWords(wl.get(0).getStandOffId());
			for (Word word : wl) {
				if (bestWords.contains(word)) {
					word.addPhraseCluseterOffsets(collection.getOffset());
				}
			}
		}
	}

	/**
	 * A missing offset yields a new empty map that is not stored, so writes to it are lost.
	 */
	public Map<Integer, Float> getPhraseCluster(Offset phraseClusterOffset) {
		if (phraseClusters == null || ! phraseClusters.containsKey(phraseClusterOffset)) {
			return new TreeMap<Integer, Float>();
		}
		return phraseClusters.get(phraseClusterOffset);
	}
	/**
	 * Creates the map on first access, so callers never receive null.
	 */
	public Map<Offset, Map<Integer, Float>> getPhraseClusters() {
		if (phraseClusters == null) {
			phraseClusters = new TreeMap<Offset, Map<Integer, Float>>();
		}
		return phraseClusters;
	}
}
