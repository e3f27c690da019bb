package treeviewer;

import java.awt.Component;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import calbezo.gui.NavigationMenuPanel;
import calbezo.gui.TestFrame;

import treebank.DefaultTreeReferenceResolver;
import treebank.DerivationNode;
import treebank.hpsg.HPSGDerivationTree;

import treeviewer.hpsg.ReferenceViewer;

/**
 * Keeps the viewers of several derivation trees that refer to each other: a reference from one
 * tree is followed by opening (once) the viewer of the tree it leads into, and the components
 * that show the referred node are handed back so that the link can be drawn.
 */
public class MultipleTreeViewerController {

	private final DefaultTreeReferenceResolver resolver;
	private final TreeViewerGenerator generator;
	private final ReferencePainter painter;
	private final Map<DefaultTreeModel, TreeViewer> viewers = new HashMap<DefaultTreeModel, TreeViewer>();

	public MultipleTreeViewerController(DefaultTreeReferenceResolver resolver, TreeViewerGenerator generator,
			ReferencePainter painter) {
		this.resolver = resolver;
		this.generator = generator;
		this.painter = painter;
	}

	public TreeViewer generateTreeViewer(HPSGDerivationTree tree) {
		TreeViewer viewer = generator.generateTreeViewer(tree);
		viewers.put(tree, viewer);
		return viewer;
	}

	/**
	 * Opens the viewer of the tree the reference leads into, in a navigation panel of its own,
	 * unless it is already made.
	 */
	@SuppressWarnings("rawtypes")
	public void showReference(TreeViewer from, DerivationNode node, Object reference, Object unused) {
		DefaultTreeModel tree = resolver.resolveTree(reference);
		if (tree instanceof HPSGDerivationTree && !viewers.containsKey(tree)) {
			TreeViewer viewer = generateTreeViewer((HPSGDerivationTree) tree);
			new TestFrame(new NavigationMenuPanel.OuterPanel(new NavigationMenuPanel(viewer, this)));
		}
	}

	/** The components that show the referred node in the viewers made so far, or null. */
	@SuppressWarnings("rawtypes")
	public List<Component> resolveRenderers(TreeViewer from, DerivationNode node, Object reference, Object unused) {
		TreeViewer viewer = viewers.get(resolver.resolveTree(reference));
		if (viewer == null || !(reference instanceof DefaultMutableTreeNode)) return null;
		Component renderer = viewer instanceof ReferenceViewer
				? ((ReferenceViewer) viewer).getPanel((DefaultMutableTreeNode) reference) : null;
		if (renderer == null) renderer = viewer.getRenderer((DefaultMutableTreeNode) reference);
		if (renderer == null) return null;
		List<Component> renderers = new ArrayList<Component>();
		renderers.add(renderer);
		return renderers;
	}
}
