package calbezo;

import java.util.Enumeration;
import java.util.Iterator;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

/**
 * Visits the nodes of a tree in the order their labels appear in bracket notation: each node
 * before its children, children left to right.
 */
public class BraceOrderIterator implements Iterator<DefaultMutableTreeNode> {

	private final Enumeration<TreeNode> nodes;

	public BraceOrderIterator(TreeNode root) {
		this.nodes = ((DefaultMutableTreeNode) root).preorderEnumeration();
	}

	public boolean hasNext() {
		return nodes.hasMoreElements();
	}

	public DefaultMutableTreeNode next() {
		return (DefaultMutableTreeNode) nodes.nextElement();
	}
}
