/*
 * Groups the nodes of one sentence span and sorts them by layer and name into gold and predicted
 * annotations. These include interaction flags from p1/p2 nodes, gold entities and gold clue
 * nodes, event and edge nodes grouped by their pair id, and predicted entities with confidences.
 * The constructor sets gold and plain to show whether any gold or usable predicted annotation was
 * seen. Config switches decide whether gold entities also serve as predictions. addChild passes
 * entity keys and gold clue nodes down to child collections.
 */
package standoff.nodecollection;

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

import standoff.Offset;
import standoff.node.Document;
import standoff.node.Node;

public class SentenceNamedEntity extends NodeCollection {
	/**
	 * Maps a node id to true when its "interaction" attribute equals "1".
	 */
	Map<String,Boolean> p1 = new PatriciaTrie<>(StringKeyAnalyzer.INSTANCE);
	Map<String,Boolean> p2 = new PatriciaTrie<>(StringKeyAnalyzer.INSTANCE);
	boolean gold = false;
	boolean plain = false;

	Map<String,List<Node>> eventNodes = new TreeMap<String,List<Node>>();
	/**
	 * Event-type gold entities are keyed as "gold" plus their name, while other gold clue types
	 * use the bare name. On duplicates the later node wins.
	 */
	Map<String,Node> goldClueNodes = new PatriciaTrie<>(StringKeyAnalyzer.INSTANCE);
	Map<String,Node> plainClueNodes = new PatriciaTrie<>(StringKeyAnalyzer.INSTANCE);
	List<Node> entityNodes = new Vector<Node>();
	Map<String,Node> allEntities;
	Map<String,Node> goldEntities;

	protected Map<String,Double> protPredClueTypes = new PatriciaTrie<>(StringKeyAnalyzer.INSTANCE);
	protected SentenceNamedEntity(Config config, Document doc, List<Node> nodes, Offset offset) {
		super(config,doc,nodes,offset);
		allEntities = new TreeMap<String,Node>();
		goldEntities = new TreeMap<String,Node>();
		for (Node node: nodes) {
			if (node.getStandOffId().equals("SRL")) {
				// SRL nodes are skipped
			}
			else if (node.getName().equals("p1")) {
				String id = node.getValue("id").get(0);
				Boolean interaction = node.getValue("interaction").get(0).equals("1");
				p1.put(id,interaction);
				gold = true;
			}
			else if (node.getName().equals("p2")) {
				String id = node.getValue("id").get(0);
				Boolean interaction = node.getValue("interaction").get(0).equals("1");
				p2.put(id,interaction);
				gold = true;
			}
			else if (node.getStandOffId().equals("StandOff")) {
				if (config.isGoldEntity(node.getName())) {
					gold = true;
					goldEntities.put(node.getName(), node);
					if (config.isEvent(node.getName())) {
						entityNodes.add(node);
						goldParentEntityNodes.add(node);
						if (goldClueNodes.containsKey("gold" + node.getName()) && config.getVerbose() >= 2) {
							System.err.println(node.getName() + " has duplicated IDs. ");
						}
						goldClueNodes.put("gold" + node.getName(), node);
						// When gold entities are used as predictions, an event gold entity is
						// recorded as a predicted type with confidence 1.0.
						if (config.useGoldEntity()) {
							addPredEntityType(node.getName(),1.0);
							plainClueNodes.put(node.getName(),node);
							plain = true;
						}
					}
					else {
						// This edits the node's own attribute map in place, leaving only "id".
						if (!config.useEntityAttributes()) {
							Iterator<Map.Entry<String,List<String>>> it = node.getAttributes().entrySet().iterator();
							while (it.hasNext()) {
								Map.Entry<String,List<String>> attribute = it.next();
								if (!attribute.getKey().equals("id")) {
									it.remove();
								}
							}
						}
						if (config.useGoldEntity()) {
							plain = true;
							addEntity(node.getName(),this);
							allEntities.put(node.getName(),node);

							// The node's id and its Equiv ids are registered with the document as
							// one set. Nothing is registered when the node has no id.
							if (node.getAttributes().containsKey("Equiv")) {
								List<String> equivIds = node.getAttributes().get("Equiv");
								Set<String> equivSet = new TreeSet<String>();
								if (node.getValue("id") != null) {
									equivSet.add(node.getValue("id").get(0));
									equivSet.addAll(equivIds);
									getDocument().addEquivSet(equivSet);
								}
							}
						}
					}
				}
				else if (node.isGoldClueType()) {
					entityNodes.add(node);
					goldParentEntityNodes.add(node);
					if (goldClueNodes.containsKey(node.getName()) && config.getVerbose() >= 2) {
						System.err.println(node.getOffset() + ":" + node.getName() + " has duplicated IDs. ");
					}
					goldClueNodes.put(node.getName(), node);
					gold = true;
				}
				else if (node.getName().equals("Event") || config.isEdge(node.getName())) {
					assert (node.getValue("pair") != null);
					String eventId = node.getValue("pair").get(0);
					if (!eventNodes.containsKey(eventId)) {
						eventNodes.put(eventId, new Vector<Node>());
					}
					eventNodes.get(eventId).add(node);
				}
			}
			else if (node.getStandOffId().equals("NER") && config.isPredictNamedEntity(node.getName())) {
				// NER predictions count only when gold entities are not standing in for them.
				if (!config.useGoldEntity()) {
					addEntity(node.getName(),this);
					allEntities.put(node.getName(), node);
					plain = true;
				}
			}
			else if (node.getStandOffId().equals("NE") && config.isPredEntity(node.getName())) {
				entityNodes.add(node);
				double confidence = Double.parseDouble(node.getValue("confidence").get(0));
				// Keeps the highest-confidence node for each name, and a tie replaces the earlier
				// node. For example, a stored 0.8 followed by a new 0.6 is skipped, but a new 0.8
				// replaces it. The skipped node was already added to entityNodes, so it still
				// counts for isClue.
				if (plainClueNodes.containsKey(node.getName())) {
					double prevConfidence = Double.parseDouble(plainClueNodes.get(node.getName()).getValue("confidence").get(0));
					if (prevConfidence > confidence) {
						continue;
					}
				}
				addPredEntityType(node.getName(), confidence);
				plainClueNodes.put(node.getName(), node);
				plain = true;
			}
		}
	}

