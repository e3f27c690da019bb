/*
 * Lays out and paints a tree as a component with no layout manager, where each node is shown by
 * its own child component placed by computed boxes. Renderers are made lazily and once, when a
 * renderer, a size, a layout or a peer is first needed. computeLayout gives each level a row
 * height from its tallest renderer and places leaves left to right with parents centred above.
 * doLayout applies those boxes, and paintComponent draws the branches under the child components.
 */
package treeviewer;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import treebank.DerivationTree;

/**
 * Draws a tree top-down: one renderer component per node, leaves side by side in order, each
 * parent centred over its children, branches drawn between them. Subclasses choose the
 * renderer of a node.
 */
public class TreeViewer extends JComponent {

	private static final long serialVersionUID = 1L;

	private static final int H_GAP = 12;
	private static final int V_GAP = 24;

	protected final DefaultTreeModel treeModel;
	private final DefaultTreeViewerBranchRenderer branchRenderer;
	private final Map<DefaultMutableTreeNode, Component> renderers = new LinkedHashMap<DefaultMutableTreeNode, Component>();
	/**
	 * Guards build so renderers are made only once, until rebuild clears it.
	 */
	private boolean built = false;

	public TreeViewer(DerivationTree tree) {
		this(tree, new DefaultTreeViewerBranchRenderer());
	}

	protected TreeViewer(DefaultTreeModel treeModel, DefaultTreeViewerBranchRenderer branchRenderer) {
		this.treeModel = treeModel;
		this.branchRenderer = branchRenderer;
		setLayout(null);
		setOpaque(true);
		setBackground(java.awt.Color.WHITE);
	}

	/** The component that shows the node: by default a label with the node's user object. */
	protected Component createRenderer(DefaultMutableTreeNode node) {
		JLabel label = new JLabel(String.valueOf(node.getUserObject()));
		label.setBorder(BorderFactory.createEmptyBorder(1, 2, 1, 2));
		return label;
	}

	private void build() {
		if (built) return;
		built = true;
		List<DefaultMutableTreeNode> nodes = new ArrayList<DefaultMutableTreeNode>();
		// Renderers are added in preorder, so both the map and the child component order start at
		// the root.
		java.util.Enumeration<?> e = ((DefaultMutableTreeNode) treeModel.getRoot()).preorderEnumeration();
		while (e.hasMoreElements()) nodes.add((DefaultMutableTreeNode) e.nextElement());
		for (DefaultMutableTreeNode node : nodes) {
			Component renderer = createRenderer(node);
			renderers.put(node, renderer);
			add(renderer);
		}
	}

	/** Makes the renderers again, as after a change of what they show. */
	protected void rebuild() {
		// Clearing the flag before build forces new renderers, and revalidate then lays them out
		// with their new sizes.
		removeAll();
		renderers.clear();
		built = false;
		build();
		revalidate();
		repaint();
	}

	public Component getRenderer(DefaultMutableTreeNode node) {
		// Building here lets callers fetch and decorate a node's renderer before the viewer is
		// shown; a node outside this tree gives null.
		build();
		return renderers.get(node);
	}

	public DefaultTreeModel getTreeModel() {
		return treeModel;
	}

	@Override
	public void addNotify() {
		build();
		super.addNotify();
	}

	@Override
	public Dimension getPreferredSize() {
		build();
		if (isPreferredSizeSet()) return super.getPreferredSize();
		Rectangle bounds = new Rectangle();
		for (Map.Entry<DefaultMutableTreeNode, Rectangle> entry : computeLayout().entrySet()) {
			bounds.add(entry.getValue());
		}
		return new Dimension(bounds.width + 2 * H_GAP, bounds.height + 2 * V_GAP);
	}

	@Override
	public void doLayout() {
		build();
		for (Map.Entry<DefaultMutableTreeNode, Rectangle> entry : computeLayout().entrySet()) {
			renderers.get(entry.getKey()).setBounds(entry.getValue());
		}
	}

