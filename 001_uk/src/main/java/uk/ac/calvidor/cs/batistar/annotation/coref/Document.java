/*
 * Holds one document's name, its raw text and two lists, one of mentions and one of anaphoric
 * pairs, each appended to in call order.
 */
package uk.ac.calvidor.cs.batistar.annotation.coref;

import java.util.ArrayList;

public class Document {
    private String documentName;
    /**
     * Both lists start empty, so the adders work without the setters. The setters swap in the
     * caller's list object, and the getters hand out the live list, so outside changes show up
     * here.
     */
    private ArrayList<Mention> mentions = new ArrayList();
    private ArrayList<AnaphoricPair> pairs = new ArrayList();
    private String text;

    public String getDocumentName() {
        return documentName;
    }

    public void setDocumentName(String documentName) {
        this.documentName = documentName;
    }

    public ArrayList<Mention> getMentions() {
        return mentions;
    }

    public void setMentions(ArrayList<Mention> mentions) {
        this.mentions = mentions;
    }

    public ArrayList<AnaphoricPair> getPairs() {
        return pairs;
    }

    public void setPairs(ArrayList<AnaphoricPair> pairs) {
        this.pairs = pairs;
    }


    public void addMention(Mention m) {
        this.mentions.add(m);
    }

    public void addAnaphoricPair(AnaphoricPair p) {
        this.pairs.add(p);
    }

    /**
     * Retorna o texto deste documento
     */
    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
