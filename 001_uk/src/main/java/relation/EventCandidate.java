package relation;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import config.Config;
import standoff.node.Node;

/**
 * A predicted event: a trigger and its arguments by role, with the confidence of the event,
 * its predicted labels and, once predicted, its hedges and meta-knowledge. Labels have the form
 * "Trigger:Role#Type:Role#Type" with the roles in order.
 */
public class EventCandidate {
	private Config config;
	private Node trigger;
	private Map<String, List<CNode>> arguments;
	/** Negative until the event is scored. */
	private double confidence = -1.0;
	private Map<String, Double> predValues = new TreeMap<String, Double>();
	private Map<String, Double> predHedges = new TreeMap<String, Double>();
	private Map<String, Double> bestMetaTypes = new TreeMap<String, Double>();
	private List<EventCandidate> outerEvents = new Vector<EventCandidate>();

	public EventCandidate(Config config, Node trigger, Map<String, List<CNode>> arguments) {
		this.config = config;
		this.trigger = trigger;
		this.arguments = arguments;
	}

	public Node getTrigger() {
		return trigger;
	}

	public Map<String, List<CNode>> getArguments() {
		return arguments;
	}

	/** The arguments under their general roles (Theme2 joins Theme). */
	public Map<String, List<CNode>> getNormalizedArguments() {
		Map<String, List<CNode>> normalized = new TreeMap<String, List<CNode>>();
		for (Map.Entry<String, List<CNode>> argument : arguments.entrySet()) {
			String role = config.getGeneralEdge(argument.getKey());
			if (!normalized.containsKey(role)) {
				normalized.put(role, new Vector<CNode>());
			}
			normalized.get(role).addAll(argument.getValue());
		}
		return normalized;
	}

	public String getLabel() {
		StringBuilder sb = new StringBuilder(trigger.getTypeName());
		for (Map.Entry<String, List<CNode>> argument : arguments.entrySet()) {
			for (CNode node : argument.getValue()) {
				sb.append(":").append(argument.getKey()).append("#").append(node.getNode().getTypeName());
			}
		}
		return sb.toString();
	}

	/** The label with the spans of the trigger and the arguments. */
	public String getUniqLabel() {
		StringBuilder sb = new StringBuilder(trigger.getTypeName()).append(span(trigger));
		for (Map.Entry<String, List<CNode>> argument : arguments.entrySet()) {
			for (CNode node : argument.getValue()) {
				sb.append(":").append(argument.getKey()).append("#").append(node.getNode().getTypeName()).append(span(node.getNode()));
			}
		}
		return sb.toString();
	}

	/** The group whose model classifies the event: the general trigger type. */
	public String getFileLabel() {
		return trigger.getTriggerTypeName();
	}

	static String span(Node node) {
		return "[" + node.getStartOffset() + "-" + node.getEndOffset() + "]";
	}

	/** Arguments of numbered roles of one general role come in span order (Theme before Theme2). */
	public boolean isSorted() {
		Map<String, Node> last = new TreeMap<String, Node>();
		for (Map.Entry<String, List<CNode>> argument : new TreeMap<String, List<CNode>>(arguments).entrySet()) {
			String role = config.getGeneralEdge(argument.getKey());
			for (CNode node : argument.getValue()) {
				if (last.containsKey(role) && last.get(role).compareTo(node.getNode()) > 0) {
					return false;
				}
				last.put(role, node.getNode());
			}
		}
		return true;
	}

	/** Role and argument pairs, over general roles, as comparable keys. */
	static List<String> slots(Config config, Map<String, List<CNode>> arguments, String skipRole) {
		List<String> slots = new ArrayList<String>();
		for (Map.Entry<String, List<CNode>> argument : arguments.entrySet()) {
			String role = config.getGeneralEdge(argument.getKey());
			if (role.equals(skipRole)) {
				continue;
			}
			for (CNode node : argument.getValue()) {
				slots.add(role + "#" + node.getNode().getTypeName() + span(node.getNode()));
			}
		}
		java.util.Collections.sort(slots);
		return slots;
	}

	private boolean sameTrigger(Node other) {
		return CNode.sameNode(trigger, other);
	}

