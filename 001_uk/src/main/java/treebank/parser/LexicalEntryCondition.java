/*
 * Defines a condition built from a derivation node plus separate parent and child feature filters.
 */
package treebank.parser;

import treebank.DerivationNode;

import treeviewer.hpsg.FeatureFilter;

public class LexicalEntryCondition {

	public LexicalEntryCondition(DerivationNode targets, FeatureFilter parentFeatureFilter, FeatureFilter childFeatureFilter){
		
	}

}
