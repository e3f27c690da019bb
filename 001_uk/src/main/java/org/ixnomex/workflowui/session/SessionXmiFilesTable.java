/*
 * Builds a read-only Swing table with one row per serialized statistics file (".xmi.srl" or
 * ".zip.srl") in a directory. Each row holds fixed columns for the data file, its timestamp, size,
 * document length and annotation total, plus one integer column per annotation type, added the
 * first time that type is seen. Header labels show only the text after the last dot. Column 0
 * paints a "Show" button: pressing sets that cell to true until release, and clicking sends the
 * row's file URL to the comparison pane of the frame's selected outer tab.
 */
package org.ixnomex.workflowui.session;

import d.D;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileFilter;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

import calbezo.ExtensionFilenameFilter;
import calbezo.Int;
import calbezo.data.CrawlScheduler;

import org.ixnomex.comparable.gui.ComparatorTableModel;
import org.ixnomex.comparable.gui.ComparisonListTabbedPane;

public class SessionXmiFilesTable extends SessionResultTable {

	private static final long serialVersionUID = 1L;
	/**
	 * Extension filter built in the constructor and used only there to pick the statistics files.
	 */
	private ExtensionFilenameFilter filter;

	public SessionXmiFilesTable(File dir, final SessionResultFrame sessionResultFrame) {
		// No cell is editable, so button clicks in column 0 are handled by the mouse listener
		// rather than a cell editor.
		super(new ComparatorTableModel() {
			private static final long serialVersionUID = 1L;

			public boolean isCellEditable(int row, int column) {
				return false;
			}
		});

		final JTable table = this;

		// The original header renderer is kept and wrapped, so its look is reused; for example a
		// header "a.b.Token" shows "Token" with tooltip "a.b.Token".
		final TableCellRenderer defaultRenderer = table.getTableHeader().getDefaultRenderer();
		table.getTableHeader().setDefaultRenderer(new DefaultTableCellRenderer() {
			private static final long serialVersionUID = 1L;

			@Override
			public Component getTableCellRendererComponent(JTable table, Object value,
					boolean isSelected, boolean hasFocus, int row, int column) {
				Component c = defaultRenderer.getTableCellRendererComponent(table, value,
						isSelected, hasFocus, row, column);
				if (c instanceof JLabel) {
					JLabel label = (JLabel) c;
					label.setHorizontalAlignment(SwingConstants.RIGHT);
					String s = value.toString();
					int i = s.lastIndexOf('.');
					if (i != -1) {
						label.setText(s.substring(i + 1));
						label.setToolTipText(s);
						return label;
					} else {
						label.setText(s);
					}
				}
				return c;
			}
		});

		// A single button instance serves every Boolean cell; its selected state is set from the
		// cell value just before each paint, so a true cell draws pressed.
		final JButton button = new JButton("Show");
		table.setDefaultRenderer(Boolean.class, null);
		table.setDefaultRenderer(Boolean.class, new TableCellRenderer() {
			public Component getTableCellRendererComponent(JTable table, Object value,
					boolean isSelected, boolean hasFocus, int row, int column) {
				Boolean b = (Boolean) value;
				button.setSelected(b);
				return button;
			}
		});
		final ComparatorTableModel defaultTableModel = (ComparatorTableModel) table.getModel();
		TableColumnModel columnModel = table.getColumnModel();

		// These six columns come first; the mouse listener relies on index 0 holding the button
		// flag and index 1 the File.
		defaultTableModel.addColumn("", Boolean.class);
		defaultTableModel.addColumn("Input File Name", File.class);
		defaultTableModel.addColumn("Last Modified", Date.class);
		defaultTableModel.addColumn("File Size", ByteSpace.class);
		defaultTableModel.addColumn("Document Length", Long.class);
		defaultTableModel.addColumn("Total Annotations", Integer.class);

		ArrayList<String> extensions = new ArrayList<String>();
		extensions.add(".xmi.srl");
		extensions.add(".zip.srl");
		filter = new ExtensionFilenameFilter(extensions);

		for (File xmiSrlFile : dir.listFiles((FileFilter) filter)) {
			if (!xmiSrlFile.isDirectory()) {
				// the data file sits next to its statistics file, without the ".srl" suffix
				File xmiFile = new File(xmiSrlFile.getParentFile(), xmiSrlFile.getName().substring(
						0, xmiSrlFile.getName().length() - 4));
				// The cast assumes each matching file deserializes to a CasStatistics.
				CasStatistics s = (CasStatistics) CrawlScheduler.loadObject(xmiSrlFile, false);
				long documentLength = s.getDocumentLength();
				int totalAnnotations = s.getTotalAnnotations();
				HashMap<String, Int> annotationCountMap = s.getAnnotationCountMap();

				// Values are added in the same order as the six fixed columns above.
				Vector<Object> vector = new Vector<Object>();
				vector.add(new Boolean(false));
				vector.add(xmiFile);
				vector.add(new Date(xmiFile.lastModified()));
				vector.add(new ByteSpace(xmiFile.length()));
				vector.add(new Long(documentLength));
				vector.add(new Integer(totalAnnotations));

				// The column is found by its header name; getColumnIndex throws
				// IllegalArgumentException when no column has it, so an unseen type gets a new
				// column, which relies on the column model picking up the model's added column.
				for (String typeName : annotationCountMap.keySet()) {
					Int count = annotationCountMap.get(typeName);
					int columnIndex;
					try {
						columnIndex = columnModel.getColumnIndex(typeName);
					} catch (IllegalArgumentException e) {
						defaultTableModel.addColumn(typeName, Integer.class);
						columnIndex = columnModel.getColumnIndex(typeName);
					}
					// The row is padded with nulls up to the type's column, e.g. a type at column
					// 8 on a six-value row grows it to size 9 with nulls at 6 and 7.
					if (vector.size() < (columnIndex + 1)) {
						vector.setSize(columnIndex + 1);
					}
					vector.setElementAt(new Integer(count.intValue()), columnIndex);
				}

				if (D.d)
					System.out.println("vector = " + vector + " "
							+ Thread.currentThread().getStackTrace()[1]);

				defaultTableModel.addRow(vector);
			}
		}

		table.addMouseListener(new MouseAdapter() {
			// Row of the last press in column 0, so release resets that same cell even if the
			// mouse moved.
			private int pressedRow;

			@Override
			public void mousePressed(MouseEvent e) {
				// Only the pressed cell is repainted, so the button shows pressed right away.
				final int col = table.columnAtPoint(e.getPoint());
				if (col == 0) {
					int row = table.rowAtPoint(e.getPoint());
					pressedRow = row;
					Rectangle cellRect = table.getCellRect(pressedRow, col, false);
					if (D.d)
						System.out.println("cellRect = " + cellRect + " "
								+ Thread.currentThread().getStackTrace()[1]);
					table.setValueAt(true, pressedRow, col);
					table.repaint(cellRect);
				}
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				// Release clears column 0 at the last pressed row (row 0 before any press),
				// whatever column the release happens in.
				table.setValueAt(false, pressedRow, 0);
				table.repaint();
			}

			public void mouseClicked(MouseEvent me) {
				final int col = table.columnAtPoint(me.getPoint());
				if (D.d)
					System.out.println("col = " + col + " "
							+ Thread.currentThread().getStackTrace()[1]);
				if (col == 0) {
					int row = table.rowAtPoint(me.getPoint());
					// The view row is converted because sorting may reorder rows relative to the
					// model.
					int modelRow = table.convertRowIndexToModel(row);
					File file = (File) defaultTableModel.getValueAt(modelRow, 1);
					if (D.d)
						System.out.println("file = " + file + " "
								+ Thread.currentThread().getStackTrace()[1]);
					// The outer tab's selected index picks which inner panes receive the document.
					JTabbedPane outerTabbedPane = sessionResultFrame.getOuterTabbedPane();
					JTabbedPane verticalTabbedPane = sessionResultFrame
							.getInnerTabbedPane(outerTabbedPane.getSelectedIndex());
					ComparisonListTabbedPane comparisonListTabbedPane = (ComparisonListTabbedPane) sessionResultFrame
							.getInnerComparisonTabbedPane(outerTabbedPane.getSelectedIndex());
					try {
						// For a comparison result the table values are replaced with this file
						// first; with tabs present the event comes from the comparison pane with
						// this table as source, otherwise from the vertical pane with a null
						// source.
						if (verticalTabbedPane instanceof ComparisonListTabbedPane
								&& comparisonListTabbedPane.isComparionResult()) {
							if (D.d)
								System.out.println("comparison "
										+ Thread.currentThread().getStackTrace()[1]);
							ComparisonListTabbedPane comparisonListTabbedPane_v = (ComparisonListTabbedPane) verticalTabbedPane;
							if (comparisonListTabbedPane.getTabCount() != 0) {
								if (D.d)
									System.out.println("xmifile = " + file + " "
											+ Thread.currentThread().getStackTrace()[1]);
								comparisonListTabbedPane.replaceTableValues(file.toURL());
								comparisonListTabbedPane.fireDocumentSelected(file.toURL(),
										SessionXmiFilesTable.this);
							} else {
								comparisonListTabbedPane.replaceTableValues(file.toURL());
								comparisonListTabbedPane_v.fireDocumentSelected(file.toURL(), null);
							}
						} else {
							if (D.d)
								System.out.println("normal "
										+ Thread.currentThread().getStackTrace()[1]);
							comparisonListTabbedPane.fireDocumentSelected(file.toURL(), null);
						}

					} catch (MalformedURLException e) {
						e.printStackTrace();
					}
				} else {
					// Clicks outside column 0 go to MouseAdapter's default, which does nothing.
					super.mouseClicked(me);
				}
			}
		});
		// Widths are adjusted only after all rows, and so all type columns, exist.
		adjustColumnWidth(table, columnModel);
	}

	

}
