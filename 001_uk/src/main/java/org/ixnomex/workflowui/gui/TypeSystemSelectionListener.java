package org.ixnomex.workflowui.gui;

import org.apache.uima.cas.Type;

/**
 * Told when a type is chosen in a TypeSystemBrowser.
 */
public interface TypeSystemSelectionListener {
	void typeSelected(Type type, TypeSystemBrowser sourceBrowser);
}
