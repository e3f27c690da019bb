/*
 * Stores a search tree of grammar rules and symbols as a tree model built from UtilTreeNode nodes,
 * where some nodes carry maps from Rule to a count or probability. The count maps start as Int
 * values. Probability passes turn them into Doublef or Double fractions, either per
 * SyntacticSymbol node or over the whole tree. Those passes share the holdsProbability flag, so
 * only the first one called changes the maps. Other passes reshape the tree by dropping leaves
 * that hold empty maps, moving the top two symbol levels down above each map leaf, merging equal
 * siblings and sorting children. Lookups walk from the root to a root symbol and then to a next
 * symbol to fetch a candidate-rule map, and can blend a lexical map with a pos map by a ratio.
 */
package treebank;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.TreeMap;
import java.util.regex.Pattern;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

import calbezo.Doublef;
import calbezo.Int;
import calbezo.UtilTreeNode;

import treebank.parser.ParserState;

/**
 * Because this is a DefaultTreeModel, the whole structure can be swapped in one step through
 * setRoot, which convertToPreTerminalLastStyle relies on after it builds a new root.
 */
public class SearchTree extends DefaultTreeModel implements Serializable{

	static final long serialVersionUID = 9060521334012442680L;
	
	/**
	 * Set only by the constructor and read only through isWithoutRoot; no pass in this class
	 * changes it.
	 */
	private boolean withoutRoot;
	private boolean symsLastStyle;
	private boolean topAsLatestStack;
	/**
	 * One-shot guard shared by changeCountsToProbablities, changeCountsToProbablities2,
	 * changeCountsToProbablitiesOld, selectiveTailRecurse and complementWithElementaryProcesses.
	 * Whichever of these runs first sets it, and the rest then return without touching any map, so
	 * the counts are normalized at most once. The changeIntTo... conversions neither read nor set
	 * it.
	 */
	private boolean holdsProbability;
	/**
	 * Guard for convertToPreTerminalLastStyle, which reshapes the tree and must not run twice on
	 * the already reshaped tree.
	 */
	private boolean preTerminalLastStyle;
	private boolean stackConsidered;
	private boolean changedToProbability;
	private boolean parentAnnotated;
	private boolean tailRecursed;
	private boolean nonLCSubstituted;
	private boolean binarizedBeforeLC;
	private boolean binarizedAfterLC;
	private boolean stackRule;
	private boolean preterminalsLexicalized;
	private int stackDepth;

	/**
	 * Most passes below cast the root and its descendants to UtilTreeNode, so the node given here
	 * should be built from UtilTreeNode nodes for those passes to work.
	 */
	public SearchTree(TreeNode treeNode, boolean withoutRoot) {
		super(treeNode);
		this.withoutRoot = withoutRoot;
	}

	/**
	 * Returns this same object rather than a copy, so any change made through the result also
	 * changes this tree.
	 */
	public SearchTree toTreeModel() {
		return this;
	}

	public RuleSet extractRules(RuleSet ruleSet, DerivationTree derivationTree, boolean considerStack, boolean lexicalize,
			int ancestorNum) {
		throw new Error("Unresolved compilation problems: \n\tThe method addSymbol(SyntacticSymbol) in the type RuleSet is not applicable for the arguments (String, boolean)\n\tThe method setBracketTagsSimplified(boolean) is undefined for the type RuleSet\n\tThe method setEmptyNodesEliminated(boolean) is undefined for the type RuleSet\n\tThe method setLC4edWithoutRoot(boolean) is undefined for the type RuleSet\n\tThe method setLC4edWithRoot(boolean) is undefined for the type RuleSet\n\tThe method setLeftCornerizedWithoutRoot(boolean) is undefined for the type RuleSet\n\tThe method setLeftCornerizedWithRoot(boolean) is undefined for the type RuleSet\n\tThe method setNonLexicalUnaryRulesEliminated(boolean) is undefined for the type RuleSet\n\tThe method setAllUnaryRulesEliminated(boolean) is undefined for the type RuleSet\n\tThe method setUnaryNodesRelabeled(boolean) is undefined for the type RuleSet\n");
	}
	
	private void extractRule(DefaultMutableTreeNode currentTreeNode, LinkedList ancestorList, SyntacticSymbol parent,
			UtilTreeNode subroot, RuleSet ruleSet, boolean considerStack, boolean lexicalize, int ancestorNum) {
		throw new Error("Unresolved compilation problems: \n\tThe method addSymbol(SyntacticSymbol) in the type RuleSet is not applicable for the arguments (String, boolean)\n\tStackStateSymbol cannot be resolved to a type\n\tThe method add(MutableTreeNode) in the type DefaultMutableTreeNode is not applicable for the arguments (Rule)\n\tThe method getPosSymbol() is undefined for the type SyntacticSymbol\n");
	}
	
	private void countRule(Rule rule, UtilTreeNode uparent, RuleSet ruleSet) {
		throw new Error("Unresolved compilation problems: \n\tThe method add(MutableTreeNode) in the type DefaultMutableTreeNode is not applicable for the arguments (SyntacticSymbol)\n\tThe method hasLeftCorner() is undefined for the type Rule\n\tThe method add(MutableTreeNode) in the type DefaultMutableTreeNode is not applicable for the arguments (SyntacticSymbol)\n\tThe method addSymbol(SyntacticSymbol) in the type RuleSet is not applicable for the arguments (String, boolean)\n\tThe method count(Rule) is undefined for the type UtilTreeNode\n");
	}
	
	public void compressStack(int limit) {
		checkChildrenForStackCompression((UtilTreeNode) this.getRoot(), (UtilTreeNode) this.getRoot(), limit);
	}
	
	/**
	 * Post-order walk. newMom starts as the root, and a Rule node exactly at depth limit replaces
	 * it for everything below that node (the root has level 0). After a node's children are done,
	 * a Rule node deeper than limit is passed to joinSymbolChildren together with the nearest such
	 * ancestor. Example: with limit 2, a Rule at level 3 goes to joinSymbolChildren with its
	 * level-2 Rule ancestor if there is one, and with the root otherwise.
	 */
	private void checkChildrenForStackCompression(UtilTreeNode currentNode, UtilTreeNode newMom, int limit) {
		int currentLevel = currentNode.getLevel();
		if(currentNode.getUserObject() instanceof Rule)
			if(currentLevel == limit)
				newMom = currentNode;
		// The child array is taken before the recursion starts, so the loop runs over the children
		// the node had at this point, even if the calls made for them change the node.
		UtilTreeNode[] children = (UtilTreeNode[]) currentNode.getChildren();
		for(int i=0; i < children.length; i++) {
			UtilTreeNode child = children[i];
			this.checkChildrenForStackCompression(child, newMom, limit);
		}
		if(currentNode.getUserObject() instanceof Rule)
			if(currentLevel > limit)
				this.joinSymbolChildren(currentNode, newMom);
	}
	
