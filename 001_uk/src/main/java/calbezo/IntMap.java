package calbezo;

import java.util.TreeMap;

/**
 * A sorted map from keys to counters.
 */
public class IntMap<K> extends TreeMap<K, Int> {

	private static final long serialVersionUID = 1L;

	/**
	 * Adds one to the count of the key, starting a missing key at one.
	 */
	public void incrementValue(K key) {
		Int count = get(key);
		if (count == null) {
			put(key, new Int(1));
		} else {
			count.increment();
		}
	}
}
