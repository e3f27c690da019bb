package org.ixnomex.comparable.utils;

import java.util.Iterator;
import java.util.NoSuchElementException;

import org.apache.uima.jcas.cas.FSArray;

/**
 * Walks the elements of an FSArray in order. A null array has no elements.
 */
public class FSArrayIterator<T> implements Iterator<T> {

	private FSArray array;
	private int index = 0;

	public FSArrayIterator(FSArray array) {
		this.array = array;
	}

	public boolean hasNext() {
		return array != null && index < array.size();
	}

	@SuppressWarnings("unchecked")
	public T next() {
		if (!hasNext()) {
			throw new NoSuchElementException();
		}
		return (T) array.get(index++);
	}

	public void remove() {
		throw new UnsupportedOperationException();
	}
}
