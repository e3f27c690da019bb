package uk.ac.fenbelia.uima.acecorpus.core;

/**
 * A charseq of the annotation file: the text from start up to, not including, end.
 */
public class CharSeq {
	private int start;
	private int end;
	private String text;

	public CharSeq(int start, int end, String text) {
		this.start = start;
		this.end = end;
		this.text = text;
	}

	public int getStart() {
		return start;
	}

	public int getEnd() {
		return end;
	}

	@Override
	public String toString() {
		return "[" + start + "," + end + "] " + text;
	}
}
