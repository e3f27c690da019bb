package treeviewer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * Draws the branch from a parent node's box down to a child node's box as a straight line.
 */
public class DefaultTreeViewerBranchRenderer {

	public DefaultTreeViewerBranchRenderer() {
	}

	public void paintBranch(Graphics g, Rectangle parent, Rectangle child) {
		g.setColor(Color.GRAY);
		g.drawLine(parent.x + parent.width / 2, parent.y + parent.height, child.x + child.width / 2, child.y);
	}
}
