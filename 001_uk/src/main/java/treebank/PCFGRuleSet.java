package treebank;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import calbezo.Doublef;
import calbezo.FloatMap;
import calbezo.Int;
import calbezo.UtilTreeNode;
import calbezo.data.CrawlScheduler;
import calbezo.data.PropertiesIdentification;

/**
 * A probabilistic context-free grammar read off trees: rule counts, turned into probabilities
 * P(rule | left-hand symbol) in its search tree. The search tree holds, under each left-hand
 * symbol, one node per left corner (the first child, or the null symbol for rules that read no
 * input), whose map gives the rules and their probabilities.
 */
public class PCFGRuleSet extends RuleSet implements PropertiesIdentification {

	private static final long serialVersionUID = 1L;

	private final TreeMap<CFGRule, Int> ruleCounts = new TreeMap<CFGRule, Int>();
	private int trees;
	private final Properties identificationProperties = new Properties();

	private transient SearchTree searchTree;
	private transient Map<SyntacticSymbol, Map<SyntacticSymbol, HashMap<CFGRule, Object>>> searchIndex;

	public PCFGRuleSet() {
		super();
	}

	public Properties getIdentificationProperties() {
		identificationProperties.setProperty("trees", Integer.toString(trees));
		identificationProperties.setProperty("rules", Integer.toString(ruleCounts.size()));
		return identificationProperties;
	}

	/**
	 * Counts the rules of every phrase node of the tree (part-of-speech nodes over their words
	 * are left out).
	 */
	public void countRules(DerivationTree tree) {
		java.util.Enumeration<?> nodes = tree.getRoot().preorderEnumeration();
		while (nodes.hasMoreElements()) {
			DerivationNode<?> node = (DerivationNode<?>) nodes.nextElement();
			if (node.isLeaf() || (node.getChildCount() == 1 && node.getChildAt(0).isLeaf()
					&& !((SyntacticSymbol) node.getChildAt(0).getUserObject()).isEpsilon())) {
				continue;
			}
			SyntacticSymbol[] children = new SyntacticSymbol[node.getChildCount()];
			for (int i = 0; i < children.length; i++) {
				children[i] = (SyntacticSymbol) node.getChildAt(i).getUserObject();
			}
			CFGRule rule = new CFGRule((SyntacticSymbol) node.getUserObject(), children);
			Int count = ruleCounts.get(rule);
			if (count == null) {
				ruleCounts.put(rule, new Int(1));
			} else {
				count.increment();
			}
		}
		trees++;
		searchTree = null;
	}

	public static PCFGRuleSet loadFrom(File file) {
		System.out.println("loading rule set " + file.getPath());
		return (PCFGRuleSet) CrawlScheduler.loadObject(file, true);
	}

	/**
	 * The rule set of Penn Treebank sections 2-21, binarized and left-corner transformed: the
	 * file of the system property treebank.ruleset, by default wsj2-21.bic.PCFGRuleSet.zip in the
	 * treebank directory. It is made from the treebank when missing.
	 */
	public static File getWSJ2_21_bic() {
		File file = new File(System.getProperty("treebank.ruleset",
				new File(PennTreeBuffer.getTreebankDirectory(), "wsj2-21.bic.PCFGRuleSet.zip").getPath()));
		if (!file.exists()) {
			PCFGRuleSet ruleSet = new PCFGRuleSet();
			PennTreeBuffer buffer = new PennTreeBuffer(PennTreeBuffer.COMBINED, 2, 21, true, ruleSet);
			for (DerivationTree tree : buffer.getAllTrees()) {
				tree.deleteEmptyNodes();
				tree.binarizeTree(true, ruleSet);
				tree.leftcornerizeTree(true, ruleSet);
				ruleSet.countRules(tree);
			}
			ruleSet.identificationProperties.setProperty("source", "WSJ 02-21 binarized, left-corner");
			CrawlScheduler.saveObject(file, ruleSet, true);
			System.out.println("rule set made: " + file.getPath() + " " + ruleSet.ruleCounts.size() + " rules");
		}
		return file;
	}

	/**
	 * The search tree of the rules with their probabilities.
	 */
	@SuppressWarnings("unchecked")
	public SearchTree getSearchTree() {
		if (searchTree == null) {
			UtilTreeNode root = new UtilTreeNode("PCFG rules");
			searchIndex = new HashMap<SyntacticSymbol, Map<SyntacticSymbol, HashMap<CFGRule, Object>>>();
			Map<SyntacticSymbol, UtilTreeNode> goalNodes = new HashMap<SyntacticSymbol, UtilTreeNode>();
			for (Map.Entry<CFGRule, Int> entry : ruleCounts.entrySet()) {
				CFGRule rule = entry.getKey();
				SyntacticSymbol goal = rule.getParentSymbol();
				SyntacticSymbol leftCorner = rule.hasNullLeftCorner() ? SyntacticSymbol.nullSymbol : rule.getLeftCorner();
				UtilTreeNode goalNode = goalNodes.get(goal);
				if (goalNode == null) {
					goalNode = new UtilTreeNode(goal);
					root.add(goalNode);
					goalNodes.put(goal, goalNode);
					searchIndex.put(goal, new HashMap<SyntacticSymbol, HashMap<CFGRule, Object>>());
				}
				HashMap<CFGRule, Object> rules = searchIndex.get(goal).get(leftCorner);
				if (rules == null) {
					rules = new HashMap<CFGRule, Object>();
					goalNode.add(new UtilTreeNode(rules));
					searchIndex.get(goal).put(leftCorner, rules);
				}
				rules.put(rule, new Int(entry.getValue().intValue()));
			}
			searchTree = new SearchTree(root, false);
			searchTree.changeCountsToProbablities();
		}
		return searchTree;
	}

	/**
	 * The rules of the goal symbol whose left corner is the given one (the null symbol: those
	 * that read no input), with probability at least bound; null when the goal has none.
	 */
	public FloatMap<CFGRule> pickRuleOver(SyntacticSymbol goal, SyntacticSymbol leftCorner, float bound) {
		if (goal == null) return null;
		getSearchTree();
		Map<SyntacticSymbol, HashMap<CFGRule, Object>> byLeftCorner = searchIndex.get(goal);
		if (byLeftCorner == null) return null;
		HashMap<CFGRule, Object> rules = byLeftCorner.get(leftCorner);
		if (rules == null) return null;
		FloatMap<CFGRule> picked = new FloatMap<CFGRule>();
		for (Map.Entry<CFGRule, Object> entry : rules.entrySet()) {
			float probability = (float) ((Doublef) entry.getValue()).doubleValue();
			if (probability >= bound) {
				picked.put(entry.getKey(), probability);
			}
		}
		return picked;
	}
}
