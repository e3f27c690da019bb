/*
 * Scores one test tree against its gold tree entirely in the constructor; the getters afterwards
 * only read or compare the counts it stored. Each tree is walked once by Side, which collects its
 * kept words, their tags and its labelled word-span brackets. The two bracket lists are then
 * matched labelled and unlabelled and checked for crossings, and tags and words are compared
 * position by position. Unmatched brackets and tag or word mismatches are kept as text in the two
 * difference sets.
 */
package treebank;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.tree.TreeNode;

/**
 * Evalb-style bracket scoring of one test tree against its gold tree. Brackets are the phrase
 * nodes (not the top node, not part-of-speech nodes) with their word spans. Words whose part of
 * speech is in deleteLabelsForLength are taken out before spans are counted; brackets whose
 * label is in deleteLabels, or that span no word, are counted but not scored (the deleted
 * nodes); each entry "A B" of equalLabels makes label B count as A.
 */
public class EvalbK implements Serializable {

	private static final long serialVersionUID = 1L;

	private final DerivationTree goldTree;
	private final DerivationTree testTree;

	private int words;
	private int goldBrackets, testBrackets;
	private int deletedGoldNodes, deletedTestNodes;
	private int deletedGoldPosNodes, deletedTestPosNodes;
	private int deletedGoldLeaves, deletedTestLeaves;
	private int matchedBrackets, matchedBracketsUnlabeled;
	private int crossings;
	private int correctTags;
	private final DifferenceMapSet bracketDifferences = new DifferenceMapSet();
	private final DifferenceMapSet lexicalDifferences = new DifferenceMapSet();

	public EvalbK(DerivationTree goldTree, DerivationTree testTree, ArrayList<String> deleteLabels,
			ArrayList<String> deleteLabelsForLength, ArrayList<String> equalLabels) {
		this.goldTree = goldTree;
		this.testTree = testTree;
		Map<String, String> equal = new HashMap<String, String>();
		for (String entry : equalLabels) {
			// An entry such as "NP NX NML" maps NX and NML to NP. If a label appears in several
			// entries, the last one wins. An entry with a single label maps nothing.
			String[] labels = entry.trim().split("\\s+");
			for (int i = 1; i < labels.length; i++) equal.put(labels[i], labels[0]);
		}
		Side gold = new Side(goldTree, deleteLabels, deleteLabelsForLength, equal);
		Side test = new Side(testTree, deleteLabels, deleteLabelsForLength, equal);
		goldBrackets = gold.all;
		testBrackets = test.all;
		// A node is counted in all but left out of brackets when its label is deleted or its span
		// holds no kept word, so the difference is the deleted nodes.
		deletedGoldNodes = gold.all - gold.brackets.size();
		deletedTestNodes = test.all - test.brackets.size();
		// One count of removed part-of-speech words feeds both the pos-node and the leaf counter.
		deletedGoldPosNodes = deletedGoldLeaves = gold.deletedLeaves;
		deletedTestPosNodes = deletedTestLeaves = test.deletedLeaves;
		// The word count is taken from the gold tree only.
		words = gold.words.size();

		// Each gold bracket removes at most one equal test bracket. Duplicates therefore match
		// only as often as both sides have them: gold NP(0,2) twice against test once gives one
		// match and one "gold only".
		List<Bracket> unmatchedTest = new ArrayList<Bracket>(test.brackets);
		for (Bracket g : gold.brackets) {
			if (unmatchedTest.remove(g)) {
				matchedBrackets++;
			} else {
				bracketDifferences.add("gold only", g.toString());
			}
		}
		for (Bracket t : unmatchedTest) {
			bracketDifferences.add("test only", t.toString());
		}
		List<Bracket> unlabeledTest = new ArrayList<Bracket>();
		// With every label blanked, equality compares spans alone.
		for (Bracket t : test.brackets) unlabeledTest.add(new Bracket("", t.start, t.end));
		for (Bracket g : gold.brackets) {
			if (unlabeledTest.remove(new Bracket("", g.start, g.end))) matchedBracketsUnlabeled++;
		}
		// A test bracket counts once even if it crosses several gold brackets, because of the
		// break. For example, gold (0,2) and test (1,3) cross since 0<1<2<3. Brackets that share
		// an end or nest do not cross.
		for (Bracket t : test.brackets) {
			for (Bracket g : gold.brackets) {
				if ((g.start < t.start && t.start < g.end && g.end < t.end)
						|| (t.start < g.start && g.start < t.end && t.end < g.end)) {
					crossings++;
					break;
				}
			}
		}
		// Only positions up to the shorter word list are compared; extra words are neither counted
		// nor reported.
		for (int i = 0; i < Math.min(gold.words.size(), test.words.size()); i++) {
			if (gold.tags.get(i).equals(test.tags.get(i))) {
				correctTags++;
			} else {
				lexicalDifferences.add("tag", i + " " + gold.words.get(i) + " " + gold.tags.get(i) + "/" + test.tags.get(i));
			}
			if (!gold.words.get(i).equals(test.words.get(i))) {
				lexicalDifferences.add("word", i + " " + gold.words.get(i) + "/" + test.words.get(i));
			}
		}
	}

