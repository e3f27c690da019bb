/*
 * Parses a sequence of preterminal symbols with a probabilistic context-free grammar and rebuilds
 * a derivation tree from the best surviving state. parseSentence seeds a state set with the root
 * state, then feeds each input symbol to candidates. candidates alternates null-symbol left-corner
 * expansions with expansions over the input through candidateStep, keeping the states that
 * consumed the input. After the last symbol, finishSentence applies epsilon expansions until no
 * states remain. makeDerivationTree replays the rules along the first finished state's path, and
 * attachTerminals hangs the words under the leaves. The grammar, the score coefficient and the
 * beam size are shared by every step.
 */
package treebank.parser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.TreeNode;

import calbezo.FloatMap;
import calbezo.beans.PropertyViewer;
import calbezo.data.DataBaseIO;
import calbezo.data.PropertiesIdentification;
import calbezo.gui.ScrollTestFrame;
import calbezo.gui.TestFrame;

import treebank.CFGRule;
import treebank.DerivationNode;
import treebank.DerivationTree;
import treebank.EvalbK;
import treebank.EvalbList;
import treebank.PCFGRuleSet;
import treebank.PennTreeBuffer;
import treebank.RuleSet;
import treebank.SyntacticSymbol;

import treeviewer.TreeViewer;

/**
 * A PCFG parser based on leftcorner parsing.
 * 
 * @see treebank.parser.ParserState
 * @see treebank.parser.ParserStateSet
 * 
 */
public class PCFGParser extends Parser {
    /**
     * Grammar queried by candidateStep for left-corner rules, and handed to each ParserState when
     * it expands candidates or epsilon rules.
     */
    protected PCFGRuleSet ruleSet;

    /**
     * Multiplier in the threshold that candidateStep passes to pickRuleOver, and the cutoff passed
     * to applyCandidates and finishSentence; main uses 0.0001.
     */
    private float minimumCoefficient;
    /**
     * Capacity of every ParserStateSet built in candidates; finishSentence uses Integer.MAX_VALUE
     * instead, so the final expansion is not limited by it.
     */
    private int beamSize = Integer.MAX_VALUE;

    public PCFGParser(PCFGRuleSet ruleSet, float minimumCoefficient,
            int beamSize) {
        this.ruleSet = ruleSet;
        this.minimumCoefficient = minimumCoefficient;
        this.beamSize = beamSize;
    }

    public PCFGParser(RuleSet ruleSet) {
    }

    /**
     * 文の構文解析を行う。
     * 
     * @param preterminals
     *            inputs array for parsing
     * @param terminals
     *            inputs array for printing
     * @param sysout
     *            output
     * @return derivation tree, or null if no parse was found.
     */
    public DerivationTree parseSentence(SyntacticSymbol[] preterminals,
            SyntacticSymbol[] terminals, boolean sysout) {
        System.out.println("sentence input: " + Arrays.deepToString(preterminals));

        System.out.print("input words: ");
        // Each symbol's search starts from the states left by the previous symbol, and the first
        // one starts from the root state alone.
        ParserStateSet states = new ParserStateSet(beamSize);
        states.add(ParserState.getRootStateClone());
        for (int i = 0; i < preterminals.length; i++) {
            SyntacticSymbol symbol = preterminals[i];
            System.out.print(" " + symbol);

            // The state set is replaced by the states that consumed this symbol. If none did,
            // later calls receive an empty set and the method ends up returning null.
            states = candidates(states, symbol, sysout);
        }

        // parsing done. Find legal candidate and return tree;
        if (sysout) {
            System.out
                    .println("finishing setence by filling with EPSILON rules ...");
        }
        // The result is the foundTree set that applyEpsilonCandidates fills, not the states still
        // expanding.
        states = finishSentence(states, minimumCoefficient, sysout);

        // Null means no state survived both the word-by-word search and the epsilon completion.
        if (states.isEmpty()) {
            return null;
        }
        if (sysout) {
            System.out
                    .println("creating a derivation tree from the first candidate ...");
        }
        // Only the first state of the set becomes a tree; the other finished states are dropped.
        DerivationTree tree = makeDerivationTree(states.first());

        if (sysout) {
            System.out.println("attaching terminals ...");
        }
        // The rebuilt tree ends in preterminal leaves, so the words are added as children beneath
        // them, in order.
        attachTerminals(terminals, tree);

        return tree;
    }

