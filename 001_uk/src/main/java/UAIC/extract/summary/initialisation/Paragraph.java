/*
 * Holds a paragraph's id and its sentences in insertion order. addSentence numbers each sentence
 * from a running counter, and toString wraps all the sentences in a P element.
 */
package uaic.extract.summary.initialisation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

public class Paragraph implements Serializable
{
	private static final long serialVersionUID = 1L;
	private ArrayList<Sentence> sentences = new ArrayList<Sentence>();
	private int sentenceNr;
	private String ID;
	
  public Paragraph(){}

  /**
   * Shares p's sentence list and copies its counter value, but leaves ID null.
   */
  Paragraph(Paragraph p)
  {
    this.sentences = p.getSentences();
       this.sentenceNr = p.getSentenceNr();
  }

  public ArrayList<Sentence> getSentences() {
    return sentences;
  }

  public int getSentenceNr() {
    return sentenceNr;
  }

  public void setSentenceNr(int sentenceNr) {
    this.sentenceNr = sentenceNr;
  }

  public String getID() {
    return ID;
  }

  public void setID(String ID) {
    this.ID = ID;
  }

  public void addSentence(Sentence s)
  {
    // Post-increment gives the first sentence 0, the next 1, and so on; calling setSentenceNr
    // changes the next number handed out.
    s.setNr(this.sentenceNr++);
    this.sentences.add(s);
  }

  // only the first sentence is checked against the id
  public String listSentences(String id)
  {
    String ret = "";
    Iterator<Sentence> iterator = sentences.iterator();
    if(iterator.hasNext())
    {
      Sentence s = iterator.next();
      if(s.getID().equalsIgnoreCase(id))
        ret = s.toString();
    }
    return ret;
  }

  public String toString()
  {
    String ret = "";
    ret += "<P ID=\""+ID+"\">\n";
    for(Sentence c: sentences)
      ret += c;
    ret += "</P>\n";
    return ret;
  } 
}
