/*
 * A mention that carries an optional lexical condition and a list of arguments, each pointing at a
 * target with a role. The list starts empty and grows through addArgument.
 */
package uk.ac.fenbelia.uima.acecorpus.core;

import java.util.ArrayList;
import java.util.List;

public class RelationMention extends Mention {

	private String lexicalCondition;
	private List<MentionArgument<?>> mentionArguments = new ArrayList<MentionArgument<?>>();
	
	public RelationMention(CharSeq extent) {
		super(extent);
	}

	public String getLexicalCondition() {
		return lexicalCondition;
	}

	public void setLexicalCondition(String lexicalCondition) {
		this.lexicalCondition = lexicalCondition;
	}

	@Override
	public String toString() {
		String result = super.toString()
				+ (lexicalCondition != null ? ", lexCond=" + lexicalCondition : "");

		// Each argument adds "<targetId as role>". A null target prints as null, for example
		// "<null as R>".
		for (MentionArgument<?> mentionArgument : mentionArguments) {
			result += "<" + (mentionArgument.getTarget() != null ? mentionArgument.getTarget().getId() : null)
					+ " as " + mentionArgument.getRole() + ">";
		}
		return result;
	}

	public List<MentionArgument<?>> getArguments() {
		return mentionArguments;
	}

	/**
	 * This replaces the list itself, so later addArgument calls write into the caller's list.
	 */
	public void setArguments(List<MentionArgument<?>> arguments) {
		mentionArguments = arguments;
	}
	
	public void addArgument (MentionArgument<?> argument) {
		mentionArguments.add(argument);
	}
}
