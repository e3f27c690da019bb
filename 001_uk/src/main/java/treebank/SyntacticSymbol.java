package treebank;

import java.io.Serializable;

/**
 * A label of a derivation tree: a phrase category ("NP"), a part of speech ("NN"), a word, or
 * one of the special symbols. Part-of-speech tags and words are the terminals of the grammars
 * here; symbols are equal when their names are.
 */
public class SyntacticSymbol implements Serializable, Comparable<SyntacticSymbol> {

	private static final long serialVersionUID = 1L;

	/** The empty string of an epsilon rule. */
	public static SyntacticSymbol epsilonSymbol = new SyntacticSymbol("*EPSILON*", false);
	/** The left corner that stands for "no input consumed" when rules are picked. */
	public static SyntacticSymbol nullSymbol = new SyntacticSymbol("*NULL*", false);
	/** The label of the unlabelled top node of a treebank tree. */
	public static SyntacticSymbol rootSymbol = new SyntacticSymbol("TOP", true);

	private static RuleSet ruleSet;

	private final String name;
	private boolean nonTerminal;

	SyntacticSymbol(String name, boolean nonTerminal) {
		this.name = name;
		this.nonTerminal = nonTerminal;
	}

	/**
	 * Makes the rule set the one that symbols made without a rule set at hand are registered in.
	 */
	public static void setRuleSet(RuleSet rs) {
		ruleSet = rs;
	}

	/**
	 * The symbol of that name from the rule set given to setRuleSet, or a free one when none was.
	 */
	public static SyntacticSymbol getSymbol(String name, boolean nonTerminal) {
		if (ruleSet != null) {
			return ruleSet.getSymbol(name, nonTerminal);
		}
		if (name.equals(rootSymbol.name)) return rootSymbol;
		if (name.equals(epsilonSymbol.name)) return epsilonSymbol;
		return new SyntacticSymbol(name, nonTerminal);
	}

	void setNonTerminal(boolean nonTerminal) {
		this.nonTerminal = nonTerminal;
	}

	public boolean isEpsilon() {
		return name.equals(epsilonSymbol.name);
	}

	public boolean isNonTerminal() {
		return nonTerminal;
	}

	public String getName() {
		return name;
	}

	public int compareTo(SyntacticSymbol o) {
		return name.compareTo(o.name);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof SyntacticSymbol && ((SyntacticSymbol) o).name.equals(name);
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}

	@Override
	public String toString() {
		return name;
	}
}
