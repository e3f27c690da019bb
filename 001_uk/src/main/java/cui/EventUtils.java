/*
 * Turns predicted trigger-to-argument edges into event candidates for each trigger, then settles
 * nested events, where an argument is itself another trigger's event. createEvent uses
 * createEventRecur to fill a configured argument pattern with predicted edges in every order,
 * while createMaximalEvent takes one node for every predicted role. constructEvents stores each
 * candidate with the event-typed argument nodes it depends on. It fixes a candidate once all those
 * nodes belong to triggers that already have a fixed candidate, and drops candidates that depend
 * on triggers left without one. At the end it links the candidates of complex-event triggers to
 * the candidates that contain them.
 */
package cui;

import config.Config;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;

import relation.CNode;
import relation.EventCandidate;

import standoff.node.Node;

import utils.Pair;

public class EventUtils {

	/**
	 * depth indexes eventTypes, where each pair is a role and the type name its argument node must
	 * have; arguments collects only the event-typed nodes chosen so far, which later become the
	 * candidate's nesting dependencies.
	 */
	static void createEventRecur(Config config,
			Map<EventCandidate, List<Node>> events,
			Node trigger,
			Map<String, List<CNode>> argumentCandidates,
			List<Pair<String, CNode>> predEventList,
			List<Pair<String, String>> eventTypes,
			int depth,
			List<Node> arguments) {
		if (eventTypes.size() == depth) {
			EventCandidate candidate = new EventCandidate(config, trigger, argumentCandidates);
			// Edges are tried in every order, so a pattern with two slots of the same role reaches
			// one pair of edges twice, as a then b and as b then a; the isSorted check decides
			// which of these is stored.
			if (candidate.isSorted()) {
				events.put(candidate, arguments);
			}
			return;
		}
		Pair<String,String> currentEventType  = eventTypes.get(depth);
		String edgeType = config.getGeneralEdge(currentEventType.getFirst());
		String argType = currentEventType.getSecond();
		for (int i=0; i<predEventList.size(); i++) {
			Pair<String, CNode> predEvent = predEventList.get(i);
			if (!predEvent.getFirst().equals(edgeType)) {
				continue;
			}
			if (!predEvent.getSecond().getNode().getTypeName().equals(argType)) {
				continue;
			}
			// The argument map and the remaining edge list are copied per branch so sibling
			// choices do not leak into each other, and removing index i keeps one edge from
			// filling two slots.
			Map<String, List<CNode>> newarguments = new TreeMap<String, List<CNode>>();
			for (java.util.Map.Entry<String, List<CNode>> argument : argumentCandidates.entrySet()) {
				newarguments.put(argument.getKey(), new Vector<CNode>(argument.getValue()));
			}
			if (!newarguments.containsKey(currentEventType.getFirst())) {
				newarguments.put(currentEventType.getFirst(), new Vector<CNode>());
			}
			newarguments.get(currentEventType.getFirst()).add(predEvent.getSecond());
			List<Pair<String, CNode>> newPredEventList = new Vector<Pair<String, CNode>>(predEventList);
			newPredEventList.remove(i);
			if (config.isEvent(predEvent.getSecond().getNode().getName())) {
				List<Node> newArguments = new Vector<Node>(arguments);
				newArguments.add(predEvent.getSecond().getNode());
				createEventRecur(config, events, trigger, newarguments, newPredEventList, eventTypes, depth+1, newArguments);
			} else {
				createEventRecur(config, events, trigger, newarguments, newPredEventList, eventTypes, depth+1, arguments);
			}
		}
	}

