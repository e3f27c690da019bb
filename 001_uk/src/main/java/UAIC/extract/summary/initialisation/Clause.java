/*
 * Holds one clause: its id, type, number within its sentence, its words in order and the noun
 * phrases found in it. Sentence.addClause sets the number. toString renders an XML-like CLAUSE
 * element with every word and NP inside it, and getNPs drops NPs whose head id repeats.
 */
package uaic.extract.summary.initialisation;

import java.io.Serializable;
import java.util.ArrayList;

public class Clause implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String ID;
  	private String type;
  	private ArrayList<Word> words = new ArrayList<Word>();
  	private ArrayList<NP> np = new ArrayList<NP>();
  	private int nr;
  	
  	
  	public Clause(){}

  	/**
  	 * Shares the word and NP lists of c rather than copying them, so adding to either clause
  	 * changes both.
  	 */
  	public Clause(Clause c){
  		ID = c.getId();
  		type = c.getType();
  		words = c.getWords();
  		nr = c.getNr();
  		np = c.getNp();
  	}

  	public int getNr() {
		return nr;
	}

	public void setNr(int nr) {
		this.nr = nr;
	}

	public String getId() {
    return ID;
  }

  public void setId(String ID) {
    this.ID = ID;
  }

  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }

  public ArrayList<Word> getWords() {
    return words;
  }

  public void addWord(Word w) {
    words.add(w);
  }

  public ArrayList<NP> getNp() {
    return np;
  }

  public void addNp(NP np) {
    this.np.add(np);
  }

  public String toString()
  {
    String ret="";
    ret += "<CLAUSE ID=\""+ID+"\" TYPE=\""+type+"\">\n";
    for(Word w: words)
      ret += w;
    for(NP n: np)
      ret += n;
    ret += "</CLAUSE>\n";
    return ret;
  }

  // NPs of the clause, keeping only the first one for each head id
  public ArrayList<NP> getNPs ()
  {
  	ArrayList<NP> ret = new ArrayList<NP>();
    for (NP np1: np) {
    	boolean find=false;
    	for (NP np2 : ret)    	
    		if (np1.getHEADID().equalsIgnoreCase(np2.getHEADID()))
    			find=true;

    	if (!find)
    		ret.add(np1);
    }
    return ret;
  }
  
  /**
   * Appends a space after every word text, so words A and B give "A B " with a trailing space.
   */
  public String toStringText()
  {
    String ret = "";
    for(Word w: words)
      ret += w.getTEXT()+" ";
    return ret;
  }
  
}