	private void joinSymbolChildren(UtilTreeNode currentNode, UtilTreeNode newMom) {
		throw new Error("Unresolved compilation problems: \n\tThe method removeChildFromMap(UtilTreeNode) is undefined for the type UtilTreeNode\n\tThe method add(MutableTreeNode) in the type DefaultMutableTreeNode is not applicable for the arguments (UtilTreeNode, boolean)\n");
	}
	
	public void expandUnaryRules(RuleSet ruleSet, TreeMap nonUnaryMap, TreeMap allMap) {
		UtilTreeNode currentNode = (UtilTreeNode) this.getRoot();
		this.processUnary(currentNode, ruleSet, nonUnaryMap, allMap);
	}

	public TreeMap makeAllCounts(TreeMap allMap, RuleSet ruleSet) {
		throw new Error("Unresolved compilation problem: \n\tThe method getAllUnaryRulesMap() is undefined for the type RuleSet\n");
	}

	public TreeMap makeNonUnaryCounts(RuleSet ruleSet) {
		throw new Error("Unresolved compilation problems: \n\tThe method getAllEpsilonRulesMap() is undefined for the type RuleSet\n\tThe method getGoalString() is undefined for the type SyntacticSymbol\n\tThe method isUnary() is undefined for the type Rule\n\tThe method isBinary() is undefined for the type Rule\n\tThe method getGoalString() is undefined for the type SyntacticSymbol\n\tThe method getLeftCornerString() is undefined for the type SyntacticSymbol\n\tThe method isTrinary() is undefined for the type Rule\n\tThe method getLeftCornerString() is undefined for the type SyntacticSymbol\n\tThe method setAllAttachableCountsMap(TreeMap) is undefined for the type RuleSet\n\tThe method setAllSymbolCountsMap(TreeMap) is undefined for the type RuleSet\n");
	}
	
	/**
	 * Accumulates counts per rule name. The first time a name is seen, a new Int is stored. Later
	 * calls add to that stored Int in place. Example: adding 3 and then 2 for "A+B" leaves one Int
	 * holding 5.
	 */
	private void addToMap(int intRuleCount, TreeMap ruleCountMap, String ruleName) {
		Int ruleCount = (Int)ruleCountMap.get(ruleName);
		if(ruleCount == null) {
			ruleCount = new Int(intRuleCount);
			ruleCountMap.put(ruleName, ruleCount);
		}
		else {
			ruleCount.add(intRuleCount);
		}
	}
	
	/**
	 * Visits every node breadth-first and replaces each Int count in a node's map with a Doublef
	 * of the same value, so the probability code that expects Doublef can run on raw counts. Nodes
	 * with no map are skipped. Any value that is not an Int raises ClassCastException.
	 */
	public void changeIntToDoublef() {
		UtilTreeNode root = (UtilTreeNode) this.getRoot();
		UtilTreeNode currentNode;
		Enumeration e = root.breadthFirstEnumeration();
		while (e.hasMoreElements()) {
			currentNode = (UtilTreeNode) e.nextElement();
			HashMap hashMap = currentNode.getHashMap();
			if(hashMap != null) {
				Iterator hashMapIte = hashMap.keySet().iterator();
				while(hashMapIte.hasNext()) {
					Rule rule = (Rule)hashMapIte.next();
					Int count = (Int)hashMap.get(rule);
					// Putting a new value under a key that already exists is not a structural
					// change to a HashMap, so the keySet iterator stays valid while the values are
					// swapped.
					hashMap.put(rule, new Doublef(count.intValue()));
				}
			}
		}
	}

	/**
	 * Same walk as changeIntToDoublef, but each Int count becomes a java.lang.Double instead of a
	 * Doublef.
	 */
	public void changeIntToDouble() {
		UtilTreeNode root = (UtilTreeNode) this.getRoot();
		UtilTreeNode currentNode;
		Enumeration e = root.breadthFirstEnumeration();
		while (e.hasMoreElements()) {
			currentNode = (UtilTreeNode) e.nextElement();
			HashMap hashMap = currentNode.getHashMap();
			if(hashMap != null) {
				Iterator hashMapIte = hashMap.keySet().iterator();
				while(hashMapIte.hasNext()) {
					Rule rule = (Rule)hashMapIte.next();
					Int count = (Int)hashMap.get(rule);
					hashMap.put(rule, new Double(count.intValue()));
				}
			}
		}
	}

	/**
	 * Replaces each Doublef value with a Double scaled by multi. Example: 0.25 with multi 4
	 * becomes 1.0. Every map value must already be a Doublef, so this has to follow a pass that
	 * produces Doublef values.
	 */
	public void changeDoublefToDouble(double multi) {
		UtilTreeNode root = (UtilTreeNode) this.getRoot();
		UtilTreeNode currentNode;
		Enumeration e = root.breadthFirstEnumeration();
		while (e.hasMoreElements()) {
			currentNode = (UtilTreeNode) e.nextElement();
			HashMap hashMap = currentNode.getHashMap();
			if(hashMap != null) {
				Iterator hashMapIte = hashMap.keySet().iterator();
				while(hashMapIte.hasNext()) {
					Rule rule = (Rule)hashMapIte.next();
					Doublef count = (Doublef)hashMap.get(rule);
					hashMap.put(rule, new Double(count.doubleValue()*multi));
				}
			}
		}
	}

	private void processUnary(UtilTreeNode currentNode, RuleSet ruleSet, TreeMap nonUnaryMap, TreeMap allMap) {
		throw new Error("Unresolved compilation problems: \n\tThe method getRule(String) is undefined for the type RuleSet\n\tThe method getRule(String) is undefined for the type RuleSet\n\tThe method add(MutableTreeNode) in the type DefaultMutableTreeNode is not applicable for the arguments (SyntacticSymbol)\n\tThe method add(MutableTreeNode) in the type DefaultMutableTreeNode is not applicable for the arguments (SyntacticSymbol)\n\tThe method count(Rule, double) is undefined for the type UtilTreeNode\n");
	}
	
