/*
 * Holds the fields of one text-bound annotation with plain getters and setters; nothing checks
 * that the offsets are ordered or that the text spans them.
 */
package uk.ac.calvidor.cs.batistar.annotation.coref.so;

/**
 * A text-bound line of an annotation file ("T3\tProtein 10 15\ttext"): id, label, span and text.
 */
public class TextBoundAnnotation {
	private String id;
	private String label;
	/**
	 * Offsets default to 0 until set; the begin and end pair is stored exactly as given.
	 */
	private int beginCharOffset;
	private int endCharOffset;
	private String text;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	public int getBeginCharOffset() {
		return beginCharOffset;
	}
	public void setBeginCharOffset(int beginCharOffset) {
		this.beginCharOffset = beginCharOffset;
	}
	public int getEndCharOffset() {
		return endCharOffset;
	}
	public void setEndCharOffset(int endCharOffset) {
		this.endCharOffset = endCharOffset;
	}
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
}
