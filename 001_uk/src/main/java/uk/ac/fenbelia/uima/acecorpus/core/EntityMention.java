/*
 * A Mention that adds entity attributes: a type, an LDC type and flag, a role, a metonymy flag and
 * a head span. Mention compares by ID, but this class compares and hashes by the start and end of
 * its extent, so two mentions over the same span are equal whatever their IDs or types.
 */
package uk.ac.fenbelia.uima.acecorpus.core;

import java.util.Objects;

public class EntityMention extends Mention {
	private String type;
	private String ldcType; // LDC Type
	private boolean isLdcAtr;
	private String role;
	private boolean isMetonymy;
	private CharSeq head;

	/**
	 * Only extent and role are set here. type, ldcType and head start as null, and both flags
	 * start as false, until their setters run.
	 */
	public EntityMention(CharSeq extent, String role) {
		super(extent);
		this.role = role;
	}

	public String getType() {
		return type;
	}

	/**
	 * Appends type and role only when they are non-null, for example ", type=X, role=Y" after the
	 * extent text.
	 */
	public String toString() {
		return super.toString() + ((null != type) ? ", type=" + type : "") + ((null != role) ? ", role=" + role : "");
	}

	public String getLdcType() {
		return ldcType;
	}

	public void setLdcType(String ldcType) {
		this.ldcType = ldcType;
	}

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public boolean isMetonymy() {
		return isMetonymy;
	}

	public void setMetonymy(boolean isMetonymy) {
		this.isMetonymy = isMetonymy;
	}

	public void setType(String type) {
		this.type = type;
	}

	public boolean isLdcAtr() {
		return isLdcAtr;
	}

	public void setLdcAtr(boolean isLdcAtr) {
		this.isLdcAtr = isLdcAtr;
	}

	public CharSeq getHead() {
		return head;
	}

	public void setHead(CharSeq head) {
		this.head = head;
	}

	@Override
	public boolean equals(Object o) {
		boolean result = false;
		if (o instanceof EntityMention) {
			EntityMention mention = (EntityMention) o;
			if ((mention.getExtent().getStart() == this.getExtent().getStart()) && (mention.getExtent().getEnd() == this.getExtent().getEnd())) {
				result = true;
			}
		}
		return result;
	}

	@Override
	public int hashCode() {
		// Hashes the same two offsets that equals compares, so mentions that are equal hash alike;
		// a null extent hashes to 0.
		return (this.getExtent() != null) ? Objects.hash(this.getExtent().getStart(), this.getExtent().getEnd()) : 0;
	}

}
