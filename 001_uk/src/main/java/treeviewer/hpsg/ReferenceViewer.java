package treeviewer.hpsg;

import java.util.Iterator;

import javax.swing.JComponent;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A view of feature structures that shows structure sharing: it lists its labels that refer to
 * a shared structure, and gives the panel that shows a node.
 */
public interface ReferenceViewer {

	Iterator<HPSGFeatureLabel> referringPanelIterator();

	JComponent getPanel(DefaultMutableTreeNode node);
}
