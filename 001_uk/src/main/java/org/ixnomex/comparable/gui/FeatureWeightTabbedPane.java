/*
 * Builds one tab per n-best entry of the trace, with a fresh read-only table model for each tab.
 * The constructor then puts the pane into a new window and shows it, so constructing the pane is
 * enough to display it. An n-best entry that is not an FSArray of FeatureWeights still gets a tab,
 * with no rows and the title "n-best i".
 */
package org.ixnomex.comparable.gui;

import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

import org.apache.uima.jcas.cas.FSArray;
import org.apache.uima.cas.FeatureStructure;
import org.ixnomex.shared.FeatureTrace;
import org.ixnomex.shared.FeatureWeights;

import calbezo.gui.NavigationMenuPanel;

/**
 * The feature-weight trace of one annotation, in its own window: one tab per n-best outcome, one
 * row per feature with its weight, value and their product.
 */
public class FeatureWeightTabbedPane extends JTabbedPane {

	private static final long serialVersionUID = 1L;

	public FeatureWeightTabbedPane(FeatureTrace featureTrace, AnnotationViewer annotationViewer, NavigationMenuPanel navigationMenuPanel,
			NavigationMenuPanel.OuterPanel outerPanel, AnnotationPool annotationPool) {
		FSArray nbests = featureTrace.getNbests();
		// A null n-best array gives no tabs, but the window still opens.
		for (int i = 0; nbests != null && i < nbests.size(); i++) {
			FeatureWeightTableModel model = new FeatureWeightTableModel();
			model.addColumn("Outcome", String.class);
			model.addColumn("Feature", String.class);
			model.addColumn("Weight", Double.class);
			model.addColumn("Value", Double.class);
			model.addColumn("Weight x Value", Double.class);
			String title = "n-best " + (i + 1);
			FeatureStructure nbest = nbests.get(i);
			FSArray weightsArray = nbest instanceof FSArray ? (FSArray) nbest : null;
			for (int j = 0; weightsArray != null && j < weightsArray.size(); j++) {
				FeatureWeights weights = (FeatureWeights) weightsArray.get(j);
				// The tab takes its title from the first FeatureWeights' outcome. Otherwise it
				// keeps the default "n-best 1", "n-best 2", and so on.
				if (j == 0) {
					title = weights.getOutcomeString();
				}
				// The row count comes from the labels; the weights and values are read at the same
				// index k.
				for (int k = 0; weights.getLabels() != null && k < weights.getLabels().size(); k++) {
					Vector<Object> row = new Vector<Object>();
					row.add(weights.getOutcomeString());
					row.add(weights.getLabels(k));
					row.add(weights.getWeights(k));
					row.add(weights.getValues(k));
					// A weight of 0.5 with a value of 2.0 gives a product of 1.0.
					row.add(weights.getWeights(k) * weights.getValues(k));
					model.addRow(row);
				}
			}
			addTab(title, new JScrollPane(new FeatureWeightTable(model, annotationViewer, navigationMenuPanel, outerPanel, annotationPool)));
		}
		// No close operation is set, so closing this window uses the JFrame default and only hides
		// it.
		JFrame frame = new JFrame("Feature Weights");
		frame.getContentPane().add(this);
		frame.pack();
		frame.setVisible(true);
	}
}
