package org.ixnomex.workflowui.gui;

import java.awt.Container;
import java.awt.Dimension;

import javax.swing.JViewport;
import javax.swing.ViewportLayout;

/**
 * A viewport layout that gives the view the viewport's width, so that only vertical scrolling is
 * left.
 */
public class VerticalOnlyViewportLayout extends ViewportLayout {

	private static final long serialVersionUID = 1L;

	@Override
	public void layoutContainer(Container parent) {
		super.layoutContainer(parent);
		JViewport viewport = (JViewport) parent;
		if (viewport.getView() != null) {
			Dimension size = viewport.getView().getPreferredSize();
			viewport.getView().setSize(viewport.getWidth(), Math.max(size.height, viewport.getHeight()));
		}
	}
}
