package calbezo.gui;

import java.awt.Graphics;
import java.awt.Point;

/**
 * Told before and after a panel paints its overlays; graphicsPainting gives the point the
 * listener draws at, so the panel can tell whether it lies in the clip.
 */
public interface PaintGraphicsListener {

	Point graphicsPainting(Graphics g);

	void graphicsPainted(Graphics g);
}
