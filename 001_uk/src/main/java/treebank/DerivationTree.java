package treebank;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

/**
 * A derivation tree over SyntacticSymbols: phrase nodes, part-of-speech nodes and words at the
 * leaves, under a TOP root. Holds the Penn Treebank reader and the transforms used by the
 * parser: binarization (intermediate nodes "@X") and the left-corner transform (slash nodes
 * "A/X", an A whose left part X is done).
 */
public class DerivationTree extends DefaultTreeModel implements Cloneable {

	private static final long serialVersionUID = 1L;

	static final String BINARY_PREFIX = "@";
	static final String SLASH = "/";

	public DerivationTree() {
		this(new DerivationNode<SyntacticSymbol>(SyntacticSymbol.rootSymbol));
	}

	public DerivationTree(DerivationNode<?> root) {
		super(root);
		DerivationNode.attach(this, root);
	}

	@Override
	public void setRoot(TreeNode root) {
		super.setRoot(root);
		DerivationNode.attach(this, root);
	}

	@SuppressWarnings("rawtypes")
	@Override
	public DerivationNode getRoot() {
		return (DerivationNode) super.getRoot();
	}

	// ---------------------------------------------------------------- reading

	/**
	 * Reads every bracketed tree of a Penn Treebank file (kind: PennTreeBuffer.COMBINED). With
	 * simplifyLabels, function tags and indices are cut from the labels ("NP-SBJ-1" gives "NP").
	 * Symbols come from the rule set.
	 */
	public static DerivationTree[] makeDerivationTrees(int kind, File file, boolean simplifyLabels,
			RuleSet ruleSet) {
		try {
			String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
			return readTrees(text, simplifyLabels, ruleSet).toArray(new DerivationTree[0]);
		} catch (IOException e) {
			e.printStackTrace();
			return new DerivationTree[0];
		}
	}

	static List<DerivationTree> readTrees(String text, boolean simplifyLabels, RuleSet ruleSet) {
		List<String> tokens = new ArrayList<String>();
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\(|\\)|[^\\s()]+").matcher(text);
		while (m.find()) {
			tokens.add(m.group());
		}
		List<DerivationTree> trees = new ArrayList<DerivationTree>();
		int[] pos = { 0 };
		while (pos[0] < tokens.size()) {
			if (!tokens.get(pos[0]).equals("(")) {
				throw new IllegalArgumentException("tree must start with '(' at token " + pos[0] + ": " + tokens.get(pos[0]));
			}
			DerivationNode<SyntacticSymbol> node = readNode(tokens, pos, simplifyLabels, ruleSet);
			if (node.getUserObject() != SyntacticSymbol.rootSymbol) {
				DerivationNode<SyntacticSymbol> root = new DerivationNode<SyntacticSymbol>(SyntacticSymbol.rootSymbol);
				root.add(node);
				node = root;
			}
			trees.add(new DerivationTree(node));
		}
		return trees;
	}

	private static DerivationNode<SyntacticSymbol> readNode(List<String> tokens, int[] pos,
			boolean simplifyLabels, RuleSet ruleSet) {
		pos[0]++; // "("
		String label = null;
		if (!tokens.get(pos[0]).equals("(") && !tokens.get(pos[0]).equals(")")) {
			label = tokens.get(pos[0]++);
		}
		List<DerivationNode<SyntacticSymbol>> children = new ArrayList<DerivationNode<SyntacticSymbol>>();
		boolean preterminal = false;
		while (!tokens.get(pos[0]).equals(")")) {
			if (tokens.get(pos[0]).equals("(")) {
				children.add(readNode(tokens, pos, simplifyLabels, ruleSet));
			} else {
				children.add(new DerivationNode<SyntacticSymbol>(ruleSet.getSymbol(tokens.get(pos[0]++), false)));
				preterminal = true;
			}
		}
		pos[0]++; // ")"
		SyntacticSymbol symbol = label == null ? SyntacticSymbol.rootSymbol
				: ruleSet.getSymbol(simplifyLabels ? simplify(label) : label, !preterminal);
		DerivationNode<SyntacticSymbol> node = new DerivationNode<SyntacticSymbol>(symbol);
		for (DerivationNode<SyntacticSymbol> child : children) {
			node.add(child);
		}
		return node;
	}

	/** "NP-SBJ-1" and "NP=2" give "NP"; "-NONE-" and "-LRB-" stay. */
	static String simplify(String label) {
		if (label.startsWith("-")) return label;
		int cut = label.length();
		for (int i = 1; i < label.length(); i++) {
			char c = label.charAt(i);
			if (c == '-' || c == '=') {
				cut = i;
				break;
			}
		}
		return label.substring(0, cut);
	}

