package treeviewer.hpsg;

import javax.swing.JComponent;
import javax.swing.text.html.StyleSheet;

import treebank.hpsg.HPSGFeatureStructure;

/**
 * Makes the panel that shows the feature structure of a derivation tree node.
 */
public class HPSGFeatureStructureNodeRenderer {

	private FeatureStructureFilter filter;
	private final StyleSheet css;
	private final boolean showValueTypes;

	/**
	 * @param filter the features to show, null for all
	 * @param showValueTypes as for HPSGFeatureStructureLabelRenderer
	 */
	public HPSGFeatureStructureNodeRenderer(FeatureStructureFilter filter, StyleSheet css, boolean showValueTypes) {
		this.filter = filter;
		this.css = css;
		this.showValueTypes = showValueTypes;
	}

	public void setFilter(FeatureStructureFilter filter) {
		this.filter = filter;
	}

	public HPSGFeatureStructurePanel render(HPSGFeatureStructure featureStructure) {
		return new HPSGFeatureStructurePanel(featureStructure, css, new HPSGFeatureStructureLabelRenderer(showValueTypes),
				filter, true);
	}

	JComponent renderPlain(Object label) {
		return new javax.swing.JLabel(String.valueOf(label));
	}
}
