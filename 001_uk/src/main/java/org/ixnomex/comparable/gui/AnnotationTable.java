/*
 * Table of annotation feature structures whose row selection is mirrored as selection highlights
 * in the linked AnnotationViewer. The selection listener compares the current selection, as sorted
 * model indices, against the selection stored at the previous event. Newly selected rows get a
 * highlight through addSelection and are scrolled into view, while deselected rows lose theirs
 * through removeSelection, and the navigation panel is repainted afterwards. A highlight tag is
 * kept for each structure so it can be removed later, and clearAllSelections drops every highlight
 * at once. Mouse releases on annotation cells make the enclosing tabbed pane jump to that
 * structure, and the header renderer shortens column names and shows sort icons.
 */
package org.ixnomex.comparable.gui;

import d.D;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.RowSorter;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;

import calbezo.gui.NavigationMenuPanel;

import org.ixnomex.shared.FeatureTrace;

public class AnnotationTable extends AnnotationViewerLinkedTable {
	/**
	 * Model indices of the rows selected at the last selection event, kept sorted for binary
	 * search; null before the first event and after clearAllSelections.
	 */
	private int[] previousSelectedRows;
	/**
	 * Highlight tag returned by the viewer for each highlighted structure; removeSelection needs
	 * it to remove exactly that highlight.
	 */
	private HashMap<AnnotationFeatureStructure, Object> annotationFeatureStructureToTagMap = new HashMap<AnnotationFeatureStructure, Object>();
	/**
	 * Structures highlighted through addSelection, in the order they were added; removeSelection
	 * takes them out again.
	 */
	private ArrayList<AnnotationFeatureStructure> clickSelectedComponents = new ArrayList<AnnotationFeatureStructure>();
	private AnnotationViewer annotationViewer;

