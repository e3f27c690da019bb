package org.ixnomex.workflowui.gui;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * The narrow panel beside an aggregate's children that names its flow.
 */
public class FlowSidePanel extends JPanel {

	private static final long serialVersionUID = 1L;

	public FlowSidePanel(String flowLabel) {
		super(new BorderLayout());
		add(new JLabel(flowLabel, SwingConstants.CENTER), BorderLayout.CENTER);
	}
}
