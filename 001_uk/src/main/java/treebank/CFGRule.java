package treebank;

/**
 * A context-free rule. Its left corner is its first child.
 */
public class CFGRule extends Rule {

	private static final long serialVersionUID = 1L;

	public CFGRule(SyntacticSymbol parentSymbol, SyntacticSymbol[] childSymbols) {
		super(parentSymbol, childSymbols);
	}

	public SyntacticSymbol[] getChildSymbols() {
		return childSymbols;
	}

	public SyntacticSymbol getLeftCorner() {
		return childSymbols[0];
	}

	/**
	 * True when using the rule reads no input: its left corner is a nonterminal or epsilon.
	 */
	public boolean hasNullLeftCorner() {
		return getLeftCorner().isNonTerminal() || getLeftCorner().isEpsilon();
	}
}