	private void checkUnary(HashMap hm, RuleSet ruleSet, TreeMap expandedRuleCountMap, 
			TreeMap allMap, TreeMap candidateMap) {
		throw new Error("Unresolved compilation problems: \n\tThe method getAllUnaryRulesMap() is undefined for the type RuleSet\n\tThe method isBinary() is undefined for the type Rule\n\tThe method isTrinary() is undefined for the type Rule\n\tThe method isTrinary() is undefined for the type Rule\n");
	}
	
	private void expandSymbols(Rule rule, RuleSet ruleSet, double ruleCount,
			TreeMap allMap, TreeMap candidateMap) {
		throw new Error("Unresolved compilation problems: \n\tThe method getAllUnaryRulesMap() is undefined for the type RuleSet\n\tThe method getGoalString() is undefined for the type SyntacticSymbol\n\tThe method isUnary() is undefined for the type Rule\n\tThe method isBinary() is undefined for the type Rule\n\tThe method getLeftCornerString() is undefined for the type SyntacticSymbol\n\tThe method getGoalString() is undefined for the type SyntacticSymbol\n");
	}
	
	private double normalizeCounts(double ruleCount, String X, RuleSet ruleSet, 
			TreeMap bindingSymbolCountMap) {
		throw new Error("Unresolved compilation problem: \n\tThe method getAllSymbolCountsMap() is undefined for the type RuleSet\n");
	}
	
	private void addNewRule(Rule rule, SyntacticSymbol goal, SyntacticSymbol lc,
			String RHS, String LC, double ruleCount, int pos, int lcpos, 
			TreeMap bindingSymbolCountMap, RuleSet ruleSet, TreeMap allMap) {
		throw new Error("Unresolved compilation problems: \n\tThe method getAllEpsilonRulesMap() is undefined for the type RuleSet\n\tThe method getAllSymbolCountsMap() is undefined for the type RuleSet\n\tThe method addSymbol(SyntacticSymbol) in the type RuleSet is not applicable for the arguments (String, boolean)\n\tThe method getGoalString() is undefined for the type SyntacticSymbol\n\tThe method getLeftCornerString() is undefined for the type SyntacticSymbol\n\tThe method addSymbol(SyntacticSymbol) in the type RuleSet is not applicable for the arguments (String, boolean)\n\tThe method getGoalString() is undefined for the type SyntacticSymbol\n\tThe method getLeftCornerString() is undefined for the type SyntacticSymbol\n\tThe method addSymbol(SyntacticSymbol) in the type RuleSet is not applicable for the arguments (String, boolean)\n\tThe method addSymbol(SyntacticSymbol) in the type RuleSet is not applicable for the arguments (String, boolean)\n\tThe method getGoalString() is undefined for the type SyntacticSymbol\n\tThe method getLeftCornerString() is undefined for the type SyntacticSymbol\n\tThe method getGoalString() is undefined for the type SyntacticSymbol\n\tThe method getLeftCornerString() is undefined for the type SyntacticSymbol\n\tThe method getGoalString() is undefined for the type SyntacticSymbol\n\tThe method getLeftCornerString() is undefined for the type SyntacticSymbol\n");
	}
	
	public void expandUnaryRulesOld(RuleSet ruleSet) {
	}

	private void processUnaryOld(UtilTreeNode currentNode, RuleSet ruleSet) {
		throw new Error("Unresolved compilation problems: \n\tThe method getRule(String) is undefined for the type RuleSet\n\tThe method add(MutableTreeNode) in the type DefaultMutableTreeNode is not applicable for the arguments (SyntacticSymbol)\n\tThe method add(MutableTreeNode) in the type DefaultMutableTreeNode is not applicable for the arguments (SyntacticSymbol)\n\tThe method count(Rule, int) is undefined for the type UtilTreeNode\n\tThe method getRule(String) is undefined for the type RuleSet\n\tThe method add(MutableTreeNode) in the type DefaultMutableTreeNode is not applicable for the arguments (SyntacticSymbol)\n\tThe method add(MutableTreeNode) in the type DefaultMutableTreeNode is not applicable for the arguments (SyntacticSymbol)\n\tThe method count(Rule, double) is undefined for the type UtilTreeNode\n");
	}
	
	private void expandUnary(TreeMap parentCategoryMap, 
			HashMap hashMap, RuleSet ruleSet, TreeMap expandedRuleCountMap, 
			TreeMap allMap, TreeMap candidateMap) {
		throw new Error("Unresolved compilation problems: \n\tThe method getGoalString() is undefined for the type SyntacticSymbol\n\tThe method getLeftCornerString() is undefined for the type SyntacticSymbol\n\tThe method toProductionFormString() is undefined for the type Rule\n\tThe method addSymbol(SyntacticSymbol) in the type RuleSet is not applicable for the arguments (String, boolean)\n\tThe method toProductionFormString() is undefined for the type Rule\n");
	}
	
	private void expandX(TreeMap parentCategoryMap, Rule baseRule, 
			String LC, double newRuleCount, RuleSet ruleSet, 
			TreeMap expandedRuleCountMap, TreeMap allMap, TreeMap candidateMap) {
		throw new Error("Unresolved compilation problems: \n\tThe method getGoalString() is undefined for the type SyntacticSymbol\n\tThe method addSymbol(SyntacticSymbol) in the type RuleSet is not applicable for the arguments (String, boolean)\n\tThe method isUnary() is undefined for the type Rule\n\tThe method isBinary() is undefined for the type Rule\n");
	}
	
	private void checkUnary(HashMap hm, RuleSet ruleSet, TreeMap parentCategoryMap, TreeMap hashMapMap, 
			TreeMap expandedRuleCountMap, TreeMap allMap) {
		throw new Error("Unresolved compilation problem: \n\tThe method getGoalString() is undefined for the type SyntacticSymbol\n");
	}
	
	/**
	 * Splits a rule string on a literal plus sign (the backslash escapes the regex meta-character)
	 * and returns the first piece. Example: "A+B+C" gives "A". It returns null when there is no
	 * plus at all. String.split drops trailing empty pieces, so "A+" also yields one piece and
	 * therefore null.
	 */
	private String getLHS(String rule) {
		String delim = "\\+";
		String[] splitted = rule.split(delim);
		if(splitted.length > 1)
			return splitted[0];
		else return null;
	}
	/**
	 * Same split as getLHS but returns the last piece. Example: "A+B+C" gives "C". It returns null
	 * under the same conditions.
	 */
	private String getRHS(String rule) {
		String delim = "\\+";
		String[] splitted = rule.split(delim);
		if(splitted.length > 1)
			return splitted[splitted.length - 1];
		else return null;
	}
	
