/*
 * Serves as a see-through overlay at the front of the navigation panel's content pane, sized to it
 * and resized with it, that holds the floating annotation boxes at absolute positions. Mouse
 * events that land on the overlay itself are passed to the components beneath it by taking the
 * overlay out, redispatching the event and putting the overlay back. A glass-pane motion listener
 * marks the box under the pointer: it is raised to the front, given a white background and a
 * selection highlight over its span, while every other box is reset. paint lets each box's
 * registered listener draw its connector line before the boxes themselves are drawn. locatePanel
 * places a new box under its annotation and steps it away from overlapping boxes and back inside
 * the overlay.
 */
package org.ixnomex.comparable.gui;

import d.D;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import calbezo.gui.NavigationMenuPanel;
import calbezo.gui.PaintGraphicsListener;

public class FloatingPanelContainer extends JPanel {
	
	private AnnotationViewer annotationViewer;
	private NavigationMenuPanel navigationMenuPanel;
	private MouseAdapter mouseMotionAdapter;

	// takes the overlay out of the content pane so the event reaches the components below it
	private void redispatchEvent(final NavigationMenuPanel navigationMenuPanel, FloatingPanelContainer floatingPanelContainer, MouseEvent e) {
		navigationMenuPanel.getContentPane().remove(floatingPanelContainer);
		navigationMenuPanel.redispatchEvents(e);
		navigationMenuPanel.getContentPane().add(floatingPanelContainer, 0);
		floatingPanelContainer.revalidate();
		floatingPanelContainer.repaint();
	}
	
