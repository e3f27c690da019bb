/*
 * A mention type collected in Value groups, built from an extent alone.
 */
package uk.ac.fenbelia.uima.acecorpus.core;

public class ValueMention extends Mention {

	public ValueMention(CharSeq extent) {
		super(extent);
	}
}