	public boolean matches(Event event) {
		return sameTrigger(event.getTriggerNode())
				&& slots(config, arguments, null).equals(slots(config, event.getArguments(), null));
	}

	public boolean matches(EventCandidate event) {
		return sameTrigger(event.trigger)
				&& slots(config, arguments, null).equals(slots(config, event.arguments, null));
	}

	/** Equal to the gold event when the edges of the given role are left out on both sides. */
	public boolean matchExceptEdgeType(Event event, String edgeType) {
		return sameTrigger(event.getTriggerNode())
				&& slots(config, arguments, edgeType).equals(slots(config, event.getArguments(), edgeType));
	}

	/** Same trigger, and the arguments are a proper part of the other event's. */
	public boolean isInsideOf(Event event) {
		return sameTrigger(event.getTriggerNode()) && isPart(slots(config, arguments, null), slots(config, event.getArguments(), null));
	}

	public boolean isInsideOf(EventCandidate event) {
		return sameTrigger(event.trigger) && isPart(slots(config, arguments, null), slots(config, event.arguments, null));
	}

	/** Same trigger, and the gold event's arguments are a proper part of these. */
	public boolean includes(Event event) {
		return sameTrigger(event.getTriggerNode()) && isPart(slots(config, event.getArguments(), null), slots(config, arguments, null));
	}

	static boolean isPart(List<String> inner, List<String> outer) {
		List<String> rest = new ArrayList<String>(outer);
		for (String slot : inner) {
			if (!rest.remove(slot)) {
				return false;
			}
		}
		return !rest.isEmpty();
	}

	/** Same trigger span and arguments, another trigger type. */
	public boolean hasDifferntTriggerType(Event event) {
		Node other = event.getTriggerNode();
		return trigger.getOffset().equals(other.getOffset()) && !trigger.getTypeName().equals(other.getTypeName())
				&& slots(config, arguments, null).equals(slots(config, event.getArguments(), null));
	}

	/** Same trigger type and arguments, with an overlapping but other trigger span. */
	public boolean hasDifferntTriggerRegion(Event event) {
		Node other = event.getTriggerNode();
		return trigger.getTypeName().equals(other.getTypeName()) && !trigger.getOffset().equals(other.getOffset())
				&& trigger.hasOverlap(other)
				&& slots(config, arguments, null).equals(slots(config, event.getArguments(), null));
	}

	public void addOuter(EventCandidate event) {
		outerEvents.add(event);
	}

	public List<EventCandidate> getOuterEvents() {
		return outerEvents;
	}

	/** An argument stands in through coreference. */
	public boolean containsCorefEntity() {
		for (List<CNode> nodes : arguments.values()) {
			for (CNode node : nodes) {
				if (node.getNode().getAntecedent() != null) {
					return true;
				}
			}
		}
		return false;
	}

	public double getConfidence() {
		return confidence;
	}

	public void setConfidence(double confidence) {
		this.confidence = confidence;
	}

	public void addPrediction(String label, double value) {
		predValues.put(label, value);
	}

	public Map<String, Double> getPredValues() {
		return predValues;
	}

	/** Predicted hedges (e.g. Negation) with their confidence. */
	public Map<String, Double> getPredHedges() {
		return predHedges;
	}

	/** Best predicted meta-knowledge value per category, keyed "Value@Category". */
	public Map<String, Double> getBestMetaTypes() {
		return bestMetaTypes;
	}

	public String toXMLString(boolean correct) {
		StringBuilder sb = new StringBuilder("<event type=\"").append(trigger.getTypeName())
				.append("\" correct=\"").append(correct).append("\" confidence=\"").append(confidence)
				.append("\" start=\"").append(trigger.getStartOffset()).append("\" end=\"").append(trigger.getEndOffset()).append("\">");
		for (Map.Entry<String, List<CNode>> argument : arguments.entrySet()) {
			for (CNode node : argument.getValue()) {
				sb.append("<").append(argument.getKey()).append(" type=\"").append(node.getNode().getTypeName())
						.append("\" start=\"").append(node.getNode().getStartOffset()).append("\" end=\"")
						.append(node.getNode().getEndOffset()).append("\"/>");
			}
		}
		return sb.append("</event>").toString();
	}

	public String toString() {
		return getUniqLabel();
	}
}
