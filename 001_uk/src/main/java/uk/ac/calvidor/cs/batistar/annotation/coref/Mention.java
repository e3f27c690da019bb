/*
 * Holds one mention's span plus an optional id, type, semantic label, text and anchor, which are
 * set through setters and stay null or 0 until then. Sorting goes by offsets while equality and
 * hashing go by id, so a sorted set and a hash set group mentions differently.
 */
package uk.ac.calvidor.cs.batistar.annotation.coref;

/**
 * Modela uma menção: a span of the text with its id, type, semantic label and anchor (head).
 * Mentions are ordered by start, then end; they are equal when their ids are equal.
 */
public class Mention implements Comparable<Mention> {
    private String id;
    private int start;
    private int end;
    private String type;
    private String sem;
    private String text;
    private String anchor;
    private int anchorStart;
    private int anchorEnd;

    public Mention(int start, int end) {
        this.start = start;
        this.end = end;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSem() {
        return sem;
    }

    public void setSem(String sem) {
        this.sem = sem;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setAnchor(String anchor) {
        this.anchor = anchor;
    }

    public int getAnchorStart() {
        return anchorStart;
    }

    public void setAnchorStart(int anchorStart) {
        this.anchorStart = anchorStart;
    }

    public int getAnchorEnd() {
        return anchorEnd;
    }

    public void setAnchorEnd(int anchorEnd) {
        this.anchorEnd = anchorEnd;
    }

    /**
     * Starts decide first, then ends; comparing rather than subtracting keeps large offsets from
     * overflowing. Example: [3,7] precedes [5,6], [3,7] against [3,9] gives -1, and two [3,7]
     * spans give 0.
     */
    public int compareTo(Mention m) {
        if (start != m.getStart()) {
            return start < m.getStart() ? -1 : 1;
        }
        return end < m.getEnd() ? -1 : (end == m.getEnd() ? 0 : 1);
    }

    /**
     * Only the ids count: span and text are ignored, and a mention whose id is null equals no
     * mention.
     */
    public boolean equals(Object o) {
        return o instanceof Mention && id != null && id.equals(((Mention) o).getId());
    }

    /**
     * A null id hashes to 0, in step with equals.
     */
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    public String toString() {
        return id + "[" + start + "," + end + "] " + text + (sem != null ? " sem=" + sem : "")
                + (type != null ? " type=" + type : "") + (anchor != null ? " anchor=" + anchor : "");
    }
}