	private String countSymbols(String rootSymName,
				TreeMap candidateMap, TreeMap expandedRuleCountMap, 
				TreeMap allMap, int depth, RuleSet ruleSet) {
		throw new Error("Unresolved compilation problem: \n\tThe method getSymbol(String, boolean) in the type RuleSet is not applicable for the arguments (String)\n");
	}
	
	public void complementWithElementaryProcesses(RuleSet ruleSet) {
		if(!holdsProbability) {
			holdsProbability = true;
			this.changeIntToDoublef();
			TreeMap shiftMap = this.makeShiftMap();
			TreeMap attachMap = this.makeAttachMap();
			this.complementNext((UtilTreeNode) this.getRoot(), ruleSet, shiftMap, attachMap);
		}
		
	}
	
	private TreeMap makeAttachMap() {
		throw new Error("Unresolved compilation problem: \n\temptySymbol cannot be resolved or is not a field\n");
	}
	
	private TreeMap makeShiftMap() {
		throw new Error("Unresolved compilation problem: \n\temptySymbol cannot be resolved or is not a field\n");
	}
	
	private void complementNext(UtilTreeNode currentNode, RuleSet ruleSet, TreeMap shiftMap, TreeMap attachMap) {
		UtilTreeNode[] children = (UtilTreeNode[]) currentNode.getChildren();
		for(int i = 0; i < children.length; i++) {
			UtilTreeNode child = children[i];
			if(child.getUserObject() instanceof SyntacticSymbol)
				this.complementState(child, ruleSet, shiftMap, attachMap);
			else this.complementNext(child, ruleSet, shiftMap, attachMap);
		}
	}
	
	private void complementState(UtilTreeNode currentNode, RuleSet ruleSet, TreeMap shiftMap, TreeMap attachMap) {
		throw new Error("Unresolved compilation problem: \n\temptySymbol cannot be resolved or is not a field\n");
	}
	
	/**
	 * Sorts in place and returns this so the call can be chained.
	 */
	public SearchTree sortChildren() {
		this.sortChildren((UtilTreeNode) this.getRoot());
		return this;
	}

	/**
	 * Pre-order: a node's own children are sorted first, and then each child is visited in that
	 * new order. The order itself comes from UtilTreeNode.sortChildren.
	 */
	private void sortChildren(UtilTreeNode currentNode) {
		currentNode.sortChildren();
		UtilTreeNode[] children = (UtilTreeNode[]) currentNode.getChildren();
		for(int i = 0; i < children.length; i++) {
			UtilTreeNode child = children[i];
			this.sortChildren(child);
		}
	}
	
	/**
	 * Unlike changeCountsToProbablities, every rule count in the tree is divided by one grand
	 * total. Example: counts 2 and 6 anywhere in the tree become 0.25 and 0.75.
	 */
	public void changeCountsToProbablities2() {
		if(!holdsProbability) {
			holdsProbability = true;
			UtilTreeNode currentNode;
			// Normalize by the total count over the whole tree
			int totalCount = 0;
			currentNode = (UtilTreeNode) this.getRoot();
			Enumeration e;
			e = currentNode.breadthFirstEnumeration();
			while(e.hasMoreElements()) {
				currentNode = (UtilTreeNode) e.nextElement();
				HashMap hm = currentNode.getHashMap();
				if(hm != null) {
					Iterator valueIte = hm.values().iterator();
					while(valueIte.hasNext()) {
						Int value = (Int) valueIte.next();
						// The total is kept in an int, and a tree whose counts are all zero leads
						// to 0.0/0.0, which gives NaN probabilities.
						totalCount += value.intValue();
					}
				}
			}
			currentNode = (UtilTreeNode) this.getRoot();
			// The conversion goes through changeToProbNext2 rather than a full enumeration, so
			// only maps held by the children of the first SyntacticSymbol node on each path are
			// rewritten. The total, however, was taken over every map in the tree.
			this.changeToProbNext2(currentNode, totalCount);
		}
	}
	
	/**
	 * Walks down through nodes that are not symbols and stops at each SyntacticSymbol node, so no
	 * node below a symbol node is visited again.
	 */
	private void changeToProbNext2(UtilTreeNode currentNode, int totalCount) {
		UtilTreeNode[] children = (UtilTreeNode[]) currentNode.getChildren();
		for(int i = 0; i < children.length; i++) {
			UtilTreeNode child = children[i];
			if(child.getUserObject() instanceof SyntacticSymbol)
				this.changeToProbState2(child, totalCount);
			else this.changeToProbNext2(child, totalCount);
		}
	}
	
	/**
	 * Every child of a symbol node must carry a non-null map of Int values; a null map raises
	 * NullPointerException and any other value type raises ClassCastException.
	 */
	private void changeToProbState2(UtilTreeNode currentNode, int totalCount) {
		UtilTreeNode[] children = (UtilTreeNode[]) currentNode.getChildren();
		for(int i = 0; i < children.length; i++) {
			UtilTreeNode child = children[i];
			HashMap hm = child.getHashMap();
			Iterator ite = hm.keySet().iterator();
			while(ite.hasNext()) {
				Object key = ite.next();
				Int value = (Int) hm.get(key);
				hm.put(key, new Doublef((double) value.intValue()/(double) totalCount));
			}
		}
	}
	
	
	/**
	 * Shares the holdsProbability guard, so once it has run, the other probability passes do
	 * nothing.
	 */
	public void selectiveTailRecurse() {
		if(!holdsProbability) {
			holdsProbability = true;
			UtilTreeNode currentNode;
			currentNode = (UtilTreeNode) this.getRoot();
			this.selectiveTailRecurseNext(currentNode);
		}
	}

	/**
	 * For each child, a SyntacticSymbol node is normalized by changeToProbState and any other node
	 * is searched further by changeToProbNext.
	 */
	private void selectiveTailRecurseNext(UtilTreeNode currentNode) {
		UtilTreeNode[] children = (UtilTreeNode[]) currentNode.getChildren();
		for(int i = 0; i < children.length; i++) {
			UtilTreeNode child = children[i];
			if(child.getUserObject() instanceof SyntacticSymbol)
				this.changeToProbState(child);
			else this.changeToProbNext(child);
		}
	}

