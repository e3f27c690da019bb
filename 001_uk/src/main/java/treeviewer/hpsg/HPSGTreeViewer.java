package treeviewer.hpsg;

import java.awt.Component;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.tree.DefaultMutableTreeNode;

import treebank.DerivationNode;
import treebank.hpsg.HPSGDerivationTree;
import treebank.hpsg.HPSGFeatureStructure;

import treeviewer.DefaultTreeViewerBranchRenderer;
import treeviewer.TreeViewer;

/**
 * A tree viewer for HPSG derivations: each node shows its sign's feature structure (other
 * labels, such as the words under the leaves, as text).
 */
public class HPSGTreeViewer extends TreeViewer implements ReferenceViewer {

	private static final long serialVersionUID = 1L;

	private final HPSGFeatureStructureNodeRenderer nodeRenderer;
	private final HashMap<DerivationNode, JComponent> featureNodeToPanel = new HashMap<DerivationNode, JComponent>();
	private final List<HPSGFeatureLabel> referringPanels = new ArrayList<HPSGFeatureLabel>();

	public HPSGTreeViewer(HPSGDerivationTree tree, HPSGFeatureStructureNodeRenderer nodeRenderer,
			DefaultTreeViewerBranchRenderer branchRenderer) {
		super(tree, branchRenderer);
		this.nodeRenderer = nodeRenderer;
	}

	@Override
	protected Component createRenderer(DefaultMutableTreeNode node) {
		if (!(node.getUserObject() instanceof HPSGFeatureStructure)) {
			return nodeRenderer.renderPlain(node.getUserObject());
		}
		HPSGFeatureStructurePanel panel = nodeRenderer.render((HPSGFeatureStructure) node.getUserObject());
		featureNodeToPanel.putAll(panel.getNodeToPanelMap());
		referringPanels.addAll(panel.getReferringPanels());
		return panel;
	}

	/** Shows only the features the filter lets pass. */
	public void setFeatureFilter(FeatureStructureFilter filter) {
		nodeRenderer.setFilter(filter);
		featureNodeToPanel.clear();
		referringPanels.clear();
		rebuild();
	}

	public Iterator<HPSGFeatureLabel> referringPanelIterator() {
		getRenderer((DefaultMutableTreeNode) getTreeModel().getRoot());
		return referringPanels.iterator();
	}

	/** The panel that shows a node of one of the feature structures. */
	public JComponent getPanel(DefaultMutableTreeNode node) {
		getRenderer((DefaultMutableTreeNode) getTreeModel().getRoot());
		return featureNodeToPanel.get(node);
	}
}
