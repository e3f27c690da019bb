/*
 * Scores predicted events against a document's gold events per trigger type and prints precision,
 * recall and F1. Before matching, both sides are reduced using the document's equivalence map
 * between named entities. Gold events with an argument on an entity listed as an equivalent are
 * dropped, and predicted arguments are moved onto the entity named by the equivalence key, after
 * which identical candidates collapse. The public add is called once per document and only grows
 * four counters keyed by type; print reads them.
 */
package utils;

import config.Config;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;

import liblinear.Linear;

import org.ardverk.collection.PatriciaTrie;
import org.ardverk.collection.StringKeyAnalyzer;

import relation.CNode;
import relation.Event;
import relation.EventCandidate;
import relation.EventNodePair;

import standoff.node.Document;
import standoff.node.Node;

public class EventResults {
	private Config config = null;
	private Map<String, Integer> correctPrediction;
	private Map<String, Integer> prediction;
	private Map<String, Integer> correctGold;
	private Map<String, Integer> gold;
	
	public EventResults(Config config, Threshold threshold){
		this.config = config;
		this.correctPrediction = new PatriciaTrie<String, Integer>(StringKeyAnalyzer.INSTANCE);
		this.prediction = new PatriciaTrie<String, Integer>(StringKeyAnalyzer.INSTANCE);
		this.correctGold = new PatriciaTrie<String, Integer>(StringKeyAnalyzer.INSTANCE);
		this.gold = new PatriciaTrie<String, Integer>(StringKeyAnalyzer.INSTANCE);
	}
	/**
	 * Increments the count for a type, starting it at 1 when absent.
	 */
	private void add(Map<String, Integer> counter, String type){
		if(counter.containsKey(type)){
			counter.put(type, counter.get(type) + 1);
		}
		else{
			counter.put(type, 1);
		}		
	}

