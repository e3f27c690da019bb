package org.ixnomex.comparable.gui;

import javax.swing.JTabbedPane;

/**
 * The tabbed pane an older form of ComparisonTable was made for.
 */
public class ComparisonTabbedPane extends JTabbedPane {

	private static final long serialVersionUID = 1L;
}
