/*
 * Draws an antialiased one-pixel rounded outline and keeps half the corner arc as padding inside
 * it.
 */
package org.ixnomex.workflowui.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;

import javax.swing.border.AbstractBorder;

/**
 * A one-pixel line border with rounded corners, in the given colour.
 */
public class RoundedBorder extends AbstractBorder {

	private static final long serialVersionUID = 1L;
	private static final int ARC = 10;
	private final Color color;

	public RoundedBorder(Color color) {
		this.color = color;
	}

	@Override
	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
		// Drawing on a copy that is then disposed keeps the hint and colour out of the component's
		// own painting.
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setColor(color);
		// One is taken off each size because a stroked outline reaches one pixel past its width; a
		// 100-pixel-wide component gets an outline from x to x+99.
		g2.drawRoundRect(x, y, width - 1, height - 1, ARC, ARC);
		g2.dispose();
	}

	@Override
	public Insets getBorderInsets(Component c) {
		// Half the arc on each side, 5 px with ARC 10, keeps the content clear of the curved
		// corners.
		return new Insets(ARC / 2, ARC / 2, ARC / 2, ARC / 2);
	}
}
