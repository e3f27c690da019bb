package org.ixnomex.comparable.gui;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * A named header cell spanning several columns of a NewGroupableTableHeader: it holds columns and
 * other groups.
 */
public class NewColumnGroup {

	private final TableCellRenderer renderer;
	private String name;
	private final List<Object> children = new ArrayList<Object>();
	NewGroupableTableHeader header;

	public NewColumnGroup(TableCellRenderer renderer, String name) {
		this.renderer = renderer;
		this.name = name;
	}

	/**
	 * Adds a TableColumn or a NewColumnGroup.
	 */
	public void add(Object child) {
		if (child instanceof NewColumnGroup) {
			((NewColumnGroup) child).header = header;
		}
		children.add(child);
	}

	public String getName() {
		return name;
	}

	public void setColumnName(String name) {
		this.name = name;
	}

	public TableCellRenderer getHeaderRenderer() {
		return renderer;
	}

	/**
	 * The groups from this one down to the column, or null when it is not under this group.
	 */
	List<NewColumnGroup> getPath(TableColumn column) {
		for (Object child : children) {
			if (child == column) {
				List<NewColumnGroup> path = new ArrayList<NewColumnGroup>();
				path.add(this);
				return path;
			}
			if (child instanceof NewColumnGroup) {
				List<NewColumnGroup> path = ((NewColumnGroup) child).getPath(column);
				if (path != null) {
					path.add(0, this);
					return path;
				}
			}
		}
		return null;
	}

	/**
	 * The columns under this group, in the order they were added.
	 */
	List<TableColumn> getColumns() {
		List<TableColumn> columns = new ArrayList<TableColumn>();
		for (Object child : children) {
			if (child instanceof TableColumn) {
				columns.add((TableColumn) child);
			} else {
				columns.addAll(((NewColumnGroup) child).getColumns());
			}
		}
		return columns;
	}

	/**
	 * The view index of the group's leftmost column, or -1.
	 */
	public int getFirstColumn() {
		if (header == null) {
			return -1;
		}
		TableColumnModel model = header.getColumnModel();
		int first = -1;
		for (int i = 0; i < model.getColumnCount(); i++) {
			if (getColumns().contains(model.getColumn(i))) {
				first = first == -1 ? i : Math.min(first, i);
			}
		}
		return first;
	}

	/**
	 * The width the group spans: the sum of its columns' widths.
	 */
	public int getDominatingColumnWidth() {
		int width = 0;
		for (TableColumn column : getColumns()) {
			width += column.getWidth();
		}
		return width;
	}

	Component getRendererComponent(JTable table) {
		TableCellRenderer r = renderer != null ? renderer : header.getDefaultRenderer();
		return r.getTableCellRendererComponent(table, name, false, false, -1, getFirstColumn());
	}
}