    /**
     * <pre>
     * 文末までの各候補状態から、epsilon 展開を使い、文が成立するまでツリーを成長させる。
     * 文が生成されなくなった場合は、候補がなくなり、空の ParserStateSet を返す。
     * </pre>
     */
    private ParserStateSet finishSentence(ParserStateSet candidates,
            float cutoffRelative, boolean sysout) {
        // Holds the output of one round of epsilon expansion, which becomes the next round's
        // input.
        ParserStateSet newCandidates = new ParserStateSet(Integer.MAX_VALUE);

        // Collects results across all rounds, so a state found in an early round is kept after its
        // branch dies out.
        ParserStateSet foundTree = new ParserStateSet(Integer.MAX_VALUE);

        // The loop ends only when a round produces no new states, so termination depends on
        // applyEpsilonCandidates.
        while (true) {
            if (candidates.size() == 0) { // provided input was vanished.
                if (sysout) {
                    System.out.println("newStates size:"
                            + newCandidates.size());
                    if (!foundTree.isEmpty())
                        System.out.println("N -> T\t" + foundTree.size()
                                + "\t" + foundTree.first().dumpState());
                }
                return foundTree;
            }
            for (Iterator<ParserState> iter = candidates.iterator(); iter
                    .hasNext();) {
                ParserState state = iter.next();
                state.applyEpsilonCandidates(newCandidates, foundTree,
                        cutoffRelative, ruleSet);
            }
            candidates = newCandidates;
            // A fresh set per round keeps applyEpsilonCandidates from adding to the set that is
            // being iterated.
            newCandidates = new ParserStateSet(Integer.MAX_VALUE);
        }
    }

    private void attachTerminals(SyntacticSymbol[] inputs,
            DerivationTree parsed_tree) {
        // Leaves are matched to inputs by position, so the order of this list decides which word
        // goes under which leaf.
        List<DerivationNode> parsed_list = parsed_tree.getRoot().getLeafNodes();
        System.out.println("size; " + inputs.length + "/" + parsed_list.size());

        int i = 0; // index into inputs; epsilon leaves consume no input
        for (int j = 0; j < parsed_list.size(); j++) {
            DerivationNode leaf = parsed_list.get(j);
            SyntacticSymbol nodeSym = (SyntacticSymbol) leaf.getUserObject();
            // An epsilon leaf gets an epsilon child and consumes no input. For example, leaves
            // [NN, ε, VB] with inputs [dog, runs] give NN→dog, ε→ε and VB→runs.
            if (nodeSym.isEpsilon())
                leaf.add(new DerivationNode(SyntacticSymbol.epsilonSymbol));
            else {
                // There must be at least as many inputs as non-epsilon leaves; any extra inputs
                // are left unattached.
                SyntacticSymbol symbol = inputs[i];
                DerivationNode child = new DerivationNode(symbol);
                leaf.add(child);
                i++;
            }
        }
    }

