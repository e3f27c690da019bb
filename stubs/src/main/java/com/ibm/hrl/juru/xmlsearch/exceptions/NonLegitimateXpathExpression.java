/*
 * Stand-in for the XML search engine's exception for an XPath expression it cannot translate
 * (not served).
 */
package com.ibm.hrl.juru.xmlsearch.exceptions;

public class NonLegitimateXpathExpression extends Exception {

	private static final long serialVersionUID = 1L;

	public NonLegitimateXpathExpression(String message) {
		super(message);
	}
}
