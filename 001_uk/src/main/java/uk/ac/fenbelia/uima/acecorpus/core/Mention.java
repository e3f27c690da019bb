/*
 * A mention named by an ID and covering a CharSeq extent. Each constructor sets only one of these,
 * so toString needs an extent and equals needs an ID. Equality and hashing use the ID alone.
 */
package uk.ac.fenbelia.uima.acecorpus.core;

public class Mention {
	private String id;
	protected CharSeq extent;

	public Mention(String id) {
		super();
		this.id = id;
	}

	public Mention(CharSeq extent) {
		this.extent = extent;
	}

	public String toString() {
		return extent.toString();
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public CharSeq getExtent() {
		return extent;
	}

	public void setExtent(CharSeq extent) {
		this.extent = extent;
	}

	@Override
	public boolean equals(Object o) {
		boolean result = false;
		if (o instanceof Mention) {
			Mention m = (Mention) o;
			if (m.getId().equals(this.getId())) {
				result = true;
			}
		}
		return result;
	}

	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}
}
