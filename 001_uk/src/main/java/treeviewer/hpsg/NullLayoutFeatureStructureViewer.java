package treeviewer.hpsg;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.JPanel;

/**
 * A panel whose components keep the places they are given (no layout manager); resetBounds
 * gives each its preferred size there and makes the panel large enough for all.
 */
public class NullLayoutFeatureStructureViewer extends JPanel {

	private static final long serialVersionUID = 1L;

	public NullLayoutFeatureStructureViewer() {
		super(null);
	}

	public void resetBounds() {
		Rectangle all = new Rectangle();
		for (Component c : getComponents()) {
			c.setSize(c.getPreferredSize());
			all.add(c.getBounds());
		}
		setPreferredSize(new Dimension(all.x + all.width, all.y + all.height));
		revalidate();
	}
}
