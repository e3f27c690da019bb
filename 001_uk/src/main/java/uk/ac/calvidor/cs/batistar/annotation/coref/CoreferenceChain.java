/*
 * Groups mentions into one chain kept as a raw sorted set and tagged with an id and a semantic
 * label. Mentions join through addMention, and the chain prints as a brace-wrapped list in set
 * order.
 */
package uk.ac.calvidor.cs.batistar.annotation.coref;

import java.util.Iterator;
import java.util.TreeSet;

/**
 * Modela uma cadeia de correferência
 */
public class CoreferenceChain extends TreeSet {
    private String id; // Id da Cadeia
    private String sem; // Semantica de cada cadeia

    public CoreferenceChain() {
        super();
    }

    public CoreferenceChain(String id, String sem) {
        super();
        this.id = id;
        this.sem = sem;
    }

    public void addMention(Mention m) {
        // No comparator is given to the TreeSet, so mentions must be mutually comparable, and one
        // comparing equal to a present mention is not added.
        this.add(m);
    }

    public boolean contains(Object o) {
        return super.contains(o);
    }

    public String toString() {
        String result = "";

        // Each element gets "; " after it, so mentions A and B print "{A; B; }".
        for (Iterator iterator = this.iterator(); iterator.hasNext();) {
            result += iterator.next().toString() + "; ";
        }
        return "{" + result + "}";
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSem() {
        return sem;
    }

    public void setSem(String sem) {
        this.sem = sem;
    }
}
