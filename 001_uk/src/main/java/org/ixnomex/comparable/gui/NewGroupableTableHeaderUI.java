/*
 * Paints a NewGroupableTableHeader cell by cell through the renderer pane, and gives its preferred
 * size. paint walks the columns left to right with a running x. For each column inside the clip it
 * first paints the groups on that column's path that this pass has not yet drawn, then the column
 * name below them. The row height and the number of group rows both come from
 * NewGroupableTableHeader, and getPreferredSize uses the same rows-plus-one formula as paint.
 */
package org.ixnomex.comparable.gui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicTableHeaderUI;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Draws a NewGroupableTableHeader: each group once across its columns in its row, then the column
 * names, which fill the rows below a column's last group.
 */
public class NewGroupableTableHeaderUI extends BasicTableHeaderUI {

	public static ComponentUI createUI(JComponent c) {
		return new NewGroupableTableHeaderUI();
	}

	/**
	 * header is the field that BasicTableHeaderUI sets on install, so this cast throws
	 * ClassCastException if the UI is put on a plain JTableHeader.
	 */
	private NewGroupableTableHeader groupHeader() {
		return (NewGroupableTableHeader) header;
	}

	@Override
	public void paint(Graphics g, JComponent c) {
		TableColumnModel model = header.getColumnModel();
		int rowHeight = groupHeader().getRowHeight();
		int rows = groupHeader().getGroupRowCount();
		// Keeps room for one row per group row plus the names row; two group rows of 16 px give at
		// least 48 px even if the header is shorter.
		int height = Math.max(header.getHeight(), (rows + 1) * rowHeight);
		// A group spanning several columns is reached from each of them; add returns false after
		// the first time, so it is drawn once per paint.
		Set<NewColumnGroup> painted = new HashSet<NewColumnGroup>();
		Rectangle clip = g.getClipBounds();
		int x = 0;
		for (int col = 0; col < model.getColumnCount(); col++) {
			TableColumn column = model.getColumn(col);
			int width = column.getWidth();
			// A column outside the clip is skipped, but x is still advanced below so later columns
			// keep their place.
			if (clip == null || (x + width >= clip.x && x <= clip.x + clip.width)) {
				List<NewColumnGroup> path = groupHeader().getColumnGroups(column);
				for (int row = 0; row < path.size(); row++) {
					NewColumnGroup group = path.get(row);
					if (painted.add(group)) {
						int first = group.getFirstColumn();
						// The group is drawn from its first column's x, even when that column lies
						// left of the clip; if there is no first column it starts at the current
						// column.
						int gx = first < 0 ? x : header.getHeaderRect(first).x;
						paintCell(g, group.getRendererComponent(header.getTable()), new Rectangle(gx, row * rowHeight, group.getDominatingColumnWidth(), rowHeight));
					}
				}
				TableCellRenderer renderer = column.getHeaderRenderer() != null ? column.getHeaderRenderer() : header.getDefaultRenderer();
				Component component = renderer.getTableCellRendererComponent(header.getTable(), column.getHeaderValue(), false, false, -1, col);
				// The name cell starts below this column's own groups and reaches the bottom, so a
				// column with one group under two group rows gets a name cell two rows tall.
				int top = path.size() * rowHeight;
				paintCell(g, component, new Rectangle(x, top, width, height - top));
			}
			x += width;
		}
	}

	private void paintCell(Graphics g, Component component, Rectangle r) {
		rendererPane.paintComponent(g, component, header, r.x, r.y, r.width, r.height, true);
	}

	@Override
	public Dimension getPreferredSize(JComponent c) {
		// Summed as a long and clamped to Integer.MAX_VALUE so that many wide columns cannot
		// overflow.
		long width = 0;
		TableColumnModel model = header.getColumnModel();
		for (int i = 0; i < model.getColumnCount(); i++) {
			width += model.getColumn(i).getPreferredWidth();
		}
		int rowHeight = groupHeader().getRowHeight();
		return new Dimension((int) Math.min(width, Integer.MAX_VALUE), (groupHeader().getGroupRowCount() + 1) * rowHeight);
	}
}
