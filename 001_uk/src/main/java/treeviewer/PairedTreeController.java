package treeviewer;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.tree.DefaultMutableTreeNode;

import treebank.DerivationTree;
import treebank.EvalbK;

/**
 * A viewer each for the gold and the test tree of one evalb result; the phrases whose label and
 * word span the other tree lacks are framed in red.
 */
public class PairedTreeController {

	private final TreeViewer goldViewer;
	private final TreeViewer testViewer;

	public PairedTreeController(EvalbK evalbK) {
		goldViewer = new TreeViewer(evalbK.getGoldTree());
		testViewer = new TreeViewer(evalbK.getTestTree());
		List<String> gold = brackets(evalbK.getGoldTree(), null, null);
		List<String> test = brackets(evalbK.getTestTree(), null, null);
		brackets(evalbK.getGoldTree(), test, goldViewer);
		brackets(evalbK.getTestTree(), gold, testViewer);
	}

	/**
	 * The phrases of the tree as "label(start,end)"; with other and viewer given, frames those
	 * not among other.
	 */
	private static List<String> brackets(DerivationTree tree, List<String> other, TreeViewer viewer) {
		List<String> brackets = new ArrayList<String>();
		int[] position = { 0 };
		collect((DefaultMutableTreeNode) tree.getRoot(), position, brackets, other, viewer);
		return brackets;
	}

	private static void collect(DefaultMutableTreeNode node, int[] position, List<String> brackets,
			List<String> other, TreeViewer viewer) {
		if (node.isLeaf()) {
			position[0]++;
			return;
		}
		int start = position[0];
		for (int i = 0; i < node.getChildCount(); i++) {
			collect((DefaultMutableTreeNode) node.getChildAt(i), position, brackets, other, viewer);
		}
		boolean preterminal = node.getChildCount() == 1 && node.getChildAt(0).isLeaf();
		if (node.isRoot() || preterminal) return;
		String bracket = node.getUserObject() + "(" + start + "," + position[0] + ")";
		brackets.add(bracket);
		if (other != null && !other.remove(bracket)) {
			((JComponent) viewer.getRenderer(node)).setBorder(BorderFactory.createLineBorder(Color.RED));
		}
	}

	public TreeViewer getGoldViewer() {
		return goldViewer;
	}

	public TreeViewer getTestViewer() {
		return testViewer;
	}
}
