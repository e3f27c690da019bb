/*
 * An Annotation over an event's anchor offsets, with a type and a growing list of roles whose
 * targets can be of any type. toString shows the offsets and roles but not the type.
 */
package uk.ac.fenbelia.uima.acecorpus.core;

import java.util.ArrayList;
import java.util.List;

public class Event extends Annotation {
	private String type;
	private List<Role<?>> roles = new ArrayList<Role<?>>();
	

	public Event(String type,int start, int end) {
		super(start, end);
		this.type = type;
	}

	public String getType() {
		return type;
	}

	public List<Role<?>> getRoles() {
		return roles;
	}
	
	public void addRole(Role<?> role) {
		roles.add(role);
	}
	
	@Override
	public String toString() {
		return "Event [" + getStart() + "," + getEnd() + ", roles=" + roles + "]";
	}
}
