package org.ixnomex.workflowui.gui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;

import javax.swing.JPanel;

/**
 * A left-aligned flow panel whose rows wrap at the width its parent gives it, so that a long list
 * of labels takes more lines instead of more width.
 */
public class ScrollableFlowPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	public ScrollableFlowPanel() {
		super(new FlowLayout(FlowLayout.LEFT));
	}

	@Override
	public Dimension getPreferredSize() {
		int width = getParent() == null ? 0 : getParent().getWidth();
		if (width <= 0) {
			return super.getPreferredSize();
		}
		FlowLayout layout = (FlowLayout) getLayout();
		Insets insets = getInsets();
		int max = width - insets.left - insets.right;
		int x = 0, rowHeight = 0, height = insets.top + insets.bottom + layout.getVgap();
		for (Component c : getComponents()) {
			if (!c.isVisible()) {
				continue;
			}
			Dimension d = c.getPreferredSize();
			if (x > 0 && x + d.width + layout.getHgap() > max) {
				height += rowHeight + layout.getVgap();
				x = 0;
				rowHeight = 0;
			}
			x += d.width + layout.getHgap();
			rowHeight = Math.max(rowHeight, d.height);
		}
		return new Dimension(width, height + rowHeight + layout.getVgap());
	}
}
