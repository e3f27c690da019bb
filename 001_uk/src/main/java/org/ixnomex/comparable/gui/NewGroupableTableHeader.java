package org.ixnomex.comparable.gui;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * A table header with rows of column groups above the column names. Columns cannot be reordered,
 * so groups stay together.
 */
public class NewGroupableTableHeader extends JTableHeader {

	private static final long serialVersionUID = 1L;
	private final List<NewColumnGroup> groups = new ArrayList<NewColumnGroup>();

	public NewGroupableTableHeader(TableColumnModel model) {
		super(model);
		setReorderingAllowed(false);
	}

	@Override
	public String getUIClassID() {
		return "NewGroupableTableHeaderUI";
	}

	@Override
	public void updateUI() {
		setUI(new NewGroupableTableHeaderUI());
	}

	public void addGroup(NewColumnGroup group) {
		setHeader(group);
		groups.add(group);
	}

	private void setHeader(NewColumnGroup group) {
		group.header = this;
	}

	/**
	 * The groups above the column, from the top row down (empty when none).
	 */
	public List<NewColumnGroup> getColumnGroups(TableColumn column) {
		for (NewColumnGroup group : groups) {
			List<NewColumnGroup> path = group.getPath(column);
			if (path != null) {
				for (NewColumnGroup g : path) {
					g.header = this;
				}
				return path;
			}
		}
		return Collections.emptyList();
	}

	/**
	 * The number of group rows above the column names.
	 */
	public int getGroupRowCount() {
		int rows = 0;
		for (int i = 0; i < getColumnModel().getColumnCount(); i++) {
			rows = Math.max(rows, getColumnGroups(getColumnModel().getColumn(i)).size());
		}
		return rows;
	}

	/**
	 * The height of one header row.
	 */
	public int getRowHeight() {
		TableCellRenderer renderer = getDefaultRenderer();
		Component c = renderer.getTableCellRendererComponent(getTable(), " ", false, false, -1, 0);
		return Math.max(c.getPreferredSize().height, 16);
	}

	/**
	 * The group of the header row at height y above the column, or null in the column names' row.
	 */
	public NewColumnGroup getColumnGroupAt(int col, int y) {
		if (col < 0 || col >= getColumnModel().getColumnCount()) {
			return null;
		}
		List<NewColumnGroup> path = getColumnGroups(getColumnModel().getColumn(col));
		int row = y / getRowHeight();
		return row < path.size() ? path.get(row) : null;
	}

	/**
	 * The component that draws the header cell at height y above the column.
	 */
	public Component getHeaderRenderAt(int col, int y) {
		NewColumnGroup group = getColumnGroupAt(col, y);
		if (group != null) {
			return group.getRendererComponent(getTable());
		}
		TableColumn column = getColumnModel().getColumn(col);
		TableCellRenderer renderer = column.getHeaderRenderer() != null ? column.getHeaderRenderer() : getDefaultRenderer();
		return renderer.getTableCellRendererComponent(getTable(), column.getHeaderValue(), false, false, -1, col);
	}
}
