/*
 * Stand-in for LBJ2.parse.LinkedVector of the LBJ library (not served): the words of one sentence, in order.
 */
package LBJ2.parse;

import java.util.ArrayList;
import java.util.List;

public class LinkedVector {

	private final List<Object> children = new ArrayList<Object>();

	public void add(Object child) {
		children.add(child);
	}

	public Object get(int i) {
		return children.get(i);
	}

	public int size() {
		return children.size();
	}
}