    /**
     * Rebuilds a derivation tree by replaying the rules applied along the path
     * to the given state.
     * 
     * @param lastState
     * @return
     */
    private DerivationTree makeDerivationTree(ParserState lastState) {
        DerivationNode<SyntacticSymbol> root = new DerivationNode<SyntacticSymbol>(
                SyntacticSymbol.rootSymbol);
        DerivationNode currnode = root;
        // Holds the nonterminal children that still await expansion, with the leftmost pending one
        // on top.
        Stack<DerivationNode> leftorder_stack = new Stack<DerivationNode>();

        // Rules are replayed in the array order of this path, which must match the order in which
        // they were applied.
        TreeNode[] states = lastState.getPath();

        System.out.println("states: " + states.length);
        for (int i = 0; i < states.length; i++) {
            ParserState state = (ParserState) states[i];
            CFGRule rule = state.getAppliedRule();

            // A state with no applied rule adds no nodes.
            if (rule == null)
                continue;

            System.out.println(leftorder_stack.size() + " currNode: " + currnode.getUserObject() + "\trule: " + rule.toString() + "\t" + leftorder_stack.toString());

            DerivationNode nextnode = null;
            // Stays false until the first nonterminal child of the current rule has been taken as
            // the next node.
            boolean keepcurr = false;

            // <CORE>
            int stackBase = leftorder_stack.size();
            // Example: for the rule S → NP VP PP with the stack [X], stackBase is 1. NP becomes
            // nextnode, VP is inserted at 1 giving [X, VP], then PP gives [X, PP, VP]. Later pops
            // return VP, then PP, then X.
            SyntacticSymbol[] children = rule.getChildSymbols();
            for (int j = 0; j < children.length; j++) {
                SyntacticSymbol symbol = children[j];
                DerivationNode child = new DerivationNode(symbol);
                currnode.add(child);

                // Terminal and epsilon children stay as leaves and never enter the stack.
                if (symbol.isNonTerminal() && !symbol.isEpsilon()) {
                    if (keepcurr) // push mode
                        leftorder_stack.insertElementAt(child, stackBase);
                    else
                        // first nonterminal becomes the next node
                        nextnode = child;

                    // After the first nonterminal, every further one is pushed in right-to-left
                    // order, so the stack returns the leftmost pending one first.
                    keepcurr = true;
                }
            }
            // </CORE>

            if (nextnode == null) {
                // completed
                if (leftorder_stack.isEmpty()){
                    // No nonterminal is pending, so the tree is complete and any states left on
                    // the path are ignored.
                    break;
                }
                // A rule with no nonterminal children closes this branch, so expansion resumes at
                // the leftmost pending nonterminal.
                nextnode = leftorder_stack.pop();
            }

            // The next applied rule on the path expands this node.
            currnode = nextnode;
        }
        return new DerivationTree(root);
    }

    /**
     * Applies left-corner rules for the next input to the given states,
     * alternating with nullSymbol left-corner expansions, and returns the
     * states that accepted the input.
     */
    public ParserStateSet candidates(ParserStateSet candidates,
            SyntacticSymbol nextInput, boolean sysout) {
        // Input to the null-symbol expansion of the current round.
        ParserStateSet beforeApply = new ParserStateSet(this.beamSize);
        ParserStateSet afterApply = new ParserStateSet(this.beamSize);
        // Gathers every state that consumed nextInput, from the direct step and from each round.
        ParserStateSet found = new ParserStateSet(this.beamSize);
        // Best score so far, starting at 1. candidateStep uses it to scale the rule threshold and
        // returns the updated value.
        float star = 1f;

        beforeApply.addAll(candidates);
        // First tries nextInput directly as the left corner of each incoming state.
        star = candidateStep(nextInput, candidates, found, star);

        if (sysout && !found.isEmpty()) {
            System.out.println("init -> T\t" + found.size() + "\t"
                    + found.first().dumpState());
        }
        // At most three rounds run: i is 1, 2 and 3 on the checks, and the third check breaks out
        // of the loop.
        int i = 1;
        do {
            // recursively apply nullSymbol-LC rules against candidates
            star = candidateStep(SyntacticSymbol.nullSymbol, beforeApply,
                    afterApply, star);

            // and then, apply the rules of nextInput.
            star = candidateStep(nextInput, afterApply, found, star);

            // The null-expanded states become the next round's input. Because afterApply is then
            // cleared, the while test compares that input with an empty set.
            beforeApply.clear();
            beforeApply.addAll(afterApply);
            afterApply.clear();
            if (i++ == 3)
                break;
            if (sysout && !found.isEmpty())
                System.out.println("N -> T\t" + found.size() + "\t"
                        + found.first().dumpState());

        } while (!beforeApply.equals(afterApply));

        if (sysout && !found.isEmpty())
            System.out.println("init -> T\t" + found.size() + "\t"
                    + found.first().dumpState());

        return found;
    }