	/**
	 * Same per-state normalization as changeToProbState (total over all children's maps, then each
	 * count divided by it), but it stores java.lang.Double values instead of Doublef.
	 */
	private void selectiveTailRecurseState(UtilTreeNode currentNode) {
		int totalCount = 0;
		UtilTreeNode[] children = (UtilTreeNode[]) currentNode.getChildren();
		for(int i = 0; i < children.length; i++) {
			UtilTreeNode child = children[i];
			HashMap hm = child.getHashMap();
			Iterator ite = hm.values().iterator();
			while(ite.hasNext()) {
				Int value = (Int) ite.next();
				totalCount += value.intValue();
			}
		}
		for(int i = 0; i < children.length; i++) {
			UtilTreeNode child = children[i];
			HashMap hm = child.getHashMap();
			Iterator ite = hm.keySet().iterator();
			while(ite.hasNext()) {
				Object key = ite.next();
				Int value = (Int) hm.get(key);
				hm.put(key, new Double((double) value.intValue()/(double) totalCount));
			}
		}
	}

	
	/**
	 * Per-state normalization: the counts below each symbol node are made to sum to 1 on their
	 * own, unlike changeCountsToProbablities2, which uses one total for the whole tree.
	 */
	public void changeCountsToProbablities() {
		if(!holdsProbability) {
			holdsProbability = true;
			UtilTreeNode currentNode;
			currentNode = (UtilTreeNode) this.getRoot();
			this.changeToProbNext(currentNode);
		}
	}
	
	/**
	 * Nodes that are not symbols are only passed through. The first SyntacticSymbol node reached
	 * on each path is normalized, and its subtree is not searched further.
	 */
	private void changeToProbNext(UtilTreeNode currentNode) {
		UtilTreeNode[] children = (UtilTreeNode[]) currentNode.getChildren();
		for(int i = 0; i < children.length; i++) {
			UtilTreeNode child = children[i];
			if(child.getUserObject() instanceof SyntacticSymbol)
				this.changeToProbState(child);
			else this.changeToProbNext(child);
		}
	}
	
	/**
	 * Two passes over the same children. The first sums every Int count in all the children's
	 * maps. The second replaces each count with count/total as a Doublef. Example: child maps
	 * {r1:3} and {r2:1} give total 4, so r1 becomes 0.75 and r2 becomes 0.25. If all counts are
	 * zero, each value becomes NaN.
	 */
	private void changeToProbState(UtilTreeNode currentNode) {
		int totalCount = 0;
		UtilTreeNode[] children = (UtilTreeNode[]) currentNode.getChildren();
		for(int i = 0; i < children.length; i++) {
			UtilTreeNode child = children[i];
			HashMap hm = child.getHashMap();
			Iterator ite = hm.values().iterator();
			while(ite.hasNext()) {
				Int value = (Int) ite.next();
				totalCount += value.intValue();
			}
		}
		for(int i = 0; i < children.length; i++) {
			UtilTreeNode child = children[i];
			HashMap hm = child.getHashMap();
			Iterator ite = hm.keySet().iterator();
			while(ite.hasNext()) {
				Object key = ite.next();
				Int value = (Int) hm.get(key);
				hm.put(key, new Doublef((double) value.intValue()/(double) totalCount));
			}
		}
	}

	/**
	 * Normalizes each node's map on its own, over every node depth-first. Int and Integer values
	 * are both counted and converted to Double. Values of any other type are left out of the total
	 * and are not rewritten. Example: {a:1, b:3} becomes {a:0.25, b:0.75}.
	 */
	public void changeCountsToProbablitiesOld() {
		if(!holdsProbability) {
			holdsProbability = true;
			UtilTreeNode currentNode;
			Enumeration enu = ((UtilTreeNode) this.getRoot()).depthFirstEnumeration();
			while (enu.hasMoreElements()) {
				currentNode = (UtilTreeNode) enu.nextElement();
				int totalCount = 0;
				HashMap hashMap = currentNode.getHashMap();
				if(hashMap != null) {
					Iterator valueIte = hashMap.values().iterator();
					while(valueIte.hasNext()) {
						Object hashMapValue = valueIte.next();
						if(hashMapValue instanceof Int) {
							Int tempInt = (Int) hashMapValue;
							totalCount += tempInt.intValue();
						}
						else if(hashMapValue instanceof Integer) {
							Integer tempInt = (Integer) hashMapValue;
							totalCount += tempInt.intValue();
						}
					}
					Iterator keyIte = hashMap.keySet().iterator();
					while(keyIte.hasNext()) {
						Object key = keyIte.next();
						double prob;
						Object hashMapValue = hashMap.get(key);
						if(hashMapValue instanceof Int) {
							Int tempInt = (Int) hashMapValue;
							prob = (double) tempInt.intValue() / (double) totalCount;
							hashMap.put(key, new Double(prob));
						}
						else if(hashMapValue instanceof Integer) {
							Integer tempInt = (Integer) hashMapValue;
							prob = (double) tempInt.intValue() / (double) totalCount;
							hashMap.put(key, new Double(prob));
						}
					}
				}
			}
		}
	}


	public void convertToTopAsLatestStack() {
	}
	
	/**
	 * Post-order: the whole subtree is handled before mom itself, so a Rule node is moved only
	 * after everything below it has been moved under grandmom.
	 */
	private void checkChildren(DefaultMutableTreeNode mom, DefaultMutableTreeNode grandmom) {
		for(int i = 0; i < mom.getChildCount(); i++) {
			DefaultMutableTreeNode child = 
				(DefaultMutableTreeNode) mom.getChildAt(i);
			this.checkChildren(child, grandmom);
		}
		if(mom.getUserObject() instanceof Rule) {
			this.makeNewStateNode(mom, grandmom);
		}
	}

	/**
	 * Rebuilds the Rule node's path as a chain under grandmom in reverse order. The node's own
	 * object comes first, then its parent's, and so on up to the child of the root. Index 0 is
	 * skipped because getUserObjectPath starts at the root. Example: path [root, S, NP, r] adds r,
	 * then NP under it, then S under that, and r's former children end up under S.
	 */
	private void makeNewStateNode(DefaultMutableTreeNode mom, DefaultMutableTreeNode grandmom) {
		DefaultMutableTreeNode prevNode = grandmom;
		Object[] stateStack =  mom.getUserObjectPath();
		for(int i = stateStack.length - 1; i >  0 ; i--) {
			DefaultMutableTreeNode currentNode = 
				new DefaultMutableTreeNode(stateStack[i]);
			prevNode.add(currentNode);
			prevNode = currentNode;
		}
		// The old Rule node is detached before its children are moved, so only the newly built
		// chain remains in the tree.
		mom.removeFromParent();
		// adding a child to prevNode removes it from mom, so always take the first one
		while(mom.getChildCount() > 0) {
			DefaultMutableTreeNode child = (DefaultMutableTreeNode) mom.getChildAt(0);
			prevNode.add(child);
		}
	}
	
