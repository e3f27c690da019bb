/*
 * Pairs a target mention of type T with a role string. toString gives "<target> as <role>", and a
 * null target prints as null.
 */
package uk.ac.fenbelia.uima.acecorpus.core;

public class MentionArgument<T extends Mention> {
	private T target;
	private String role;
	
	
	public MentionArgument(T target, String role) {
		super();
		this.target = target;
		this.role = role;
	}

	public T getTarget() {
		return target;
	}
	
	public String toString() {
		return target + " as " + role;
	}
	
	public String getRole() {
		return role;
	}
	
	public void setRole(String role) {
		this.role = role;
	}
	
	public void setTarget(T target) {
		this.target = target;
	}
}
