package treebank;

import java.util.ArrayList;
import java.util.Enumeration;

import javax.swing.tree.MutableTreeNode;

/**
 * A node that keeps its children in the order of their labels (labels must be Comparable, as
 * features are), so two structures can be compared child by child.
 */
public class SortedNode<T> extends DerivationNode<T> {

	private static final long serialVersionUID = 1L;

	public SortedNode() {
		super();
	}

	public SortedNode(T userObject) {
		super(userObject);
	}

	/**
	 * Adds the child at its place in label order, after any children with an equal label.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public void add(MutableTreeNode child) {
		if (child.getParent() == this) {
			remove(child);
		}
		Object label = ((DerivationNode) child).getUserObject();
		int index = getChildCount();
		if (label instanceof Comparable) {
			while (index > 0) {
				Object before = getChildAt(index - 1).getUserObject();
				if (before == null || ((Comparable) label).compareTo(before) >= 0) {
					break;
				}
				index--;
			}
		}
		insert(child, index);
	}

	/**
	 * All nodes of the subtree, breadth first.
	 */
	@SuppressWarnings("unchecked")
	public ArrayList<DerivationNode<T>> getBreadthFirstEnumeratedNodes() {
		ArrayList<DerivationNode<T>> nodes = new ArrayList<DerivationNode<T>>();
		Enumeration<?> e = breadthFirstEnumeration();
		while (e.hasMoreElements()) {
			nodes.add((DerivationNode<T>) e.nextElement());
		}
		return nodes;
	}

	/**
	 * The index of the first child at or after from whose feature has the given type, or -1.
	 */
	public int getChildEquals(int from, Object type) {
		for (int i = from; i < getChildCount(); i++) {
			Object label = getChildAt(i).getUserObject();
			if (label instanceof treebank.hpsg.Feature && ((treebank.hpsg.Feature) label).getType().equals(type)) {
				return i;
			}
		}
		return -1;
	}
}
