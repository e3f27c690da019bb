/*
 * Holds a graph as an insertion-ordered set of nodes plus the subset marked as roots. Adding an
 * existing node again with root false unmarks it, so the last call decides its root status.
 */
package treebank;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedHashSet;

/**
 * A set of graph nodes, some of them marked as roots.
 */
public class Graph<U, A, E> implements Serializable {

	private static final long serialVersionUID = 1L;

	private final LinkedHashSet<GraphNode<U, A, E>> nodes = new LinkedHashSet<GraphNode<U, A, E>>();
	private final LinkedHashSet<GraphNode<U, A, E>> roots = new LinkedHashSet<GraphNode<U, A, E>>();

	public Graph(GraphNode<U, A, E> root) {
		addGraphNode(root, true);
	}

	public void addGraphNode(GraphNode<U, A, E> node, boolean root) {
		nodes.add(node);
		if (root) {
			roots.add(node);
		} else {
			roots.remove(node);
		}
	}

	public Iterator<GraphNode<U, A, E>> rootNodesIterator() {
		return roots.iterator();
	}
}
