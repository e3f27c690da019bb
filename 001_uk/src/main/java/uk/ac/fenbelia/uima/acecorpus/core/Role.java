/*
 * An immutable pair of a type string and an annotation argument. toString starts with a newline
 * and a tab, so several roles print one per line.
 */
package uk.ac.fenbelia.uima.acecorpus.core;

public class Role<T extends Annotation> {
	
	private String type;
	private T argument;
	
	public Role (String type, T argument) {
		this.type = type;
		this.argument = argument;
	}

	public String getType() {
		return type;
	}

	public T getArgument() {
		return argument;
	}

	@Override
	public String toString() {
		return "\n\tRole [type=" + type + ", argument=" + argument + "]";
	}
}