	/**
	 * Each role and node pair becomes one edge; with fewer edges than slots no assignment can fill
	 * the pattern, e.g. two slots and one edge return an empty map without recursing.
	 */
	static Map<EventCandidate, List<Node>> createEvent(Config config,
			Node trigger, Map<String, List<CNode>> predEvent,
			List<Pair<String, String>> eventTypes) {
		Map<EventCandidate, List<Node>> events = new LinkedHashMap<EventCandidate, List<Node>>();
		List<Pair<String, CNode>> predEventList = new Vector<Pair<String, CNode>>();
		for (java.util.Map.Entry<String, List<CNode>> entry : predEvent.entrySet()) {
			for (CNode node : entry.getValue()) {
				predEventList.add(new Pair<String, CNode>(entry.getKey(), node));
			}
		}
		if (predEventList.size() < eventTypes.size()) {
			return events;
		}

		Map<String, List<CNode>> argumentCandidates = new TreeMap<String, List<CNode>> ();
		List<Node> arguments = new Vector<Node>();
		createEventRecur(config, events, trigger, argumentCandidates, predEventList, eventTypes, 0, arguments);
		return events;
	}

	/**
	 * Builds the product of one node per role: Theme with nodes a and b and Cause with c give two
	 * maps, {Cause:[c], Theme:[a]} and {Cause:[c], Theme:[b]}. A role with an empty list empties
	 * the whole product, and an empty predEvent yields one candidate with no arguments.
	 */
	static Map<EventCandidate, List<Node>> createMaximalEvent(Config config,
			Node trigger, Map<String, List<CNode>> predEvent) {
		Map<EventCandidate, List<Node>> events = new LinkedHashMap<EventCandidate, List<Node>>();
		List<Map<String, List<CNode>>> argumentCandidates = new Vector<Map<String, List<CNode>>>();
		argumentCandidates.add(new TreeMap<String, List<CNode>>());
		for (java.util.Map.Entry<String, List<CNode>> entry : predEvent.entrySet()) {
			List<Map<String, List<CNode>>> newArgumentCandidates = new Vector<Map<String, List<CNode>>>();
			for (Map<String, List<CNode>> argumentCandidate : argumentCandidates) {
				for (CNode node : entry.getValue()) {
					Map<String, List<CNode>> newarguments = new TreeMap<String, List<CNode>>();
					for (java.util.Map.Entry<String, List<CNode>> argument : argumentCandidate.entrySet()) {
						newarguments.put(argument.getKey(), new Vector<CNode>(argument.getValue()));
					}
					// predEvent keys are distinct, so each role is added only once to each map.
					assert(!newarguments.containsKey(entry.getKey()));
					List<CNode> args = new Vector<CNode>();
					args.add(node);
					newarguments.put(entry.getKey(), args);
					newArgumentCandidates.add(newarguments);
				}
			}
			argumentCandidates = newArgumentCandidates;
		}

		for (Map<String, List<CNode>> argumentCandidate : argumentCandidates) {
			EventCandidate candidate = new EventCandidate(config, trigger, argumentCandidate);
			List<Node> arguments = new Vector<Node>();
			for (java.util.Map.Entry<String, List<CNode>> argument : argumentCandidate.entrySet()) {
				for (CNode node : argument.getValue()) {
					if (config.isEvent(node.getNode().getName())) {
						arguments.add(node.getNode());
					}
				}
			}
			events.put(candidate, arguments);
		}

		return events;
	}

