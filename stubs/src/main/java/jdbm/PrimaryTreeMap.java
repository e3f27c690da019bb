package jdbm;

import java.util.TreeMap;

/**
 * Stand-in for the JDBM2 primary tree map (the JDBM2 library is not served): a sorted map that its
 * {@link RecordManager} stores in its file.
 */
public class PrimaryTreeMap<K, V> extends TreeMap<K, V> {
	private static final long serialVersionUID = 1L;
}
