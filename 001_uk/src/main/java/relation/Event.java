/*
 * Builds a gold event from a map of role names to annotated nodes, where the key "Event" holds the
 * event node itself. The constructor looks up the trigger as the gold clue of the event's type in
 * the event node's collection. It wraps each argument as a CNode of confidence 1.0 and, when a
 * trigger exists, makes one trigger-argument EventNodePair per argument. Unless ignore() holds,
 * these pairs are registered with the trigger's sentence. Comparisons with predictions go through
 * toEventCandidate and the general-role slot lists of EventCandidate.
 */
package relation;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;

import config.Config;
import standoff.node.Node;
import standoff.nodecollection.NodeCollection;
import standoff.nodecollection.SentenceNamedEntity;
import utils.Pair;

/**
 * A gold event, built from the "Event" node of one event id and its argument nodes by role.
 * Its edges are handed to the sentence of the trigger as gold event-node pairs. The Event node
 * may carry hedge="Negation" / hedge="Speculation" and meta="Category=Value" attributes.
 */
public class Event {
	private Config config;
	private Node eventNode;
	private Node trigger;
	private Map<String, List<EventNodePair>> eventEdges = new TreeMap<String, List<EventNodePair>>();
	private Map<String, List<CNode>> arguments = new TreeMap<String, List<CNode>>();

	public Event(Config config, Map<String, List<Node>> eventMap) {
		this.config = config;
		// Only the first node under "Event" is read; the other keys are roles.
		this.eventNode = eventMap.get("Event").get(0);
		NodeCollection collection = eventNode.getNodeCollection();
		if (collection instanceof SentenceNamedEntity) {
			// For type "X" the key is "goldX"; the trigger stays null when the collection is of
			// another class or has no such clue, and then no pairs are made.
			trigger = ((SentenceNamedEntity) collection).getGoldClue("gold" + getType());
		}
		for (Map.Entry<String, List<Node>> edge : eventMap.entrySet()) {
			if (edge.getKey().equals("Event")) {
				continue;
			}
			// Every role key gets an entry even when its node list is empty or the trigger is
			// null, so eventEdges is empty only when the map holds "Event" alone.
			eventEdges.put(edge.getKey(), new Vector<EventNodePair>());
			arguments.put(edge.getKey(), new Vector<CNode>());
			for (Node argument : edge.getValue()) {
				arguments.get(edge.getKey()).add(new CNode(argument, 1.0));
				if (trigger != null) {
					eventEdges.get(edge.getKey()).add(new EventNodePair(config, trigger, argument, edge.getKey()));
				}
			}
		}
		// ignore() tests the trigger and its sentence for null first, so the calls below cannot
		// meet a null trigger.
		if (!ignore()) {
			for (Map.Entry<String, List<EventNodePair>> edge : eventEdges.entrySet()) {
				for (EventNodePair pair : edge.getValue()) {
					trigger.getNodeCollection().getSentence().addGoldEventNodePair(edge.getKey(), pair);
				}
			}
		}
	}

	/** An event without its trigger, or without any argument, is not used. */
	public boolean ignore() {
		return trigger == null || trigger.getNodeCollection() == null
				|| trigger.getNodeCollection().getSentence() == null || eventEdges.isEmpty();
	}

	public String getEventId() {
		return eventNode.getValue("pair").get(0);
	}

	public String getType() {
		return eventNode.getValue("type").get(0);
	}

	public Node getTriggerNode() {
		return trigger;
	}

	public Map<String, List<EventNodePair>> getEventEdges() {
		return eventEdges;
	}

	Map<String, List<CNode>> getArguments() {
		return arguments;
	}

	public String getLabel() {
		return toEventCandidate().getLabel();
	}

	public List<String> getHedges() {
		List<String> hedges = eventNode.getValue("hedge");
		return hedges == null ? new Vector<String>() : hedges;
	}

	/** Category → (value, cue); the cue is the trigger. */
	public Map<String, Pair<String, Node>> getMetaKnowledges() {
		Map<String, Pair<String, Node>> metaKnowledges = new TreeMap<String, Pair<String, Node>>();
		if (eventNode.getValue("meta") != null) {
			for (String meta : eventNode.getValue("meta")) {
				// With limit 2, "A=B=C" gives category "A" and value "B=C"; an entry without '='
				// gets value "", and a repeated category keeps its last value.
				String[] parts = meta.split("=", 2);
				metaKnowledges.put(parts[0], new Pair<String, Node>(parts.length > 1 ? parts[1] : "", trigger));
			}
		}
		return metaKnowledges;
	}

	/** Same trigger, and the arguments are a proper part of the other event's. */
	public boolean isInnerOf(Event event) {
		// isPart fails on equal slot lists, so an event is never inner to one with the same
		// arguments.
		return this != event && trigger != null && event.trigger != null && CNode.sameNode(trigger, event.trigger)
				&& EventCandidate.isPart(EventCandidate.slots(config, arguments, null), EventCandidate.slots(config, event.arguments, null));
	}

	public boolean isInterSentential() {
		for (List<EventNodePair> pairs : eventEdges.values()) {
			for (EventNodePair pair : pairs) {
				if (pair.isInterSentential()) {
					return true;
				}
			}
		}
		return false;
	}

	public EventCandidate toEventCandidate() {
		Map<String, List<CNode>> candidateArguments = new TreeMap<String, List<CNode>>();
		for (Map.Entry<String, List<CNode>> argument : arguments.entrySet()) {
			// Each role list is copied, so changes to the candidate's lists leave this event's
			// arguments as they are, though the CNodes are shared.
			candidateArguments.put(argument.getKey(), new Vector<CNode>(argument.getValue()));
		}
		EventCandidate candidate = new EventCandidate(config, trigger, candidateArguments);
		candidate.setConfidence(1.0);
		return candidate;
	}

	public String toXMLString() {
		// Only the first correct attribute, the one on the event element, is replaced.
		return toEventCandidate().toXMLString(true).replaceFirst(" correct=\"true\"", " gold=\"true\" id=\"" + getEventId() + "\"");
	}

	public String toString() {
		return getEventId() + ":" + (trigger == null ? getType() : toEventCandidate().getUniqLabel()) + new TreeSet<String>(getHedges());
	}
}
