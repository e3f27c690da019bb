package treeviewer;

import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JPanel;

/**
 * One square bracket, left or right, as tall as the panel it stands beside.
 */
public class BracketPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private final boolean left;

	public BracketPanel(boolean left) {
		this.left = left;
		setOpaque(false);
		setPreferredSize(new Dimension(5, 10));
	}

	@Override
	protected void paintComponent(Graphics g) {
		int x = left ? 1 : getWidth() - 2;
		int end = left ? getWidth() - 1 : 0;
		g.setColor(getForeground());
		g.drawLine(x, 0, x, getHeight() - 1);
		g.drawLine(x, 0, end, 0);
		g.drawLine(x, getHeight() - 1, end, getHeight() - 1);
	}
}