	public AnnotationTable(AnnotationTableModel annotationTableModel,
			AnnotationViewer annotationViewer,
			NavigationMenuPanel navigationMenuPanel,
			NavigationMenuPanel.OuterPanel outerPanel,
			AnnotationPool annotationPool) {
		super(annotationTableModel, annotationViewer, navigationMenuPanel,
				outerPanel, annotationPool);
		this.annotationViewer = annotationViewer;
		// Reacts to every selection change by comparing against previousSelectedRows, so only rows
		// whose state changed get highlights added or removed.
		super.getSelectionModel().addListSelectionListener(
				new ListSelectionListener() {
					@Override
					public void valueChanged(ListSelectionEvent e) {
						int selectedRow = getSelectedRow();
						// With no row selected, every previously selected row is compared
						// against an empty selection and loses its highlight.
						if (selectedRow >= 0)
							selectedRow = convertRowIndexToModel(selectedRow);
						// View indices are converted to model indices and sorted; this same sorted
						// array is stored at the end, so both arrays searched with binarySearch
						// are in ascending order.
						int[] selectedRows = getSelectedRows();
						for (int i = 0; i < selectedRows.length; i++) {
							int row = selectedRows[i];
							selectedRows[i] = convertRowIndexToModel(row);
						}
						Arrays.sort(selectedRows);
						for (int i = 0; i < selectedRows.length; i++) {
							int row = selectedRows[i];
							// A row counts as new if there was no earlier selection or the row is
							// absent from it.
							if (previousSelectedRows == null
									|| Arrays.binarySearch(
											previousSelectedRows, row) < 0) {
								AnnotationTableModel annotationTableModel = (AnnotationTableModel) getModel();
								AnnotationFeatureStructure annotationFeatureStructure = annotationTableModel
										.getAnnotationFeatureStructure(row);
								if (D.d)
									System.out.println("annotationFeatureStructure = "
											+ annotationFeatureStructure
											+ " "
											+ Thread.currentThread()
													.getStackTrace()[1]);
								addSelection(annotationFeatureStructure);
								// Only structures with a non-negative begin offset are scrolled
								// to.
								int pos = annotationFeatureStructure.getBegin();
								if (pos >= 0) {
									JScrollPane scrollPane = outerPanel
											.getScrollPane();
									Rectangle locationOf = annotationViewer
											.editorPaneModelToView(pos);
									if (D.d)
										System.out
												.println("locationOf = "
														+ locationOf
														+ " "
														+ Thread.currentThread()
																.getStackTrace()[1]);
									Rectangle visibleRect = scrollPane
											.getViewport().getVisibleRect();
									Point viewPosition = scrollPane
											.getViewport().getViewPosition();
									int actualYPosition = annotationViewer
											.getActualYPosition(pos);
									if (D.d)
										System.out
												.println("visibleRect = "
														+ visibleRect
														+ " "
														+ Thread.currentThread()
																.getStackTrace()[1]);
									if (D.d)
										System.out
												.println("viewPosition = "
														+ viewPosition
														+ " "
														+ Thread.currentThread()
																.getStackTrace()[1]);

									// The annotation counts as visible when its y lies strictly
									// between the top and bottom of the visible area in viewer
									// coordinates. With viewPosition.y 1000, visibleRect.y 0 and
									// height 400 the range is 1000 to 1400. A y of 1500 lies below
									// it, so the view moves to locationOf.y + 20, while a y of 800
									// lies above it and the view moves to locationOf.y. With
									// several new rows, each one may move the view again.
									if (locationOf != null
											&& !(visibleRect.y + viewPosition.y < actualYPosition && actualYPosition < visibleRect.y
													+ visibleRect.height
													+ viewPosition.y)) // if it
																		// hasn't
																		// included
																		// inside
									{
										if (actualYPosition > visibleRect.y
												+ visibleRect.height
												+ viewPosition.y)
											scrollPane
													.getViewport()
													.setViewPosition(
															new Point(
																	0,
																	locationOf.y
																			+ 20));
										else
											scrollPane.getViewport()
													.setViewPosition(
															new Point(
																	0,
																	locationOf.y));
									}
								}
							}
						}
						// Rows selected before but not now lose their highlight; this also covers
						// a cleared selection, where selectedRows is empty.
						if (previousSelectedRows != null)
							for (int i = 0; i < previousSelectedRows.length; i++) {
								int row = previousSelectedRows[i];
								if (selectedRows == null
										|| Arrays.binarySearch(selectedRows,
												row) < 0) {
									AnnotationTableModel annotationTableModel = (AnnotationTableModel) getModel();
									AnnotationFeatureStructure annotationFeatureStructure = annotationTableModel
											.getAnnotationFeatureStructure(row);
									removeSelection(annotationFeatureStructure);
								}
							}
						// The navigation panel repaint is queued on the event thread so it runs
						// after this selection event has been handled.
						SwingUtilities.invokeLater(new Runnable() {

							@Override
							public void run() {
								navigationMenuPanel.repaint();
							}
						});
						// Stores the sorted model indices for the next comparison.
						previousSelectedRows = selectedRows;
						if (D.d)
							System.out.println("selectedRow = " + selectedRow
									+ " " + Thread.currentThread().getStackTrace()[1]);
						if (D.d)
							System.out.println("x = "
									+ Arrays.toString(selectedRows) + " "
									+ Thread.currentThread().getStackTrace()[1]);
					}
				});

		// Acts on mouse release over a cell, resolving row and column to model coordinates so that
		// sorting or moved columns do not change which value is read.
		super.addMouseListener(new MouseAdapter() {
			private int targetRow = -1;

			public void mousePressed(MouseEvent e) {
				AnnotationViewerLinkedTable table = AnnotationTable.this;
				Point pt = e.getPoint();
				int mcol = table.convertColumnIndexToModel(table
						.columnAtPoint(pt));
				int vrow = table.rowAtPoint(e.getPoint());
				int mrow = (vrow >= 0 ? table.convertRowIndexToModel(vrow) : -1);
				Class columnClass = table.getModel().getColumnClass(mcol);
				if (mrow >= 0 && columnClass.equals(AnnotationFeatureStructure.class)) {
					targetRow = mrow;
				}
			}

			public void mouseReleased(MouseEvent e) {
				AnnotationViewerLinkedTable table = AnnotationTable.this;
				Point pt = e.getPoint();
				int mcol = table.convertColumnIndexToModel(table
						.columnAtPoint(pt));
				int vrow = table.rowAtPoint(e.getPoint());
				int mrow = (vrow >= 0 ? table.convertRowIndexToModel(vrow) : -1);
				Class<?> columnClass = table.getModel().getColumnClass(mcol);
				if (mrow >= 0) {
					if (columnClass.equals(AnnotationFeatureStructure.class)) {
						// Walks up the parents: the table must sit in a JScrollPane whose parent
						// is an AnnotationTableTabbedPane, otherwise the casts throw
						// ClassCastException.
						JViewport viewport = (JViewport) table.getParent();
						JScrollPane scrollPane = ((JScrollPane) viewport
								.getParent());
						AnnotationTableTabbedPane tabbedPane = (AnnotationTableTabbedPane) scrollPane.getParent();
						AnnotationFeatureStructure valueAt = (AnnotationFeatureStructure) ((AnnotationTableModel) table
								.getModel()).getValueAt(mrow, mcol);
						// Empty annotation cells are ignored; otherwise the tabbed pane jumps to
						// the clicked structure.
						if (valueAt != null)
								tabbedPane.jumpTo(valueAt);
					}
					else if(columnClass.equals(FeatureTrace.class))
					{
						// A feature trace cell builds a FeatureWeightTabbedPane for that trace,
						// sharing this table's viewer, navigation panel and outer panel.
						FeatureTrace featureTrace = (FeatureTrace) ((AnnotationTableModel) table
								.getModel()).getValueAt(mrow, mcol);
						new FeatureWeightTabbedPane(featureTrace, annotationViewer,
								navigationMenuPanel, outerPanel, annotationPool);
					}
				}
				targetRow = -1;
			}

		});

		super.getTableHeader().setDefaultRenderer(
				new DefaultTableCellRenderer() {
					// View column index from the latest render call, read by getToolTipText.
					private int c;

					@Override
					public String getToolTipText(MouseEvent event) {
						// Uses the name of the header cell rendered last, with each whitespace
						// character turned into an HTML line break.
						String columnName = getColumnName(c);
						columnName = columnName.replaceAll("\\s", "<br>");
						return "<html>" + columnName + "</html>";
					}

					@Override
					public Component getTableCellRendererComponent(
							JTable table, Object value, boolean isSelected,
							boolean hasFocus, int row, int column) {
						c = column;
						// Each whitespace-separated word is cut to the part after its last colon,
						// and the words are stacked with line breaks: "ns:Token covered text"
						// becomes Token, covered and text on three lines. A colon at position 0 is
						// kept, because only a lastIndexOf greater than 0 cuts.
						if (value instanceof String) {
							String string = (String) value;
							String[] split = string.split("\\s");
							if (split.length > 0) {
								string = "";
								for (int i = 0; i < split.length; i++) {
									String string2 = split[i];
									int lastIndexOf = string2.lastIndexOf(":");
									if (lastIndexOf > 0)
										string2 = string2
												.substring(lastIndexOf + 1);
									string += string2;
									if (i < split.length - 1) {
										string += "<br>";
									}
								}
							}
							value = "<html>" + string + "</html>";
						}
						// DefaultTableCellRenderer returns itself, so the label and this renderer
						// are the same component and the setBorder call below applies to it.
						JLabel label = (JLabel) super
								.getTableCellRendererComponent(table, value,
										isSelected, hasFocus, row, column);

						if (table != null) {
							JTableHeader header = table.getTableHeader();
							if (header != null) {
								Icon sortIcon = null;

								// Checks the first three sort keys; any key whose column matches
								// this header's model column sets the icon, and later keys
								// overwrite earlier ones.
								if (table.getRowSorter() != null) {
									List<? extends RowSorter.SortKey> sortKeys = table
											.getRowSorter().getSortKeys();
									sortIcon = setSortIcon(table, column,
											sortIcon, sortKeys, 0);
									sortIcon = setSortIcon(table, column,
											sortIcon, sortKeys, 1);
									sortIcon = setSortIcon(table, column,
											sortIcon, sortKeys, 2);
								}

								label.setIcon(sortIcon);
							}

							// The border falls back from the focus border to the normal header
							// border, and finally to a black line when the look and feel supplies
							// neither.
							Border border = null;
							if (hasFocus) {
								border = UIManager
										.getBorder("TableHeader.focusCellBorder");
							}

							if (border == null) {
								border = UIManager
										.getBorder("TableHeader.cellBorder");
							}

							if (border == null) {
								border = BorderFactory
										.createLineBorder(Color.black);
							}

							setBorder(border);
						}

						return label;
					}

					// Returns the icon for sort key c if that key exists and sorts this column,
					// else returns the icon passed in unchanged; UNSORTED maps to the natural sort
					// icon.
					private Icon setSortIcon(JTable table, int column,
							Icon sortIcon, List<? extends RowSorter.SortKey> sortKeys,
							int c) {
						if (sortKeys.size() > c
								&& sortKeys.get(c).getColumn() == table
										.convertColumnIndexToModel(column)) {
							switch (sortKeys.get(c).getSortOrder()) {
							case ASCENDING:
								sortIcon = UIManager
										.getIcon("Table.ascendingSortIcon");
								break;
							case DESCENDING:
								sortIcon = UIManager
										.getIcon("Table.descendingSortIcon");
								break;
							case UNSORTED:
								sortIcon = UIManager
										.getIcon("Table.naturalSortIcon");
								break;
							default:
								break;
							}
						}
						return sortIcon;
					}
				});
	}

