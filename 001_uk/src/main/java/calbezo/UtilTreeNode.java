package calbezo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

/**
 * A tree node with helpers for child arrays, leaf lists and sorting. A node whose user object is
 * a HashMap carries that map (e.g. rule counts) and gives it through getHashMap.
 */
public class UtilTreeNode extends DefaultMutableTreeNode {

	private static final long serialVersionUID = 1L;

	public UtilTreeNode() {
		super();
	}

	public UtilTreeNode(Object userObject) {
		super(userObject);
	}

	/**
	 * The children as an array; it is a UtilTreeNode[] when every child is a UtilTreeNode.
	 */
	public TreeNode[] getChildren() {
		int count = getChildCount();
		boolean allUtil = true;
		for (int i = 0; i < count; i++) {
			allUtil &= getChildAt(i) instanceof UtilTreeNode;
		}
		TreeNode[] children = allUtil ? new UtilTreeNode[count] : new TreeNode[count];
		for (int i = 0; i < count; i++) {
			children[i] = getChildAt(i);
		}
		return children;
	}

	/**
	 * The first child whose user object equals the given one, or null.
	 */
	public TreeNode getChild(Object userObject) {
		for (int i = 0; i < getChildCount(); i++) {
			DefaultMutableTreeNode child = (DefaultMutableTreeNode) getChildAt(i);
			if (userObject == null ? child.getUserObject() == null : userObject.equals(child.getUserObject())) {
				return child;
			}
		}
		return null;
	}

	/**
	 * The map this node carries as its user object, or null when the user object is no HashMap.
	 */
	public HashMap getHashMap() {
		return userObject instanceof HashMap ? (HashMap) userObject : null;
	}

	/**
	 * Sorts the children by the text of their user objects.
	 */
	@SuppressWarnings("unchecked")
	public void sortChildren() {
		if (children == null) {
			return;
		}
		Collections.sort(children, new Comparator<Object>() {
			public int compare(Object o1, Object o2) {
				return String.valueOf(((DefaultMutableTreeNode) o1).getUserObject())
						.compareTo(String.valueOf(((DefaultMutableTreeNode) o2).getUserObject()));
			}
		});
	}

	/**
	 * The leaves under root, left to right.
	 */
	public static List<DefaultMutableTreeNode> getLeafNodes(DefaultMutableTreeNode root) {
		List<DefaultMutableTreeNode> leaves = new ArrayList<DefaultMutableTreeNode>();
		DefaultMutableTreeNode leaf = root.getFirstLeaf();
		while (leaf != null) {
			leaves.add(leaf);
			leaf = leaf.getNextLeaf();
			if (leaf != null && !leaf.isNodeAncestor(root)) {
				break;
			}
		}
		return leaves;
	}

	/**
	 * True for a node above leaves only, such as a part-of-speech node over its word.
	 */
	public static boolean isPreterminal(DefaultMutableTreeNode node) {
		if (node == null || node.isLeaf()) {
			return false;
		}
		for (int i = 0; i < node.getChildCount(); i++) {
			if (!node.getChildAt(i).isLeaf()) {
				return false;
			}
		}
		return true;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public Enumeration breadthFirstEnumeration() {
		return super.breadthFirstEnumeration();
	}

	@SuppressWarnings("rawtypes")
	@Override
	public Enumeration depthFirstEnumeration() {
		return super.depthFirstEnumeration();
	}
}
