package treeviewer.hpsg;

import treebank.DerivationNode;
import treebank.hpsg.Feature;

/**
 * Decides which features of a feature structure are shown or compared.
 */
public interface FeatureFilter {

	/** Whether the feature at this node of a feature structure passes. */
	boolean filterAccepts(DerivationNode node);

	/** Whether any of the features passes. */
	boolean filterAccepts(Feature... features);
}
