package uk.ac.fenbelia.uima.acecorpus.core;

/**
 * A charseq of the annotation file: the text from start up to, not including, end.
 */
public class CharSeq extends Annotation {
	private String text;

	public CharSeq(int start, int end, String text) {
		super(start, end);
		this.text = text;
	}

	@Override
	public String toString() {
		return "[" + getStart() + "," + getEnd() + "] " + text;
	}
}
