package calbezo;

import java.util.TreeMap;

/**
 * A sorted map from keys to float scores.
 */
public class FloatMap<K> extends TreeMap<K, Float> {

	private static final long serialVersionUID = 1L;
}
