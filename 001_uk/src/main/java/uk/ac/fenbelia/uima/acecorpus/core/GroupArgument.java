package uk.ac.fenbelia.uima.acecorpus.core;

/**
 * Pairs a group with the role it plays; toString gives "group as role".
 */
public class GroupArgument<T extends Group<?>> {
	private T group;
	private String role;

	public GroupArgument(T group, String role) {
		this.group = group;
		this.role = role;
	}

	public T getGroup() {
		return group;
	}

	public void setGroup(T group) {
		this.group = group;
	}

	@Override
	public String toString() {
		return group + " as " + role;
	}
}
