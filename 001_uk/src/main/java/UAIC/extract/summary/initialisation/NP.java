/*
 * Models a noun phrase: its id, head-word id, ref value, clause id, attributes, words and
 * position. A static table filled by initReferences maps quoted strings to 3, 2 or 1 according to
 * whether a line starts with PROPERNOUN, NOUN or PRONOUN. getNpType and getNPSemrole read the word
 * whose id matches the head id. equals and hashCode both compare IDs ignoring case, so they stay
 * consistent as hash keys.
 */
package uaic.extract.summary.initialisation;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class NP implements Serializable
{
	private static final long serialVersionUID = 1L;
	private String ID;
	private String HEADID;
	private String ref;
	private String clauseID;
	private HashMap<String, String> attrs = new HashMap<String, String>();
	private ArrayList<Word> words = new ArrayList<Word>();
	private int poz;
	
	/**
	 * Filled only by initReferences; a second call adds or overwrites entries but never clears the
	 * table.
	 */
	public static HashMap<String, Integer> typeHash = new HashMap<String, Integer>();
	
	/**
	 * Public, mutable static weights in three groups of three; NP itself never reads them.
	 */
	public static double A1 = 1;
	public static double A2 = 0.75;
	public static double A3 = 0.5;
	public static double B1 = 1.0;
	public static double B2 = 0.75;
	public static double B3 = 0.5;
	public static double C1 = 1.0;
	public static double C2 = 0.5;
	public static double C3 = -0.75;
	
	public static void initReferences(InputStream filename) {
    try {
      BufferedReader br = new BufferedReader(new InputStreamReader(filename));
      
      String s=new String();
      while ((s=br.readLine())!=null) {
      	        
        if (s.startsWith("PROPERNOUN")) {
        	// Takes the text between the first and last double quote, so the line PROPERNOUN "abc"
        	// stores abc with 3.
        	String pos = s.substring(s.indexOf("\"")+1, s.lastIndexOf("\""));
        	typeHash.put(pos, 3);
        }
        else if (s.startsWith("NOUN")) {
          String pos = s.substring(s.indexOf("\"")+1, s.lastIndexOf("\""));
          typeHash.put(pos, 2);
        } else if (s.startsWith("PRONOUN")) {
          String pos = s.substring(s.indexOf("\"")+1, s.lastIndexOf("\""));
        	typeHash.put(pos, 1);
        }
      }
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
    
  }
	
  public NP(){}

  /**
   * Shares the words list and attrs map with np; clauseID is not copied and stays null.
   */
  public NP(NP np){
    this.ID = np.getID();
    this.HEADID = np.getHEADID();
    this.ref = np.getRef();
    this.words = np.getWords();
    this.attrs = np.getAttrs();
    this.poz = np.getPoz();
  }

  public ArrayList<Word> getWords() {
    return words;
  }

  /**
   * Returns the POS of the last word whose id equals HEADID ignoring case, or "" when none
   * matches.
   */
  public String getNpType()
  {
	  String type = "";
	  for (Word w : words) 
		  if(w.getID().equalsIgnoreCase(this.HEADID))
			  type = w.getPOS();
	  
	  return type;
  }
  /**
   * Same head-word lookup, but skips a null SEMROLE, so the result is "" rather than null.
   */
  public String getNPSemrole()
  {
	  String type = "";
	  for (Word w : words) 
		  if(w.getID().equalsIgnoreCase(this.HEADID))
			  if(w.getSEMROLE() != null)
				  type = w.getSEMROLE();
	  
	  return type;
  }

  public void setWords(ArrayList<Word> words) {
    this.words = words;
  }

 
  public void setAttrs(HashMap<String, String> attrs) {
    this.attrs = attrs;
  }

  public int getPoz() {
    return poz;
  }

  public void setPoz(int poz) {
    this.poz = poz;
  }

  public String getID() {
    return ID;
  }

  public void setID(String ID) {
    this.ID = ID;
  }

  public String getHEADID() {
    return this.HEADID;
  }

  public void setHEADID(String HEADID) {
    this.HEADID = HEADID;
  }

  public String getRef() {
    return this.ref;
  }

  public void setRef(String ref) {
    this.ref = ref;
  }

  public void addWord(Word w)
  {
    this.words.add(w);
  }

  public HashMap<String, String>getAttrs() {
    return this.attrs;
  }

  public void addAttrs(String attribute, String value) {
    this.attrs.put(attribute, value);
  }

  public String getClauseID() {
    return clauseID;
  }

  public void setClauseID(String clauseID) {
    this.clauseID = clauseID;
  }

  public String toString()
  {
    String ret = "";
    // poz is printed before the tag, so output starts like 3<NP ID=...
    ret+=this.poz+"<NP ID=\""+ID+"\" HEADID=\""+HEADID+"\" REF=\""+ref+"\" ";
    for(String att: attrs.keySet()){
      ret+= att+"=\""+attrs.get(att)+"\" ";
    }
    ret+=">\n";
    for(Word w: words){
      ret+=w;
    }
    ret+="</NP>\n";
    return ret;
  }

  /**
   * Only ID matters, compared ignoring case.
   */
  public boolean equals(Object aThat)
  {
    //check for reference equality
    if ( this == aThat ) return true;

    //check for possible null
    if ( !(aThat instanceof NP) ) return false;

    NP that = (NP) aThat;
    if(ID.equalsIgnoreCase(that.getID()))
      return true;
    return false;
  }

  /**
   * Lower-cases each character to match equals; a null ID hashes to 0. For ID "ab": 31*97 + 98 =
   * 3105.
   */
  public int hashCode()
  {
    int h = 0;
    if (ID != null)
      for (char c : ID.toCharArray())
        h = 31 * h + Character.toLowerCase(Character.toUpperCase(c));
    return h;
  }
}
