package org.ixnomex.workflowui.workflow;

/**
 * Runnable that re-enables the top-level window from the Swing event thread.
 */
class CpmPanel$11$1$1$1 implements Runnable
{
	final CpmPanel$11$1$1 owner;

	CpmPanel$11$1$1$1(final CpmPanel$11$1$1 owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		CpmPanel$11.access$0( owner.owner.owner ).getTopLevelAncestor().setEnabled(true);
	}
}
