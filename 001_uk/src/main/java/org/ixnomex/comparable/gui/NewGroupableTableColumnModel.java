package org.ixnomex.comparable.gui;

import javax.swing.table.DefaultTableColumnModel;

/**
 * The column model of tables with grouped headers.
 */
public class NewGroupableTableColumnModel extends DefaultTableColumnModel {

	private static final long serialVersionUID = 1L;
}
