package org.ixnomex.workflowui.gui;

import javax.swing.JLabel;

import org.apache.uima.analysis_engine.TypeOrFeature;

/**
 * A label showing a capability's type or feature by its short name, with the full name as tooltip.
 */
public class TypeLabel extends JLabel {

	private static final long serialVersionUID = 1L;
	private final TypeOrFeature typeOrFeature;

	public TypeLabel(TypeOrFeature typeOrFeature) {
		super(typeOrFeature.getName().substring(typeOrFeature.getName().lastIndexOf('.') + 1));
		this.typeOrFeature = typeOrFeature;
		setToolTipText(typeOrFeature.getName());
	}

	public TypeOrFeature getTypeOrFeature() {
		return typeOrFeature;
	}
}
