package calbezo;

import java.io.Serializable;

/**
 * A mutable double, used as a probability value in rule maps so that it can be scaled in place.
 */
public class Doublef implements Serializable, Comparable<Doublef> {

	private static final long serialVersionUID = 1L;

	private double value;

	public Doublef(double value) {
		this.value = value;
	}

	public double doubleValue() {
		return value;
	}

	public void setValue(double d) {
		value = d;
	}

	public void multiply(double d) {
		value *= d;
	}

	public int compareTo(Doublef o) {
		return Double.compare(value, o.value);
	}

	@Override
	public String toString() {
		return Double.toString(value);
	}
}
