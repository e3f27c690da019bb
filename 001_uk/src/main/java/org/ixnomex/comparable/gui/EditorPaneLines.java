/*
 * Records a JEditorPane's visual lines, each as a top y, a height and two offsets, by asking
 * modelToView about every character. It also paints the pane through the nested panel.
 * analyzeLineHeights rebuilds the four parallel lists and asks the AnnotationViewer to repaint, so
 * setLineBrokenEditorPanePanel must be called first. The nested panel reruns that analysis on
 * every resize, paints the pane one clipped line band at a time and outlines annotations in red.
 * Static helpers find the deepest view at an offset and print the view tree when D.d is true.
 */
package org.ixnomex.comparable.gui;

import d.D;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.View;

public class EditorPaneLines {
	public static class LineBrokenEditorPanePanel extends JPanel {

		private static final long serialVersionUID = 2637542581917921256L;

		JEditorPane editorPane;
		EditorPaneLines editorPaneLines;
		private List<AnnotationFeatureStructure> annotations;

		public  LineBrokenEditorPanePanel(JEditorPane editorPane, EditorPaneLines editorPaneLines, List<AnnotationFeatureStructure> annotations) {
			this.annotations = annotations;
			this.setBackground(Color.white);
			// With a null layout the panel never sets the editor pane's bounds, so the caller must
			// set them.
			this.setLayout(null);
			this.add(editorPane);
			this.editorPane = editorPane;
			this.editorPaneLines = editorPaneLines;
			addComponentListener(
					new ComponentAdapter() {

						@Override
						public void componentResized(ComponentEvent e) {
							// Resizing re-wraps the text, so the line geometry is recomputed
							// before relayout.
							LineBrokenEditorPanePanel.this.editorPaneLines.analyzeLineHeights(editorPane);
							LineBrokenEditorPanePanel.this.revalidate();
						}
					});
		}

		@Override
		public void paint(Graphics g) {
			super.paint(g);
			g.setColor(getBackground());
			g.fillRect(getX(), getY(), getWidth(), getHeight());
			Shape originalClip = g.getClip();
			int originalClipHeight = g.getClipBounds().height;
			int lineInterval = 0;
			int verticalBias = 0;
			// lineInterval stays 0, so each pass clips to one line's band at its own y and
			// repaints the whole pane into it. A 16-pixel line under a 300-pixel clip gives a
			// 16-pixel band.
			for (int i = 0; i < this.editorPaneLines.size(); i++) {
				int height = this.editorPaneLines.getHeight(i);
				int y = this.editorPaneLines.getYPosition(i);
				g.translate(0, lineInterval);
				verticalBias += lineInterval;
				g.setClip(0, y, g.getClipBounds().width, height + verticalBias < originalClipHeight ? height : originalClipHeight);
				if (D.d) {
					System.out.println("g.getClip() = " + g.getClip() + " " + Thread.currentThread().getStackTrace()[1]);
				}
				editorPane.paintAll(g);
			}
			g.translate(0, -verticalBias);
			g.setClip(originalClip);
			for (int i = 0; i < this.annotations.size(); i++) {
				AnnotationFeatureStructure annotationFeatureStructure = annotations.get(i);
				paintAnnotationBorder(g, annotationFeatureStructure.getBegin(), annotationFeatureStructure.getEnd(), Color.red);
			}
		}

		private void paintAnnotationBorder(Graphics g, int start, int end, Color color) {
			try {
				Rectangle preRectangle = this.editorPane.modelToView(start);
				Rectangle postRectangle = this.editorPane.modelToView(end);

				g.setColor(color);
				// On one visual line, width is the x distance from begin to end, and height is the
				// begin position's height. For example, begin at x=10 and end at x=60 gives width 50.
				// A wrapped annotation gets one box for each part of the visual lines it covers.
				if (postRectangle.y == preRectangle.y) {
					g.drawRect(preRectangle.x, preRectangle.y, postRectangle.x - preRectangle.x, preRectangle.height);
				} else {
					// With a begin on the line at y=0 of height 16 and an end on the line at y=32,
					// the boxes run from the begin x to the right edge, then across the full width
					// from y=16 with height 16, then from x=0 to the end x.
					int right = this.editorPane.getWidth() - 1;
					g.drawRect(preRectangle.x, preRectangle.y, right - preRectangle.x, preRectangle.height);
					int middleTop = preRectangle.y + preRectangle.height;
					// The middle box is drawn only when whole lines lie between the first and the
					// last.
					if (postRectangle.y > middleTop) {
						g.drawRect(0, middleTop, right, postRectangle.y - middleTop);
					}
					g.drawRect(0, postRectangle.y, postRectangle.x, postRectangle.height);
				}
			}
			catch (BadLocationException e) {
				e.printStackTrace();
			}
		}
	}

	static class TestAnnotation {
		int begin = 2;
		int end = 5;

		private TestAnnotation link;

		public TestAnnotation(TestAnnotation link) {
			this.link = link;
		}

		public TestAnnotation getLinkedAnnotation() {
			return this.link;
		}

		public int getBegin() {
			return this.begin;
		}

		public void setBegin(int begin) {
			this.begin = begin;
		}

		public int getEnd() {
			return this.end;
		}

