package treebank;

import java.io.Serializable;

/**
 * A rule of a grammar: a left-hand symbol rewritten as a sequence of symbols. Rules are equal
 * and ordered by their written form.
 */
public class Rule implements Serializable, Comparable<Rule> {

	private static final long serialVersionUID = 1L;

	protected final SyntacticSymbol parentSymbol;
	protected final SyntacticSymbol[] childSymbols;

	public Rule(SyntacticSymbol parentSymbol, SyntacticSymbol[] childSymbols) {
		this.parentSymbol = parentSymbol;
		this.childSymbols = childSymbols;
	}

	public SyntacticSymbol getParentSymbol() {
		return parentSymbol;
	}

	public int compareTo(Rule o) {
		return toString().compareTo(o.toString());
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Rule && o.toString().equals(toString());
	}

	@Override
	public int hashCode() {
		return toString().hashCode();
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(parentSymbol.toString()).append(" ->");
		for (SyntacticSymbol child : childSymbols) {
			sb.append(' ').append(child);
		}
		return sb.toString();
	}
}