	/**
	 * Keeps the gold events none of whose arguments coincide, by type name and offset, with an
	 * entity listed as a value in the equivalence map; the entity named by a key is not in
	 * copiedSet, so events on it stay.
	 */
	private List<Event> uniqEvent(Document doc, List<Event> events){
		List<Event> uniqEvents = new Vector<Event>();
		Set<Node> copiedSet = new TreeSet<Node>();
		Map<String, Node> namedEntities = doc.getNamedEntityMap();
		for(Map.Entry<String, Set<String>> equivs: doc.getEquivMap().entrySet()) {
			for(String value: equivs.getValue()){
				// Values are expected to differ from their key and never to be keys themselves, so
				// the map is one level deep.
				assert(! equivs.getKey().equals(value) && ! doc.getEquivMap().containsKey(value));
				Node to = namedEntities.get(value);
				if(to != null){
					copiedSet.add(to);
				}
			}
		}
		for(Event event:events){
			boolean copied = false;
			for(List<EventNodePair> pairs: event.getEventEdges().values()){
				for(EventNodePair pair: pairs){
					// The breaks at each nesting level stop the search at the first matching
					// argument.
					for(Node node:copiedSet){
						if(node.getTypeName().equals(pair.getArgument().getTypeName()) && pair.getArgument().getOffset().equals(node.getOffset())){
							copied = true;
							break;
						}
					}
					if(copied){
						break;
					}
				}
				if(copied){
					break;
				}
			}
			if(! copied){
				uniqEvents.add(event);
			}		
		}
		if(config.getVerbose() > 1) System.err.println("UNIQ EVENTS:" + events.size() + "->" + uniqEvents.size());

		return uniqEvents;
	}
	/**
	 * Maps each equivalent entity, and the key entity itself, to the key entity, then rewrites
	 * candidate arguments onto it.
	 */
	private List<EventCandidate> uniqEventCandidate(Document doc, List<EventCandidate> candidates){
		Map<String, EventCandidate> uniqEventCandidates = new PatriciaTrie<String, EventCandidate>(StringKeyAnalyzer.INSTANCE);
		Map<Node, Node> uniqMap = new TreeMap<Node, Node>();
		Map<String, Node> namedEntities = doc.getNamedEntityMap();
		for(Map.Entry<String, Set<String>> equivs: doc.getEquivMap().entrySet()) {
			Node to = namedEntities.get(equivs.getKey());
			for(String value: equivs.getValue()){
				Node from = namedEntities.get(value);
				uniqMap.put(from, to);
			}
			uniqMap.put(to, to);
		}
		// With no equivalences, the input list is returned
		// unchanged.
		if(uniqMap.size() == 0){
			return candidates;
		}
		for(EventCandidate eventCandidate: candidates){
			Map<String, List<CNode>> uniqarguments = new TreeMap<String, List<CNode>>();
			for(Map.Entry<String, List<CNode>> arguments: eventCandidate.getArguments().entrySet()){
				Vector<CNode> cnodes = new Vector<CNode>();
				for(CNode cnode:arguments.getValue()){
					CNode uniqNode = cnode;
					// The first map entry in Node order whose node contains the argument and has
					// the same type replaces it, keeping the argument's confidence; otherwise the
					// argument is kept.
					for(Node node: uniqMap.keySet()){
						if(cnode.getNode().isInsideOf(node) && node.getTypeName().equals(cnode.getNode().getTypeName())){
							uniqNode = new CNode(uniqMap.get(node), cnode.getConfidence());
							break;
						}
					}
					cnodes.add(uniqNode);
				}
				uniqarguments.put(arguments.getKey(), cnodes);
			}
			EventCandidate uniqCandidate = new EventCandidate(config, eventCandidate.getTrigger(), uniqarguments);
			// Candidates are keyed by getUniqLabel, so a later candidate with the same label
			// replaces an earlier one; two candidates differing only in which equivalent entity
			// they use become one.
			uniqEventCandidates.put(uniqCandidate.getUniqLabel(), uniqCandidate);
		}
		if(config.getVerbose() > 1) System.err.println("UNIQ:" + candidates.size() + "->" + uniqEventCandidates.values().size());
		return new Vector<EventCandidate>(uniqEventCandidates.values());
	}
	public void add(Document doc, Map<Node, List<EventCandidate>> predEventMaps){
		// Each remaining gold event adds one to gold for its type on every call.
		List<Event> goldEvents = uniqEvent(doc, doc.getEvents());
		for(Event goldEvent:goldEvents){
			add(gold, goldEvent.getType());
		}
		Set<Event> foundGolds = new LinkedHashSet<Event>();
		// Deduplication runs separately within each list of the map, so equal candidates in
		// different lists are both counted.
		for(List<EventCandidate> predEvents: predEventMaps.values()){
			Collection<EventCandidate> uniqEvents = uniqEventCandidate(doc, predEvents);
			for(EventCandidate predEvent:uniqEvents){
				String type = predEvent.getTrigger().getTypeName();
				add(prediction, type);				
				// A prediction counts as correct at most once, at the first gold event it matches;
				// foundGolds holds each matched gold once, so correctGold never exceeds the gold
				// events of this call.
				for(Event goldEvent:goldEvents){
					if(predEvent.matches(goldEvent)){
						assert (predEvent.getLabel().equals(goldEvent.getLabel()));
						assert (type.equals(goldEvent.getType()));
						add(correctPrediction, type);
						foundGolds.add(goldEvent);
						break;
					}
				}
			}
		}
		for(Event foundGold:foundGolds){
			add(correctGold, foundGold.getType());
		}
	}
	/**
	 * Each ratio is 0 when its denominator is 0, and F1 is 0 when both are; e.g. 1 of 2
	 * predictions and 1 of 4 golds give 0.5, 0.25 and F1 1/3.
	 */
	private void printResults(int correctPrediction, int prediction, int correctGold, int gold, String type){
		double precision = 0, recall = 0, f1 = 0;
		if(prediction != 0){
			precision = correctPrediction / (double)prediction;
		}
		if(gold != 0){
			recall = correctGold / (double)gold;
		}
		if(precision + recall != 0){
			f1 = 2 * precision * recall / (precision + recall);
		}
		System.out.print(type);
		System.out.printf("\t%d\t%d\t", prediction, correctPrediction);
		System.out.printf("%d\t%d\t", gold, correctGold);
		System.out.printf("PRE:%f, REC:%f, F1:%f" + Linear.NL, precision, recall, f1);		
	}

	/**
	 * Rows cover types seen in gold or among correct predictions, then an ALL row whose sums skip
	 * the empty key and keys containing "::".
	 */
	public void print(){
		Set<String> keys = new TreeSet<String>(gold.keySet());
		keys.addAll(correctPrediction.keySet());
		for(String key:keys){
			int kCorrectPrediction = 0;
			int kPrediction = 0;
			int kCorrectGold = 0;
			int kGold = 0;
			if(correctPrediction.containsKey(key)){
				kCorrectPrediction += correctPrediction.get(key);
			}
			if(prediction.containsKey(key)){
				kPrediction += prediction.get(key);
			}
			if(correctGold.containsKey(key)){
				kCorrectGold += correctGold.get(key);
			}
			if(gold.containsKey(key)){
				kGold += gold.get(key);
			}
			printResults(kCorrectPrediction, kPrediction, kCorrectGold, kGold, key);
		}
		int nCorrectPrediction = 0;
		int nPrediction = 0;
		int nCorrectGold = 0;
		int nGold = 0;
		for(String key:correctPrediction.keySet()){
			if(key.equals("") || key.contains("::")){
				continue;
			}
			nCorrectPrediction += correctPrediction.get(key);
		}
		for(String key:prediction.keySet()){
			if(key.equals("") || key.contains("::")){
				continue;
			}
			nPrediction += prediction.get(key);
		}
		for(String key:correctGold.keySet()){
			if(key.equals("") || key.contains("::")){
				continue;
			}
			nCorrectGold += correctGold.get(key);
		}
		for(String key:gold.keySet()){
			if(key.equals("") || key.contains("::")){
				continue;
			}
			nGold += gold.get(key);
		}
		printResults(nCorrectPrediction, nPrediction, nCorrectGold, nGold, "ALL");
	}
}