    /**
     * Expands each state with rules whose left corner is leftCorner, adds the results to
     * rawCandidates, and returns the possibly raised best score.
     */
    private float candidateStep(SyntacticSymbol leftCorner,
            ParserStateSet candidates, ParserStateSet rawCandidates, float star) {
        for (Iterator<ParserState> iter = candidates.iterator(); iter.hasNext();) {
            ParserState rawState = iter.next();
            // Threshold = star / state score × coefficient. For example, star 0.02, score 0.5 and
            // coefficient 0.0001 give 0.000004, so the threshold grows as a state falls behind the
            // best score.
            FloatMap<CFGRule> rules = ruleSet.pickRuleOver(rawState.getCurrentSymbol(),
                    leftCorner, star / rawState.getScore() * minimumCoefficient);
            // A null map and an empty map both mean that no rule applies from this state's current
            // symbol.
            if (rules == null)
                continue;
            if (rules.size() == 0)
                continue;
            // rawCandidates is shared across the whole loop, so the states expanded from every
            // input end up in the same set.
            rawState.applyCandidates(rules, rawCandidates, minimumCoefficient,ruleSet);
            // best score so far bounds the next rule lookup
            if (!rawCandidates.isEmpty())
                star = rawCandidates.first().getScore();
        }
        return star;
    }

    /**
     * test codes.
     * 
     * @param args
     */
    public static void main(String[] args) {
        // 0. load
        PCFGRuleSet ruleset = PCFGRuleSet.loadFrom(PCFGRuleSet.getWSJ2_21_bic());
        // Symbols are tied to this grammar before any tree is read.
        SyntacticSymbol.setRuleSet(ruleset);

        DataBaseIO dbio = new DataBaseIO();

        // 1.make a parser
        PCFGParser parser = new PCFGParser(ruleset, 0.0001f, 500);

        new TestFrame(new JScrollPane(new JTree(ruleset.getSearchTree()
                .toTreeModel())));

        PennTreeBuffer ptb = new PennTreeBuffer(PennTreeBuffer.COMBINED, 2, 2,
                true, ruleset);

        EvalbList elist = new EvalbList(dbio, ruleset);
        int unparsed_count = 0;
        List<DerivationTree> goldParsedSet = ptb.getAllTrees();
        for (Iterator<DerivationTree> iter = goldParsedSet.iterator(); iter
                .hasNext();) {
            DerivationTree goldParse = iter.next();
            System.out.println("\n" + goldParsedSet.indexOf(goldParse) + "/"
                    + goldParsedSet.size() + " skipped " + unparsed_count + " ");
            // Empty nodes are removed before the preterminals and terminals are read, so the gold
            // input holds no empty elements.
            goldParse.deleteEmptyNodes();
            // 2.a parse sentence
            SyntacticSymbol[] preterminals = goldParse.getPreterminalSymbols();
            SyntacticSymbol[] terminals = goldParse.getTerminalSymbols();
            // Progress output is turned off for batch evaluation.
            DerivationTree parserOutTree = parser.parseSentence(preterminals,
                    terminals, false);

            // Unparsed sentences are counted and left out of the evaluation.
            if (parserOutTree == null) {
                unparsed_count++;
                continue;
            }

            // These steps undo the grammar's transformations, so that the output can be compared
            // with the plain gold tree.
            parserOutTree.insertLeftCorner1Nodes();
            parserOutTree.deLeftCornerTransform2(true);
            parserOutTree.deBinarize();

            // 4. eval against gold
            EvalbK evalbk = new EvalbK(goldParse, parserOutTree,
                    new ArrayList(), new ArrayList(),
                    new ArrayList());
            // Matched unlabeled brackets divided by gold brackets; for example, 18 of 20 prints
            // 0.9.
            System.out.println("precision: "
                    + (float) evalbk.getMatchedBracketsUnlabeled()
                    / (float) evalbk.getGoldBrackets());
            elist.add(evalbk);

            System.out.println("ruleset size: "
                    + ruleset.getAllSymbolsMap().size());
        }
        System.out.println("Unparsable sentences count: " + unparsed_count);
        // 5. save result
        dbio.saveObject(new PropertiesIdentification[] { ruleset, elist });

        // Needs at least one sentence to have been parsed, since the first evaluation entry is
        // read here.
        DerivationTree parsedTree = elist.get(0).getTestTree();
        new ScrollTestFrame(new TreeViewer(parsedTree.clone()));

        elist.calcResult();

        PropertyViewer elistHandler = new PropertyViewer(elist);
        new TestFrame(elistHandler.getEditorComponents().toArray(new JComponent[] {}));
    }

}