	public FloatingPanelContainer(final NavigationMenuPanel navigationMenuPanel, final AnnotationViewer annotationViewer) {
		// A null layout means the children keep whatever bounds locatePanel or a drag gives them.
		super(null);
		this.navigationMenuPanel = navigationMenuPanel;
		this.annotationViewer = annotationViewer;
		
		final FloatingPanelContainer innerPanel = this;
		innerPanel.setOpaque(false);
		innerPanel.setBounds(navigationMenuPanel.getContentPane().getBounds());
		innerPanel.addMouseMotionListener(new MouseMotionListener() {

			@Override
			public void mouseMoved(MouseEvent e) {
				redispatchEvent(navigationMenuPanel, innerPanel, e);
			}

			@Override
			public void mouseDragged(MouseEvent e) {}
		});
		innerPanel.addMouseListener(new MouseListener() {
			
			@Override
			public void mouseReleased(MouseEvent e) {
				redispatchEvent(navigationMenuPanel, innerPanel, e);
			}
			
			@Override
			public void mousePressed(MouseEvent e) {
				redispatchEvent(navigationMenuPanel, innerPanel, e);
			}
			
			@Override
			public void mouseExited(MouseEvent e) {
				redispatchEvent(navigationMenuPanel, innerPanel, e);
			}
			
			@Override
			public void mouseEntered(MouseEvent e) {
				redispatchEvent(navigationMenuPanel, innerPanel, e);
			}
			
			@Override
			public void mouseClicked(MouseEvent e) {
				redispatchEvent(navigationMenuPanel, innerPanel, e);
			}
		});
		navigationMenuPanel.addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				innerPanel.setBounds(navigationMenuPanel.getContentPane().getBounds());
			}
		});
		// Index 0 puts the overlay in front of the content pane's other children.
		navigationMenuPanel.getContentPane().add(innerPanel, 0);
		
		mouseMotionAdapter = new MouseAdapter() {
			@Override
			public void mouseMoved(final MouseEvent e) {
				super.mouseMoved(e);
				boolean found = false;
				// Scans the children in z-order, front first; only the first box containing the
				// pointer is chosen, and each later box, even one that also contains the pointer,
				// is reset and loses its highlights.
				for (Component component : getComponents()) {
					if (component instanceof FloatingPanel) {
						FloatingPanel floatingPanel = (FloatingPanel) component;
						Rectangle bounds = floatingPanel.getBounds();
						if(!found && bounds.contains(e.getPoint())) {
							floatingPanel.setBackground(Color.white);
							Container parent = floatingPanel.getParent();
							if (parent != null) {
								// Adding a component that the container already holds moves it, so
								// this brings the hovered box to the front.
								parent.add(floatingPanel, 0);
								// Takes every motion listener off the glass pane, adds this
								// adapter first and adds the rest back without duplicating it, so
								// this adapter heads the registration order.
								MouseMotionListener[] mouseMotionListeners = navigationMenuPanel.getGlassPane().getMouseMotionListeners();
								for (MouseMotionListener mouseMotionListener : mouseMotionListeners) {
									navigationMenuPanel.getGlassPane().removeMouseMotionListener(mouseMotionListener);
								}
								navigationMenuPanel.getGlassPane().addMouseMotionListener(mouseMotionAdapter);
								for (MouseMotionListener mouseMotionListener : mouseMotionListeners) {
									if (!mouseMotionListener.equals(mouseMotionAdapter)) {
										navigationMenuPanel.getGlassPane().addMouseMotionListener(mouseMotionListener);
									}
								}
							}
							AnnotationFeatureStructure annotationFeatureStructure = floatingPanel.getAnnotationFeatureStructure();
							// A highlight is added on every move event over the box, so the box's
							// tags pile up until the pointer leaves it and removeHighlightTags
							// drops them all.
							floatingPanel.addTag(annotationViewer.addHighlight(
									annotationFeatureStructure.getBegin(),
									annotationFeatureStructure.getEnd(),
									AnnotationViewer.SELECTION_HIGHLIGHT_PAINTER));
							found = true;
						} else {
							floatingPanel.setBackground(AnnotationViewer.BACKGROUND);
							floatingPanel.removeHighlightTags(annotationViewer);
						}
						// Queues one repaint for each floating box child on every move event.
						SwingUtilities.invokeLater(new Runnable() {

							@Override
							public void run() {
								navigationMenuPanel.repaint();
							}
						});
					}
				}
			}
		};
		navigationMenuPanel.getGlassPane().addMouseMotionListener(mouseMotionAdapter);
	}

	/**
	 * These tags belong to the container only; the boxes keep their own lists.
	 */
	private ArrayList<Object> tags = new ArrayList<Object>();
	
	public void removeHighlightTags(AnnotationViewer annotationViewer) {
		for (int i = 0; i < tags.size(); i++) {
			if (D.d) System.out.println("tag = " + tags.get(i) + " " + Thread.currentThread().getStackTrace()[1]);
			annotationViewer.removeHighlight(tags.get(i));
		}
		tags.clear();
	}
	
	public boolean addTag(Object e) {
		return tags.add(e);
	}
	
	public void clearTags() {
		tags.clear();
	}

	public Object getTag(int index) {
		return tags.get(index);
	}

	public int tagsSize() {
		return tags.size();
	}

	/**
	 * Each box adds one listener when it is built and removes it in removeEverything.
	 */
	private ArrayList<PaintGraphicsListener> graphicsListeners = new ArrayList<PaintGraphicsListener>();
	
	public void addPaintGraphicsListener(PaintGraphicsListener graphicsListener) {
		graphicsListeners.add(graphicsListener);
	}

	public void removePaintGraphicsListener(PaintGraphicsListener graphicsListener) {
		graphicsListeners.remove(graphicsListener);
	}

	public void setTransparent(boolean transparent) {
		for (Component component : getComponents()) {
			if (component instanceof FloatingPanel) {
				FloatingPanel floatingPanel = (FloatingPanel) component;
				floatingPanel.setTransparent(transparent);
			}
		}
		navigationMenuPanel.repaint();
	}
	
	@Override
	public void paint(Graphics g) {
		boolean contains = false;
		for (int i = 0; i < graphicsListeners.size(); i++) {
			PaintGraphicsListener paintGraphicsListener = graphicsListeners.get(i);
			Rectangle clipBounds = g.getClipBounds();
			Point graphicsPainting = paintGraphicsListener.graphicsPainting(g.create());
			if (clipBounds.contains(graphicsPainting)) {
				contains = true;
			} else {
				break;
			}
		}
		super.paint(g);
		for (int i = 0; i < graphicsListeners.size(); i++) {
			PaintGraphicsListener paintGraphicsListener = graphicsListeners.get(i);
			paintGraphicsListener.graphicsPainted(g.create());
		}
	}
	
	/**
	 * Changes the given rectangle in place. For each other box it overlaps, the rectangle moves 25
	 * pixels right of the overlap's x, to just below the overlap, or above it when bias.y has
	 * turned negative. For example, (100,100,80,40) against a box at (120,90,80,40) overlaps at
	 * (120,100,60,30) and moves to (145,130). After each child it is pulled back inside the
	 * overlay.
	 */
	public int calculateOverlapingArea(FloatingPanel panel, Rectangle rectangle) {
		int intersectArea = 0;
		int xBiasBasis = 25;
		int yBiasBasis = 25;
		// Shared with checkAndSetBounds, which flips its signs toward whichever side the rectangle
		// came back from, so later overlap steps keep going that way.
		Point bias = new Point(xBiasBasis, yBiasBasis);
		Rectangle containerBounds = getBounds();
		for (Component component : getComponents()) {
			if (component instanceof FloatingPanel) {
				FloatingPanel floatingPanel = (FloatingPanel) component;
				if (floatingPanel.equals(panel)) {
					continue;
				}
				Rectangle bounds = floatingPanel.getBounds();
				Rectangle intersection = bounds.intersection(rectangle);
				if (D.d) System.out.println("rectangle = " + rectangle + " " + Thread.currentThread().getStackTrace()[1]);
				if (!intersection.isEmpty()) {
					if (bias.y < 0) {
						rectangle.setLocation(intersection.x + bias.x,
								intersection.y - bounds.height);
					} else {
						rectangle.setLocation(intersection.x + bias.x,
								intersection.y + intersection.height);
					}
				}
				// check bounds and move panel
				checkAndSetBounds(rectangle, xBiasBasis, yBiasBasis, bias,
						containerBounds);
			}
			// check bounds and move panel
			checkAndSetBounds(rectangle, xBiasBasis, yBiasBasis, bias,
					containerBounds);
		}
		return intersectArea;
	}

	private void checkAndSetBounds(Rectangle rectangle, int xBiasBasis,
			int yBiasBasis, Point bias, Rectangle containerBounds) {
		int count = 0;
		while (!containerBounds.contains(rectangle)) {
			Rectangle clone = (Rectangle) rectangle.clone();
			if (rectangle.x < containerBounds.x) {
				bias.x = xBiasBasis;
				rectangle.setLocation(rectangle.x + bias.x, rectangle.y);
			}
			if (rectangle.x + rectangle.width > containerBounds.width
					+ containerBounds.x) {
				bias.x = -xBiasBasis;
				rectangle.setLocation(rectangle.x + bias.x, rectangle.y);
			}
			if (rectangle.y < containerBounds.y) {
				bias.y = yBiasBasis;
				rectangle.setLocation(rectangle.x, rectangle.y + bias.y);
			}
			if (rectangle.y + rectangle.height > containerBounds.height
					+ containerBounds.y) {
				bias.y = -yBiasBasis;
				rectangle.setLocation(rectangle.x, rectangle.y + bias.y);
			}
			if (D.d) System.out.println("loop rectangle = " + rectangle + " " + Thread.currentThread().getStackTrace()[1]);
			if (D.d) System.out.println("containerBounds = " + containerBounds + " " + Thread.currentThread().getStackTrace()[1]);
			if (clone.equals(rectangle) || ++count > 20) {
				break;
			}
		}
	}
	
	/**
	 * The box's child must still map to a structure, or the underline point is null. The box
	 * starts centred under the underline and one underline bias lower, for example point
	 * (200,120), size 100 by 50 and bias 2 give (150,122), before overlap and bounds correction.
	 */
	public void locatePanel(FloatingPanel floatingPanel, Map<Integer, Rectangle> locationMap) {
		Dimension preferredSize = floatingPanel.getPreferredSize();
		Point inderlineMiddleLocation = floatingPanel.getUnderlineMiddleLocation(locationMap);
		int x = inderlineMiddleLocation.x - preferredSize.width / 2;
		int y = inderlineMiddleLocation.y + annotationViewer
				.getUnderlineBias();
		Rectangle rectangle = new Rectangle(x, y, preferredSize.width, preferredSize.height);
		calculateOverlapingArea(floatingPanel, rectangle);
		floatingPanel.setBounds(rectangle);
	}
	
}
