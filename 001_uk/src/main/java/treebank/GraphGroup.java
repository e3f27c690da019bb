package treebank;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

import calbezo.CommonFactorComparator;

/**
 * The nodes made for a set of graphs, one node per distinct user object: asking again for an
 * equal user object gives the node made before, its attribute merged.
 */
public class GraphGroup<U, A, E> implements Serializable {

	private static final long serialVersionUID = 1L;

	/** Merges the attribute a node had with the one given anew. */
	public static interface AttributeMerger {
		Object mergeAttributes(Object previousAttribute, Object newAttribute);
	}

	private final AttributeMerger linkAttributeMerger;
	private final AttributeMerger nodeAttributeMerger;
	private final List<GraphNode<U, A, E>> nodes = new ArrayList<GraphNode<U, A, E>>();

	public GraphGroup(AttributeMerger linkAttributeMerger, AttributeMerger nodeAttributeMerger) {
		this.linkAttributeMerger = linkAttributeMerger;
		this.nodeAttributeMerger = nodeAttributeMerger;
	}

	/** Makes a node; subclasses make their own kind. */
	public GraphNode<U, A, E> createGraphNode(U userObject, E attribute) {
		return new GraphNode<U, A, E>(userObject, attribute);
	}

	/**
	 * The node whose user object the comparator finds equal (compare gives 0), its attribute
	 * merged with the given one; a new node when there is none.
	 */
	@SuppressWarnings("unchecked")
	public GraphNode<U, A, E> makeGraphNodeUserObjectEqualTo(U userObject, E attribute, CommonFactorComparator<U> comparator) {
		for (GraphNode<U, A, E> node : nodes) {
			if (comparator.compare(node.getUserObject(), userObject) == 0) {
				node.setAttribute((E) nodeAttributeMerger.mergeAttributes(node.getAttribute(), attribute));
				return node;
			}
		}
		GraphNode<U, A, E> node = createGraphNode(userObject, attribute);
		nodes.add(node);
		return node;
	}

	/** One graph per set of connected nodes, with the nodes nothing links to as its roots. */
	public Iterator<Graph<U, A, E>> graphsIterator() {
		List<Graph<U, A, E>> graphs = new ArrayList<Graph<U, A, E>>();
		LinkedHashSet<GraphNode<U, A, E>> seen = new LinkedHashSet<GraphNode<U, A, E>>();
		for (GraphNode<U, A, E> node : nodes) {
			if (seen.contains(node)) continue;
			LinkedHashSet<GraphNode<U, A, E>> component = new LinkedHashSet<GraphNode<U, A, E>>();
			List<GraphNode<U, A, E>> todo = new ArrayList<GraphNode<U, A, E>>();
			todo.add(node);
			while (!todo.isEmpty()) {
				GraphNode<U, A, E> n = todo.remove(todo.size() - 1);
				if (!component.add(n)) continue;
				for (Iterator<GraphNode<U, A, E>> it = n.linkIterator(); it.hasNext();) todo.add(it.next());
				for (Iterator<GraphNode<U, A, E>> it = n.linkingNodeIterator(); it.hasNext();) todo.add(it.next());
			}
			seen.addAll(component);
			Graph<U, A, E> graph = null;
			for (GraphNode<U, A, E> n : component) {
				if (n.isRoot()) {
					if (graph == null) graph = new Graph<U, A, E>(n);
					else graph.addGraphNode(n, true);
				}
			}
			for (GraphNode<U, A, E> n : component) {
				if (!n.isRoot()) graph.addGraphNode(n, false);
			}
			graphs.add(graph);
		}
		return graphs.iterator();
	}
}
