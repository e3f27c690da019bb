/*
 * Shows saved run folders as table rows, one per folder, with the File itself in column 0 as the
 * key. addRow replaces any row for the same folder and reads the run's document count and status
 * from its session.srl, leaving those cells empty when the file is missing. rowOf finds a folder
 * in the model, so removeRow and acquireFocusOnRow work on model indexes and convert them to view
 * indexes where a sorter may apply. The static adjustColumnWidth sizes columns from their rendered
 * headers and cells.
 */
package org.ixnomex.workflowui.session;

import java.awt.Component;
import java.io.File;
import java.util.Date;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import calbezo.data.CrawlScheduler;

/**
 * A table with one row per saved run folder: its name, date, documents and status (read from its
 * session.srl).
 */
public class SessionResultTable extends JTable {

	private static final long serialVersionUID = 1L;

	public SessionResultTable(TableModel model) {
		super(model);
	}

	/**
	 * A table of run folders with the default columns.
	 */
	public SessionResultTable() {
		// Every cell is read-only.
		this(new DefaultTableModel(new Object[] { "Session", "Date", "Documents", "Status" }, 0) {
			private static final long serialVersionUID = 1L;

			public boolean isCellEditable(int row, int column) {
				return false;
			}
		});
	}

	public void addRow(File dir) {
		// Removing first makes addRow an update, so a folder never gets two rows.
		removeRow(dir);
		SessionResult result = null;
		File file = new File(dir, "session.srl");
		if (file.exists()) {
			result = (SessionResult) CrawlScheduler.loadObject(file, false);
		}
		((DefaultTableModel) getModel()).addRow(new Object[] { dir, new Date(dir.lastModified()),
				result == null ? null : result.getNumDocsProcessed(), result == null ? null : result.getStatusMessage() });
	}

	public void removeRow(File dir) {
		int row = rowOf(dir);
		if (row >= 0) {
			((DefaultTableModel) getModel()).removeRow(row);
		}
	}

	public void acquireFocusOnRow(File dir) {
		int row = rowOf(dir);
		if (row >= 0) {
			// Selection and scrolling use view coordinates, so the model row is converted first in
			// case a sorter has reordered the rows.
			int viewRow = convertRowIndexToView(row);
			getSelectionModel().setSelectionInterval(viewRow, viewRow);
			scrollRectToVisible(getCellRect(viewRow, 0, true));
			requestFocusInWindow();
		}
	}

	private int rowOf(File dir) {
		for (int i = 0; i < getModel().getRowCount(); i++) {
			// Compared with File.equals, so a File made separately for the same path still
			// matches.
			if (dir.equals(getModel().getValueAt(i, 0))) {
				return i;
			}
		}
		return -1;
	}

	public void adjustColumnWidth() {
		adjustColumnWidth(this, getColumnModel());
	}

	/**
	 * Sets each column to the width of its widest header or cell.
	 */
	public static void adjustColumnWidth(JTable table, TableColumnModel columnModel) {
		for (int col = 0; col < columnModel.getColumnCount(); col++) {
			TableColumn column = columnModel.getColumn(col);
			TableCellRenderer headerRenderer = column.getHeaderRenderer() != null ? column.getHeaderRenderer() : table.getTableHeader().getDefaultRenderer();
			// The header's width comes from rendering it the way the table would paint it.
			Component header = headerRenderer.getTableCellRendererComponent(table, column.getHeaderValue(), false, false, -1, col);
			int width = header.getPreferredSize().width;
			for (int row = 0; row < table.getRowCount(); row++) {
				// prepareRenderer gives the component as it will be painted with the cell's value,
				// so its preferred width is the real width of the content.
				Component cell = table.prepareRenderer(table.getCellRenderer(row, col), row, col);
				width = Math.max(width, cell.getPreferredSize().width);
			}
			// Adds the intercell spacing and a 4 px margin so the widest content is not cut off;
			// 80 px content with 1 px spacing gives 85.
			column.setPreferredWidth(width + table.getIntercellSpacing().width + 4);
		}
	}
}
