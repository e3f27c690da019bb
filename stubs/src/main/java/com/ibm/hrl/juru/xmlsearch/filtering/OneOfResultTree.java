/*
 * Stand-in for the XML search engine's "one of" node (not served): at least one of its children
 * must match.
 */
package com.ibm.hrl.juru.xmlsearch.filtering;

import com.ibm.hrl.juru.xmlsearch.XMLOperator;

public class OneOfResultTree extends ResultTree {

	public OneOfResultTree(String name, XMLOperator operator, boolean isElement) {
		super(name, operator, isElement);
	}
}
