package org.ixnomex.workflowui.workflow;

import java.awt.Cursor;

class CpmPanel$12$1 implements Runnable
{
	final CpmPanel$12 owner;

	CpmPanel$12$1(final CpmPanel$12 owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		// Shows the wait cursor, then makes access$29 visible and indeterminate.
		owner.owner.getTopLevelAncestor().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		CpmPanel.access$29(owner.owner).setVisible(true);
		CpmPanel.access$29(owner.owner).setIndeterminate(true);
	}
}