	/**
	 * Turns each map leaf into the bottom of a reordered path and then drops the two old top
	 * levels. Example: root → S → NP → r → {map} becomes New Root → r → S → NP → {map}. Empty map
	 * leaves are removed first so they do not get copies of the top symbols.
	 */
	public void convertToPreTerminalLastStyle() {
		if(!this.preTerminalLastStyle) {
			this.preTerminalLastStyle = true;
			SearchTree tm = this;
			DefaultMutableTreeNode rootNode 
				= (DefaultMutableTreeNode)tm.getRoot();
			this.eliminateEmptyHashmapNodes();
			Enumeration stackStates = rootNode.children();
			//change the order of tree node
			while(stackStates.hasMoreElements()) {
				DefaultMutableTreeNode rootSym 
					= (DefaultMutableTreeNode) stackStates.nextElement();
				Object rootSymObj = rootSym.getUserObject();
				Enumeration nextSyms = rootSym.children();
				while(nextSyms.hasMoreElements()) {
					DefaultMutableTreeNode nextSym
						= (DefaultMutableTreeNode) nextSyms.nextElement();
					Object nextSymObj = nextSym.getUserObject();
					
					// Leaves are gathered into a list before any of them is moved. Moving a node
					// while the breadth-first enumeration is still running would disturb the
					// enumeration.
					ArrayList leavesList = new ArrayList();
					Enumeration enu = nextSym.breadthFirstEnumeration();
					while(enu.hasMoreElements()) {
						DefaultMutableTreeNode valueNode
							= (DefaultMutableTreeNode) enu.nextElement();
						Object value = valueNode.getUserObject();
						if(valueNode.isLeaf() 
								&& value instanceof HashMap)
							leavesList.add(valueNode);
					}
					
					Iterator leaves = leavesList.iterator();
					while(leaves.hasNext()) {
						DefaultMutableTreeNode leaf
							= (DefaultMutableTreeNode) leaves.next();
						DefaultMutableTreeNode parent 
							= (DefaultMutableTreeNode) leaf.getParent();
						DefaultMutableTreeNode newRoot 
							= new DefaultMutableTreeNode(rootSymObj);
						DefaultMutableTreeNode newNextSym
							= new DefaultMutableTreeNode(nextSymObj);
						// Adding the leaf to newNextSym detaches it from its old parent. Each leaf
						// therefore ends up exactly once, two levels lower, under fresh copies of
						// its top-level symbol and next symbol. Leaves with the same symbols get
						// separate copies, which mergeNodes joins later.
						parent.add(newRoot);
						newRoot.add(newNextSym);
						newNextSym.add(leaf);
					}
				}
			}
			//merge nodes
			ArrayList topNodesList = new ArrayList();
			// Collects the nodes found three levels down (the children of each next-symbol node).
			// These become the tops of the new tree, and the first two old levels are discarded.
			stackStates = rootNode.children();
			while(stackStates.hasMoreElements()) {
				DefaultMutableTreeNode rootSym
					= (DefaultMutableTreeNode) stackStates.nextElement();
				Enumeration nextSyms = rootSym.children();
				while(nextSyms.hasMoreElements()) {
					DefaultMutableTreeNode nextSym 
						= (DefaultMutableTreeNode) nextSyms.nextElement();
					Enumeration topNodes = nextSym.children();
					while(topNodes.hasMoreElements())
						topNodesList.add(topNodes.nextElement());
				}
			}
			// The new root's label is a plain String, so mergeNodes never merges the root with
			// anything. The list is filled completely before the nodes are re-parented here,
			// because add detaches each node from the old tree.
			DefaultMutableTreeNode newRoot 
				= new DefaultMutableTreeNode("New Root");
			Iterator topNodes = topNodesList.iterator();
			while(topNodes.hasNext())
				newRoot.add((DefaultMutableTreeNode) topNodes.next());
			// Merging runs before setRoot, so the model only ever exposes the already merged tree.
			this.mergeNodes(newRoot);
			this.setRoot(newRoot);
		}
	}
	
	/**
	 * Removes each leaf whose user object is an empty HashMap. All leaves are listed before any is
	 * removed. As a result, a parent that becomes a leaf only because of these removals stays in
	 * the tree, since it was not a leaf when the list was made.
	 */
	public void eliminateEmptyHashmapNodes() {
		SearchTree tm = this;
		DefaultMutableTreeNode rootNode 
			= (DefaultMutableTreeNode)tm.getRoot();
		Enumeration topNodes = rootNode.breadthFirstEnumeration();
		ArrayList leavesList = new ArrayList();
		while(topNodes.hasMoreElements()) {
			DefaultMutableTreeNode topNode
				= (DefaultMutableTreeNode) topNodes.nextElement();
			if(topNode.isLeaf())
				leavesList.add(topNode);
		}
		Iterator leaves = leavesList.iterator();
		while(leaves.hasNext()) {
			DefaultMutableTreeNode leaf
				= (DefaultMutableTreeNode) leaves.next();
			if(leaf.getUserObject() instanceof HashMap) {
				HashMap hashMap = (HashMap) leaf.getUserObject();
				if(hashMap.isEmpty()) 
					leaf.removeFromParent();
			}
		}
	}
	
	public void mergeNodesInSearchTree() {
		this.mergeNodesRecursively((UtilTreeNode)this.getRoot());
	}
	
	/**
	 * Detaches all children and adds them back one at a time through UtilTreeNode.add, so whatever
	 * that add does with a child it receives is applied to every child. The child list is read
	 * again afterwards, so the recursion follows the children the node holds after the re-adding.
	 */
	private void mergeNodesRecursively(UtilTreeNode currentNode) {
		UtilTreeNode[] children = (UtilTreeNode[])currentNode.getChildren();
		currentNode.removeAllChildren();
		for(int i = 0; i < children.length; i++) {
			currentNode.add(children[i]);
		}
		children = (UtilTreeNode[])currentNode.getChildren();
		for(int i = 0; i < children.length; i++)
			this.mergeNodesRecursively(children[i]);
	}
	
	public void mergeNodes() {
		this.mergeNodes((UtilTreeNode) this.getRoot());
	}
	
