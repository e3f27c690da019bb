/*
 * Shows an AnnotationTableModel as a sortable Swing table whose numeric edits are also written
 * into the UIMA feature structures behind the rows. The constructors install a row sorter,
 * per-class editors and button renderers, and only the Number editor gets the listener from
 * addEditorListener. That listener stores the edited value in the model. It then follows the
 * column name as a path of feature names, from the row's UIMA annotation to the feature it sets.
 * adjustHeaderHeight and adjustColumnWidth size the header and columns with ComparisonTable's
 * helpers.
 */
package org.ixnomex.comparable.gui;

import java.awt.Component;
import java.awt.Dimension;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableRowSorter;

import calbezo.gui.NavigationMenuPanel;

import org.apache.uima.jcas.cas.TOP;
import org.ixnomex.shared.FeatureTrace;

import treebank.hpsg.Feature;

public class AnnotationViewerLinkedTable extends JTable {

	private static final long serialVersionUID = 1L;

	public AnnotationViewerLinkedTable() {
	}

	public AnnotationViewerLinkedTable(AnnotationTableModel annotationTableModel,
			final AnnotationViewer twoLineArrayPainter, final NavigationMenuPanel navigationMenuPanel,
			NavigationMenuPanel.OuterPanel outerPanel, AnnotationPool annotationPool) {
		this(annotationTableModel, twoLineArrayPainter, navigationMenuPanel, outerPanel, annotationPool, null);
	}

	public AnnotationViewerLinkedTable(AnnotationTableModel annotationTableModel,
			final AnnotationViewer twoLineArrayPainter, final NavigationMenuPanel navigationMenuPanel,
			NavigationMenuPanel.OuterPanel outerPanel, AnnotationPool annotationPool, TableColumnModel tableColumnModel) {
		super(annotationTableModel, tableColumnModel);
		// The sorter lets view row order differ from model order, so the edit listener converts
		// indexes before using them.
		setRowSorter(new TableRowSorter<AnnotationTableModel>(annotationTableModel));

		// Auto resize is off so the widths set by adjustColumnWidth are kept rather than squeezed
		// to fit the viewport.
		setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

		setDefaultEditor(Number.class, addEditorListener(this, new SpinnerCellEditor(), annotationPool));

		// String and Boolean edits reach only the table model, not the UIMA annotation.
		setDefaultEditor(String.class, new DefaultCellEditor(new JTextField()));

		setDefaultEditor(Boolean.class, new DefaultCellEditor(new JCheckBox()));

		setDefaultRenderer(Object.class, new DefaultTableCellRenderer());

		setDefaultRenderer(
				AnnotationFeatureStructure.class,
				new DefaultTableCellRenderer() {

					private static final long serialVersionUID = 1L;

					@Override
					public Component getTableCellRendererComponent(JTable table,
							Object value, boolean isSelected, boolean hasFocus,
							int row, int column) {
						AnnotationFeatureStructure annotationFeatureStructure = (AnnotationFeatureStructure) value;
						// A row without a feature structure shows a bold Create button, and any
						// other row shows a Jump button.
						if (annotationFeatureStructure == null) {
							return new JButton(
									"<html><b>Create</b></html>");
						}
						return new JButton("Jump");
					}
				});

		setDefaultRenderer(
				FeatureTrace.class,
				new DefaultTableCellRenderer() {

					private static final long serialVersionUID = 1L;

					@Override
					public Component getTableCellRendererComponent(JTable table,
							Object value, boolean isSelected, boolean hasFocus,
							int row, int column) {

						// A null trace shows as an empty label, so Show Table appears only where a
						// trace exists.
						if (value == null) {
							return new JLabel();
						}
						return new JButton("Show Table");
					}
				});
	}

	/**
	 * Adjust the size of the header
	 */
	public void adjustHeaderHeight() {
		// Keeps the header's preferred width and changes only its height.
		getTableHeader().setPreferredSize(
				new Dimension(getTableHeader().getPreferredSize().width, ComparisonTable.tallestCellInHeader(this)));
	}

