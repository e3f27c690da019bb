package treeviewer.hpsg;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

import treeviewer.BracketPanel;

/**
 * The panel of one structure of an attribute-value matrix: its type on top
 * (HPSGFeatureTypePanel), then a row per feature, name left and value right, all between square
 * brackets.
 */
public class HPSGFeaturePanel extends JPanel {

	private static final long serialVersionUID = 1L;

	/** The type line of a structure. */
	public static class HPSGFeatureTypePanel extends JPanel {
		private static final long serialVersionUID = 1L;

		public HPSGFeatureTypePanel(JComponent typeLabel) {
			super(new BorderLayout());
			setOpaque(false);
			add(typeLabel, BorderLayout.WEST);
		}
	}

	private final JPanel rows = new JPanel(new GridBagLayout());
	private int rowCount = 0;

	public HPSGFeaturePanel(JComponent typeLabel, boolean brackets) {
		super(new BorderLayout());
		setOpaque(false);
		rows.setOpaque(false);
		JPanel centre = new JPanel(new BorderLayout());
		centre.setOpaque(false);
		centre.add(new HPSGFeatureTypePanel(typeLabel), BorderLayout.NORTH);
		centre.add(rows, BorderLayout.CENTER);
		add(centre, BorderLayout.CENTER);
		if (brackets) {
			add(new BracketPanel(true), BorderLayout.WEST);
			add(new BracketPanel(false), BorderLayout.EAST);
		}
	}

	public void addRow(JComponent name, JComponent value) {
		GridBagConstraints c = new GridBagConstraints();
		c.gridy = rowCount++;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.insets = new java.awt.Insets(1, 2, 1, 4);
		rows.add(name, c);
		c.gridx = 1;
		c.weightx = 1;
		rows.add(value, c);
	}
}
