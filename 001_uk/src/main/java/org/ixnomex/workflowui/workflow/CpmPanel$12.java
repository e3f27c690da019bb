package org.ixnomex.workflowui.workflow;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBoxMenuItem;

class CpmPanel$12 implements ActionListener
{
	final CpmPanel owner;

	CpmPanel$12(final CpmPanel owner) {
		this.owner = owner;
	}

	@Override
	public void actionPerformed(final ActionEvent e) {
		// The event source must be a JCheckBoxMenuItem; any other source throws
		// ClassCastException.
		owner.setVisibleTabs(((JCheckBoxMenuItem)e.getSource()).getState());
	}
}
