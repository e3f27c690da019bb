/*
 * A Group of RelationMention objects for one relation, adding modality and tense strings and a
 * list of group-level arguments.
 */
package uk.ac.fenbelia.uima.acecorpus.core;

import java.util.ArrayList;
import java.util.List;

public class RelationGroup extends Group<RelationMention>{
	private static final long serialVersionUID = -4567370721795711315L;
	private String modality;
	private String tense;
	/**
	 * The constructor sets this to an empty list. setArguments replaces the list object itself, so
	 * later addArgument calls write into whatever list was passed in.
	 */
	private List<GroupArgument<?>> arguments;

	public RelationGroup(String id) {
		super (id);
		this.arguments = new ArrayList<GroupArgument<?>>();
	}

	public String getModality() {
		return modality;
	}

	public void setModality(String modality) {
		this.modality = modality;
	}

	public String getTense() {
		return tense;
	}

	public void setTense(String tense) {
		this.tense = tense;
	}

	public void addArgument(GroupArgument<?> argument) {
		this.arguments.add(argument);
	}
	
	public List<GroupArgument<?>> getArguments() {
		return arguments;
	}
	
	public void setArguments(List<GroupArgument<?>> arguments) {
		this.arguments = arguments;
	}
	
	@Override
	public String toString() {
		// Prints the Group header and its mentions on the first line, then each argument on its
		// own tab-indented line.
		String result = super.toString() + "\n";
		
		for (GroupArgument<?> argument : arguments) {
			result += "\t" + argument.toString() + "\n";
		}
		return result;
	}
}
