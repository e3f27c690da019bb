package org.ixnomex.workflowui.gui;

/**
 * Told when a tab of a CloseButtonTabbedPane is to be closed (false vetoes) and when it was.
 */
public interface TabClosingListener {
	boolean tabClosing(int index);
	void tabClosed(int index);
}
