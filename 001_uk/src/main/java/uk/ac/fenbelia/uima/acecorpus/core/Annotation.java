package uk.ac.fenbelia.uima.acecorpus.core;

/**
 * A span of the document text; the parser stores START and END as given in the annotation file.
 */
public class Annotation {
	private int start;
	private int end;

	public Annotation(int start, int end) {
		this.start = start;
		this.end = end;
	}

	public int getStart() {
		return start;
	}

	public int getEnd() {
		return end;
	}

	@Override
	public String toString() {
		return "Annotation [" + start + "," + end + "]";
	}
}
