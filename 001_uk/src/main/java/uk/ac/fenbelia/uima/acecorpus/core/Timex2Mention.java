/*
 * A mention type for Timex2 groups that adds nothing beyond its extent.
 */
package uk.ac.fenbelia.uima.acecorpus.core;

public class Timex2Mention extends Mention {
	public Timex2Mention(CharSeq extent) {
		super(extent);
	}
}
