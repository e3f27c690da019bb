/*
 * Stand-in for com.ibm.hrl.juru.xmlsearch.filtering.ResultTree of the XML search engine (not
 * served): a node of an XML query fragment, an element name with its operator and children. It
 * prints as an XML fragment whose element names carry the operator of the node before them.
 */
package com.ibm.hrl.juru.xmlsearch.filtering;

import java.util.ArrayList;
import java.util.List;

import com.ibm.hrl.juru.xmlsearch.XMLOperator;

public class ResultTree {

	protected final String name;
	protected XMLOperator operator;
	protected final boolean isElement;
	protected final List<ResultTree> children = new ArrayList<>();

	public ResultTree(String name, XMLOperator operator, boolean isElement) {
		this.name = name;
		this.operator = operator == null ? new XMLOperator() : operator;
		this.isElement = isElement;
	}

	public void addChild(ResultTree child) {
		children.add(child);
	}

	public String getName() {
		return name;
	}

	public boolean hasChildren() {
		return !children.isEmpty();
	}

	public ResultTree getFirstChild() {
		return children.isEmpty() ? null : children.get(0);
	}

	public XMLOperator getOperator() {
		return operator;
	}

	public void setOperator(String operator) {
		this.operator = new XMLOperator(operator);
	}

	/** Opening tag: the operator, then the name. */
	protected String open() {
		return "<" + operator + name + ">";
	}

	public void printAsXMLFragment(StringBuffer out, int depth) {
		String indent = "  ".repeat(depth);
		if (!isElement) {
			out.append(indent).append(operator).append(name).append('\n');
			return;
		}
		if (children.isEmpty()) {
			out.append(indent).append(open()).append("</").append(name).append(">\n");
			return;
		}
		out.append(indent).append(open()).append('\n');
		for (ResultTree child : children) {
			child.printAsXMLFragment(out, depth + 1);
		}
		out.append(indent).append("</").append(name).append(">\n");
	}
}
