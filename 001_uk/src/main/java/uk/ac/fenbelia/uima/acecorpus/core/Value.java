/*
 * A group of ValueMention objects, identified only by its id.
 */
package uk.ac.fenbelia.uima.acecorpus.core;

public class Value extends Group<ValueMention> {

	private static final long serialVersionUID = -1349539170022039456L;
	
	public Value(String id) {
		super(id);
	}
}
