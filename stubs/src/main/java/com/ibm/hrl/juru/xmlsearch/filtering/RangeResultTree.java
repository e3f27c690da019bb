/*
 * Stand-in for the XML search engine's range node (not served): the value of the element
 * lowNodeName compared with its child by a relation operator such as "<" or ">=".
 */
package com.ibm.hrl.juru.xmlsearch.filtering;

import com.ibm.hrl.juru.xmlsearch.XMLOperator;

public class RangeResultTree extends ResultTree {

	private final String relation;
	private final String lowNodeName;

	public RangeResultTree(String relation, XMLOperator operator, boolean isElement, String lowNodeName) {
		super("RANGE", operator, isElement);
		this.relation = relation;
		this.lowNodeName = lowNodeName;
	}

	@Override
	protected String open() {
		return "<" + operator + name + " element=\"" + lowNodeName + "\" relation=\"" + relation.replace("<", "&lt;") + "\">";
	}
}
