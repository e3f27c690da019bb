package treebank.hpsg;

import treebank.SortedNode;

/**
 * A feature structure read from an XHTML page that holds its fs elements (the first fs
 * element of the page is the structure).
 */
public class XHTMLFeatureStructure extends HPSGFeatureStructure {

	private static final long serialVersionUID = 1L;

	private XHTMLFeatureStructure(SortedNode<Feature> root) {
		super(root, null);
	}

	public static XHTMLFeatureStructure makeXMLFeatureStructure(String xhtml) {
		return new XHTMLFeatureStructure(parse(xhtml, true));
	}
}
