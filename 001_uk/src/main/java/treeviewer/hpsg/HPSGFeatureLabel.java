package treeviewer.hpsg;

import javax.swing.JLabel;

import treebank.DerivationNode;
import treebank.hpsg.Feature;

/**
 * The label of one feature of a feature structure panel. A label whose value refers to a
 * shared structure is referring; one whose reference leads out of its tree has a cross
 * reference.
 */
public class HPSGFeatureLabel extends JLabel {

	private static final long serialVersionUID = 1L;

	@SuppressWarnings("rawtypes")
	private final DerivationNode node;
	private boolean crossReference = false;

	@SuppressWarnings("rawtypes")
	public HPSGFeatureLabel(String text, DerivationNode node) {
		super(text);
		this.node = node;
	}

	@SuppressWarnings("rawtypes")
	public DerivationNode getNode() {
		return node;
	}

	private Feature getFeature() {
		return node != null && node.getUserObject() instanceof Feature ? (Feature) node.getUserObject() : null;
	}

	/** The reference of the feature's value, or null. */
	public Feature.ReferenceFeatureValue getReferenceFeatureValue() {
		Feature feature = getFeature();
		return feature != null && feature.getValue() instanceof Feature.ReferenceFeatureValue
				? (Feature.ReferenceFeatureValue) feature.getValue() : null;
	}

	public boolean isReferring() {
		Feature.ReferenceFeatureValue reference = getReferenceFeatureValue();
		return reference != null && reference.getReferenceValue() != null;
	}

	public boolean hasCrossReference() {
		return crossReference;
	}

	public void setCrossReference(boolean crossReference) {
		this.crossReference = crossReference;
		setForeground(crossReference ? java.awt.Color.MAGENTA : java.awt.Color.BLUE);
	}
}
