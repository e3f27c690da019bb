package treeviewer.hpsg;

import java.awt.Component;
import java.awt.Font;

import javax.swing.text.html.StyleSheet;

import treebank.DerivationNode;

/**
 * Makes the labels of a feature structure panel: feature names in small capitals style, types
 * in italics, tags in brackets. Fonts come from the style sheet's "feature" and "type" rules
 * when it has them.
 */
public class HPSGFeatureStructureLabelRenderer {

	private final boolean showValueTypes;

	/**
	 * @param showValueTypes whether a feature's label also names the type of its value
	 */
	public HPSGFeatureStructureLabelRenderer(boolean showValueTypes) {
		this.showValueTypes = showValueTypes;
	}

	/**
	 * The label of a node: name is the feature name (empty for a structure's type line), value
	 * its value text.
	 */
	@SuppressWarnings("rawtypes")
	public Component getFeatureLabel(DerivationNode node, String name, String value, StyleSheet sheet) {
		boolean typeLine = name == null || name.length() == 0;
		String text = typeLine ? value : (showValueTypes && value != null && value.length() > 0 ? name + " " + value : name);
		HPSGFeatureLabel label = new HPSGFeatureLabel(text, node);
		Font font = label.getFont();
		if (sheet != null && sheet.getRule(typeLine ? "type" : "feature") != null) {
			font = sheet.getFont(sheet.getRule(typeLine ? "type" : "feature"));
		}
		label.setFont(font.deriveFont(typeLine ? Font.ITALIC : Font.PLAIN));
		if (label.isReferring()) {
			label.setForeground(java.awt.Color.BLUE);
		}
		return label;
	}
}
