/*
 * An ArrayList of mentions that also carries an ID, a type and a subtype. Equality and hashing use
 * only the ID and override ArrayList's element-by-element comparison, so a group keeps the same
 * hash in hash-based collections while its mentions change.
 */
package uk.ac.fenbelia.uima.acecorpus.core;

import java.util.ArrayList;

public class Group<T extends Mention> extends ArrayList<T> {
	private static final long serialVersionUID = 4494635648101843471L;
	private String id;

	private String type;
	private String subtype;

	public Group(String id) {
		super();
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getSubtype() {
		return subtype;
	}

	public void setSubtype(String subtype) {
		this.subtype = subtype;
	}

	public void setId(String id) {
		this.id = id;
	}

	@Override
	public String toString() {
		String result = "";
		// Prints "N/A" for a missing type or subtype; for example type X with no subtype and two
		// mentions gives "X_N/A: {m1; m2; }".
		result += ((type != null) ? type : "N/A") + "_" + ((subtype != null) ? subtype : "N/A") + ": {";
		for (T t : this) {
			result += t.toString() + "; ";
		}
		result += "}";
		return result;
	}

	@Override
	public boolean equals(Object o) {
		boolean result = false;
		if (o instanceof Group<?>) {
			Group<?> g = (Group<?>) o;
			if (g.getId().equals(this.getId())) {
				result = true;
			}
		}
		return result;
	}

	@Override
	public int hashCode() {
		return (id != null) ? id.hashCode() : 0;
	}
}
