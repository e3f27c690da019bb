package treebank;

/**
 * A rule set for left-corner transformed trees.
 */
public class LCRuleSet extends PCFGRuleSet {

	private static final long serialVersionUID = 1L;

	public LCRuleSet() {
		super();
	}
}
