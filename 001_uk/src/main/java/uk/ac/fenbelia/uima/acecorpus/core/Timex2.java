/*
 * A group of Timex2Mention objects that also carries a set of string attributes and two flags.
 * Construction takes only an id, and every attribute is written afterwards through its setter.
 */
package uk.ac.fenbelia.uima.acecorpus.core;

public class Timex2 extends Group<Timex2Mention> {

	private static final long serialVersionUID = -5546856449760208448L;
	
	private String val;
	private String mod; 
	private String anchorVal; 
	private String anchorDir; 
	/**
	 * This flag is read through isSet() and written through setSet(). Both flags default to false,
	 * and the string fields stay null until they are set.
	 */
	private boolean isSet; 
	private boolean isNonspecific;
	private String comment;

	public Timex2(String id) {
		super(id);
	}

	public String getVal() {
		return val;
	}

	public void setVal(String val) {
		this.val = val;
	}

	public String getMod() {
		return mod;
	}

	public void setMod(String mod) {
		this.mod = mod;
	}

	public String getAnchorVal() {
		return anchorVal;
	}

	public void setAnchorVal(String anchorVal) {
		this.anchorVal = anchorVal;
	}

	public String getAnchorDir() {
		return anchorDir;
	}

	public void setAnchorDir(String anchorDir) {
		this.anchorDir = anchorDir;
	}

	public boolean isSet() {
		return isSet;
	}

	public void setSet(boolean isSet) {
		this.isSet = isSet;
	}

	public boolean isNonspecific() {
		return isNonspecific;
	}

	public void setNonspecific(boolean isNonspecific) {
		this.isNonspecific = isNonspecific;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}
	
	
}
