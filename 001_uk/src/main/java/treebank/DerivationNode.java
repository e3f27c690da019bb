package treebank;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

/**
 * A node of a derivation tree or feature structure; its user object is the label (a
 * SyntacticSymbol, a Feature, a feature structure). The root knows the tree model it is the
 * root of.
 */
public class DerivationNode<T> extends DefaultMutableTreeNode {

	private static final long serialVersionUID = 1L;

	private DefaultTreeModel tree;

	public DerivationNode() {
		super();
	}

	public DerivationNode(T userObject) {
		super(userObject);
	}

	@SuppressWarnings("unchecked")
	@Override
	public T getUserObject() {
		return (T) super.getUserObject();
	}

	@SuppressWarnings("unchecked")
	@Override
	public DerivationNode<T> getChildAt(int index) {
		return (DerivationNode<T>) super.getChildAt(index);
	}

	/** The label; for feature structure nodes, the feature. */
	public T getFeature() {
		return getUserObject();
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

	@SuppressWarnings("rawtypes")
	@Override
	public Enumeration children() {
		return super.children();
	}

	/**
	 * The leaves under this node, left to right.
	 */
	@SuppressWarnings("rawtypes")
	public List<DerivationNode> getLeafNodes() {
		List<DerivationNode> leaves = new ArrayList<DerivationNode>();
		Enumeration<?> nodes = preorderEnumeration();
		while (nodes.hasMoreElements()) {
			DerivationNode node = (DerivationNode) nodes.nextElement();
			if (node.isLeaf()) {
				leaves.add(node);
			}
		}
		return leaves;
	}

	/**
	 * The labels on the way from the root (left out) down to this node; the node's own label is
	 * the last one when includeSelf is set.
	 */
	public ArrayList<T> getPath(boolean includeSelf) {
		ArrayList<T> path = new ArrayList<T>();
		TreeNode[] nodes = getPath();
		int end = includeSelf ? nodes.length : nodes.length - 1;
		for (int i = 1; i < end; i++) {
			@SuppressWarnings("unchecked")
			T label = ((DerivationNode<T>) nodes[i]).getUserObject();
			path.add(label);
		}
		return path;
	}

	/** The tree model whose root is the root of this node, or null. */
	public DefaultTreeModel getTree() {
		TreeNode root = getRoot();
		return root instanceof DerivationNode ? ((DerivationNode<?>) root).tree : null;
	}

	void setTree(DefaultTreeModel tree) {
		this.tree = tree;
	}

	/**
	 * Makes the node the root of the tree model; used by the tree models of this package.
	 */
	public static void attach(DefaultTreeModel tree, TreeNode root) {
		if (root instanceof DerivationNode) {
			((DerivationNode<?>) root).setTree(tree);
		}
	}
}
