package treebank.hpsg;

import java.util.ArrayList;
import java.util.List;

import treebank.DerivationNode;
import treebank.DerivationTree;
import treebank.SortedNode;

/**
 * A derivation tree whose nodes are labelled with the feature structures of their signs.
 */
public class HPSGDerivationTree extends DerivationTree {

	private static final long serialVersionUID = 1L;

	/** Features whose names start with this hold the daughter signs. */
	public static final String DAUGHTER_PREFIX = "DTR";

	@SuppressWarnings("rawtypes")
	public HPSGDerivationTree(DerivationNode root) {
		super(root);
	}

	/**
	 * Splits a derivation written as one feature structure: each sign becomes a node labelled
	 * with its own structure, and its DTR features (DTR1, DTR2, ...) become its children in name
	 * order. Shared places keep referring to the nodes they referred to.
	 */
	public HPSGDerivationTree(HPSGFeatureStructure derivation) {
		super(split(derivation.getRoot()));
	}

	private static DerivationNode<HPSGFeatureStructure> split(SortedNode<Feature> sign) {
		List<SortedNode<Feature>> daughters = new ArrayList<SortedNode<Feature>>();
		for (int i = 0; i < sign.getChildCount(); i++) {
			Feature feature = sign.getChildAt(i).getUserObject();
			if (String.valueOf(feature.getType()).startsWith(DAUGHTER_PREFIX)) {
				daughters.add((SortedNode<Feature>) sign.getChildAt(i));
			}
		}
		DerivationNode<HPSGFeatureStructure> node = new DerivationNode<HPSGFeatureStructure>();
		for (SortedNode<Feature> daughter : daughters) {
			daughter.removeFromParent();
			node.add(split(daughter));
		}
		sign.removeFromParent();
		node.setUserObject(new HPSGFeatureStructure(sign, node));
		return node;
	}
}
