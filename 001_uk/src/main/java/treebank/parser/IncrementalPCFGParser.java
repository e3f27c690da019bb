/*
 * Subclass of PCFGParser that passes its rule set to the parent and keeps it cast to LCRuleSet.
 */
package treebank.parser;

import treebank.LCRuleSet;
import treebank.RuleSet;

public class IncrementalPCFGParser extends PCFGParser {

	private LCRuleSet ruleSet;

	
	public IncrementalPCFGParser(RuleSet ruleSet) {
		super(ruleSet);
		// The argument must be an LCRuleSet, or this cast throws ClassCastException.
		this.ruleSet = (LCRuleSet) ruleSet;
	}

}
