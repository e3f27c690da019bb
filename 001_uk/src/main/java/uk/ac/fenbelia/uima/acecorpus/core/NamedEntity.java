/*
 * An Annotation span with a type label. toString starts with a newline and two tabs, so a printed
 * list shows one entity per indented line.
 */
package uk.ac.fenbelia.uima.acecorpus.core;

public class NamedEntity extends Annotation {
	private String type;

	
	public NamedEntity(int start, int end, String type) {
		super(start,end);
		this.type = type;
	}
	
	public String getType() {
		return type;
	}
	
	@Override
	public String toString() {
		return "\n\t\tNamedEntity [" + getStart() + "," + getEnd() + ", type=" + type + "]";
	}
}
