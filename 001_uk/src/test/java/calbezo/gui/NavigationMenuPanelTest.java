/*
 * Opens a frame holding a NavigationMenuPanel around an HPSGTreeViewer built from a small
 * derivation, then drives the panel on the Swing event thread. The tests check how panning and the
 * map move the viewer, that the glass pane tracks a shared tag, that a marked node gets a red
 * border when painted, and that PostScript and PNG files are written. Each test gets a fresh
 * window from openWindow and loses it in closeWindow.
 */
package calbezo.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.print.DocFlavor;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import treebank.hpsg.HPSGDerivationTree;
import treebank.hpsg.HPSGFeatureStructure;
import treeviewer.DefaultTreeViewerBranchRenderer;
import treeviewer.hpsg.HPSGFeatureLabel;
import treeviewer.hpsg.HPSGFeatureStructureNodeRenderer;
import treeviewer.hpsg.HPSGFeatureStructurePanel;
import treeviewer.hpsg.HPSGTreeViewer;

/**
 * Window test (needs a display: run under xvfb-run -a). The navigation panel around an HPSG
 * tree viewer: panning, the map, the shared-structure popup, and export to PostScript and PNG.
 */
public class NavigationMenuPanelTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	private JFrame frame;
	private NavigationMenuPanel navigation;
	private HPSGTreeViewer viewer;

	@Before
	public void openWindow() throws Exception {
		// Without a display JUnit skips the test instead of failing; frame then stays null, which
		// closeWindow checks.
		Assume.assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
		// The index under INDEX has id 1 and AGR points back to it with ref 1, giving the one
		// referring label that the tag test reads.
		String derivation = "<fs type=\"phrase\"><feat edge=\"INDEX\"><fs type=\"index\" id=\"1\"/></feat>"
				+ "<feat edge=\"DTR1\"><fs type=\"word\"><feat edge=\"INPUT\"><fs type=\"dogs\"/></feat>"
				+ "<feat edge=\"AGR\"><fs ref=\"1\"/></feat></fs></feat>"
				+ "<feat edge=\"DTR2\"><fs type=\"word\"><feat edge=\"INPUT\"><fs type=\"bark\"/></feat></fs></feat></fs>";
		HPSGDerivationTree tree = new HPSGDerivationTree(HPSGFeatureStructure.makeHPSGFeatureStructure(derivation, true));
		// Components are made on the event thread; invokeAndWait blocks until the fields are set.
		SwingUtilities.invokeAndWait(() -> {
			viewer = new HPSGTreeViewer(tree, new HPSGFeatureStructureNodeRenderer(null, HPSGFeatureStructurePanel.defaultCSS, true),
					new DefaultTreeViewerBranchRenderer());
			navigation = new NavigationMenuPanel(viewer);
			frame = new JFrame("navigation");
			frame.getContentPane().add(new NavigationMenuPanel.OuterPanel(navigation));
			frame.setSize(500, 400);
			frame.setVisible(true);
		});
		waitForWindow();
	}

	private static void waitForWindow() throws Exception {
		// An empty task waits out queued events; the pause lets the window system show and lay out
		// the frame, and the second flush handles what that posted.
		SwingUtilities.invokeAndWait(() -> { });
		Thread.sleep(300);
		SwingUtilities.invokeAndWait(() -> { });
	}

	@After
	public void closeWindow() throws Exception {
		if (frame != null) SwingUtilities.invokeAndWait(() -> frame.dispose());
	}

	@Test
	public void pansAndCentresFromTheMap() throws Exception {
		Point before = viewer.getLocation();
		SwingUtilities.invokeAndWait(() -> navigation.moveMainComponent(-30, 20));
		// Moving by -30, 20 shifts the viewer's location by exactly that amount.
		assertEquals(new Point(before.x - 30, before.y + 20), viewer.getLocation());
		navigation.setXScrollLock(true);
		SwingUtilities.invokeAndWait(() -> navigation.moveMainComponent(-30, 0));
		// With the X lock on, the horizontal step is ignored, so x stays at the value the first
		// move left.
		assertEquals(before.x - 30, viewer.getX());
		navigation.setXScrollLock(false);
		SwingUtilities.invokeAndWait(() -> {
			navigation.magnifyWindow.showFrame();
			navigation.magnifyWindow.setSize(100, 100);
			navigation.magnifyWindow.centreOn(new Point(0, 0));
		});
		// centring the map's top left corner moves the tree right and down of the panel origin
		assertTrue(viewer.getX() > 0 && viewer.getY() > 0);
	}

	@Test
	public void pointingAtASharedTagShowsItsStructure() throws Exception {
		// The iterator first renders the root, so the referring labels are collected before they
		// are read.
		Iterator<HPSGFeatureLabel> referring = viewer.referringPanelIterator();
		HPSGFeatureLabel label = referring.next();
		assertEquals("[1]", label.getText());
		// A point 2 pixels into the label, in glass-pane coordinates, makes the synthetic move
		// land on it.
		Point p = SwingUtilities.convertPoint(label, 2, 2, navigation.getGlassPane());
		SwingUtilities.invokeAndWait(() -> navigation.getGlassPane().dispatchEvent(new MouseEvent(navigation.getGlassPane(),
				MouseEvent.MOUSE_MOVED, System.currentTimeMillis(), 0, p.x, p.y, 0, false)));
		assertSame(label, navigation.getSourceComponent());
		// The tag's referenced value is a tree node whose panel the viewer recorded while
		// rendering.
		assertNotNull(viewer.getPanel((DefaultMutableTreeNode) label.getReferenceFeatureValue().getReferenceValue()));
	}

	@Test
	public void paintMarksTheRenderersOfAMarkedNodeList() throws Exception {
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) viewer.getTreeModel().getRoot();
		SwingUtilities.invokeAndWait(() -> {
			navigation.addMarkedNodeList(Collections.singletonList(root));
			BufferedImage image = new BufferedImage(navigation.getWidth(), navigation.getHeight(), BufferedImage.TYPE_INT_RGB);
			Graphics g = image.getGraphics();
			// The clip covers the whole offscreen image, so every marked renderer is painted.
			g.setClip(0, 0, image.getWidth(), image.getHeight());
			navigation.paint(g);
		});
		Border border = ((JComponent) viewer.getRenderer(root)).getBorder();
		assertTrue(border instanceof LineBorder);
		assertEquals(Color.RED, ((LineBorder) border).getLineColor());
	}

	@Test
	public void exportsPostScriptAndPng() throws Exception {
		File ps = new File(temp.getRoot(), "tree.ps");
		File png = new File(temp.getRoot(), "tree.png");
		SwingUtilities.invokeAndWait(() -> {
			NavigationMenuPanel.printAs(DocFlavor.BYTE_ARRAY.POSTSCRIPT, viewer, ps);
			NavigationMenuPanel.printAs(DocFlavor.BYTE_ARRAY.PNG, viewer, png);
		});
		// ISO-8859-1 maps each byte to one char, so the file's first bytes can be compared with
		// the PostScript header.
		assertTrue(new String(Files.readAllBytes(ps.toPath()), "ISO-8859-1").startsWith("%!PS"));
		// The PNG is as wide as the viewer.
		assertEquals(viewer.getWidth(), ImageIO.read(png).getWidth());
	}
}