	private static class Bracket implements Serializable {
		private static final long serialVersionUID = 1L;
		final String label;
		final int start, end;

		Bracket(String label, int start, int end) {
			this.label = label;
			this.start = start;
			this.end = end;
		}

		@Override
		public boolean equals(Object o) {
			// List.remove matching relies on equality of label and both ends.
			Bracket b = (Bracket) o;
			return b.label.equals(label) && b.start == start && b.end == end;
		}

		@Override
		public int hashCode() {
			return label.hashCode() + 31 * start + 997 * end;
		}

		@Override
		public String toString() {
			return label + "(" + start + "," + end + ")";
		}
	}

	/** The words, tags and scored brackets of one tree. */
	private static class Side {
		final List<String> words = new ArrayList<String>();
		final List<String> tags = new ArrayList<String>();
		final List<Bracket> brackets = new ArrayList<Bracket>();
		int all;
		int deletedLeaves;

		Side(DerivationTree tree, List<String> deleteLabels, List<String> deleteLabelsForLength,
				Map<String, String> equal) {
			span(tree.getRoot(), deleteLabels, deleteLabelsForLength, equal);
		}

		private int[] span(TreeNode node, List<String> deleteLabels, List<String> deleteForLength,
				Map<String, String> equal) {
			String label = ((DerivationNode<?>) node).getUserObject().toString();
			// A node whose single child is a leaf is a part-of-speech node. A deleted one adds an
			// empty span at the current position; otherwise its word takes the half-open span [n,
			// n+1).
			if (node.getChildCount() == 1 && node.getChildAt(0).isLeaf()) {
				if (deleteForLength.contains(label)) {
					deletedLeaves++;
					return new int[] { words.size(), words.size() };
				}
				words.add(((DerivationNode<?>) node.getChildAt(0)).getUserObject().toString());
				tags.add(label);
				return new int[] { words.size() - 1, words.size() };
			}
			// The word counts before and after the children give the node's half-open span over
			// kept words only.
			int start = words.size();
			for (int i = 0; i < node.getChildCount(); i++) {
				span(node.getChildAt(i), deleteLabels, deleteForLength, equal);
			}
			int end = words.size();
			// The root has no parent and is never counted.
			if (node.getParent() != null && !node.isLeaf()) {
				all++;
				if (!deleteLabels.contains(label) && end > start) {
					// A label mapped through equalLabels is scored as its target.
					brackets.add(new Bracket(equal.containsKey(label) ? equal.get(label) : label, start, end));
				}
			}
			return new int[] { start, end };
		}
	}

	public int getWords() { return words; }
	public int getDeletedGoldLeaves() { return deletedGoldLeaves; }
	public int getDeletedGoldNodes() { return deletedGoldNodes; }
	public int getDeletedGoldPosNodes() { return deletedGoldPosNodes; }
	public int getDeletedTestLeaves() { return deletedTestLeaves; }
	public int getDeletedTestNodes() { return deletedTestNodes; }
	public int getDeletedTestPosNodes() { return deletedTestPosNodes; }
	public int getGoldBrackets() { return goldBrackets; }
	public int getTestBrackets() { return testBrackets; }
	public int getMatchedBrackets() { return matchedBrackets; }
	public int getMatchedBracketsUnlabeled() { return matchedBracketsUnlabeled; }

	public boolean isCompletelyMatched() {
		// All scored brackets equal all minus deleted, so matching is complete when every scored
		// bracket on both sides found a partner.
		return matchedBrackets == goldBrackets - deletedGoldNodes && matchedBrackets == testBrackets - deletedTestNodes;
	}

	public boolean isCompletelyMatchedUnlabeled() {
		return matchedBracketsUnlabeled == goldBrackets - deletedGoldNodes
				&& matchedBracketsUnlabeled == testBrackets - deletedTestNodes;
	}

	public int getCrossings() { return crossings; }
	public boolean isNoCrossing() { return crossings == 0; }
	public boolean isTwoOrLessCrossing() { return crossings <= 2; }
	public int getCorrectTags() { return correctTags; }
	public DifferenceMapSet getBracketDifferences() { return bracketDifferences; }
	public DifferenceMapSet getLexicalDifferences() { return lexicalDifferences; }
	public DerivationTree getGoldTree() { return goldTree; }
	public DerivationTree getTestTree() { return testTree; }
}