	// ---------------------------------------------------------------- reading out

	@SuppressWarnings("unchecked")
	private static SyntacticSymbol symbol(TreeNode node) {
		return ((DerivationNode<SyntacticSymbol>) node).getUserObject();
	}

	@SuppressWarnings("rawtypes")
	public SyntacticSymbol[] getPreterminalSymbols() {
		List<DerivationNode> leaves = getRoot().getLeafNodes();
		SyntacticSymbol[] symbols = new SyntacticSymbol[leaves.size()];
		for (int i = 0; i < symbols.length; i++) {
			symbols[i] = symbol(leaves.get(i).getParent());
		}
		return symbols;
	}

	@SuppressWarnings("rawtypes")
	public SyntacticSymbol[] getTerminalSymbols() {
		List<DerivationNode> leaves = getRoot().getLeafNodes();
		SyntacticSymbol[] symbols = new SyntacticSymbol[leaves.size()];
		for (int i = 0; i < symbols.length; i++) {
			symbols[i] = symbol(leaves.get(i));
		}
		return symbols;
	}

	/** The tree in bracket notation, as evalb reads it. */
	public String toEvalbFormat() {
		StringBuilder sb = new StringBuilder();
		appendBrackets(getRoot(), sb);
		return sb.toString();
	}

	private static void appendBrackets(TreeNode node, StringBuilder sb) {
		if (node.isLeaf()) {
			sb.append(symbol(node));
			return;
		}
		sb.append('(').append(symbol(node));
		for (int i = 0; i < node.getChildCount(); i++) {
			sb.append(' ');
			appendBrackets(node.getChildAt(i), sb);
		}
		sb.append(')');
	}

	/** The words, separated by spaces. */
	public String toRawText() {
		StringBuilder sb = new StringBuilder();
		for (SyntacticSymbol word : getTerminalSymbols()) {
			if (sb.length() > 0) sb.append(' ');
			sb.append(word);
		}
		return sb.toString();
	}