	public void adjustColumnWidth() {
		TableColumn column = null;
		for (int i = 0; i < this.columnModel.getColumnCount(); i++) {
			column = this.columnModel.getColumn(i);
			String columnName = getColumnName(i);
			// Width is the widest cell plus 2, raised to the header's preferred width: a widest
			// cell of 40 with a header of 55 gives 55, and with a header of 30 gives 42. The
			// minimum is set too, so the column can't be dragged narrower.
			int width = ComparisonTable.widestCellInColumn(column, this) + 2;
			TableCellRenderer headerRenderer = column.getHeaderRenderer();
			if (headerRenderer == null) {
				headerRenderer = getTableHeader().getDefaultRenderer();
			}
			Component tableCellRendererComponent = headerRenderer.getTableCellRendererComponent(this,
					columnName, true, false, -1, i);
			int hwidth = tableCellRendererComponent.getPreferredSize().width;
			if (hwidth > width) {
				width = hwidth;
			}
			column.setPreferredWidth(width);
			column.setMinWidth(width);
		}
	}

	/**
	 * Returns the editor it was given so the call can feed setDefaultEditor directly.
	 */
	private TableCellEditor addEditorListener(final AnnotationViewerLinkedTable table, final TableCellEditor editor,
			final AnnotationPool annotationPool) {
		editor.addCellEditorListener(
				new CellEditorListener() {
					@Override
					public void editingStopped(ChangeEvent e) {
						int column = table.convertColumnIndexToModel(table.getEditingColumn());
						int row = table.convertRowIndexToModel(table.getEditingRow());

						AnnotationTableModel model = (AnnotationTableModel) table.getModel();
						Object value = editor.getCellEditorValue();
						model.setValueAt(value, row, column);

						AnnotationFeatureStructure annotationFeatureStructure = model.getAnnotationFeatureStructure(row);
						TOP uimaAnnotation = annotationPool.getUimaAnnotation(annotationFeatureStructure);
						String columnName = model.getColumnName(column);
						// For a column named "T:a T:b", the value of feature T:a becomes the
						// current structure and T:b is set on it. A part such as "T:arr[3]" sets
						// element 3 of that array feature.
						String[] featureNames = columnName.split("\\s");
						Feature.FeatureType[] featureTypes = new Feature.FeatureType[featureNames.length];
						for (int i = 0; i < featureNames.length; i++) {
							String featureName = featureNames[i];
							if (featureName.endsWith("]")) {
								// array element of the form name[index]
								int startIndex = featureName.lastIndexOf('[');
								// "T:arr[3]" yields the index text "3" and the feature name
								// "T:arr". A non-numeric index throws NumberFormatException, which
								// is not caught here.
								String indexStr = featureName.substring(startIndex + 1, featureName.length() - 1);
								featureName = featureName.substring(0, startIndex);
								int index = Integer.parseInt(indexStr);
								org.apache.uima.cas.Feature feature = uimaAnnotation.getCAS().getTypeSystem().getFeatureByFullName(featureName);
								Object array = uimaAnnotation.getFeatureValue(feature);
								try {
									// The return type of get(int) gives the element type needed to
									// find the matching set(int, type) overload. Reflection
									// failures are printed and the loop continues.
									Method getter = array.getClass().getMethod("get", int.class);
									Method setter = array.getClass().getMethod("set",
											int.class, getter.getReturnType()
											);
									setter.invoke(array, index, value);
								}
								catch (SecurityException e1) {
									e1.printStackTrace();
								}
								catch (NoSuchMethodException e1) {
									e1.printStackTrace();
								}
								catch (IllegalAccessException e1) {
									e1.printStackTrace();
								}
								catch (InvocationTargetException e1) {
									e1.printStackTrace();
								}
							}
							else {

								// the model names its columns by the features' full names
								org.apache.uima.cas.Feature feature = uimaAnnotation.getCAS().getTypeSystem().getFeatureByFullName(featureName);
								// Names before the last step into the referenced structure, and
								// the last is set from the value's string form.
								if (i < featureNames.length - 1) {
									uimaAnnotation = (TOP) uimaAnnotation.getFeatureValue(feature);
								} else {
									uimaAnnotation.setFeatureValueFromString(feature, value
											.toString());
								}
							}
						}
					}

					@Override
					public void editingCanceled(ChangeEvent e) {

					}
				});
		return editor;
	}

}
