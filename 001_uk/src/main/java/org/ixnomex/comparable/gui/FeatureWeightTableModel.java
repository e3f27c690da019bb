package org.ixnomex.comparable.gui;

/**
 * The rows of a feature-weight trace: one per feature of an n-best outcome.
 */
public class FeatureWeightTableModel extends AnnotationTableModel {

	private static final long serialVersionUID = 1L;

	public FeatureWeightTableModel() {
		super();
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		return false;
	}
}
