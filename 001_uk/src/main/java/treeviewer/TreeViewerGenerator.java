/*
 * Makes an HPSG viewer that, through a null filter, shows every feature, writes value types in
 * labels and draws straight grey branches.
 */
package treeviewer;

import treebank.hpsg.HPSGDerivationTree;

import treeviewer.hpsg.HPSGFeatureStructureNodeRenderer;
import treeviewer.hpsg.HPSGFeatureStructurePanel;
import treeviewer.hpsg.HPSGTreeViewer;

/**
 * Makes the viewer of an HPSG derivation tree.
 */
public class TreeViewerGenerator {

	public TreeViewer generateTreeViewer(HPSGDerivationTree tree) {
		return new HPSGTreeViewer(tree, new HPSGFeatureStructureNodeRenderer(null, HPSGFeatureStructurePanel.defaultCSS,
				true), new DefaultTreeViewerBranchRenderer());
	}
}