		public void setEnd(int end) {
			this.end = end;
		}
	}

	/**
	 * Parallel lists with one entry per visual line. addLine and clearAll keep them the same
	 * length, and changeLastHeight changes only heights.
	 */
	private ArrayList<Integer> yPositions;
	private ArrayList<Integer> heights;
	private ArrayList<Integer> begins;
	private ArrayList<Integer> ends;

	private AnnotationViewer lineBrokenEditorPanePanel;

	public EditorPaneLines() {
		this.yPositions = new ArrayList<Integer>();
		this.heights = new ArrayList<Integer>();
		this.begins = new ArrayList<Integer>();
		this.ends = new ArrayList<Integer>();
	}

	public int size() {
		return this.yPositions.size();
	}

	public int getYPosition(int index) {
		return this.yPositions.get(index);
	}

	public int getHeight(int index) {
		return this.heights.get(index);
	}

	public int getBegin(int index) {
		return this.begins.get(index);
	}

	public int getEnd(int index) {
		return this.ends.get(index);
	}

	/**
	 * ends holds each line's first offset, so for lines starting at 0, 10 and 20, pos 10 gives 1,
	 * pos 15 gives 2 and pos 25 gives 3, the line count.
	 */
	public int getRowOf(int pos) {
		for (int i = 0; i < this.ends.size(); i++) {
			Integer end = this.ends.get(i);
			if (end >= pos) {
				return i;
			}
		}
		return this.ends.size();
	}

	/**
	 * Sums each line's height plus the viewer's underline bias: heights of 16 and 16 with a bias
	 * of 4 give 40.
	 */
	public int getHeight() {
		if (this.yPositions.size() == 0) {
			return 0;
		}
		int height = 0;
		for (int i = 0; i < this.heights.size(); i++) {
			height += heights.get(i);
			height += this.lineBrokenEditorPanePanel.getUnderlineBias();
		}
		return height;
	}

	public void addLine(int y, int height, int begin, int end) {
		this.yPositions.add(y);
		this.heights.add(height);
		this.begins.add(begin);
		this.ends.add(end);
	}

	public void clearAll() {
		this.yPositions.clear();
		this.heights.clear();
		this.begins.clear();
		this.ends.clear();
	}

	public int changeLastHeight(int height) {
		// Throws when no line exists; analyzeLineHeights calls it only after adding one.
		int lastHeight = this.heights.remove(this.heights.size() - 1);
		this.heights.add(height);
		return lastHeight;
	}

	public void setLineBrokenEditorPanePanel(AnnotationViewer lineBrokenEditorPanePanel) {
		this.lineBrokenEditorPanePanel = lineBrokenEditorPanePanel;
	}

	public void analyzeLineHeights(JEditorPane editorPane) {
		clearAll();
		Document document = editorPane.getDocument();
		// MIN_VALUE can't match a real y, so the first laid-out character always starts a line.
		int prevHeight = Integer.MIN_VALUE;
		int prevY = Integer.MIN_VALUE;
		int begin = 0;
		for (int i = 0; i < document.getLength(); i++) {
			Rectangle rectangle;
			try {
				rectangle = editorPane.modelToView(i);
				if (rectangle != null) {
					if (rectangle.y != prevY) { // new line occurred
						// A line is recorded when its first character is met: end is that
						// character's offset and begin is one past the previous line's start.
						// Lines starting at 0 and 10 give begin/end pairs of 0/0 and 1/10.
						this.addLine(rectangle.y, rectangle.height, begin, i);
						begin = i + 1;
						prevY = rectangle.y;
						prevHeight = rectangle.height;
					} else { // the same line is still continuing.
						if (rectangle.height > prevHeight) {
							/*
							 * The rectangles returned by modelToView can vary in height within a line;
							 * the line height is taken as the largest of them.
							 */
							changeLastHeight(rectangle.height);
							prevHeight = rectangle.height;
						}
					}
				}
			}
			catch (BadLocationException e) {
				e.printStackTrace();
			}
		}
		// Needs setLineBrokenEditorPanePanel to have been called, since the field is otherwise
		// null.
		this.lineBrokenEditorPanePanel.repaint();
	}

	public static View getViewAt(View rootView, int pos) {
		for (int i = 0; i < rootView.getViewCount(); i++) {
			View view = rootView.getView(i);
			// Ranges are inclusive at both ends, so an offset on a boundary matches the earlier
			// child. The recursion returns the deepest containing view, or null when no child
			// contains pos.
			if (view.getStartOffset() <= pos && view.getEndOffset() >= pos) {
				View descestorView = getViewAt(view, pos);
				if (descestorView == null) {
					return view;
				} else {
					return descestorView;
				}
			}
		}
		return null;
	}

	public static void dumpViewHierarcy(View parentView, int depth) {
		// Indents two spaces per depth level. Printing happens only when D.d is true, but the
		// recursion always visits every view.
		for (int i = 0; i < depth; i++) {
			if (D.d) {
				System.out.print("  ");
			}
		}
		if (D.d) {
			System.out.print(parentView + ", " + parentView.getElement());
		}
		for (int i = 0; i < parentView.getViewCount(); i++) {
			View view = parentView.getView(i);
			dumpViewHierarcy(view, depth + 1);
		}
	}
}
