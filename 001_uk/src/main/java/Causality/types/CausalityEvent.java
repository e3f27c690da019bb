/*
 * Holds one causality relation: trigger terms, cause-side (A1) terms and effect-side (A2) terms.
 * Each is kept first as string ids and later as linked term objects. The id lists are filled by
 * addTriggerID, addIdA1 and addIdA2, and the object lists by addTrigger, addA1 and addA2. Every
 * list stays null until its first add, so the text getters and isImplicitTrigger need the object
 * lists filled first. exactMatch compares two events by content, ignoring list order.
 */
package Causality.types;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

public class CausalityEvent implements CausalityElement {

	private String id;
	private ArrayList<String> triggerID;
	private ArrayList<CausalityTerm> trigger;
	private ArrayList<CausalityTerm> a1;
	private ArrayList<CausalityTerm> a2;
	private ArrayList<String> idA1;
	private ArrayList<String> idA2;
	/**
	 * Both roles start as empty strings and change only through setRelA or the explicit setters.
	 */
	private String relA1 = "";
	private String relA2 = "";
	private String documentID;
	private Document document;

	private boolean hasExactMatch = false;
	private Map<String, ArrayList<CausalityEvent>> pairClass = new TreeMap<String, ArrayList<CausalityEvent>>();

	public Map<String, ArrayList<CausalityEvent>> getPairClass() {
		return pairClass;
	}

	public void setPairClass(Map<String, ArrayList<CausalityEvent>> pairClass) {
		this.pairClass = pairClass;
	}

	public String getDocumentID() {
		return documentID;
	}

	public void setDocumentID(String documentID) {
		this.documentID = documentID;
	}

	public Document getDocument() {
		return document;
	}

	public void setDocument(Document document) {
		this.document = document;
	}

	public boolean isHasExactMatch() {
		return hasExactMatch;
	}

