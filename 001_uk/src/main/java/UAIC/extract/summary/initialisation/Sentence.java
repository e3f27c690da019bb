/*
 * Holds a sentence's id, its number within its paragraph and its clauses in order. addClause
 * numbers clauses from a running counter, and toString wraps them in an S element.
 */
package uaic.extract.summary.initialisation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

public class Sentence implements Serializable{
	private static final long serialVersionUID = 1L;
	private ArrayList<Clause> clauses = new ArrayList<Clause>();
	private int clauseNr;
	private String ID;
	private int nr;

  public Sentence(){}

  /**
   * Shares s's clause list and copies its counter value; ID and nr are not copied.
   */
  Sentence(Sentence s){
    this.clauses = s.getClauses();
    this.clauseNr = s.getClauseNr();
  }

  public ArrayList<Clause> getClauses()
  {
    return clauses;
  }

  public int getClauseNr() {
    return clauseNr;
  }

  public void setClauseNr(int clauseNr) {
    this.clauseNr = clauseNr;
  }

  public String getID() {
    return ID;
  }

  public void setID(String ID) {
    this.ID = ID;
  }

  public void addClause(Clause c)
  {
    // The first clause gets 0, then 1, 2 and so on, matching its list index unless setClauseNr
    // moved the counter.
    c.setNr(this.clauseNr++);
    this.clauses.add(c);
  }
  
  public int getNr() {
		return nr;
	}

	/**
	 * Paragraph.addSentence sets this to the sentence's index in its paragraph.
	 */
	public void setNr(int nr) {
		this.nr = nr;
	}

	// only the first clause is checked against the id
	public String listClauses(String id)
  {
    String ret = "";
    Iterator<Clause> iterator = clauses.iterator();
    if(iterator.hasNext())
    {
      Clause c = iterator.next();
      if(c.getId().equalsIgnoreCase(id))
        ret = c.toString();
    }
    return ret;
  }

  
  public String toString()
  {
    String ret = "";
    ret += "<S ID=\""+ID+"\">\n";
    for(Clause c: clauses){
      ret += c;
    }
    ret += "</S>\n";
    return ret;
  }
 
}
