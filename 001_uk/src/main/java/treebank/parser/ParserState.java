package treebank.parser;

import java.util.Arrays;
import java.util.Map;

import javax.swing.tree.DefaultMutableTreeNode;

import calbezo.FloatMap;

import treebank.CFGRule;
import treebank.PCFGRuleSet;
import treebank.SyntacticSymbol;

/**
 * One step of a top-down, leftmost derivation: the rule just applied, the score (product of the
 * rule probabilities so far), the symbol to expand next and the symbols waiting on the stack.
 * States hang under the state they came from, so the path from the root state replays the
 * derivation. A rule's first nonterminal child is expanded next and its later nonterminal
 * children are pushed right to left; a rule with none pops the stack, and a state with nothing
 * left to expand is complete.
 */
public class ParserState extends DefaultMutableTreeNode implements Comparable<ParserState> {

	private static final long serialVersionUID = 1L;

	private static long counter = 0;

	private final long id = counter++;
	private final CFGRule appliedRule;
	private final SyntacticSymbol currentSymbol;
	private final SyntacticSymbol[] stack;
	private final float score;

	private ParserState(CFGRule appliedRule, SyntacticSymbol currentSymbol, SyntacticSymbol[] stack, float score) {
		this.appliedRule = appliedRule;
		this.currentSymbol = currentSymbol;
		this.stack = stack;
		this.score = score;
	}

	/** A fresh start state: expand the root symbol, score 1. */
	public static ParserState getRootStateClone() {
		return new ParserState(null, SyntacticSymbol.rootSymbol, new SyntacticSymbol[0], 1f);
	}

	public CFGRule getAppliedRule() {
		return appliedRule;
	}

	/** The symbol to expand next; null once the derivation is complete. */
	public SyntacticSymbol getCurrentSymbol() {
		return currentSymbol;
	}

	public float getScore() {
		return score;
	}

	public boolean isComplete() {
		return currentSymbol == null;
	}

	/** The state after applying the rule (its left-hand side is the current symbol). */
	ParserState apply(CFGRule rule, float probability) {
		SyntacticSymbol[] newStack = stack;
		SyntacticSymbol next = null;
		for (SyntacticSymbol child : rule.getChildSymbols()) {
			if (child.isNonTerminal() && !child.isEpsilon()) {
				if (next == null) {
					next = child;
				} else {
					newStack = Arrays.copyOf(newStack, newStack.length + 1);
					System.arraycopy(newStack, stack.length, newStack, stack.length + 1, newStack.length - 1 - stack.length);
					newStack[stack.length] = child;
				}
			}
		}
		if (next == null && newStack.length > 0) {
			next = newStack[newStack.length - 1];
			newStack = Arrays.copyOf(newStack, newStack.length - 1);
		}
		ParserState state = new ParserState(rule, next, newStack, score * probability);
		add(state);
		return state;
	}

	/**
	 * Applies each rule to this state and adds the results to the set, leaving out those whose
	 * score falls below minimumCoefficient times the best score in the set.
	 */
	public void applyCandidates(FloatMap<CFGRule> rules, ParserStateSet candidates, float minimumCoefficient,
			PCFGRuleSet ruleSet) {
		for (Map.Entry<CFGRule, Float> entry : rules.entrySet()) {
			float newScore = score * entry.getValue();
			if (newScore <= 0f || (!candidates.isEmpty() && newScore < candidates.first().getScore() * minimumCoefficient)) {
				continue;
			}
			candidates.add(apply(entry.getKey(), entry.getValue()));
		}
	}

	/**
	 * At the end of the input: applies the rules that read no input (epsilon and unary slash
	 * rules). Complete states go to found, the others to candidates; states scoring below
	 * cutoffRelative times the best found one are dropped.
	 */
	public void applyEpsilonCandidates(ParserStateSet candidates, ParserStateSet found, float cutoffRelative,
			PCFGRuleSet ruleSet) {
		if (isComplete()) {
			found.add(this);
			return;
		}
		FloatMap<CFGRule> rules = ruleSet.pickRuleOver(currentSymbol, SyntacticSymbol.nullSymbol, 0f);
		if (rules == null) return;
		for (Map.Entry<CFGRule, Float> entry : rules.entrySet()) {
			float newScore = score * entry.getValue();
			if (newScore <= 0f || (!found.isEmpty() && newScore < found.first().getScore() * cutoffRelative)) {
				continue;
			}
			ParserState state = apply(entry.getKey(), entry.getValue());
			if (state.isComplete()) {
				found.add(state);
			} else {
				candidates.add(state);
			}
		}
	}

	public String dumpState() {
		return score + " next=" + currentSymbol + " stack=" + Arrays.toString(stack) + " rule=" + appliedRule;
	}

	/** Higher scores first; equal scores in order of making. */
	public int compareTo(ParserState o) {
		int c = Float.compare(o.score, score);
		return c != 0 ? c : Long.compare(id, o.id);
	}

	@Override
	public boolean equals(Object o) {
		return this == o;
	}

	@Override
	public int hashCode() {
		return Long.hashCode(id);
	}

	@Override
	public String toString() {
		return dumpState();
	}
}