	/**
	 * For a non-root node, it scans only the siblings after it. A sibling is merged into this node
	 * when both are Rules that are equal, or both are SyntacticSymbols that are equal. Earlier
	 * siblings were already compared when they were the node being handled. Nodes holding other
	 * objects, such as maps or the String root, are never merged.
	 */
	private void mergeNodes(DefaultMutableTreeNode node) {
		Object obj = node.getUserObject();
		if(!node.isRoot()) {
			DefaultMutableTreeNode parent
				= (DefaultMutableTreeNode)node.getParent();
			DefaultMutableTreeNode prevSibling
				= (DefaultMutableTreeNode)parent.getChildAfter(node);
			while(prevSibling != null) {
				if(obj instanceof Rule) {
					Object siblingObj = prevSibling.getUserObject();
					if(siblingObj instanceof Rule) {
						Rule rule = (Rule) siblingObj;
						if(((Rule)obj).equals(rule))
							prevSibling = this.mergeNode(prevSibling, node);
					}
				}
				else if(obj instanceof SyntacticSymbol) {
					Object siblingObj = prevSibling.getUserObject();
					if(siblingObj instanceof SyntacticSymbol) {
						SyntacticSymbol sibling = (SyntacticSymbol) siblingObj;
						if(obj.equals(sibling))
							prevSibling = this.mergeNode(prevSibling, node);
					}
				}
				prevSibling = (DefaultMutableTreeNode) parent.getChildAfter(prevSibling);
				
			}
		}
		// Children are recursed into only after merging, so children gathered from several equal
		// siblings are themselves merged at the next level.
		if(!node.isLeaf()) {
			DefaultMutableTreeNode child
				= (DefaultMutableTreeNode)node.getFirstChild();
			while(child != null) {
				this.mergeNodes(child);
				child = (DefaultMutableTreeNode)node.getChildAfter(child);
			}
		}
	}
	
	/**
	 * Moves every child of node under node2merge. Each add detaches the child from node, so taking
	 * the first child each time empties node and ends the loop. A child that is neither a Rule nor
	 * a symbol is reported on standard output but is moved anyway.
	 */
	private DefaultMutableTreeNode mergeNode(
			DefaultMutableTreeNode node, DefaultMutableTreeNode node2merge) {
		DefaultMutableTreeNode mom 
			= (DefaultMutableTreeNode) node2merge.getParent();
		while(!node.isLeaf()) {
			DefaultMutableTreeNode child = (DefaultMutableTreeNode) node.getFirstChild();
			Object childObj = child.getUserObject();
			if(childObj instanceof Rule ||
					childObj instanceof SyntacticSymbol)
					node2merge.add(child);
			else {
				System.out.println("Error detected : node is not Rule nor Symbol nor HashMap. class : " + childObj.getClass().getName() + ", object : " + childObj + ", root?" + child.isRoot());
				node2merge.add(child);
			}
		}
		// The node before the one being removed is looked up before removal, so the caller can
		// continue its scan from a position that still exists. Because node comes after
		// node2merge, this predecessor is never null.
		DefaultMutableTreeNode retNode = (DefaultMutableTreeNode) mom.getChildBefore(node);
		node.removeFromParent();
		return retNode;
	}
	
	/**
	 * Adds the Int counts of the second map into the first. For a key that the first map lacks,
	 * the same Int object is stored rather than a copy. Both maps then share it, and a later
	 * in-place add through either map shows up in both.
	 */
	private static void mergeHashMap(HashMap mergeeHashMap, HashMap mergeHashMap) {
		Iterator keyIte = mergeHashMap.keySet().iterator();
		while(keyIte.hasNext()) {
			Object key = keyIte.next();
			Int mergeInt = (Int) mergeHashMap.get(key);
			Int mergeeInt = (Int) mergeeHashMap.get(key);
			if(mergeeInt == null)
				mergeeHashMap.put(key, mergeInt);
			else {
				mergeeInt.add(mergeInt.intValue());
			}
		}
	}
	
	public DefaultMutableTreeNode getCorrespondingNode(LinkedList ancestorList) {
		throw new Error("Unresolved compilation problem: \n\tThe method getSameUserObjectStringChildNode(DefaultMutableTreeNode, Object) is undefined for the type UtilTreeNode\n");
	}
	
	public HashMap getCadidateRulesNew(ParserState state, SyntacticSymbol posSym) {
		throw new Error("Unresolved compilation problem: \n\tThe method getParserState() is undefined for the type ParserState\n");
	}
	
	
	public HashMap getCadidateRules(ParserState state, SyntacticSymbol posSym, double posBlend) {
		throw new Error("Unresolved compilation problem: \n\tThe method getParserState() is undefined for the type ParserState\n");
	}
	
	/**
	 * With a lexical symbol, the result is a new map that mixes the lexical rules with the pos
	 * rules. Without one, it is the pos node's own map from the tree, or null. Example with
	 * posBlend 0.2: lexical r=0.5 and pos r=0.4 give 0.5×0.8 + 0.4×0.2 = 0.48. A rule found only
	 * in the pos map gets 0.2 times its pos value.
	 */
	private HashMap getPosAndLexicalRules(
			UtilTreeNode root, SyntacticSymbol lexicalSym, SyntacticSymbol posSym,
			double posBlend) {
		HashMap hm = null;
		HashMap posHashMap = null;
		HashMap lexicalHashMap = null;
		UtilTreeNode child = null;
		if(lexicalSym != null) {
			//First, check lexical rule
			if(root != null) {
				child = (UtilTreeNode) root.getChild(lexicalSym);
				if(child != null)
					lexicalHashMap = child.getHashMap();
				child = (UtilTreeNode) root.getChild(posSym);
				if(child != null)
					posHashMap = child.getHashMap();
				// Copying the lexical map into a new map first, with ratio 1.0, creates fresh
				// Doublef objects. The (1-ratio) scaling in blendHashMap then changes those copies
				// rather than the probabilities stored in the tree.
				if(lexicalHashMap == null) {
					hm = this.blendHashMap(new HashMap(), posHashMap, posBlend);
				}
				else
					hm = this.blendHashMap(this.blendHashMap(new HashMap(), lexicalHashMap, 1.0d), posHashMap, posBlend);
			}
		}
		else {
			if(root != null) {
				child = (UtilTreeNode) root.getChild(posSym);
				if(child != null)
					hm = child.getHashMap();
			}
		}
		return hm;
	}
	
