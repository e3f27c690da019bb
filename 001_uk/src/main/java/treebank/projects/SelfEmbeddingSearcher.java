/*
 * Measures, for each tree, the greatest number of nodes on any root-to-leaf path that have
 * siblings on both sides, and counts how many trees reach each such maximum. main runs this over
 * Penn Treebank trees and shows the counts as a JFreeChart histogram.
 */
package treebank.projects;

import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

import calbezo.IntMap;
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

public class SelfEmbeddingSearcher {

	
	/**
	 * The index is a per-tree maximum and the value is the number of trees with it, so only maxima
	 * 0 to 9 fit.
	 */
	private double[] centerEmbeddings = new double[10];
	private int[] selfEmbeddings = new int[10];
	
	public SelfEmbeddingSearcher() {
		
	}
	
	/**
	 * A node counts only when it has both a previous and a next sibling. The middle child of a
	 * three-child node counts, but a first or last child, or the root, does not.
	 */
	public int countCenterEmbedding(DerivationTree tree) {
		List<DefaultMutableTreeNode> leaves = UtilTreeNode.getLeafNodes(tree.getRoot());
		int maxCount = 0;
		for(DefaultMutableTreeNode leaf : leaves) {
			TreeNode[] path = leaf.getPath();
			int count = 0;
			for(int i = 0; i < path.length; i++) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) path[i];
				if(node.getNextSibling() != null && node.getPreviousSibling() != null) {
					count++;
				}
			}
			if(maxCount < count)
				maxCount = count;
		}
		// Recording the maximum is a side effect, so calling this twice on the same tree counts
		// that tree twice.
		centerEmbeddings[maxCount]++;
		return maxCount;
	}

	/**
	 * Uses the same counting as countCenterEmbedding and records into the same array.
	 */
	public int countSelfEmbedding(DerivationTree tree) {
		List<DefaultMutableTreeNode> leaves = UtilTreeNode.getLeafNodes(tree.getRoot());
		int maxCount = 0;
		for(DefaultMutableTreeNode leaf : leaves) {
			TreeNode[] path = leaf.getPath();
			IntMap<String> intMap = new IntMap<String>();
			int count = 0;
			for(int i = 0; i < path.length; i++) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) path[i];
				if(node.getNextSibling() != null && node.getPreviousSibling() != null) {
					intMap.incrementValue(null);
					count++;
				}
			}
			if(maxCount < count)
				maxCount = count;
		}
		centerEmbeddings[maxCount]++;
		return maxCount;
	}
	
	/**
	 * Returns the field itself, so later counts show up in the array already returned.
	 */
	public double[] getCenterEmbeddings() {
		return centerEmbeddings;
	}
	
	public static void main(String[] args) {
		SelfEmbeddingSearcher ses = new SelfEmbeddingSearcher();
		PCFGRuleSet ruleSet = new PCFGRuleSet();
		PennTreeBuffer ptb = new PennTreeBuffer(PennTreeBuffer.COMBINED, 2, 21, true, ruleSet);
		ArrayList<DerivationTree> trees = ptb.getAllTrees();
		// Each tree adds one entry to the histogram array.
		for(DerivationTree tree : trees) {
			ses.countCenterEmbedding(tree);
		}
		
		double[] centerEmbeddings = ses.getCenterEmbeddings();
		XYSeries xySeries = new XYSeries("center embeddings");
		for(int i=0; i<centerEmbeddings.length; i++) {
			xySeries.add(i, centerEmbeddings[i]);
		}

		XYSeriesCollection xySeriesCollection = new XYSeriesCollection(xySeries) ;
		JFreeChart jFreeChart = ChartFactory.createHistogram("embedding counts", "embeddings", "count", xySeriesCollection, PlotOrientation.VERTICAL, true, true, true);
		ChartPanel cPanel = new ChartPanel(jFreeChart);
		new TestFrame(cPanel);
		
		
	}
	
}
