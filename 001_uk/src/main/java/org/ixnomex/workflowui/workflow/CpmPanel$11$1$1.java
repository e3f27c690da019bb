package org.ixnomex.workflowui.workflow;

import java.io.File;

import javax.swing.SwingUtilities;

class CpmPanel$11$1$1 extends CpmPanel.StatusCallbackListenerImpl
{
	final CpmPanel$11$1 owner;

	CpmPanel$11$1$1(final CpmPanel$11$1 owner, final CpmPanel outer$,
			final File sessionOutputDir) {
		outer$.super( sessionOutputDir);
		this.owner = owner;
	}

	@Override
	public void initializationComplete() {
		// The base handler runs first. Re-enabling the window is then queued with invokeLater so
		// the Swing component is changed on the event thread.
		super.initializationComplete();
		SwingUtilities.invokeLater(new CpmPanel$11$1$1$1(this));
	}
}
