package relation;

import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import config.Config;
import standoff.node.Node;

/**
 * A trigger and an argument with the edge type between them ("" when there is no edge).
 * Labels have the form "trigger:edge:argument".
 */
public class EventNodePair implements Comparable<EventNodePair> {
	private Config config;
	private Node trigger;
	private Node argument;
	private String type;
	/** The argument may also stand for the mentions it corefers with. */
	private boolean coref;
	/** Null until a predictor has scored the pair. */
	private Map<String, Double> predValues;
	private Set<EventNodePair> goldEventNodePairs = new TreeSet<EventNodePair>();

	public EventNodePair(Config config, Node trigger, Node argument) {
		this(config, trigger, argument, "", false);
	}

	public EventNodePair(Config config, Node trigger, Node argument, boolean coref) {
		this(config, trigger, argument, "", coref);
	}

	public EventNodePair(Config config, Node trigger, Node argument, String type) {
		this(config, trigger, argument, type, false);
	}

	public EventNodePair(Config config, Node trigger, Node argument, String type, boolean coref) {
		this.config = config;
		this.trigger = trigger;
		this.argument = argument;
		this.type = type;
		this.coref = coref;
	}

	/** The pair with the given edge type; it keeps the gold pairs found for the plain pair. */
	public EventNodePair(Config config, EventNodePair pair, String type) {
		this(config, pair.trigger, pair.argument, type, pair.coref);
		goldEventNodePairs.addAll(pair.goldEventNodePairs);
	}

	public Node getTrigger() {
		return trigger;
	}

	public Node getArgument() {
		return argument;
	}

	public String getType() {
		return type;
	}

	public String getTriggerType() {
		return trigger.getTypeName();
	}

	public String getArgumentType() {
		return argument.getTypeName();
	}

	/** The same trigger and argument with no edge type. */
	public EventNodePair getPair() {
		return new EventNodePair(config, trigger, argument, coref);
	}

	/** The class label, over the general trigger and argument types. */
	public String getLabel() {
		return trigger.getTriggerTypeName() + ":" + type + ":" + argument.getArgumentTypeName();
	}

	public String getRawLabel() {
		return getTriggerType() + ":" + type + ":" + getArgumentType();
	}

	public String getGeneralEdgeLabel() {
		return getTriggerType() + ":" + config.getGeneralEdge(type) + ":" + getArgumentType();
	}

	/** The group whose model classifies the pair: the general trigger type. */
	public String getFileLabel() {
		return trigger.getTriggerTypeName();
	}

	public Map<String, Double> getPredValues() {
		return predValues;
	}

	public void setPredValues(Map<String, Double> predValues) {
		this.predValues = predValues;
	}

	public void addGoldEventNodePair(EventNodePair pair) {
		goldEventNodePairs.add(pair);
	}

	public Set<EventNodePair> getGoldEventNodePairs() {
		return goldEventNodePairs;
	}

	/** Same trigger and argument. */
	public boolean matches(EventNodePair pair) {
		return CNode.sameNode(trigger, pair.trigger) && CNode.sameNode(argument, pair.argument);
	}

	/**
	 * The trigger lies in the other trigger's span and the argument in the other argument's
	 * span (or, for a coreference pair, one of the argument's coreferring mentions does), with
	 * the same types.
	 */
	public boolean isInsideOf(EventNodePair pair) {
		if (!getTriggerType().equals(pair.getTriggerType()) || !trigger.getOffset().isInsideOf(pair.trigger.getOffset())) {
			return false;
		}
		if (getArgumentType().equals(pair.getArgumentType()) && argument.getOffset().isInsideOf(pair.argument.getOffset())) {
			return true;
		}
		if (coref) {
			for (Node mention : argument.getCorefMentions()) {
				if (mention.getTypeName().equals(pair.getArgumentType()) && mention.getOffset().isInsideOf(pair.argument.getOffset())) {
					return true;
				}
			}
		}
		return false;
	}

	public boolean isInterSentential() {
		return trigger.getNodeCollection().getSentence() != argument.getNodeCollection().getSentence();
	}

	public int compareTo(EventNodePair pair) {
		int compare = trigger.getOffset().compareTo(pair.trigger.getOffset());
		if (compare == 0) compare = argument.getOffset().compareTo(pair.argument.getOffset());
		if (compare == 0) compare = getTriggerType().compareTo(pair.getTriggerType());
		if (compare == 0) compare = getArgumentType().compareTo(pair.getArgumentType());
		if (compare == 0) compare = type.compareTo(pair.type);
		return compare;
	}

	public String toString() {
		return getRawLabel() + EventCandidate.span(trigger) + EventCandidate.span(argument);
	}
}