	public void setHasExactMatch(boolean hasExactMatch) {
		this.hasExactMatch = hasExactMatch;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public ArrayList<String> getTriggerID() {
		return triggerID;
	}

	public void setTriggerID(ArrayList<String> termID) {
		this.triggerID = termID;
	}
	
	/**
	 * The list is created lazily, so getTriggerID returns null until the first add; callers must
	 * check for null before iterating.
	 */
	public void addTriggerID(String a1) {
		if(this.triggerID == null){
			this.triggerID = new ArrayList<>();
		}
		triggerID.add(a1);
	}

	public void addTrigger(CausalityTerm a1) {
		if (trigger == null) {
			trigger = new ArrayList<>();
		}
		trigger.add(a1);
	}

	public void setTrigger(ArrayList<CausalityTerm> trigger) {
		this.trigger = trigger;
	}

	public ArrayList<CausalityTerm> getTrigger() {
		return trigger;
	}

	/**
	 * Joins the non-empty trigger texts, each followed by "||"; for example, triggers "because"
	 * and "" give "because||". The trigger list must be non-null.
	 */
	public String getTriggerText() {
		String text = "";
		for (CausalityTerm t : getTrigger()) {
			if (!t.getText().equals("")) {
				text += t.getText() + "||";
			}
		}
		return text;
	}

	/**
	 * Unlike getTriggerText, empty texts are kept here, so A1 texts "rain" and "" give "rain||||".
	 */
	public String getA1Text() {
		String text = "";
		for (CausalityTerm t : getA1()) {
			text += t.getText() + "||";
		}
		return text;
	}

	public String getA2Text() {
		String text = "";
		for (CausalityTerm t : getA2()) {
			text += t.getText() + "||";
		}
		return text;
	}

	/**
	 * Routes by the term's own type: only "Effect" goes to A2, and any other type goes to A1.
	 */
	public void addA(CausalityTerm a){
		if(a.getType().equals("Effect"))
			addA2(a);
		else
			addA1(a);
	}

	public ArrayList<CausalityTerm> getA1() {
		return a1;
	}

	public void setA1(ArrayList<CausalityTerm> a1) {
		this.a1 = a1;
	}

	public void addA1(CausalityTerm a1){
		if(this.a1==null){
			this.a1 = new ArrayList<>();
		}
		this.a1.add(a1);
	}

	public ArrayList<CausalityTerm> getA2() {
		return a2;
	}

	public void setA2(ArrayList<CausalityTerm> a2) {
		this.a2 = a2;
	}

	public void addA2(CausalityTerm a2){
		if(this.a2==null){
			this.a2 = new ArrayList<>();
		}
		this.a2.add(a2);
	}

	public ArrayList<String> getIdA1() {
		return idA1;
	}

	public void setIdA1(ArrayList<String> idA1) {
		this.idA1 = idA1;
	}

	public void addIdA1(String idA1){
		if(this.idA1==null){
			this.idA1 = new ArrayList<>();
		}
		this.idA1.add(idA1);
	}

	public ArrayList<String> getIdA2() {
		return idA2;
	}

	public void setIdA2(ArrayList<String> idA2) {
		this.idA2 = idA2;
	}

	public void addIdA2(String idA2){
		if(this.idA2==null){
			this.idA2 = new ArrayList<>();
		}
		this.idA2.add(idA2);
	}

	/**
	 * Only "Effect", "Cause" and "Evidence" are recorded; any other role, such as "Causality",
	 * leaves both fields unchanged. A later call overwrites the earlier value for the same side.
	 */
	public void setRelA(String relA) {
		if (relA.equals("Effect"))
			this.relA2 = relA;
		else if (relA.equals("Cause") || relA.equals("Evidence"))
			this.relA1 = relA;
	}
	
	public String getRelA1() {
		return relA1;
	}

	public void setRelA1(String relA1) {
		this.relA1 = relA1;
	}

	public String getRelA2() {
		return relA2;
	}

	public void setRelA2(String relA2) {
		this.relA2 = relA2;
	}

	@Override
	public String toString() {
		return "E [id=" + id + ",\t T=" + trigger + ",\t A1=" + a1 + ",\t A2=" + a2 + "]\n";
	}

	/**
	 * Hashes the same five fields that exactMatch compares; id, documentID and pairClass play no
	 * part. The list hashes depend on element order.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((a1 == null) ? 0 : a1.hashCode());
		result = prime * result + ((a2 == null) ? 0 : a2.hashCode());
		result = prime * result + ((relA1 == null) ? 0 : relA1.hashCode());
		result = prime * result + ((relA2 == null) ? 0 : relA2.hashCode());
		result = prime * result + ((trigger == null) ? 0 : trigger.hashCode());
		return result;
	}

	/**
	 * An implicit trigger is a zero-length span: the first trigger's start equals its finish, for
	 * example 42 and 42. The trigger list must hold at least one term.
	 */
	public boolean isImplicitTrigger(){
		if(this.trigger.get(0).getStart() == this.trigger.get(0).getFinish()){
			return true;
		}
		return false;
	}

	/**
	 * Lists are compared as sets through two-way containsAll, so order and duplicates are ignored:
	 * [x, y] matches [y, x, x]. Elements are compared with the terms' equals. equals itself is not
	 * overridden, so collections still compare events by identity.
	 */
	public boolean exactMatch(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		CausalityEvent other = (CausalityEvent) obj;
		if (a1 == null) {
			if (other.a1 != null)
				return false;
		}
		else if(!a1.containsAll(other.a1) || !other.a1.containsAll(a1)){
			return false;
		}
		if (a2 == null) {
			if (other.a2 != null)
				return false;
		}
		else if(!a2.containsAll(other.a2) || !other.a2.containsAll(a2)){
			return false;
		}
		if (relA1 == null) {
			if (other.relA1 != null)
				return false;
		} else if (!relA1.equals(other.relA1))
			return false;
		if (relA2 == null) {
			if (other.relA2 != null)
				return false;
		} else if (!relA2.equals(other.relA2))
			return false;
		if (trigger == null) {
			if (other.trigger != null)
				return false;
		}
		else if(!trigger.containsAll(other.trigger) || !other.trigger.containsAll(trigger)){
			return false;
		}
		return true;
	}
}
