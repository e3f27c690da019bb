/*
 * Stand-in for org.ardverk.collection.StringKeyAnalyzer (the patricia-trie library is not served):
 * orders String keys as a trie walks them, character by character.
 */
package org.ardverk.collection;

public class StringKeyAnalyzer implements KeyAnalyzer<String> {

	public static final StringKeyAnalyzer INSTANCE = new StringKeyAnalyzer();

	@Override
	public int compare(String o1, String o2) {
		return o1.compareTo(o2);
	}
}
