package org.ixnomex.comparable.gui;

import java.net.URL;

/**
 * Told when a document (an XMI file of a run) is chosen to be viewed.
 */
public interface DocumentSelectionListener {
	void documentSelected(URL document, Object sourceComponent);
}