	/**
	 * Removes the highlights of the last selected rows and of all click-selected structures, then
	 * clears the table selection. The last selected rows are forgotten before the selection is cleared.
	 */
	public void clearAllSelections() {
		if (previousSelectedRows != null)
			for (int i = 0; i < previousSelectedRows.length; i++) {
				int row = previousSelectedRows[i];
				AnnotationTableModel annotationTableModel = (AnnotationTableModel) getModel();
				AnnotationFeatureStructure annotationFeatureStructure = annotationTableModel
						.getAnnotationFeatureStructure(row);
				removeSelection(annotationFeatureStructure);
			}
		// removeSelection takes the structure out of the list, so repeatedly removing the first
		// entry empties it.
		while(!clickSelectedComponents.isEmpty())
			removeSelection(clickSelectedComponents.get(0));
		// With previousSelectedRows cleared before clearSelection, the selection event that
		// clearSelection fires finds no earlier rows to unhighlight a second time.
		previousSelectedRows = null;
		clearSelection();
	}

	@Override
	public String getToolTipText(MouseEvent e) {
		// Annotation cells show the structure's toString as their tooltip; other cells and empty
		// annotation cells fall back to JTable's default.
		AnnotationViewerLinkedTable table = this;
		Point pt = e.getPoint();
		int mcol = table.convertColumnIndexToModel(table.columnAtPoint(pt));
		int vrow = table.rowAtPoint(e.getPoint());
		int mrow = (vrow >= 0 ? table.convertRowIndexToModel(vrow) : -1);
		Class<?> columnClass = table.getModel().getColumnClass(mcol);
		if (mrow >= 0 && columnClass.equals(AnnotationFeatureStructure.class)) {
			AnnotationFeatureStructure annotationFeatureStructure = (AnnotationFeatureStructure) ((AnnotationTableModel) table
					.getModel()).getValueAt(mrow, mcol);
			if(annotationFeatureStructure != null)
				return annotationFeatureStructure.toString();
		}
		return super.getToolTipText(e);
	}