	/** Node boxes: x from the leaves, y from each level's tallest renderer. */
	private Map<DefaultMutableTreeNode, Rectangle> computeLayout() {
		Map<DefaultMutableTreeNode, Rectangle> boxes = new LinkedHashMap<DefaultMutableTreeNode, Rectangle>();
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) treeModel.getRoot();
		List<Integer> levelHeights = new ArrayList<Integer>();
		// A level's row height is the largest preferred height among its nodes, and the list grows
		// as deeper levels are met.
		for (DefaultMutableTreeNode node : renderers.keySet()) {
			int level = node.getLevel();
			while (levelHeights.size() <= level) levelHeights.add(0);
			levelHeights.set(level, Math.max(levelHeights.get(level), renderers.get(node).getPreferredSize().height));
		}
		int[] levelY = new int[levelHeights.size()];
		// Example: level heights 20 and 16 put the rows at y=24 and y=24+20+24=68.
		int y = V_GAP;
		for (int i = 0; i < levelY.length; i++) {
			levelY[i] = y;
			y += levelHeights.get(i) + V_GAP;
		}
		place(root, new int[] { H_GAP }, levelY, boxes);
		return boxes;
	}

	/** Places the subtree from x[0] on; returns the centre of the node. */
	private int place(DefaultMutableTreeNode node, int[] x, int[] levelY, Map<DefaultMutableTreeNode, Rectangle> boxes) {
		// x[0] is the running left edge shared by the whole recursion, so each later sibling
		// starts right of the earlier subtrees.
		Dimension size = renderers.get(node).getPreferredSize();
		int start = x[0];
		int centre;
		if (node.isLeaf()) {
			// Example: a leaf 30 wide at x=12 is centred at 27 and moves the edge to 12+30+12=54.
			centre = start + size.width / 2;
			x[0] = start + size.width + H_GAP;
		} else {
			int first = 0, last = 0;
			for (int i = 0; i < node.getChildCount(); i++) {
				int c = place((DefaultMutableTreeNode) node.getChildAt(i), x, levelY, boxes);
				if (i == 0) first = c;
				last = c;
			}
			// Only the first and last child decide the parent's centre.
			centre = (first + last) / 2;
			if (centre - size.width / 2 < start) {
				// the node is wider than its children: shift the children right
				int shift = start - (centre - size.width / 2);
				// Example: child centres 27 and 70 give centre 48; a node 100 wide would then
				// start at -2, left of start 12, so the subtree moves 14 right and the centre
				// becomes 62.
				shiftSubtree(node, shift, boxes);
				centre += shift;
				x[0] += shift;
			}
			// The edge also has to clear the parent's own right side when the parent is wider than
			// its children; width % 2 adds the pixel an odd width loses in halving.
			x[0] = Math.max(x[0], centre + size.width / 2 + H_GAP + size.width % 2);
		}
		boxes.put(node, new Rectangle(centre - size.width / 2, levelY[node.getLevel()], size.width, size.height));
		return centre;
	}

	private void shiftSubtree(DefaultMutableTreeNode node, int shift, Map<DefaultMutableTreeNode, Rectangle> boxes) {
		for (int i = 0; i < node.getChildCount(); i++) {
			DefaultMutableTreeNode child = (DefaultMutableTreeNode) node.getChildAt(i);
			// The children's boxes are already in the map, because place stores each child before
			// its parent.
			boxes.get(child).translate(shift, 0);
			shiftSubtree(child, shift, boxes);
		}
	}

	@Override
	protected void paintComponent(Graphics g) {
		g.setColor(getBackground());
		g.fillRect(0, 0, getWidth(), getHeight());
		for (Map.Entry<DefaultMutableTreeNode, Component> entry : renderers.entrySet()) {
			DefaultMutableTreeNode parent = (DefaultMutableTreeNode) entry.getKey().getParent();
			// Branches are drawn here, before the child components paint, so the renderers cover
			// the line ends.
			if (parent != null && renderers.containsKey(parent)) {
				branchRenderer.paintBranch(g, renderers.get(parent).getBounds(), entry.getValue().getBounds());
			}
		}
	}
}
