/*
 * Finds, for each tree, the longest run of consecutive nodes on a root-to-leaf path whose first
 * child is a preterminal, and counts how many trees reach each such maximum. main binarizes and
 * left-corner-transforms Penn Treebank trees before counting, then charts the counts.
 */
package treebank.projects;

import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

import calbezo.UtilTreeNode;
import calbezo.gui.TestFrame;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

import treebank.DerivationTree;
import treebank.PCFGRuleSet;
import treebank.PennTreeBuffer;

public class TransitionSearch {

	
	/**
	 * The index is a per-tree maximum run length and the value is the number of trees with it,
	 * covering 0 to 9.
	 */
	private double[] transitions = new double[10];
	private int[] selfEmbeddings = new int[10];
	
	public TransitionSearch() {
		
	}
	
	public int countTransitions(DerivationTree tree) {
		List<DefaultMutableTreeNode> leaves = UtilTreeNode.getLeafNodes(tree.getRoot());
		int maxCount = 0;
		for(DefaultMutableTreeNode leaf : leaves) {
			TreeNode[] path = leaf.getPath();
			int count = 0;
			// The last two path entries, the leaf and its parent, are skipped, so a leaf is never
			// asked for a first child. For example, flags [no, yes, yes, no, yes] give runs of 2
			// and 1, so the maximum is 2.
			for(int i = 0; i < path.length - 2; i++) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) path[i];
				if(UtilTreeNode.isPreterminal((DefaultMutableTreeNode) node.getFirstChild())) {
					count++;
				}else {
					if(maxCount < count)
						maxCount = count;
					// A node whose first child is not a preterminal ends the run; the maximum is
					// taken at that point and again at the end of the path.
					count = 0;
				}
			}
			if(maxCount < count)
				maxCount = count;
		}
		// Each call adds one tree to the histogram.
		transitions[maxCount]++;
		return maxCount;
	}
	
	public double[] getTransitions() {
		return transitions;
	}
	
	public static void main(String[] args) {
		TransitionSearch ts = new TransitionSearch();
		PCFGRuleSet ruleSet = new PCFGRuleSet();
		PennTreeBuffer ptb = new PennTreeBuffer(PennTreeBuffer.COMBINED, 2, 21, true, ruleSet);
		ArrayList<DerivationTree> trees = ptb.getAllTrees();
		for(DerivationTree tree : trees) {
			// Both transformations run before counting, so the counts describe the transformed
			// trees.
			tree.binarizeTree(false, ruleSet);
			tree.leftcornerizeTree(false, ruleSet);
			ts.countTransitions(tree);
		}

		double[] transitions = ts.getTransitions();
		XYSeries xySeries = new XYSeries("transitions binarized/LC1 Penn Treebank 2-21");
		for(int i=0; i<transitions.length; i++) {
			// Empty bins are left out of the chart series.
			if(transitions[i] != 0)
				xySeries.add(i, transitions[i]);
		}

		XYSeriesCollection xySeriesCollection = new XYSeriesCollection(xySeries) ;
		JFreeChart jFreeChart = ChartFactory.createHistogram("transition counts", "max transitions in sentence", "count", xySeriesCollection, PlotOrientation.VERTICAL, true, true, true);
		ChartPanel cPanel = new ChartPanel(jFreeChart);
		new TestFrame(cPanel);
		
		
	}
	
}
