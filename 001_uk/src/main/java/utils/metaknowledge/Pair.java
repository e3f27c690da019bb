/*
 * Holds two values, t1 and t2, fixed once the pair is built.
 */
package utils.metaknowledge;

public class Pair<T1, T2> {
	private T1 t1;
	private T2 t2;

	public Pair(T1 t1, T2 t2) {
		this.t1 = t1;
		this.t2 = t2;
	}

	public T1 getT1() {
		return t1;
	}

	public T2 getT2() {
		return t2;
	}
}
