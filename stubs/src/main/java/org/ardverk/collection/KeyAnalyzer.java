/*
 * Stand-in for org.ardverk.collection.KeyAnalyzer (the patricia-trie library is not served):
 * the order of the keys of a PatriciaTrie.
 */
package org.ardverk.collection;

import java.util.Comparator;

public interface KeyAnalyzer<K> extends Comparator<K> {
}