	/**
	 * Returns the structure's model row from the model's indexOf; while sorting is active, convert
	 * it with convertRowIndexToView before using it as a view row.
	 */
	public int findRowOf(AnnotationFeatureStructure valueAt) {
		AnnotationTableModel model = (AnnotationTableModel) getModel();
		return model.indexOf(valueAt);
	}

	/**
	 * Undoes addSelection: removes the stored highlight tag from the viewer, drops the structure
	 * from the map and the click list, and clears its selected flag.
	 */
	public void removeSelection(
			AnnotationFeatureStructure annotationFeatureStructure) {
		Object tag = annotationFeatureStructureToTagMap
				.get(annotationFeatureStructure);
		annotationViewer.removeHighlight(tag);
		annotationFeatureStructureToTagMap.remove(annotationFeatureStructure);
		clickSelectedComponents.remove(annotationFeatureStructure);
		annotationFeatureStructure.setSelected(false);
		if (D.d)
			System.out.println(Arrays.deepToString(Thread.currentThread()
					.getStackTrace()));
		if (D.d)
			System.out.println("tag = " + tag + " "
					+ Thread.currentThread().getStackTrace()[1]);
	}

	/**
	 * Highlights the structure's begin-to-end range with the selection painter and records the
	 * returned tag so removeSelection can remove that highlight later.
	 */
	public void addSelection(
			AnnotationFeatureStructure annotationFeatureStructure) {
		Object tag = annotationViewer.addHighlight(
				annotationFeatureStructure.getBegin(),
				annotationFeatureStructure.getEnd(),
				AnnotationViewer.SELECTION_HIGHLIGHT_PAINTER);
		annotationFeatureStructureToTagMap.put(annotationFeatureStructure, tag);
		clickSelectedComponents.add(annotationFeatureStructure);
		annotationFeatureStructure.setSelected(true);
	}

	/**
	 * Returns the live list, not a copy, so changes made by the caller affect this table's state.
	 */
	public ArrayList<AnnotationFeatureStructure> getClickSelectedComponents() {
		return clickSelectedComponents;
	}
	
}