	@Override
	public void addChild(NodeCollection node) {
		super.addChild(node);
		if (allEntities.size() > 0) {
			for (String key: allEntities.keySet()) {
				node.addEntity(key, this);
			}
		}
		if (isGoldClue()) {
			for (Node clueNode: goldParentEntityNodes) {
				node.addGoldEntityNode(clueNode);
			}
			return;
		}
	}

	public boolean isPlain() {
		return plain;
	}

	public boolean isClue() {
		if (entityNodes.size() != 0) {
			return true;
		}
		return false;
	}

	public boolean isGoldClue() {
		if (goldParentEntityNodes.size() != 0) {
			return true;
		}
		return false;
	}

	public boolean isGold() {
		return gold;
	}

	public Map<String,Boolean> getP1() {
		return p1;
	}

	public Map<String,Boolean> getP2() {
		return p2;
	}

	public Map<String,Node> getEntities() {
		return allEntities;
	}

	public Map<String,Node> getGoldEntities() {
		return goldEntities;
	}

	public Map<String,List<Node>> getEventNodes() {
		return eventNodes;
	}

	/**
	 * For event-type gold entities, callers must include the "gold" prefix in the type.
	 */
	public Node getGoldClue(String type) {
		assert (goldClueNodes.containsKey(type)): type;
		return goldClueNodes.get(type);
	}

	public Map<String,Node> getGoldClueNodes() {
		return goldClueNodes;
	}

	public Map<String,Node> getPlainClueNodes() {
		return plainClueNodes;
	}

	public Node getPlainClueNode(String type) {
		assert (plainClueNodes.containsKey(type));
		return plainClueNodes.get(type);
	}

	public List<Node> getClueNodes() {
		return entityNodes;
	}

	public Map<String,Double> getProtPredClueTypes() {
		return protPredClueTypes;
	}

	/**
	 * An unknown clue type scores 0 rather than null.
	 */
	public Double getProtPredConfidence(String clueType) {
		if (!protPredClueTypes.containsKey(clueType)) {
			return 0d;
		}
		return protPredClueTypes.get(clueType);
	}

	/**
	 * Each clue type may be added only once; the assert enforces this.
	 */
	public void addProtPredClueType(String predClueType, Double confidence) {
		assert (!protPredClueTypes.containsKey(predClueType));
		protPredClueTypes.put(predClueType, confidence);
	}

	/**
	 * Only a strictly greater score replaces the current best, starting from 0. The result is
	 * therefore an empty string when the map is empty or no score is above 0, and on a tie the
	 * entry seen first in iteration order wins.
	 */
	public String getBestProtPredClueType() {
		String bestClueType = "";
		double bestConfidence = 0d;
		for (Map.Entry<String,Double> predClueType: protPredClueTypes.entrySet()) {
			if (bestConfidence < predClueType.getValue()) {
				bestClueType = predClueType.getKey();
				bestConfidence = predClueType.getValue();
			}
		}
		return bestClueType;
	}

	public void clearProtPredClueTypes() {
		protPredClueTypes.clear();
	}
}