	/**
	 * Mutates and returns mainHashMap. Every entry already there is scaled by (1-ratio), then each
	 * blended entry is added in scaled by ratio. Example with ratio 0.3: main {a:1.0} and blend
	 * {a:0.5, b:1.0} give a=0.85 and b=0.3. If hashMap2blend is null, main is returned with no
	 * scaling at all. All values must be Doublef.
	 */
	public HashMap blendHashMap(
			HashMap mainHashMap, HashMap hashMap2blend, double ratio) {
		if(hashMap2blend != null) {
			Iterator ite = mainHashMap.keySet().iterator();
			while(ite.hasNext()) {
				Object key = ite.next();
				Doublef prob = (Doublef) mainHashMap.get(key);
				// The scaling is done on the Doublef objects held in the main map, so the map's
				// entries change without any put.
				prob.multiply(1-ratio);
			}
			ite = hashMap2blend.keySet().iterator();
			while(ite.hasNext()) {
				Object key = ite.next();
				Doublef prob = (Doublef) hashMap2blend.get(key);
				Doublef probOrig = (Doublef) mainHashMap.get(key);
				// A key found only in the blend map gets a new Doublef, so the blend map's own
				// values are never modified.
				if(probOrig == null)
					mainHashMap.put(key, new Doublef(prob.doubleValue()*ratio));
				else {
					probOrig.setValue(prob.doubleValue()*ratio + probOrig.doubleValue());
				}
			}
			return mainHashMap;
		}
		else return mainHashMap;
	}
	
	public HashMap getCadidateRulesOldNew(ParserState state, SyntacticSymbol posSym) {
		throw new Error("Unresolved compilation problem: \n\tThe method getStackClone() is undefined for the type ParserState\n");
	}
	
	public HashMap getCadidateRulesOld(ParserState state, SyntacticSymbol posSym) {
		throw new Error("Unresolved compilation problem: \n\tThe method getStackClone() is undefined for the type ParserState\n");
	}
	
	/**
	 * Follows the path from the root to the rootSymbol child and then to its nextSym child, and
	 * returns that node's own map, not a copy. It returns null if either step finds no child. The
	 * special root name WILDCARD merges candidates from several root symbols into one new map.
	 */
	private HashMap getCadidateRules(
			LinkedList stack, SyntacticSymbol rootSymbol, SyntacticSymbol nextSym) {
		UtilTreeNode currentNode = (UtilTreeNode)this.getRoot();
		if(rootSymbol.toString().equals("WILDCARD")) {
			// collect candidates under every root symbol whose name has no "--"
			HashMap hm = new HashMap();
			UtilTreeNode[] children = (UtilTreeNode[])currentNode.getChildren();
			// Root symbols whose text contains "--" are left out of the wildcard search.
			Pattern p = Pattern.compile("--");
			for(int i = 0; i < children.length; i++) {
				UtilTreeNode child = children[i];
				Object userObj = child.getUserObject();
				if(userObj instanceof SyntacticSymbol) {
					if(!p.matcher(userObj.toString()).find()) {
						// putAll lets a later root symbol's entry replace an earlier one for the
						// same rule key. The values placed in the new map are the tree's own
						// objects.
						currentNode = (UtilTreeNode)child.getChild(nextSym);
						if(currentNode != null)
							hm.putAll(currentNode.getHashMap());
					}
				}
			}
			return hm;
		}
		else {
			currentNode = (UtilTreeNode)currentNode.getChild(rootSymbol);
			if(currentNode != null)
				currentNode = (UtilTreeNode)currentNode.getChild(nextSym);
			if(currentNode != null)
				return currentNode.getHashMap();
			else
				return null;
		}
	}
	
	public void replaceSymbolsInSearchTree() {
		UtilTreeNode node = (UtilTreeNode) this.getRoot();
		replaceSymbolsInSearchTree(node);
	}
	
	private void replaceSymbolsInSearchTree(UtilTreeNode currentNode) {
		throw new Error("Unresolved compilation problem: \n\tThe method isMerged() is undefined for the type SyntacticSymbol\n");
	}
	
	public void changeReferences(RuleSet ruleSet) {
		throw new Error("Unresolved compilation problem: \n\tThe method addSymbol(SyntacticSymbol) in the type RuleSet is not applicable for the arguments (String, boolean)\n");
	}
	
	private Rule getRuleFrom(RuleSet ruleSet, Rule targetRule) {
		throw new Error("Unresolved compilation problem: \n\tThe method addSymbol(SyntacticSymbol) in the type RuleSet is not applicable for the arguments (String, boolean)\n");
	}

	public boolean isWithoutRoot() {
		return withoutRoot;
	}

	public boolean isHoldProbability() {
		return holdsProbability;
	}

	public boolean isPreTerminalLastStyle() {
		return preTerminalLastStyle;
	}

	public void setSymsLastStyle(boolean symsLastStyle) {
		this.symsLastStyle = symsLastStyle;
	}

	public boolean isStackConsidered() {
		return stackConsidered;
	}

	public void setStackConsidered(boolean stackConsidered) {
		this.stackConsidered = stackConsidered;
	}

	public boolean isTopAsLatestStack() {
		return topAsLatestStack;
	}

	public void setTopAsLatestStack(boolean topAsLatestStack) {
		this.topAsLatestStack = topAsLatestStack;
	}

	public boolean isChangedToProbability() {
		return changedToProbability;
	}

	public void setChangedToProbability(boolean changedToProbability) {
		this.changedToProbability = changedToProbability;
	}

	public boolean isParentAnnotated() {
		return parentAnnotated;
	}

	public void setParentAnnotated(boolean parentAnnotated) {
		this.parentAnnotated = parentAnnotated;
	}

	public boolean isTailRecursed() {
		return tailRecursed;
	}

	public void setTailRecursed(boolean tailRecursed) {
		this.tailRecursed = tailRecursed;
	}

	public boolean isNonLCSubstituted() {
		return nonLCSubstituted;
	}

	public void setNonLCSubstituted(boolean nonLCSubstituted) {
		this.nonLCSubstituted = nonLCSubstituted;
	}

	public boolean isStackRule() {
		return stackRule;
	}

	public boolean isPreterminalsLexicalized() {
		return preterminalsLexicalized;
	}

	public void setPreterminalsLexicalized(boolean preterminalsLexicalized) {
		this.preterminalsLexicalized = preterminalsLexicalized;
	}

	public static void main(String[] args) {
		throw new Error("Unresolved compilation problems: \n\tThe method loadRuleSetFrom(File) is undefined for the type RuleSet\n\tThe method loadRuleSetFrom(File) is undefined for the type RuleSet\n\tThe method saveRuleSetTo(File) is undefined for the type RuleSet\n\tThe method loadRuleSetFrom(File) is undefined for the type RuleSet\n\tThe method saveRuleSetTo(File) is undefined for the type RuleSet\n");
	}

	
}
