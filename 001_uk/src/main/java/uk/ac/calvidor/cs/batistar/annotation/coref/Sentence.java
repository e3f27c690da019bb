/*
 * Holds one sentence's id, document name, text and type, its mentions in a sorted set, and XML
 * elements gathered into refs; equality is by sentence id alone.
 */
package uk.ac.calvidor.cs.batistar.annotation.coref;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeSet;

import uk.ac.calvidor.cs.batistar.annotation.coref.xml.XMLElement;

public class Sentence {

    private String sentenceID;
    private String documentName;
    private String text;

    /**
     * Nothing here adds to terms, so it stays empty unless callers fill the live list returned by
     * getTerms.
     */
    private ArrayList<XMLElement> terms = new ArrayList();
    private ArrayList<XMLElement> refs = new ArrayList();
    private TreeSet<Mention> mentions = new TreeSet();
    /**
     * tokens has no initial value, so getTokens returns null until setTokens is called.
     */
    private ArrayList tokens;

    private String type;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * The key is not stored; each element is appended to refs in call order, duplicates included.
     */
    public void addElement(String key, XMLElement e) {
        refs.add(e);
    }

    /**
     * Sentences with matching ids are equal; the argument's id is dereferenced first, so it must
     * be non-null.
     */
    public boolean equals(Object o) {
        boolean result = false;

        if (o instanceof Sentence) {
            Sentence s = (Sentence) o;
            if (s.getSentenceID().equals(this.sentenceID)) {
                result = true;
            }
        }
        return result;
    }

    public String getSentenceID() {
        return sentenceID;
    }

    public void setSentenceID(String sentenceID) {
        this.sentenceID = sentenceID;
    }

    public TreeSet<Mention> getMentions() {
        return mentions;
    }

    public void setMentions(TreeSet<Mention> mentions) {
        this.mentions = mentions;
    }

    /**
     * Returns false and leaves the set unchanged when a mention comparing equal is already
     * present.
     */
    public boolean addMention(Mention m) {
        return this.mentions.add(m);
    }

    public String toString() {

        String result = "";
        // Mentions print in sorted order, each followed by a space, so a sentence without mentions
        // yields "".
        for (Iterator mentionIterator = mentions.iterator(); mentionIterator.hasNext();) {
            Mention m = (Mention) mentionIterator.next();
            result += m.toString() + " ";
        }
        return result;
    }

    public ArrayList getTokens() {
        return tokens;
    }

    public void setTokens(ArrayList tokens) {
        this.tokens = tokens;
    }

    public String getDocumentName() {
        return documentName;
    }

    public void setDocumentName(String documentName) {
        this.documentName = documentName;
    }

    public ArrayList<XMLElement> getRefs() {
        return refs;
    }


    public ArrayList<XMLElement> getTerms() {
        return terms;
    }
}
