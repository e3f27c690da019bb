/*
 * Holds one token: its id, lemma, part-of-speech tag, surface text and free attributes, of which
 * SEMROLE has its own getter. toString renders the token as a W element carrying every attribute.
 */
package uaic.extract.summary.initialisation;

import java.io.Serializable;
import java.util.HashMap;

public class Word implements Serializable{
	/**
	 * Static and never read within Word.
	 */
	public static String TAG;
	private static final long serialVersionUID = 1L;
	private String ID;
	private String LEMMA;
	private String POS;
	private String TEXT;
	private HashMap<String, String> attrs = new HashMap<String, String>();
	
	public String getID() {
		return ID;
	}
	
	public void setID(String iD) {
		ID = iD;
	}

	public String getLEMMA() {
		return LEMMA;
	}

	public void setLEMMA(String lEMMA) {
		LEMMA = lEMMA;
	}
	
	public String getPOS() {
		return POS;
	}
	
	public void setPOS(String pOS) {
		POS = pOS;
	}

	/**
	 * Returns null when no SEMROLE attribute was added.
	 */
	public String getSEMROLE() {
    return attrs.get("SEMROLE");
  }
  
	public String getTEXT() {
		return TEXT;
	}

	public void setTEXT(String tEXT) {
		TEXT = tEXT;
	}

	public HashMap<String, String> getAttrs() {
		return attrs;
	}
	
	public void addAttrs(String attribute, String value) {
		this.attrs.put(attribute, value);
	}

	public String toString()
	{
    String ret="";
    ret += "<W ID=\""+ID+"\" LEMMA=\""+LEMMA+"\" POS=\""+POS+"\" ";
    // Attributes come out in HashMap iteration order, which is not fixed.
    for(String att: attrs.keySet()){
      ret+= att+"=\""+attrs.get(att)+"\" ";
    }
    ret+= ">"+TEXT+"</W>\n";
    return ret;
  }
  
}
