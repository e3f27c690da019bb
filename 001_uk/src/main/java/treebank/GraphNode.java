package treebank;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;

import treebank.hpsg.Feature;
import treebank.hpsg.HPSGDerivationTree;
import treebank.hpsg.HPSGFeatureStructure;

/**
 * A node of a directed acyclic graph: a user object, an attribute of the node, links to child
 * nodes each carrying an attribute, and the parent nodes that link to it.
 *
 * @param <U> the user object
 * @param <A> the attribute of a link
 * @param <E> the attribute of a node
 */
public class GraphNode<U, A, E> implements Serializable {

	private static final long serialVersionUID = 1L;

	private final U userObject;
	private E attribute;
	private final LinkedHashMap<GraphNode<U, A, E>, A> links = new LinkedHashMap<GraphNode<U, A, E>, A>();
	private final List<GraphNode<U, A, E>> linkingNodes = new ArrayList<GraphNode<U, A, E>>();

	public GraphNode(U userObject, E attribute) {
		this.userObject = userObject;
		this.attribute = attribute;
	}

	public U getUserObject() {
		return userObject;
	}

	public E getAttribute() {
		return attribute;
	}

	void setAttribute(E attribute) {
		this.attribute = attribute;
	}

	/** True when no node links to this one. */
	public boolean isRoot() {
		return linkingNodes.isEmpty();
	}

	/** The child nodes, in the order they were linked. */
	public Iterator<GraphNode<U, A, E>> linkIterator() {
		return links.keySet().iterator();
	}

	/** The parent nodes. */
	public Iterator<GraphNode<U, A, E>> linkingNodeIterator() {
		return linkingNodes.iterator();
	}

	/**
	 * Links this node to the child with the attribute (replacing the attribute of an existing
	 * link); the child joins the graph as a non-root node.
	 */
	public void putLinkAttributeTo(GraphNode<U, A, E> child, A linkAttribute, Graph<U, A, E> graph) {
		if (!links.containsKey(child)) {
			child.linkingNodes.add(this);
		}
		links.put(child, linkAttribute);
		if (graph != null) {
			graph.addGraphNode(child, false);
		}
	}

	public A getAttributeTo(GraphNode<U, A, E> child) {
		return links.get(child);
	}

	/** This node, then its parents and their ancestors, depth first, each once. */
	public LinkedHashSet<GraphNode<U, A, E>> getAncestorsDepthFirst() {
		LinkedHashSet<GraphNode<U, A, E>> ancestors = new LinkedHashSet<GraphNode<U, A, E>>();
		collectAncestors(this, ancestors);
		return ancestors;
	}

	private static <U, A, E> void collectAncestors(GraphNode<U, A, E> node, LinkedHashSet<GraphNode<U, A, E>> out) {
		if (!out.add(node)) return;
		for (GraphNode<U, A, E> parent : node.linkingNodes) {
			collectAncestors(parent, out);
		}
	}

	/** This node and its descendants, depth first (each node before its children), each once. */
	public Enumeration<GraphNode<U, A, E>> depthFirstEnumeration() {
		LinkedHashSet<GraphNode<U, A, E>> nodes = new LinkedHashSet<GraphNode<U, A, E>>();
		collectDescendants(this, nodes);
		return Collections.enumeration(nodes);
	}

	private static <U, A, E> void collectDescendants(GraphNode<U, A, E> node, LinkedHashSet<GraphNode<U, A, E>> out) {
		if (!out.add(node)) return;
		for (GraphNode<U, A, E> child : node.links.keySet()) {
			collectDescendants(child, out);
		}
	}

	/**
	 * The graph below this node unfolded into a derivation tree: each node is labelled with a
	 * feature structure of its user object, and with the link attribute when it has one.
	 */
	public Object makeTree() {
		return new HPSGDerivationTree(unfold(this, null));
	}

	private static <U, A, E> DerivationNode<HPSGFeatureStructure> unfold(GraphNode<U, A, E> node, A linkAttribute) {
		SortedNode<Feature> root = new SortedNode<Feature>(new Feature(Feature.nullType,
				Feature.getValue(String.valueOf(node.userObject))));
		if (linkAttribute != null) {
			root.add(new SortedNode<Feature>(new Feature(Feature.getType("LINK"), Feature.getValue(String.valueOf(linkAttribute)))));
		}
		DerivationNode<HPSGFeatureStructure> treeNode = new DerivationNode<HPSGFeatureStructure>();
		treeNode.setUserObject(new HPSGFeatureStructure(root, treeNode));
		for (GraphNode<U, A, E> child : node.links.keySet()) {
			treeNode.add(unfold(child, node.links.get(child)));
		}
		return treeNode;
	}

	@Override
	public String toString() {
		return String.valueOf(userObject);
	}
}
