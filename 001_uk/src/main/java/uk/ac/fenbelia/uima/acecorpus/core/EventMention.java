/*
 * A Mention for an event, adding an anchor span, an LDC scope span and a list of mention-level
 * arguments that starts empty.
 */
package uk.ac.fenbelia.uima.acecorpus.core;

import java.util.ArrayList;
import java.util.List;

public class EventMention extends Mention {
	private CharSeq anchor;
	private CharSeq ldcScope;
	/**
	 * Each entry pairs a target Mention with a role string; toString prints the target's ID and
	 * the role.
	 */
	private List<MentionArgument<?>> mentionArguments;
	

	public EventMention(CharSeq extent) {
		super(extent);
		this.mentionArguments = new ArrayList<MentionArgument<?>>();
	}

	/**
	 * Returns the list held in the field, so a caller that adds to it changes this mention's
	 * arguments.
	 */
	public List<MentionArgument<?>> getArguments() {
		return mentionArguments;
	}
	
	public void addArgument(MentionArgument<?> argument) {
		mentionArguments.add(argument);
	}

	@Override
	public String toString() {
		// Each argument is appended as "<id as role>"; an unmatched (null) target prints as null.
		String result = super.toString()
				+ ((null != anchor) ? ", anchor=" + anchor : "");
		for (MentionArgument<?> mentionArgument : mentionArguments) {
			result += "<" + (mentionArgument.getTarget() != null ? mentionArgument.getTarget().getId() : null) + " as "
					+ mentionArgument.getRole() + ">";
		}
		return result;
	}

	public CharSeq getAnchor() {
		return anchor;
	}

	public void setAnchor(CharSeq anchor) {
		this.anchor = anchor;
	}

	public CharSeq getLdcScope() {
		return ldcScope;
	}

	public void setLdcScope(CharSeq ldcScope) {
		this.ldcScope = ldcScope;
	}
}
