package treebank;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * Differences between a gold and a test tree, grouped by kind ("gold only", "test only",
 * "tag").
 */
public class DifferenceMapSet implements Serializable {

	private static final long serialVersionUID = 1L;

	private final TreeMap<String, List<String>> differences = new TreeMap<String, List<String>>();

	public void add(String kind, String difference) {
		List<String> list = differences.get(kind);
		if (list == null) {
			list = new ArrayList<String>();
			differences.put(kind, list);
		}
		list.add(difference);
	}

	/** The number of differences of all kinds. */
	public int getSize() {
		int size = 0;
		for (List<String> list : differences.values()) {
			size += list.size();
		}
		return size;
	}

	@Override
	public String toString() {
		return differences.toString();
	}
}
