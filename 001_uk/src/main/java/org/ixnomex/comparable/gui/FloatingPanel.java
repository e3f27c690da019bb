/*
 * Shows one annotation's component in a movable overlay box, with a header bar holding the
 * annotation's span, a button that opens it in the annotation table and a close button. Dragging
 * the header moves the box: a press stores the screen point and the box location, a glass-pane
 * motion listener moves the box while that state is set, and the release places it and clears the
 * state. At construction the box registers a paint listener with its container; that listener
 * draws a line from the nearest box edge to the middle of the annotation's underline, and on its
 * first call it also installs the drag listener on the glass pane. removeEverything undoes each of
 * these registrations and drops the hover highlights held in the tag list.
 */
package org.ixnomex.comparable.gui;

import d.D;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Line2D;
import java.util.ArrayList;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import javax.swing.Box;
import calbezo.gui.NavigationMenuPanel;
import calbezo.gui.PaintGraphicsListener;

import org.ixnomex.workflowui.Resources;

public class FloatingPanel extends JPanel {
	private static final long serialVersionUID = -751117609787963922L;
	
	/**
	 * Grey with alpha 30 of 255, so the header bar stays mostly see-through.
	 */
	private static final Color BACKGROUND_COLOR = new Color(130, 130, 130, 30);
	
	/**
	 * Each icon is scaled once, when the class loads, to 12 by 12 pixels; the second icon of each
	 * pair becomes the button's selected icon.
	 */
	private static final ImageIcon editIcon8x8 = new ImageIcon(
			Resources.editButtonIcon.getImage().getScaledInstance(12, 12, Image.SCALE_SMOOTH));
	private static final ImageIcon editIcon8x8rollover = new ImageIcon(
			Resources.editSelectedButtonIcon.getImage().getScaledInstance(12, 12, Image.SCALE_SMOOTH));
	private static final ImageIcon closeIcon8x8 = new ImageIcon(
			Resources.removeButtonIcon.getImage().getScaledInstance(12, 12, Image.SCALE_SMOOTH));
	private static final ImageIcon closeIcon8x8rollover = new ImageIcon(
			Resources.removeSelectedButtonIcon.getImage().getScaledInstance(12, 12, Image.SCALE_SMOOTH));
	
	/**
	 * Drag state in screen coordinates; both fields are non-null only between a press and a
	 * release on the header, and the glass-pane drag handler moves the box only while baseLocation
	 * is set.
	 */
	private Point pressedPoint;
	private Point baseLocation;
	private NavigationMenuPanel navigationMenuPanel;
	private AnnotationViewer annotationViewer;

	private JComponent component;

	private AnnotationFeatureStructure annotationFeatureStructure;

	/**
	 * Stays null until the paint listener first runs, which creates it and adds it to the
	 * navigation panel's glass pane; removeEverything takes it off again.
	 */
	private MouseAdapter mouseMotionAdapter;

	private PaintGraphicsListener graphicsListener;

	// floatingPannelContainer holds event listeners
	private FloatingPanelContainer container;
	
	/**
	 * Hides only the child component; the header bar stays in place, so the box can still be
	 * dragged or closed while see-through.
	 */
	public void setTransparent(boolean transparent) {
		if (transparent) {
			setOpaque(false);
			component.setVisible(false);
		} else {
			setOpaque(true);
			component.setVisible(true);
		}
	}

	public AnnotationFeatureStructure getAnnotationFeatureStructure() {
		return annotationFeatureStructure;
	}
	
