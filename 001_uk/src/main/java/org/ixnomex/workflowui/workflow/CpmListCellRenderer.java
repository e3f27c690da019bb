package org.ixnomex.workflowui.workflow;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

import org.apache.uima.analysis_engine.TypeOrFeature;

/**
 * Draws each component of the workflow list as its card (the controller's main panel), with the
 * selected one bordered.
 */
public class CpmListCellRenderer implements ListCellRenderer {

	private final JPanel panel = new JPanel(new BorderLayout());

	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		if (value instanceof AEDescriptionController) {
			return ((AEDescriptionController) value).getMainPanel(isSelected, false);
		}
		panel.removeAll();
		return panel;
	}

	/**
	 * A panel that shares the look and feel of the cards, to be updated when it changes.
	 */
	public Component getPanelForUIUpdate() {
		return panel;
	}

	/**
	 * A list showing the names of the given types and features.
	 */
	public static JList createInputsOutputsListUsingDefaultListModel(TypeOrFeature[] typesOrFeatures) {
		DefaultListModel model = new DefaultListModel();
		setInputsOutputsToDefaultListModel(typesOrFeatures, model);
		return new JList(model);
	}

	public static void setInputsOutputsToDefaultListModel(TypeOrFeature[] typesOrFeatures, DefaultListModel model) {
		if (typesOrFeatures != null) {
			for (TypeOrFeature typeOrFeature : typesOrFeatures) {
				model.addElement(typeOrFeature.getName());
			}
		}
	}
}
