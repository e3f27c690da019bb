package calbezo;

import java.io.Serializable;

/**
 * A mutable int, used as a counter value in maps so that a count can be raised in place.
 */
public class Int implements Serializable, Comparable<Int> {

	private static final long serialVersionUID = 1L;

	private int value;

	public Int(int value) {
		this.value = value;
	}

	public int intValue() {
		return value;
	}

	public void increment() {
		value++;
	}

	public void add(int v) {
		value += v;
	}

	public int compareTo(Int o) {
		return Integer.compare(value, o.value);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Int && ((Int) o).value == value;
	}

	@Override
	public int hashCode() {
		return value;
	}

	@Override
	public String toString() {
		return Integer.toString(value);
	}
}