	public FloatingPanel(FloatingPanelContainer floatingPanelContainer,
			final JComponent child,
			AnnotationFeatureStructure structure,
			final NavigationMenuPanel menuPanel,
			final AnnotationViewer annotationViewer) {
		super(new BorderLayout());
		this.container = floatingPanelContainer;
		this.annotationFeatureStructure = structure;
		this.component = child;
		this.annotationViewer = annotationViewer;
		this.navigationMenuPanel = menuPanel;
		JPanel separator = new JPanel();
		separator.setLayout(new BoxLayout(separator, BoxLayout.X_AXIS));
		// A width of 0 is harmless because BorderLayout stretches the north component to the panel
		// width; only the 16 pixel height matters.
		separator.setMinimumSize(new Dimension(0, 16));
		separator.setPreferredSize(new Dimension(0, 16));
		separator.setBackground(BACKGROUND_COLOR);
		separator.setBorder(BorderFactory.createRaisedBevelBorder());
		final JButton closeIconLabel = new JButton(closeIcon8x8);
		closeIconLabel.setSelectedIcon(closeIcon8x8rollover);
		closeIconLabel.setToolTipText("close this floating window");
		closeIconLabel.setBorder(BorderFactory.createEmptyBorder());
		closeIconLabel.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				removeEverything(annotationViewer);
			}
		});
		final JButton showDetailsLabel = new JButton(editIcon8x8);
		showDetailsLabel.setSelectedIcon(editIcon8x8rollover);
		showDetailsLabel.setToolTipText("show and edit details in the table");
		showDetailsLabel.setBorder(BorderFactory.createEmptyBorder());
		showDetailsLabel.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				AnnotationTableTabbedPane annotationTableTabbedPane = annotationViewer
						.getAnnotationTableTabbedPane();
				annotationTableTabbedPane.jumpTo(annotationFeatureStructure);
			}
		});
		JLabel spanLabel;
		// A spanned annotation with begin 10 and end 25 shows "10-25" in blue italics; other
		// annotations still get an empty label, because the label is one of the drag handles
		// below.
		if (annotationFeatureStructure.isSpannedAnnotation()) {
			spanLabel = new JLabel("<html><font color=blue><i>" + structure.getBegin() + "-" + structure.getEnd() + "</i></font></html>");
		} else {
			spanLabel = new JLabel();
		}
		separator.add(spanLabel);
		Component horizontalGlue = Box.createHorizontalGlue();
		separator.add(horizontalGlue);
		separator.add(showDetailsLabel);
		separator.add(closeIconLabel);
		this.add(separator, BorderLayout.NORTH);
		this.add(child, BorderLayout.CENTER);
		this.setBackground(AnnotationViewer.BACKGROUND);
		// Moving the box under the pointer would shift component-relative coordinates, so screen
		// coordinates are used: base (100,50), press (300,200), release (340,180) puts the box at
		// (140,30).
		MouseAdapter mouseAdapter = new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				super.mousePressed(e);
				pressedPoint = e.getLocationOnScreen();
				baseLocation = getLocation();
				if (D.d) System.out.println("pressedPoint = " + pressedPoint + " " + Thread.currentThread().getStackTrace()[1]);
			}
			@Override
			public void mouseReleased(MouseEvent e) {
				super.mouseReleased(e);
				Point pressedPoint2 = e.getLocationOnScreen();
				int x = baseLocation.x + pressedPoint2.x - pressedPoint.x;
				int y = baseLocation.y + pressedPoint2.y - pressedPoint.y;
				setLocation(new Point(x, y));
				menuPanel.repaint();
				pressedPoint = null;
				baseLocation = null;
			}
		};
		// The buttons are not given this listener, so pressing them does not start a drag.
		horizontalGlue.addMouseListener(mouseAdapter);
		separator.addMouseListener(mouseAdapter);
		spanLabel.addMouseListener(mouseAdapter);
		
		// The stroke width is read from the viewer once, when the listener is created; later
		// thickness changes do not reach it.
		graphicsListener = new PaintGraphicsListener() {
			
			BasicStroke basicStroke;
			
			{
				basicStroke = new BasicStroke(annotationViewer.getUnderlineThickness());
			}

			@Override
			public Point graphicsPainting(Graphics g) {
				Point referencePoint = null;
				// Draws only while the box is on screen and the viewer still maps the child to a
				// structure; otherwise the reference point stays null and null is returned to the
				// container.
				if (isShowing()) {
					AnnotationFeatureStructure annotationFeatureStructure = annotationViewer.getAnnotationFeatureStructure(component);
					if (annotationFeatureStructure != null) {
						referencePoint = getUnderlineMiddleLocation(null);
						int referenceX = referencePoint.x;
						int referenceY = referencePoint.y;
						Color underlineColor = annotationFeatureStructure.getUnderlineColor();
						Graphics2D g2d = (Graphics2D) g;
						Color color = g2d.getColor();
						g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
						g2d.setColor(underlineColor);
						g2d.setStroke(basicStroke);
						// For a box at (100,200) sized 80 by 40: a reference at (300,220) lies
						// within its height and to the right, so the line starts at (180,220); a
						// reference at (140,150) is above, so it starts at the top middle
						// (140,200).
						boolean isRight = getX() < referenceX;
						boolean isDown = getY() > referenceY;
						boolean isMiddle = (getY() < referenceY) && (referenceY < getY() + getHeight());
						int lineBeginX = getX();
						int lineBeginY = getY();
						if (isMiddle) {
							lineBeginY += getHeight() / 2;
							if (isRight) {
								lineBeginX += getWidth();
							}
						} else {
							lineBeginX += getWidth() / 2;
							if (!isDown) {
								lineBeginY += getHeight();
							}
						}
						g2d.draw(new Line2D.Float(
								lineBeginX, lineBeginY,
								referenceX, referenceY));
						// Only the colour is put back; the stroke and antialiasing hint stay set,
						// which is acceptable because the container hands each call its own
						// g.create() copy.
						g2d.setColor(color);
					}
				}
				// Created only once, because this method runs on every repaint of the container.
				if (mouseMotionAdapter == null) {
				mouseMotionAdapter = new MouseAdapter() {
					@Override
					public void mouseDragged(final MouseEvent e) {
						super.mouseDragged(e);
						if (baseLocation != null) {
							Point point = e.getPoint();
							Point componentPoint = e.getLocationOnScreen();
							if (D.d) System.out.println("e.getPoint() = " + e.getPoint() + " " + Thread.currentThread().getStackTrace()[1]);
							// Uses the same base plus screen-offset rule as mouseReleased, so the
							// box tracks the pointer during the drag and ends where the release
							// puts it.
							setLocation(new Point(baseLocation.x + componentPoint.x - pressedPoint.x,
									baseLocation.y + componentPoint.y - pressedPoint.y));
							menuPanel.repaint();
						}
					}
				};
				navigationMenuPanel.getGlassPane().addMouseMotionListener(mouseMotionAdapter);
				}
				return referencePoint;
			}
			
			@Override
			public void graphicsPainted(Graphics g) {
			
			}
		};
		floatingPanelContainer.addPaintGraphicsListener(graphicsListener);
	}
	
	/**
	 * Walks the tree depth first, making every opaque descendant of the panel non-opaque and
	 * recursing into each child container whether or not it was opaque.
	 */
	public static void dumpOpaqueComponents(Container panel) {
		if (D.d) System.out.println("parent = " + panel + " " + Thread.currentThread().getStackTrace()[1]);
		Component[] components = panel.getComponents();
		for (int i = 0; i < components.length; i++) {
			Component component = components[i];
			if (component.isOpaque()) {
				((JComponent) component).setOpaque(false);
				if (D.d) System.out.println("opaque component = " + component + " " + Thread.currentThread().getStackTrace()[1]);
			}
			if (component instanceof Container) {
				Container container = (Container) component;
				dumpOpaqueComponents(container);
			}
		}
		if (D.d) System.out.println("returned " + Thread.currentThread().getStackTrace()[1]);		
	}
	
	/**
	 * Takes the integer middle of the span (begin 10 and end 25 give 17), asks the viewer for that
	 * offset's rectangle, and returns its horizontal centre and its bottom plus a bias. The bias
	 * is viewIndex times thickness minus the underline bias, so index 2, thickness 3 and bias 1
	 * give 5. It returns null when the viewer no longer maps the child; locationMap is passed
	 * straight to the viewer, and painting passes null.
	 */
	public Point getUnderlineMiddleLocation(Map<Integer, Rectangle> locationMap) {
		AnnotationFeatureStructure annotationFeatureStructure = annotationViewer
				.getAnnotationFeatureStructure(component);
		if (annotationFeatureStructure == null) {
			return null;
		}
		int center = (annotationFeatureStructure.getBegin() + annotationFeatureStructure
				.getEnd()) / 2;
		Rectangle rectangle = annotationViewer.getLocationOf(center,
				locationMap);
		int viewIndex = annotationViewer
				.getViewIndex(annotationFeatureStructure);
		int bias = viewIndex * annotationViewer.getUnderlineThickness()
				- annotationViewer.getUnderlineBias();
		if (D.d) System.out.println("bias = " + bias + " " + Thread.currentThread().getStackTrace()[1]);
		int refX = rectangle.x + rectangle.width / 2;
		int refY = rectangle.y + rectangle.height + bias;
		return new Point(refX, refY);
	}

	/**
	 * Highlight handles that the container adds through addTag while the pointer is over this box;
	 * removeHighlightTags hands each one back to the viewer and empties the list.
	 */
	private ArrayList<Object> tags = new ArrayList<Object>();
	
	public boolean addTag(Object e) {
		return tags.add(e);
	}
	
	public void removeHighlightTags(AnnotationViewer annotationViewer) {
		for (int i = 0; i < tags.size(); i++) {
			if (D.d) System.out.println("tag = " + tags.get(i) + " " + Thread.currentThread().getStackTrace()[1]);
			annotationViewer.removeHighlight(tags.get(i));
		}
		tags.clear();
	}
	
	/**
	 * Needs a parent, because getParent() is dereferenced, so it can run only once per attachment;
	 * afterwards the container stops calling this box's paint listener.
	 */
	public void removeEverything(AnnotationViewer annotationViewer) {
		annotationFeatureStructure.setSelected(false);
		navigationMenuPanel.getGlassPane().removeMouseMotionListener(mouseMotionAdapter);
		getParent().remove(this);
		this.removeHighlightTags(annotationViewer);
		container.removePaintGraphicsListener(graphicsListener);
	}
}
