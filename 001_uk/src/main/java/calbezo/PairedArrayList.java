/*
 * Keeps keys and values in two parallel lists that put and clear change together, so index i
 * always pairs them; duplicate keys are kept.
 */
package calbezo;

import java.util.ArrayList;

/**
 * An ordered list of key/value pairs, read back by position.
 */
public class PairedArrayList<K, V> {

	private final ArrayList<K> keys = new ArrayList<K>();
	private final ArrayList<V> values = new ArrayList<V>();

	public void put(K key, V value) {
		keys.add(key);
		values.add(value);
	}

	public K getKey(int i) {
		// An index outside 0 to size()-1 throws IndexOutOfBoundsException.
		return keys.get(i);
	}

	public V getValue(int i) {
		return values.get(i);
	}

	public int size() {
		return keys.size();
	}

	public void clear() {
		keys.clear();
		values.clear();
	}
}
