package org.ixnomex.comparable.utils;

import java.util.Iterator;
import java.util.NoSuchElementException;

import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.cas.EmptyFSList;
import org.apache.uima.jcas.cas.FSList;
import org.apache.uima.jcas.cas.NonEmptyFSList;
import org.apache.uima.jcas.cas.TOP;

/**
 * Walks the heads of an FSList. A null list, and a null tail, end the list like an EmptyFSList.
 */
public class FSListIterator<T> implements Iterator<T> {

	private FSList current;

	public FSListIterator(FSList list) {
		this.current = list;
	}

	public boolean hasNext() {
		return current instanceof NonEmptyFSList;
	}

	@SuppressWarnings("unchecked")
	public T next() {
		if (!hasNext()) {
			throw new NoSuchElementException();
		}
		NonEmptyFSList node = (NonEmptyFSList) current;
		current = node.getTail();
		return (T) node.getHead();
	}

	public void remove() {
		throw new UnsupportedOperationException();
	}

	/**
	 * Makes a list node holding head and hangs it after prev (when there is one); without a next
	 * node to come, its tail is an EmptyFSList. Returns the new node.
	 */
	public static NonEmptyFSList setHeadAndGetNextTail(JCas jcas, NonEmptyFSList prev, TOP head, boolean hasNext) {
		NonEmptyFSList node = new NonEmptyFSList(jcas);
		node.setHead(head);
		if (prev != null) {
			prev.setTail(node);
		}
		if (!hasNext) {
			node.setTail(new EmptyFSList(jcas));
		}
		return node;
	}

	public static int countListLength(FSList list) {
		int length = 0;
		for (FSListIterator<TOP> it = new FSListIterator<TOP>(list); it.hasNext(); it.next()) {
			length++;
		}
		return length;
	}
}