	@Override
	public DerivationTree clone() {
		return new DerivationTree(copy(getRoot()));
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private static DerivationNode copy(DerivationNode node) {
		DerivationNode copy = new DerivationNode(node.getUserObject());
		for (int i = 0; i < node.getChildCount(); i++) {
			copy.add(copy(node.getChildAt(i)));
		}
		return copy;
	}

	// ---------------------------------------------------------------- deletions

	/** Removes the empty elements (part of speech -NONE-) and the phrases left empty. */
	public void deleteEmptyNodes() {
		deletePreterminals(new PreterminalTest() {
			public boolean delete(SyntacticSymbol pos, SyntacticSymbol word, boolean last, SyntacticSymbol next) {
				return pos.getName().equals("-NONE-");
			}
		});
	}

	/** Removes the subtrees that hold no word but epsilon. */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void deleteEpsilonBranches() {
		List<DerivationNode> leaves = getRoot().getLeafNodes();
		for (DerivationNode leaf : leaves) {
			if (symbol(leaf).isEpsilon()) {
				removeUpward(leaf);
			}
		}
		reload();
	}
	/** Removes the words "!" and "?" with their part-of-speech nodes. */
	public void deleteAllExclamationsAndQuestions() {
		deletePreterminals(new PreterminalTest() {
			public boolean delete(SyntacticSymbol pos, SyntacticSymbol word, boolean last, SyntacticSymbol next) {
				return word.getName().equals("!") || word.getName().equals("?");
			}
		});
	}

	/** Removes the sentence-final punctuation (part of speech "."). */
	public void deleteLastPeriodKinds() {
		deletePreterminals(new PreterminalTest() {
			public boolean delete(SyntacticSymbol pos, SyntacticSymbol word, boolean last, SyntacticSymbol next) {
				return last && pos.getName().equals(".");
			}
		});
	}

	/** Removes sentence punctuation (part of speech ".") that stands right before a closing quote. */
	public void deletePeriodKindsBeforeQuotation() {
		deletePreterminals(new PreterminalTest() {
			public boolean delete(SyntacticSymbol pos, SyntacticSymbol word, boolean last, SyntacticSymbol next) {
				return pos.getName().equals(".") && next != null && next.getName().equals("''");
			}
		});
	}

	private interface PreterminalTest {
		boolean delete(SyntacticSymbol pos, SyntacticSymbol word, boolean last, SyntacticSymbol nextPos);
	}

	@SuppressWarnings("rawtypes")
	private void deletePreterminals(PreterminalTest test) {
		List<DerivationNode> leaves = getRoot().getLeafNodes();
		List<DerivationNode> doomed = new ArrayList<DerivationNode>();
		for (int i = 0; i < leaves.size(); i++) {
			DerivationNode leaf = leaves.get(i);
			TreeNode pre = leaf.getParent();
			if (pre == null) continue;
			SyntacticSymbol next = i + 1 < leaves.size() ? symbol(leaves.get(i + 1).getParent()) : null;
			if (test.delete(symbol(pre), symbol(leaf), i == leaves.size() - 1, next)) {
				doomed.add((DerivationNode) pre);
			}
		}
		for (DerivationNode pre : doomed) {
			removeUpward(pre);
		}
		reload();
	}

	/** Removes the node, and then each ancestor (not the root) left without children. */
	private static void removeUpward(DefaultMutableTreeNode node) {
		DefaultMutableTreeNode parent = (DefaultMutableTreeNode) node.getParent();
		node.removeFromParent();
		while (parent != null && parent.getChildCount() == 0 && !parent.isRoot()) {
			DefaultMutableTreeNode grandParent = (DefaultMutableTreeNode) parent.getParent();
			parent.removeFromParent();
			parent = grandParent;
		}
	}

	// ---------------------------------------------------------------- transforms

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private static boolean isPreterminal(DerivationNode node) {
		return !node.isLeaf() && node.getChildCount() == 1 && node.getChildAt(0).isLeaf();
	}

	/**
	 * Right-factors every node with more than two children: X -> A B C becomes X -> A @X,
	 * @X -> B C. Without withRoot the top node is left as it is.
	 */
	public void binarizeTree(boolean withRoot, PCFGRuleSet ruleSet) {
		binarize(getRoot(), withRoot, ruleSet);
		reload();
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private static void binarize(DerivationNode node, boolean factor, RuleSet ruleSet) {
		for (int i = 0; i < node.getChildCount(); i++) {
			binarize(node.getChildAt(i), true, ruleSet);
		}
		if (!factor || node.getChildCount() <= 2) return;
		String name = symbol(node).getName();
		if (!name.startsWith(BINARY_PREFIX)) name = BINARY_PREFIX + name;
		DerivationNode rest = new DerivationNode(ruleSet.getSymbol(name, true));
		while (node.getChildCount() > 1) {
			rest.add(node.getChildAt(1));
		}
		binarize(rest, true, ruleSet);
		node.add(rest);
	}

	/** Splices out the intermediate "@" nodes made by binarizeTree. */
	public void deBinarize() {
		deBinarize(getRoot());
		reload();
	}

	@SuppressWarnings("rawtypes")
	private static void deBinarize(DerivationNode node) {
		for (int i = 0; i < node.getChildCount(); i++) {
			DerivationNode child = node.getChildAt(i);
			deBinarize(child);
			if (!child.isLeaf() && symbol(child).getName().startsWith(BINARY_PREFIX)) {
				node.remove(i);
				int at = i;
				while (child.getChildCount() > 0) {
					node.insert(child.getChildAt(0), at++);
				}
				i = at - 1;
			}
		}
	}

	/**
	 * The left-corner transform, in its compact form: a phrase A whose leftmost path runs down
	 * A = X0 ... Xn = a (a part of speech) becomes A -> a A/a, and each step Xk-1 -> Xk beta of
	 * that path becomes A/Xk -> beta' A/Xk-1 (beta' transformed in turn). The chain stops at A/X1,
	 * whose parent is A itself (epsilon when that last step is unary); the full form closes it
	 * with A/A -> epsilon (insertLeftCorner1Nodes). Without withRoot only the phrases below the
	 * top node are transformed.
	 */
	public void leftcornerizeTree(boolean withRoot, PCFGRuleSet ruleSet) {
		DerivationNode<?> root = getRoot();
		if (withRoot) {
			setRoot(leftCorner(root, ruleSet));
		} else {
			replaceChildrenTransformed(root, ruleSet);
			reload();
		}
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private static void replaceChildrenTransformed(DerivationNode node, RuleSet ruleSet) {
		for (int i = 0; i < node.getChildCount(); i++) {
			DerivationNode child = node.getChildAt(i);
			node.remove(i);
			node.insert(leftCorner(child, ruleSet), i);
		}
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private static DerivationNode leftCorner(DerivationNode top, RuleSet ruleSet) {
		if (top.isLeaf() || isPreterminal(top)) {
			return top;
		}
		String a = symbol(top).getName();
		// the leftmost path top = X0 ... Xn, Xn a part-of-speech node
		List<DerivationNode> spine = new ArrayList<DerivationNode>();
		DerivationNode x = top;
		while (!isPreterminal(x)) {
			spine.add(x);
			x = x.getChildAt(0);
		}
		DerivationNode pos = x;
		DerivationNode result = new DerivationNode(symbol(top));
		DerivationNode current = result;
		String done = symbol(pos).getName();
		for (int k = spine.size() - 1; k >= 0; k--) {
			DerivationNode parent = spine.get(k);
			DerivationNode slash = new DerivationNode(ruleSet.getSymbol(a + SLASH + done, true));
			// the siblings right of the left child, transformed
			while (parent.getChildCount() > 1) {
				DerivationNode beta = parent.getChildAt(1);
				parent.remove(1);
				slash.add(leftCorner(beta, ruleSet));
			}
			current.add(slash);
			current = slash;
			done = symbol(parent).getName();
		}
		if (current.getChildCount() == 0) {
			// a unary step at the top ends the chain in epsilon
			current.add(new DerivationNode(SyntacticSymbol.epsilonSymbol));
		}
		result.insert(pos, 0);
		return result;
	}

	/**
	 * Turns the compact left-corner form into the full one that deLeftCornerTransform2 reads:
	 * the last node A/X of every slash chain gets its closing A/A node over epsilon.
	 */
	public void insertLeftCorner1Nodes() {
		insertLeftCorner1Nodes(getRoot());
		reload();
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private static void insertLeftCorner1Nodes(DerivationNode node) {
		for (int i = 0; i < node.getChildCount(); i++) {
			insertLeftCorner1Nodes(node.getChildAt(i));
		}
		String name = symbol(node).getName();
		int slash = name.indexOf(SLASH);
		if (slash <= 0 || node.isLeaf()) return;
		String goal = name.substring(0, slash);
		boolean closed = name.equals(goal + SLASH + goal) && node.getChildCount() == 1
				&& symbol(node.getChildAt(0)).isEpsilon();
		for (int i = 0; i < node.getChildCount() && !closed; i++) {
			closed = symbol(node.getChildAt(i)).getName().startsWith(goal + SLASH);
		}
		if (!closed) {
			DerivationNode last = new DerivationNode(SyntacticSymbol.getSymbol(goal + SLASH + goal, true));
			last.add(new DerivationNode(SyntacticSymbol.epsilonSymbol));
			node.add(last);
		}
	}

	/**
	 * Undoes leftcornerizeTree (made with the same withRoot), on the full form made by
	 * insertLeftCorner1Nodes.
	 */
	public void deLeftCornerTransform2(boolean withRoot) {
		DerivationNode<?> root = getRoot();
		if (withRoot) {
			setRoot(unLeftCorner(root));
		} else {
			for (int i = 0; i < root.getChildCount(); i++) {
				DerivationNode child = root.getChildAt(i);
				root.remove(i);
				root.insert(unLeftCorner(child), i);
			}
			reload();
		}
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private static DerivationNode unLeftCorner(DerivationNode node) {
		if (node.isLeaf() || isPreterminal(node) || node.getChildCount() != 2
				|| !symbol(node.getChildAt(1)).getName().startsWith(symbol(node).getName() + SLASH)) {
			return node;
		}
		String goal = symbol(node).getName();
		DerivationNode current = node.getChildAt(0);
		DerivationNode slash = node.getChildAt(1);
		while (slash != null) {
			String name = symbol(slash).getName();
			if (name.equals(goal + SLASH + goal) && slash.getChildCount() == 1
					&& symbol(slash.getChildAt(0)).isEpsilon()) {
				break;
			}
			// children: beta' ... then the next slash node
			DerivationNode next = null;
			List<DerivationNode> betas = new ArrayList<DerivationNode>();
			for (int i = 0; i < slash.getChildCount(); i++) {
				DerivationNode child = slash.getChildAt(i);
				if (!child.isLeaf() && symbol(child).getName().startsWith(goal + SLASH)) {
					next = child;
				} else if (!symbol(child).isEpsilon()) {
					betas.add(child);
				}
			}
			if (next == null) break;
			String made = symbol(next).getName().substring(goal.length() + SLASH.length());
			DerivationNode parent = new DerivationNode(SyntacticSymbol.getSymbol(made, true));
			if (made.equals(goal)) parent = new DerivationNode(symbol(node));
			parent.add(current);
			for (DerivationNode beta : betas) {
				parent.add(unLeftCorner(beta));
			}
			current = parent;
			slash = next;
		}
		return current;
	}
}
