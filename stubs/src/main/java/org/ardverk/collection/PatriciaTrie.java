/*
 * Stand-in for org.ardverk.collection.PatriciaTrie (the patricia-trie library is not served):
 * a sorted map whose keys are ordered by the given KeyAnalyzer, kept in a TreeMap.
 */
package org.ardverk.collection;

import java.util.Map;
import java.util.TreeMap;

public class PatriciaTrie<K, V> extends TreeMap<K, V> {

	private static final long serialVersionUID = 1L;

	public PatriciaTrie(KeyAnalyzer<? super K> keyAnalyzer) {
		super(keyAnalyzer);
	}

	public PatriciaTrie(KeyAnalyzer<? super K> keyAnalyzer, Map<? extends K, ? extends V> m) {
		super(keyAnalyzer);
		putAll(m);
	}
}
