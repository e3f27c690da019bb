/*
 * Stand-in for com.ibm.hrl.juru.xmlsearch.XMLOperator of the XML search engine (not served): the
 * query operator of a fragment node: "+" (must), "-" (must not) or "" (may).
 */
package com.ibm.hrl.juru.xmlsearch;

public class XMLOperator {

	private final String type;

	public XMLOperator() {
		this("");
	}

	public XMLOperator(String type) {
		this.type = type;
	}

	public boolean operatorType(String other) {
		return type.equals(other);
	}

	@Override
	public String toString() {
		return type;
	}
}
