package treebank;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import treebank.hpsg.HPSGFeatureStructure;

/**
 * Finds the derivation tree that a reference leads into: a node of a feature structure leads to
 * the derivation tree of the structure's outer node, any other node to its own tree.
 */
public class DefaultTreeReferenceResolver {

	/** The tree model the referred node belongs to, or null. */
	public DefaultTreeModel resolveTree(Object reference) {
		if (!(reference instanceof DefaultMutableTreeNode)) return null;
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) ((DefaultMutableTreeNode) reference).getRoot();
		DefaultTreeModel tree = root instanceof DerivationNode ? ((DerivationNode<?>) root).getTree() : null;
		if (tree instanceof HPSGFeatureStructure && ((HPSGFeatureStructure) tree).getOuterSkeletonDerivationNode() != null) {
			return ((HPSGFeatureStructure) tree).getOuterSkeletonDerivationNode().getTree();
		}
		return tree;
	}
}
