package uk.ac.calvidor.cs.batistar.annotation.coref.so;

/**
 * A relation line of an annotation file ("R1\tEquiv Arg1:T1 Arg2:T2"): its id, name, and the
 * names and ids of its two arguments.
 */
public class RelationAnnotation {
	private String id;
	private String name;
	private String arg1Name;
	private String arg2Name;
	private String id1;
	private String id2;

	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getArg1Name() {
		return arg1Name;
	}
	public void setArg1Name(String arg1Name) {
		this.arg1Name = arg1Name;
	}
	public String getArg2Name() {
		return arg2Name;
	}
	public void setArg2Name(String arg2Name) {
		this.arg2Name = arg2Name;
	}
	public String getId1() {
		return id1;
	}
	public void setId1(String id1) {
		this.id1 = id1;
	}
	public String getId2() {
		return id2;
	}
	public void setId2(String id2) {
		this.id2 = id2;
	}
}
