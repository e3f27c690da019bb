package treebank;

import java.io.Serializable;
import java.util.Map;
import java.util.TreeMap;

/**
 * The symbols of a grammar, one object per name.
 */
public class RuleSet implements Serializable {

	private static final long serialVersionUID = 1L;

	private final TreeMap<String, SyntacticSymbol> symbols = new TreeMap<String, SyntacticSymbol>();

	public RuleSet() {
		symbols.put(SyntacticSymbol.rootSymbol.getName(), SyntacticSymbol.rootSymbol);
		symbols.put(SyntacticSymbol.epsilonSymbol.getName(), SyntacticSymbol.epsilonSymbol);
	}

	/**
	 * The symbol of that name, made on first use. A name once used as a nonterminal stays one.
	 */
	public SyntacticSymbol getSymbol(String name, boolean nonTerminal) {
		SyntacticSymbol symbol = symbols.get(name);
		if (symbol == null) {
			symbol = new SyntacticSymbol(name, nonTerminal);
			symbols.put(name, symbol);
		} else if (nonTerminal && !symbol.isNonTerminal()) {
			symbol.setNonTerminal(true);
		}
		return symbol;
	}

	public Map<String, SyntacticSymbol> getAllSymbolsMap() {
		return symbols;
	}
}
