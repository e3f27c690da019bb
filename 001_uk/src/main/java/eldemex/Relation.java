/*
 * Groups the parts of one relation: a type, a list of class labels, two argument lists and a
 * connective list. The lists start empty and are filled through the add methods. Each new instance
 * takes the next id from a static counter, giving E0, E1 and so on across the whole run. The
 * string helpers join the part texts in insertion order for display.
 */
package eldemex;

import java.util.ArrayList;
import java.util.List;

public class Relation {
	
	private String id;
	static public int relID = 0;
	private String type;
	private List<String> relationClass;
	private List<Argument> arg1;
	private List<Argument> arg2;
	private List<Connective> conn;
	
	public Relation() {
		// Every construction advances the shared counter, including relations that are later
		// discarded.
		this.setId("E"+getNewID());
		this.setArg1(new ArrayList<Argument>());
		this.setArg2(new ArrayList<Argument>());
		this.setConn(new ArrayList<Connective>());
		this.setRelationClass(new ArrayList<String>());
	}	
	public int getNumberOfClasses() {
		return this.relationClass.size();
	}
	private static int getNewID() {
		// Post-increment returns the current value, so the first relation gets 0.
		return relID++;
	}

	public void setId (String id) {
		this.id = id;
	}

	public String getId () {
		return this.id;
	}

	public void setArg1(List<Argument> arg1) {
		this.arg1 = arg1;
	}

	public List<Argument> getArg1() {
		return arg1;
	}

	public void setArg2(List<Argument> arg2) {
		this.arg2 = arg2;
	}

	public List<Argument> getArg2() {
		return arg2;
	}
	
	public void setConn(List<Connective> conn) {
		this.conn = conn;
	}

	public List<Connective> getConn() {
		return conn;
	}
	
	public String getConnString() {
		// Texts are joined with single spaces and the trailing space is trimmed, so the texts "so"
		// and "that" give "so that".
		String result = "";
		for (Connective con: this.getConn()) {
			result = result + con.getText() +" ";
		}
		return result.trim();
	}
	
	public String getArg1String() {
		String result = "";
		for (Argument con: this.getArg1()) {
			result = result + con.getText() +" ";
		}
		return result.trim();
	}
	
	public String getArg2String() {
		String result = "";
		for (Argument con: this.getArg2()) {
			result = result + con.getText() +" ";
		}
		return result.trim();
	}
	
	public String getClassString() {
		String result = "";
		for (String con: this.getRelationClass()) {
			result = result + con +"/";
		}
		// Classes are joined with '/', so ["A", "B"] gives "A/B". An empty class list gives an
		// empty string.
		if (result.isEmpty()) {
			return "";
		}
		// Cuts the final '/' before trimming.
		return result.substring(0, result.length()-1).trim();
	}
	
	public void addConn(Connective conn) {
		this.getConn().add(conn);
	}
	public void addArg1(Argument arg1) {
		this.getArg1().add(arg1);
	}
	public void addArg2(Argument arg2) {
		this.getArg2().add(arg2);
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}

	public void setRelationClass(List<String> relationClass) {
		this.relationClass = relationClass;
	}

	public List<String> getRelationClass() {
		return relationClass;
	}
	
	public void addRelationClass(String cla) {
		this.getRelationClass().add(cla);
	}
	
	public String toString() {
		// Lists print through their own toString, for example [E0/explicit/[Cause], T[...],
		// A1[...], A2[...]].
		return "["+id+"/"+this.getType()+"/"+this.getRelationClass()+", T"+conn+", A1"+arg1+", A2"+arg2+"]";
	}
}