	/**
	 * predEvents is changed in place: a trigger is removed once none of its candidates is still
	 * pending, so it ends up empty unless the iteration cap is reached. The returned map holds
	 * only triggers with at least one fixed candidate.
	 */
	public static  Map<Node, List<EventCandidate>> constructEvents(Config config,
			Map<Node, Map<String, List<CNode>>> predEvents) {
		Map<Node, List<EventCandidate>> eventMaps = new TreeMap<Node, List<EventCandidate>>();

		Map<String, List<List<Pair<String, String>>>> eventTypes = config.getEventTypes();
		Map<Node, Map<EventCandidate, List<Node>>> eventCandidateMaps = new TreeMap<Node, Map<EventCandidate, List<Node>>>();

		// The loop walks a copy of the keys because triggers are removed from predEvents inside
		// it.
		List<Node> triggers = new Vector<Node>(predEvents.keySet());
		Set<Node> fixedTriggers = new TreeSet<Node>();
		Set<Node> removedTriggers = new TreeSet<Node>();

		for(Node trigger : triggers) {
			List<EventCandidate> eventCandidates = new Vector<EventCandidate>();
			if(!eventCandidateMaps.containsKey(trigger)) {
				eventCandidateMaps.put(trigger, new LinkedHashMap<EventCandidate, List<Node>>());
			}
			Map<EventCandidate, List<Node>> eventCandidateMap = eventCandidateMaps.get(trigger);

			Map<String, List<CNode>> predEvent = predEvents.get(trigger);
			List<List<Pair<String, String>>> eventList = eventTypes.get(trigger.getTypeName());
			// A trigger type with no configured pattern is dropped and recorded as removed, so any
			// candidate that depends on it is discarded later.
			if (eventList == null || eventList.size() == 0) {
				predEvents.remove(trigger);
				eventMaps.remove(trigger);
				if (!eventMaps.containsKey(trigger)) {
					removedTriggers.add(trigger);
				}
				continue;
			}
			if (!config.useMaximalCombination()) {
				for(List<Pair<String, String>> eventType : eventList) {
					eventCandidateMap.putAll(createEvent(config, trigger, predEvent, eventType));
				}
			} else {
				eventCandidateMap.putAll(createMaximalEvent(config, trigger, predEvent));
			}

			List<EventCandidate> fixedEventCandidate = new Vector<EventCandidate>();
			// A dependency on a node that is not a predicted trigger is removed from the list
			// instead of blocking the candidate, and a candidate left with no dependencies is
			// fixed at once.
			for(Map.Entry<EventCandidate, List<Node>> unspecified : eventCandidateMap.entrySet()) {
				Iterator<Node> nodeIt = unspecified.getValue().iterator();
				while(nodeIt.hasNext()) {
					Node node = nodeIt.next();
					if(!triggers.contains(node)) {
						nodeIt.remove();
					}
				}
				if(unspecified.getValue().size() == 0) {
					fixedTriggers.add(trigger);
					EventCandidate candidate = unspecified.getKey();
					eventCandidates.add(candidate);
					fixedEventCandidate.add(candidate);
					assert(trigger == candidate.getTrigger());
					// For a non-complex trigger, setConfidence is called once for each argument
					// node, in role order.
					if (!config.isComplexEvent(trigger.getName())) {
						for (List<CNode> nodes: candidate.getArguments().values()) {
							for (CNode node: nodes) {
								candidate.setConfidence(node.getConfidence());
							}
						}
					}
				}
			}

			if(eventCandidates.size() > 0) {
				eventMaps.put(trigger, eventCandidates);
				assert(fixedTriggers.contains(trigger));
			}
			// Fixed candidates are removed only after the entry loop, because removing them from
			// the map while iterating its entry set would throw ConcurrentModificationException.
			for(EventCandidate candidate : fixedEventCandidate) {
				eventCandidateMap.remove(candidate);
			}
			if(eventCandidateMap.size() == 0) {
				predEvents.remove(trigger);
				if(!eventMaps.containsKey(trigger)) {
					removedTriggers.add(trigger);
				}
			}
		}

		// Each round strips dependencies on fixed triggers and fixes candidates left with none,
		// then discards candidates that depend on removed triggers. Example: if A's candidate
		// needs B and B was fixed in the first pass, round one fixes A; if B was removed, A's
		// candidate is dropped, and A may be removed too, cascading in later rounds.
		int nloops = 0;
		while(predEvents.size() > 0) {
			triggers = new Vector<Node> (predEvents.keySet());
			// give up resolving nested events after too many iterations
			if(nloops++ > 1000) {
				for(Node trigger : triggers) {
					Map<EventCandidate, List<Node>> eventCandidateMap = eventCandidateMaps.get(trigger);
					Iterator<EventCandidate> unspecifiedIt = eventCandidateMap.keySet().iterator();
					while(unspecifiedIt.hasNext()) {
						EventCandidate unspecified = unspecifiedIt.next();
						// A candidate whose every dependency is still a pending trigger is
						// discarded; any other is only printed by its label.
						if(triggers.containsAll(eventCandidateMap.get(unspecified))) {
							unspecifiedIt.remove();
						} else {
							System.err.println(unspecified.getUniqLabel());
						}
					}
				}

				for(Node trigger : triggers) {
					Map<EventCandidate, List<Node>> eventCandidateMap = eventCandidateMaps.get(trigger);
					if(eventCandidateMap.size() == 0) {
						predEvents.remove(trigger);
					}
				}

				if(config.getVerbose() > 1) {
					if(predEvents.size() > 0) {
						System.err.println("Unexpected loop!! ");
					} else {
						System.err.println("Exit from infinite loop!!");
					}
				}
				break;
			}

			for(Node trigger : triggers) {
				// Newly fixed candidates are appended to the list a trigger may already hold in
				// eventMaps.
				List<EventCandidate> eventCandidates = eventMaps.get(trigger);
				if(eventCandidates == null) {
					eventCandidates = new Vector<EventCandidate>();
				}
				Map<EventCandidate, List<Node>> eventCandidateMap = eventCandidateMaps.get(trigger);
				List<EventCandidate> fixedEventCandidate = new Vector<EventCandidate>();
				for(Map.Entry<EventCandidate, List<Node>> unspecified : eventCandidateMap.entrySet()) {
					Iterator<Node> nodeIt = unspecified.getValue().iterator();
					while(nodeIt.hasNext()) {
						Node node = nodeIt.next();
						if(fixedTriggers.contains(node)) {
							nodeIt.remove();
						}
					}
					if(unspecified.getValue().size() == 0) {
						fixedTriggers.add(trigger);
						eventCandidates.add(unspecified.getKey());
						fixedEventCandidate.add(unspecified.getKey());
						assert(trigger == unspecified.getKey().getTrigger());
					}
				}

				if(eventCandidates.size() > 0) {
					eventMaps.put(trigger, eventCandidates);
					assert(fixedTriggers.contains(trigger));
				}
				for(EventCandidate candidate : fixedEventCandidate) {
					eventCandidateMap.remove(candidate);
				}
				if(eventCandidateMap.size() == 0) {
					predEvents.remove(trigger);
					if(!eventMaps.containsKey(trigger)) {
						removedTriggers.add(trigger);
					}
				}
			}

			// A single dependency on a removed trigger is enough to discard a candidate; the break
			// leaves the node loop right after iterator removal.
			for(Node trigger : triggers) {
				Map<EventCandidate, List<Node>> eventCandidateMap = eventCandidateMaps.get(trigger);
				Iterator<EventCandidate> unspecifiedIt = eventCandidateMap.keySet().iterator();
				while(unspecifiedIt.hasNext()) {
					EventCandidate unspecified = unspecifiedIt.next();
					for(Node node : eventCandidateMap.get(unspecified)) {
						if(removedTriggers.contains(node)) {
							unspecifiedIt.remove();
							break;
						}
					}
				}
				if(eventCandidateMap.size() == 0) {
					predEvents.remove(trigger);
					if(!eventMaps.containsKey(trigger)) {
						removedTriggers.add(trigger);
					}
				}
			}

		}



		// A trigger enters eventMaps only in the same step that adds it to fixedTriggers, so the
		// two sizes stay equal.
		assert(fixedTriggers.size() == eventMaps.size());

		// For complex-event triggers, each pair of distinct candidates of the same trigger is
		// compared, and every candidate lying inside another gets that other added as an outer.
		for (Node trigger: eventMaps.keySet()) {
			if (config.isComplexEvent(trigger.getName())) {
				List<EventCandidate> eventCandidates = eventMaps.get(trigger);
				for (EventCandidate innerCandidate : eventCandidates) {
					for (EventCandidate outerCandidate : eventCandidates) {
						if (innerCandidate == outerCandidate) {
							continue;
						}
						if (innerCandidate.isInsideOf(outerCandidate)) {
							innerCandidate.addOuter(outerCandidate);
						}
					}
				}
			}
		}

		return eventMaps;

	}
}
