package calbezo.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.Arc2D;

/**
 * Drawing helpers: link arcs between two points, and fonts set on a whole component tree.
 */
public class GraphicsUtilities {

	/**
	 * The circular arc from (x1, y1) to (x2, y2) that bulges height pixels off the straight line,
	 * to the left of the direction of travel.
	 */
	public static Arc2D createArc2d(int x1, int y1, int x2, int y2, int height) {
		double dx = x2 - x1, dy = y2 - y1;
		double chord = Math.sqrt(dx * dx + dy * dy);
		if (chord == 0 || height == 0) {
			return new Arc2D.Double(x1, y1, 0, 0, 0, 0, Arc2D.OPEN);
		}
		double h = Math.abs(height);
		double radius = (chord * chord / 4 + h * h) / (2 * h);
		// unit normal to the chord; the centre lies opposite the bulge
		double nx = dy / chord, ny = -dx / chord;
		double offset = radius - h;
		double cx = (x1 + x2) / 2.0 - nx * offset;
		double cy = (y1 + y2) / 2.0 - ny * offset;
		double start = Math.toDegrees(Math.atan2(-(y1 - cy), x1 - cx));
		double end = Math.toDegrees(Math.atan2(-(y2 - cy), x2 - cx));
		double extent = end - start;
		// take the way round that passes the bulge point
		double bx = (x1 + x2) / 2.0 + nx * h, by = (y1 + y2) / 2.0 + ny * h;
		double mid = Math.toDegrees(Math.atan2(-(by - cy), bx - cx));
		double toMid = ((mid - start) % 360 + 360) % 360;
		double toEnd = ((extent % 360) + 360) % 360;
		extent = toMid <= toEnd ? toEnd : toEnd - 360;
		Arc2D.Double arc = new Arc2D.Double(Arc2D.OPEN);
		arc.setArcByCenter(cx, cy, radius, start, extent, Arc2D.OPEN);
		return arc;
	}

	public static void drawArc(Graphics g, int x1, int y1, int x2, int y2, int height, Color color,
			Stroke stroke) {
		Graphics2D g2 = (Graphics2D) g;
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setColor(color);
		g2.setStroke(stroke);
		g2.draw(createArc2d(x1, y1, x2, y2, height));
	}

	public static void setFontToAllChildren(Component component, Font font) {
		component.setFont(font);
		if (component instanceof Container) {
			for (Component child : ((Container) component).getComponents()) {
				setFontToAllChildren(child, font);
			}
		}
	}

	/**
	 * Gives every component its own font at the new size, keeping each family and style.
	 */
	public static void setDerivedFontToAllChildren(Component component, int size) {
		Font font = component.getFont();
		if (font != null) {
			component.setFont(font.deriveFont((float) size));
		}
		if (component instanceof Container) {
			for (Component child : ((Container) component).getComponents()) {
				setDerivedFontToAllChildren(child, size);
			}
		}
	}
}
