/*
 * Wraps one main component, usually a tree or feature-structure viewer, in a pane the user can pan
 * and inspect. Drags on the glass pane shift the main component's bounds directly, a double click
 * moves it back to the origin, and hovering or clicking a referring feature label shows the
 * referenced panel in a shared popup window with a red arc from label to popup. Reference links
 * are collected by a background task at construction and drawn as arcs in paint after the normal
 * painting. Links that end in another panel are pushed into that panel's crossReferredLinks list
 * so it draws them too. Moves can be mirrored to an interlocked panel through movement listeners
 * run later on the event thread. ButtonsPanel and OuterPanel build the control strip whose font,
 * export and show/hide controls act on this panel's main component and content pane.
 */
package calbezo.gui;

import d.D;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.PointerInfo;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.Arc2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.imageio.ImageIO;
import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.ServiceUI;
import javax.print.SimpleDoc;
import javax.print.attribute.DocAttributeSet;
import javax.print.attribute.HashDocAttributeSet;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.event.PrintJobAdapter;
import javax.print.event.PrintJobEvent;
import javax.print.event.PrintJobListener;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.table.JTableHeader;
import javax.swing.text.BadLocationException;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import treebank.DerivationNode;
import treebank.hpsg.Feature;
import treebank.hpsg.HPSGFeatureStructure;

import treeviewer.BracketPanel;
import treeviewer.MultipleTreeViewerController;
import treeviewer.PrintPostScript;
import treeviewer.ProgressBarReplacablePanel;
import treeviewer.TreeViewer;
import treeviewer.hpsg.HPSGFeatureLabel;
import treeviewer.hpsg.HPSGFeaturePanel;
import treeviewer.hpsg.HPSGFeatureStructurePanel;
import treeviewer.hpsg.HPSGTreeViewer;
import treeviewer.hpsg.ReferenceViewer;

public class NavigationMenuPanel extends FadingMenuPane {

    /**
     * Last drag position in glass-pane coordinates. It is null between gestures, so the first drag
     * event after a press only records a point and moves nothing; mouseReleased resets it.
     */
    private Point prevPoint = null;


    private MagnifyingGlassFrame magnifyFrame;

    /**
     * Shown by the Map button and repainted after every mouse move so it follows what the panel
     * shows.
     */
    MagnifyToolBar magnifyWindow = new MagnifyToolBar(this);
    /**
     * Single popup window shared by hover and click handling; each setPopup replaces its content,
     * and paintPopup reads the current popup to draw the link arc to it.
     */
    private SharedPopupWindow popupWindow = new SharedPopupWindow(this);
    /**
     * Right-click context window; left clicks hide it, and so does a frame listener when the
     * window loses focus, closes or is deactivated.
     */
    private PopupMenuWindow popupMenuWindow = new PopupMenuWindow();


    /**
     * May be null, as with the one-argument constructor; cross-tree navigation on click runs only
     * when both this and treeViewer are set.
     */
    private MultipleTreeViewerController multipleTreeViewerController;
    /**
     * Set only when the main component is a TreeViewer. setIntraReferencePopup and
     * registerCrossReferences cast it to HPSGTreeViewer, so they need that kind of viewer here.
     */
    private TreeViewer treeViewer;

    /**
     * When true, moveMainComponent zeroes the horizontal delta, so drags, button timers and
     * interlocked moves can only shift the component vertically.
     */
    private boolean xScrollLock = false;
    /**
     * When true, moveMainComponent zeroes the vertical delta, the counterpart of xScrollLock.
     */
    private boolean yScrollLock = false;


    public void setXScrollLock(final boolean xScrollLock) {
        this.xScrollLock = xScrollLock;
    }

    public void setYScrollLock(final boolean yScrollLock) {
        this.yScrollLock = yScrollLock;
    }

    /**
     * The screen position is cloned twice because setPointerLocation translates its argument in
     * place into panel coordinates; sharing one point would also shift the position handed to the
     * popup window.
     */
    public void setPopup(final JComponent popupComponent) {

        final Point origin = MouseInfo.getPointerInfo().getLocation();
        popupWindow.setPopup(popupComponent, (Point)origin.clone());
        setPointerLocation((Point)origin.clone());

        repaint();
    }

    /**
     * A zero minimum lets enclosing layouts such as a scroll pane shrink the panel as far as they
     * like.
     */
    public @Override Dimension getMinimumSize() {
        return new Dimension(0, 0);
    }

    /**
     * Leaves the controller null, which turns off cross-tree navigation on click.
     */
    public NavigationMenuPanel(final JComponent mainComponent) {
        this(mainComponent, null);
    }

    /**
     * Moves by the negative of the current position, which puts the main component's top-left
     * corner at (0, 0). For example, a component at (-120, 40) is moved by (120, -40). A scroll
     * lock on an axis leaves that axis where it is.
     */
    private void moveMainComponentToCenter() {
        this.moveMainComponent(-getMainComponent().getX(), -getMainComponent().getY());
    }

    /**
     * Ensures the frame listener that hides the context window is attached only once, on the first
     * right click that finds a top-level ancestor.
     */
    private boolean windowListenerAdded = false;

    /**
     * The other panel whose moves are mirrored here and which receives this panel's moves; set by
     * setInterlockedNavigationMenuPanel.
     */
    private NavigationMenuPanel interlockedMenuPanel;
    /**
     * Notified after moveMainComponent when its fire flag is true. The calls are deferred with
     * invokeLater, so they run after the move itself.
     */
    private ArrayList<MainComponentMovementListener> mainComponentMovementListeners = new ArrayList<MainComponentMovementListener>();
    /**
     * When true, both repaint and paint return at once, so nothing of this panel is drawn.
     */
    private boolean paintLocked = false;
    /**
     * Mouse position in this panel's coordinates when the popup was last set. While non-null,
     * paintPopup draws the popup link. Hovering over anything that is not a feature label clears
     * it.
     */
    private Point pointerLocation;
    /**
     * Whether paint draws the arcs in componentLinkSets. ButtonsPanel's constructor clicks its
     * Intra Links box, so this becomes true whenever a ButtonsPanel is built for the panel.
     */
    private boolean paintAllIntraReferences = false;

    /**
     * Whether paint draws the links in navPanelToCrossReferringLinksMap; the Cross Links check box
     * sets it.
     */
    private boolean paintAllCrossReferences = false;
    /**
     * Each listener is called twice per paint pass: graphicsPainting right after the normal
     * painting and graphicsPainted at the very end.
     */
    private ArrayList<PaintGraphicsListener> graphicsListeners = new ArrayList<PaintGraphicsListener>();

    /**
     * Groups of components that get a red line border on every paint pass.
     */
    private List<List<JComponent>> listOfMarkedRenderers = new ArrayList<List<JComponent>>();

    /**
     * A 1.5 pixel stroke shared by the intra-reference arcs and the popup link arc.
     */
    private static final Stroke defaultStroke = new BasicStroke(1.5f,
            BasicStroke.CAP_SQUARE,
            BasicStroke.JOIN_BEVEL);


    /**
     * Registers the component with the superclass, gives it a black line border and keeps the
     * controller. A ReferenceViewer main component gets its references collected by a task handed
     * to ProgressBarReplacablePanel.schedule rather than inline. Any exception in that task is
     * only printed, which can leave links partly registered.
     */
    public NavigationMenuPanel(final JComponent mainComponent, final MultipleTreeViewerController multipleTreeViewerController) {
        super.addMainComponent(mainComponent, null, false);
        mainComponent.setBorder(BorderFactory.createLineBorder(Color.black));

        this.multipleTreeViewerController = multipleTreeViewerController;

        if (mainComponent instanceof TreeViewer) {
            treeViewer = (TreeViewer)mainComponent;
        }

        if (mainComponent instanceof ReferenceViewer) {
            final ReferenceViewer referenceViewer = (ReferenceViewer)mainComponent;
            // The task first marks cross references, and only for an HPSGTreeViewer, then collects
            // the intra-reference links used by paintIntraLinks.
            ProgressBarReplacablePanel.schedule(new Thread() {
                public void run() {
                    try {
                        if (referenceViewer instanceof HPSGTreeViewer) {
                            final HPSGTreeViewer hpsgViewer = (HPSGTreeViewer)referenceViewer;
                            // registerCrossReferences reads the treeViewer field, not this local,
                            // so it relies on the main component having been stored in treeViewer
                            // above.
                            registerCrossReferences();
                        }
                        registerIntraReferences(referenceViewer);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        // Each glass-pane event first goes through redispatchEvents so the components underneath
        // still receive it, then this panel reacts to it.
        glassPane.addMouseMotionListener(new MouseMotionListener() {
            public void mouseMoved(final MouseEvent e) {

                redispatchEvents(e);

                // Cloned because translate changes the point in place. The result is in
                // main-component coordinates: a pointer at (200, 150) over a component at (-50,
                // 30) becomes (250, 120).
                final Point p = (Point)e.getPoint().clone();

                p.translate(-NavigationMenuPanel.this.getMainComponent().getX(),
                        -NavigationMenuPanel.this.getMainComponent().getY());


                // findComponentAt returns the deepest component at the point. A popup opens only
                // for a referring HPSGFeatureLabel and only when the top panel is a
                // feature-structure panel or an HPSG tree viewer.
                final Component c = NavigationMenuPanel.this.getMainComponent().findComponentAt(p);
                if (c instanceof HPSGFeatureLabel) {
                    final HPSGFeatureLabel label = (HPSGFeatureLabel)c;
                    if (label.isReferring()) {

                        final Component topPanel = NavigationMenuPanel.this.getMainComponent();
                        if (topPanel instanceof HPSGFeatureStructurePanel || topPanel instanceof HPSGTreeViewer) {

                            setIntraReferencePopup(label);

                            if (D.d) System.out.println(Thread.currentThread().getStackTrace()[1] + " popupWindow.getPopup() = " + popupWindow.getPopup());
                            NavigationMenuPanel.this.repaint();
                        }
                    }
                } else {
                    // Reached for anything that is not a feature label, so the popup stays only
                    // while the pointer is over labels. A non-referring label leaves the current
                    // popup as it is, because this branch belongs to the instanceof test.
                    pointerLocation = null;
                    popupWindow.clearPopup();
                    popupWindow.dispose();
                    NavigationMenuPanel.this.repaint();
                }

                // Repainted on each move so the map window follows the current view.
                magnifyWindow.repaint();


                final PointerInfo pointerInfo = MouseInfo.getPointerInfo();
                final Point loc = pointerInfo.getLocation();
            }

            // Moves the component by the change since the previous drag event. A previous point of
            // (100, 100) and a current one of (110, 95) move it by (10, -5). The new point is
            // stored after the move.
            public void mouseDragged(final MouseEvent e) {
                redispatchEvents(e);
                final Point point = e.getPoint();
                if (prevPoint != null) {
                    moveMainComponent(-prevPoint.x + point.x, -prevPoint.y + point.y);

                }

                prevPoint = point;

            }
        });


        glassPane.addMouseListener(new MouseListener() {

            public void mouseExited(final MouseEvent e) {
                if (D.d) System.out.println("mouse exited. popup fade out. " + Thread.currentThread().getStackTrace()[1]);
                redispatchEvents(e);

            }

            public void mouseEntered(final MouseEvent e) {
                redispatchEvents(e);

            }

            // A right click shows the context window at the panel's screen location plus the click
            // point: a panel at (300, 200) and a click at (40, 60) open it at (340, 260). A left
            // click hides the window and then acts on the click count.
            public void mouseClicked(final MouseEvent e) {
                redispatchEvents(e);

                final Point p = e.getPoint();

                if (SwingUtilities.isRightMouseButton(e)) {
                    System.out.println("right clicked.");
                    final Point locationOnScreen = getLocationOnScreen();
                    final Point relativePoint = new Point(locationOnScreen.x + p.x, locationOnScreen.y + p.y);
                    final Container topLevelAncestor = getTopLevelAncestor();

                    // Attaches the hiding listener to the frame only once and only after the panel
                    // has a top-level ancestor.
                    if (topLevelAncestor != null && ! windowListenerAdded) {
                        final JFrame topLevelAncestorFrame = (JFrame)topLevelAncestor;
                        topLevelAncestorFrame.addWindowListener(new WindowAdapter() {
                            public @Override void windowLostFocus(final WindowEvent e) {
                                popupMenuWindow.setVisible(false);
                            }

                            public @Override void windowClosing(final WindowEvent e) {
                                super.windowClosing(e);
                                popupMenuWindow.setVisible(false);
                            }

                            public @Override void windowDeactivated(final WindowEvent e) {
                                super.windowDeactivated(e);
                                popupMenuWindow.setVisible(false);
                            }

                        });
                        windowListenerAdded = true;
                    }

                    popupMenuWindow.showPopup(relativePoint);
                } else if (SwingUtilities.isLeftMouseButton(e)) {
                    System.out.println("Left Clicked. fade popup out. " + Thread.currentThread().getStackTrace()[1]);
                    popupMenuWindow.setVisible(false);
                    // AWT delivers a click with count 1 before the one with count 2, so a double
                    // click first runs the single-click handling and then moves the component to
                    // the origin.
                    if (e.getClickCount() == 2) {
                        moveMainComponentToCenter();
                    } else if (e.getClickCount() == 1) {
                        processSingleLeftClick(p);
                    }

                }
            }

            // Converts the point in place to main-component coordinates and finds the label under
            // it. A referring label gets its popup, and the main component is then shifted so the
            // popup sits in the middle of the visible area. Independently of isReferring, a label
            // with a cross reference is sent to the controller, which shows the reference in the
            // other viewer, and the renderers it resolves are shown in the shared popup.
            private void processSingleLeftClick(final Point p) {
                p.translate(-NavigationMenuPanel.this.getMainComponent().getX(),
                        -NavigationMenuPanel.this.getMainComponent().getY());
                final Component c = NavigationMenuPanel.this.getMainComponent().findComponentAt(p);
                if (c instanceof HPSGFeatureLabel) {
                    final HPSGFeatureLabel label = (HPSGFeatureLabel)c;
                    if (label.isReferring()) {

                        final Component topPanel = NavigationMenuPanel.this.getMainComponent();
                        Component popup = null;
                        if (topPanel instanceof HPSGFeatureStructurePanel || topPanel instanceof HPSGTreeViewer) {
                            popup = setIntraReferencePopup(label);
                        }

                        // setIntraReferencePopup returns null only when the viewer has no panel
                        // for the node. calculateCenterPosition gives the shift that brings that
                        // panel's corner to the middle of the view.
                        if (popup != null) {
                            final Point bias = calculateCenterPosition(popup);
                            moveMainComponent(bias.x, bias.y);
                        }
                    }

                    if (label.hasCrossReference()
                            && multipleTreeViewerController != null && treeViewer != null) {

                        final PointerInfo pointerInfo = MouseInfo.getPointerInfo();
                        final Point mouseLocation = pointerInfo.getLocation();

                        // The reference value is passed to the controller as is; its type is left
                        // to the controller.
                        final Object crossTreeReference = ((HPSGFeatureLabel)c).getReferenceFeatureValue().getReferenceValue();
                        multipleTreeViewerController.showReference(treeViewer, label.getNode(), crossTreeReference, null);



                        final List<Component> renderers = multipleTreeViewerController.resolveRenderers(treeViewer, label.getNode(), crossTreeReference, null);
                        if (renderers != null) {
                            System.out.println(Thread.currentThread().getStackTrace()[1] + " renderers = " + renderers);
                            for (int i = 0; i < renderers.size(); i++) {
                                final Component renderer = renderers.get(i);

                                // Each pass replaces the shared popup, so with several renderers
                                // only the last one stays shown. The label becomes the source
                                // component, so paintPopup draws the arc from it.
                                popupWindow.setPopup((JComponent)renderer, (Point)mouseLocation.clone());
                                setPointerLocation((Point)mouseLocation.clone());
                                setSourceComponent((Component)label);
                                NavigationMenuPanel.this.repaint();
                            }

                            return;
                        }

                    }

                }
            }

            public void mousePressed(final MouseEvent e) {
                redispatchEvents(e);

            }

            public void mouseReleased(final MouseEvent e) {
                prevPoint = null;
                redispatchEvents(e);

            }
        });


    }

    /**
     * Makes the label the arc source, resolves its reference node to that node's panel in the HPSG
     * tree viewer, and shows that panel at the current mouse screen position. A clone of the
     * position becomes pointerLocation in panel coordinates. Returns the panel so a click can move
     * it to the middle. Requires treeViewer to be an HPSGTreeViewer and the reference value to be
     * a DefaultMutableTreeNode.
     */
    private JComponent setIntraReferencePopup(final HPSGFeatureLabel label) {
        setSourceComponent(label);
        final Feature.ReferenceFeatureValue referenceFeatureValue = label.getReferenceFeatureValue();
        final DefaultMutableTreeNode node = (DefaultMutableTreeNode)referenceFeatureValue.getReferenceValue();
        final JComponent popup = ((HPSGTreeViewer)treeViewer).getPanel(node);

        final PointerInfo pointerInfo = MouseInfo.getPointerInfo();
        final Point mouseLocation = pointerInfo.getLocation();

        popupWindow.setPopup(popup, (Point)mouseLocation.clone());
        setPointerLocation((Point)mouseLocation.clone());
        return popup;
    }


    public void addMouseListenerToGlassPane(final MouseListener listener) {
        glassPane.addMouseListener(listener);
    }

    /**
     * modelToView gives the offset's rectangle in pane coordinates. Adding the pane's screen
     * location turns it into a screen point, which the private overload scrolls to the middle of
     * the nearest scroll pane found by ScrollTestFrame. An invalid offset prints the exception and
     * returns false.
     */
    public static boolean moveViewToCenterOfScrollPane(final int offset, final JEditorPane pane) {
        try {
            final Point paneLocationOnScreen = pane.getLocationOnScreen();
            final Rectangle rectangle = pane.modelToView(offset);
            final JScrollPane nearestScrollPane = ScrollTestFrame.getNearestScrollPane(pane);
            return moveViewToCenterOfScrollPane(new Point(paneLocationOnScreen.x + rectangle.x, paneLocationOnScreen.y + rectangle.y), nearestScrollPane);
        } catch (BadLocationException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Same as the offset overload, but the pane is the view's container and the offset is the
     * view's start offset.
     */
    @Deprecated
    public static boolean moveViewToCenterOfScrollPaneOld(final javax.swing.text.View centerView) {
        try {
            final JEditorPane pane = (JEditorPane)centerView.getContainer();
            final Point paneLocationOnScreen = pane.getLocationOnScreen();
            final Rectangle rectangle = pane.modelToView(centerView.getStartOffset());
            final JScrollPane nearestScrollPane = ScrollTestFrame.getNearestScrollPane(pane);
            return moveViewToCenterOfScrollPane(new Point(paneLocationOnScreen.x + rectangle.x, paneLocationOnScreen.y + rectangle.y), nearestScrollPane);
        } catch (BadLocationException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns false when ScrollTestFrame finds no enclosing scroll pane. Otherwise the component's
     * top-left corner on screen becomes the point to center.
     */
    public static boolean moveViewToCenterOfScrollPane(final Component centerComponent) {

        final Point centerComponentLocationOnScreen = centerComponent.getLocationOnScreen();

        final JScrollPane nearestScrollPane = ScrollTestFrame.getNearestScrollPane(centerComponent);

        if (nearestScrollPane == null) return false;

        return moveViewToCenterOfScrollPane(centerComponentLocationOnScreen, nearestScrollPane);
    }

    /**
     * The target is the screen point minus the view's screen origin, which gives a position inside
     * the view, minus half the viewport size. A point at (900, 700), a view origin at (100, 50)
     * and a 400x300 viewport give (600, 500). Each axis is then clamped, or kept at its current
     * value when its scroll bar is not showing. Always returns true.
     */
    private static boolean moveViewToCenterOfScrollPane(final Point centerComponentLocationOnScreen, final JScrollPane nearestScrollPane) {
        final Point viewLocationOnScreen = nearestScrollPane.getViewport().getView().getLocationOnScreen();
        final Point viewPosition = nearestScrollPane.getViewport().getViewPosition();

        final Point newViewPosition = new Point(centerComponentLocationOnScreen.x - viewLocationOnScreen.x - nearestScrollPane.getViewport().getWidth() / 2,
                centerComponentLocationOnScreen.y - viewLocationOnScreen.y - nearestScrollPane.getViewport().getHeight() / 2);

        if (D.d) System.out.println("nearestScrollPane.getViewport().getSize() = " + nearestScrollPane.getViewport().getSize() + " " + Thread.currentThread().getStackTrace()[1]);

        System.out.println("view pos:  " + viewLocationOnScreen + "/" + viewPosition);
        final JScrollBar verticalScrollBar = nearestScrollPane.getVerticalScrollBar();
        final JScrollBar horizontalScrollBar = nearestScrollPane.getHorizontalScrollBar();


        // With no vertical scroll bar showing, the current vertical position is kept instead of
        // the computed one.
        if (! verticalScrollBar.isShowing()) {
            newViewPosition.setLocation(newViewPosition.x, viewPosition.y);

        } else {
            // Clamp each axis to the range 0 to the scroll bar maximum minus its visible amount
            // before applying the position.
            if (newViewPosition.y >= verticalScrollBar.getMaximum() - verticalScrollBar.getVisibleAmount()) {
                newViewPosition.setLocation(newViewPosition.x, verticalScrollBar.getMaximum() - verticalScrollBar.getVisibleAmount());
            }
            if (newViewPosition.y < 0) {
                newViewPosition.setLocation(newViewPosition.x, 0);
            }
        }

        // The horizontal axis follows the same rule as the vertical one, including the clamp, e.g.
        // a maximum of 1000 and a visible amount of 300 cap x at 700.
        if (! horizontalScrollBar.isShowing()) {
            newViewPosition.setLocation(viewPosition.x, newViewPosition.y);

        } else {
            if (newViewPosition.x >= horizontalScrollBar.getMaximum() - horizontalScrollBar.getVisibleAmount()) {
                newViewPosition.setLocation(horizontalScrollBar.getMaximum() - horizontalScrollBar.getVisibleAmount(), newViewPosition.y);
            }

            if (newViewPosition.x < 0) {
                newViewPosition.setLocation(0, newViewPosition.y);
            }
        }


        System.out.println("move to " + newViewPosition)


        ;
        // The clamped position is applied to the viewport and the scroll pane is repainted.
        nearestScrollPane.getViewport().setViewPosition(newViewPosition);

        nearestScrollPane.repaint();

        return true;
    }

    /**
     * Returns the shift for moveMainComponent that brings centerComponent's top-left corner to the
     * middle of the visible area. The main component's screen location minus its position gives
     * its parent's screen origin. With that origin at (100, 100), the component at (500, 400), a
     * 400x300 scroll pane and view position (0, 0), the result is (100-500+200, 100-400+150) =
     * (-200, -150).
     */
    public Point calculateCenterPosition(final Component centerComponent) {
        final Component topPanel = this.getMainComponent();
        final Point tlo = topPanel.getLocationOnScreen();
        final Point centerComponentLocation = centerComponent.getLocationOnScreen();

        Dimension navPanelSize = this.contentPane.getSize();

        final JScrollPane nearestScrollPane = ScrollTestFrame.getNearestScrollPane(topPanel);
        Point viewPosition = new Point(0, 0);
        // Without a scroll pane, the content pane's size is used and the view position stays (0,
        // 0).
        if (nearestScrollPane != null) {
            viewPosition = nearestScrollPane.getViewport().getViewPosition();
            final Point viewLocationOnScreen = nearestScrollPane.getLocationOnScreen();
            navPanelSize = new Dimension(nearestScrollPane.getWidth(), nearestScrollPane.getHeight());
        }

        final int x = tlo.x - topPanel.getX() - centerComponentLocation.x + navPanelSize.width / 2 + viewPosition.x;
        final int y = tlo.y - topPanel.getY() - centerComponentLocation.y + navPanelSize.height / 2 + viewPosition.y;

        return new Point(x, y);
    }

    /**
     * Moves the main component and notifies the movement listeners.
     */
    public void moveMainComponent(final int xBias, final int yBias) {
        moveMainComponent(xBias, yBias, true);
    }

    /**
     * Applies the scroll locks, then translates the component's bounds directly, without going
     * through layout. Listeners get the locked deltas later through invokeLater and are read from
     * the list only when that runnable runs.
     */
    public void moveMainComponent(int xBias, int yBias, final boolean fireMovementToListeners) {
        if (xScrollLock) {
            xBias = 0;
        }

        if (yScrollLock) {
            yBias = 0;
        }

        final java.awt.Component c = getMainComponent();
        final java.awt.Rectangle bounds = c.getBounds();
        bounds.translate(xBias, yBias);
        c.setBounds(bounds);

        // Interlocked panels call this with false when mirroring, so a mirrored move is not sent
        // back and the two panels do not bounce moves between each other.
        if (fireMovementToListeners) {
            final int dx = xBias;
            final int dy = yBias;
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    for (int i = 0; i < mainComponentMovementListeners.size(); i++) {
                        final MainComponentMovementListener listener = mainComponentMovementListeners.get(i);
                        listener.mainComponentMoved(NavigationMenuPanel.this, dx, dy);
                    }
                }
            });

        }
    }

    /**
     * Adds two listeners: one on the other panel that moves this panel, and one on this panel that
     * moves the other. Each zeroes the axes whose flag is false. Mirrored moves use fire=false and
     * still pass through the receiving panel's own scroll locks.
     */
    public void setInterlockedNavigationMenuPanel(final NavigationMenuPanel menuPanel, final boolean x, final boolean y) {

        this.interlockedMenuPanel = menuPanel;

        final boolean finalX = x;
        final boolean finalY = y;
        if (menuPanel != null) {
            menuPanel.addMainComponentMovementListener(new MainComponentMovementListener() {
                public void mainComponentMoved(final NavigationMenuPanel navigationMenuPanel,
                        int dx,
                        int dy) {

                    if (! finalX) dx = 0;
                    if (! finalY) dy = 0;

                    moveMainComponent(dx, dy, false);
                }
            });

            addMainComponentMovementListener(new MainComponentMovementListener() {
                public void mainComponentMoved(final NavigationMenuPanel navigationMenuPanel,
                        int dx,
                        int dy) {
                    if (! finalX) dx = 0;
                    if (! finalY) dy = 0;
                    interlockedMenuPanel.moveMainComponent(dx, dy, false);
                }
            });
        }
    }

    /**
     * Listeners added here also receive moves mirrored by interlocked panels set up through
     * setInterlockedNavigationMenuPanel.
     */
    public void addMainComponentMovementListener(final MainComponentMovementListener listener) {
        mainComponentMovementListeners.add(listener);
    }

    public void removeMainComponentMovementListener(final MainComponentMovementListener listener) {
        mainComponentMovementListeners.remove(listener);
    }

    public boolean isPaintLocked() {
        return paintLocked;
    }

    /**
     * While locked, both repaint and paint return at once, so state changes build up unseen until
     * it is unlocked and repainted.
     */
    public void setPaintLocked(final boolean paintLocked) {
        this.paintLocked = paintLocked;
    }

    /**
     * Converts a screen point to this panel's coordinates by subtracting the panel's screen
     * location; the argument itself is changed. Screen (640, 480) with the panel at (600, 400)
     * becomes (40, 80). Null clears the location. getLocationOnScreen requires the panel to be
     * showing.
     */
    private void setPointerLocation(final Point location) {

        if (location == null) {
            pointerLocation = null;
            return;
        }

        final Point locationOnScreen = getLocationOnScreen();
        location.translate(-locationOnScreen.x, -locationOnScreen.y);


        pointerLocation = location;
    }




    public boolean isPaintAllCrossReferences() {
        return paintAllCrossReferences;
    }

    public void setPaintAllCrossReferences(final boolean paintAllCrossRefenreces) {
        this.paintAllCrossReferences = paintAllCrossRefenreces;
    }

    /**
     * Drops repaint requests while paint-locked.
     */
    public @Override void repaint() {
        if (paintLocked) return;

        super.repaint();
    }



    /**
     * Overlays are drawn after super.paint so they sit above the children, in this order: marked
     * renderers and nodes, cross-referring links if enabled, cross-referred links always, intra
     * links if enabled, the popup link, then the graphicsPainted callbacks.
     */
    public @Override void paint(final Graphics g) {
        if (paintLocked) return;

        super.paint(g);

        // Stops calling graphicsPainting at the first listener whose returned point is outside the
        // clip. The remaining listeners miss that call for this pass but still get graphicsPainted
        // below.
        $:
        {
            final Rectangle clipBounds = g.getClipBounds();
            boolean contains = false;
            for (int i = 0; i < graphicsListeners.size(); i++) {

                Point p = graphicsListeners.get(i).graphicsPainting(g);

                if (! clipBounds.contains(p)) break $;

                contains = true;
            }
        }


        paintMarkedRenderers(g);
        paintMarkedNodes(g);

        if (isPaintAllCrossReferences()) {
            paintCrossReferringLinks(g);
        }

        paintCrossReferredLinks(g);

        if (isPaintAllIntraReferences()) {
            paintIntraLinks(g);
        }

        paintPopup(g);

        for (int i = 0; i < graphicsListeners.size(); i++) {
            graphicsListeners.get(i).graphicsPainted(g);
        }
    }

    public void addPaintGraphicsListener(final PaintGraphicsListener graphicsListener) {
        graphicsListeners.add(graphicsListener);

    }

    /**
     * Each link set goes through paintArc, so links whose ends are null or not showing are
     * skipped.
     */
    public void paintIntraLinks(final Graphics g) {
        for (int i = 0; i < componentLinkSets.size(); i++) {
            final ComponentLinkSet componentLinkSet = componentLinkSets.get(i);
            paintArc(g, componentLinkSet);
        }
    }

    /**
     * Groups of tree nodes whose renderers get a red border on every paint pass.
     */
    private List<List<DefaultMutableTreeNode>> listOfMarkedNodeList = new ArrayList<List<DefaultMutableTreeNode>>();

    /**
     * Prints whether the first node is related to the tree root before storing the list, so the
     * list must be non-empty and treeViewer must be set. Returns the result of ArrayList.add.
     */
    public boolean addMarkedNodeList(final List<DefaultMutableTreeNode> markedNodeList) {

        {
            System.out.println("in tree: " + markedNodeList.get(0).isNodeRelated((DefaultMutableTreeNode)treeViewer.getTreeModel().getRoot()));
        }

        return listOfMarkedNodeList.add(markedNodeList);
    }

    /**
     * Draws nothing with g. Instead it replaces each marked component's border with a red line
     * border on every paint pass.
     */
    private void paintMarkedRenderers(final Graphics g) {
        for (int i = 0; i < listOfMarkedRenderers.size(); i++) {
            final List<JComponent> markedRendererList = listOfMarkedRenderers.get(i);

            for (int j = 0; j < markedRendererList.size(); j++) {
                final JComponent markedRenderer = markedRendererList.get(j);
                markedRenderer.setBorder(BorderFactory.createLineBorder(Color.RED));
            }
        }
    }

    /**
     * Resolves each marked node to its renderer through treeViewer and replaces that renderer's
     * border with a red line, as paintMarkedRenderers does.
     */
    private void paintMarkedNodes(final Graphics g) {

        for (int i = 0; i < listOfMarkedNodeList.size(); i++) {
            final List<DefaultMutableTreeNode> markedNodeList = listOfMarkedNodeList.get(i);
            for (int j = 0; j < markedNodeList.size(); j++) {
                final DefaultMutableTreeNode markedNode = markedNodeList.get(j);
                final JComponent renderer = (JComponent)treeViewer.getRenderer(markedNode);
                renderer.setBorder(BorderFactory.createLineBorder(Color.RED));
            }
        }
    }
    /**
     * Intra-reference links filled by registerIntraReferences in the background task and read by
     * paintIntraLinks.
     */
    private ArrayList<ComponentLinkSet> componentLinkSets = new ArrayList<ComponentLinkSet>();

    /**
     * For each referring label from the viewer's iterator, resolves the reference value, cast to
     * DefaultMutableTreeNode, to the panel that holds the shared value, and records a blue link.
     * ComponentLinkSet takes the target first, so the arc is drawn from the label to the shared
     * panel.
     */
    private void registerIntraReferences(final ReferenceViewer referenceViewer) {
        final Stroke stroke = defaultStroke;

        @SuppressWarnings("unchecked")
        final Iterator<HPSGFeatureLabel> panels = referenceViewer.referringPanelIterator();

        if (D.d) System.out.println("panels = " + panels + " " + Thread.currentThread().getStackTrace()[1]);

        while (panels.hasNext()) {
            final HPSGFeatureLabel referringPanel = panels.next();

            final Feature.ReferenceFeatureValue referenceFeatureValue = referringPanel.getReferenceFeatureValue();

            final DefaultMutableTreeNode node = (DefaultMutableTreeNode)referenceFeatureValue.getReferenceValue();

            final JComponent sharedPanel = referenceViewer.getPanel(node);

            if (D.d) System.out.println("node = " + node + " " + Thread.currentThread().getStackTrace()[1]);
            if (D.d) System.out.println("sharedPanel = " + sharedPanel + " " + Thread.currentThread().getStackTrace()[1]);

            componentLinkSets.add(new ComponentLinkSet(sharedPanel, referringPanel, Color.BLUE, stroke));

        }
    }

    // Marks every label whose reference points outside this tree as a cross reference.
    final void registerCrossReferences() {

        // Requires treeViewer to be an HPSGTreeViewer; this tree's root is what each reference is
        // compared against.
        final HPSGTreeViewer hpsgTreeViewer = (HPSGTreeViewer)treeViewer;

        final DerivationNode thisRoot = (DerivationNode)hpsgTreeViewer.getTreeModel().getRoot();

        for (@SuppressWarnings("unchecked")
                Iterator<HPSGFeatureLabel> panelsIt = hpsgTreeViewer.referringPanelIterator(); panelsIt.hasNext(); ) {
            final HPSGFeatureLabel referringPanel = panelsIt.next();

            final Feature.ReferenceFeatureValue referenceFeatureValue = referringPanel.getReferenceFeatureValue();

            final Object referenceValue = referenceFeatureValue.getReferenceValue();
            // A node reference is local when its root is this tree's root. When the node belongs
            // to an HPSGFeatureStructure, the root of that structure's outer skeleton node is
            // compared instead, so structures attached to this derivation count as local. A
            // structure with no outer node, or a reference value that is not a node, falls through
            // and is marked as a cross reference.
            if (referenceValue instanceof DefaultMutableTreeNode) {
                final DefaultMutableTreeNode node = (DefaultMutableTreeNode)referenceValue;
                final DerivationNode root = (DerivationNode)node.getRoot();
                final DefaultTreeModel tree = root.getTree();

                if (tree instanceof HPSGFeatureStructure) {
                    final HPSGFeatureStructure featureStructure = (HPSGFeatureStructure)tree;
                    final DerivationNode outerSkeletonDerivationNode = featureStructure.getOuterSkeletonDerivationNode();
                    if (outerSkeletonDerivationNode != null) {
                        final DerivationNode outerRoot = (DerivationNode)outerSkeletonDerivationNode.getRoot();
                        if (thisRoot == outerRoot) // if in the same tree
                        {
                            continue;
                        } else {
                            if (D.d) System.out.println(Thread.currentThread().getStackTrace()[1]);
                        }
                    }
                } else {
                    if (thisRoot == root) // if in the same tree
                    {
                        continue;
                    }
                }
            }

            // The flag is only ever set to true here, so calling this again never clears earlier
            // marks.
            referringPanel.setCrossReference(true);
        }
    }

    /**
     * Start of the popup link: paintPopup draws the red arc from this component to the current
     * popup.
     */
    private Component sourceComponent;

    public Component getSourceComponent() {
        return sourceComponent;
    }

    public void setSourceComponent(final Component sourceComponent) {
        this.sourceComponent = sourceComponent;
    }

    /**
     * Delegates to paintArc2D rather than to the other paintArc overload.
     */
    private void paintArc(final Graphics g, final ComponentLinkSet componentLinkSet) {
        paintArc2D(g, componentLinkSet.getFromComponent(), componentLinkSet.getToComponent(), componentLinkSet.getColor(), componentLinkSet.getStroke());

    }

    /**
     * Skips the arc when either component is null or not showing. Otherwise it converts both
     * screen positions to this panel's coordinates and draws through GraphicsUtilities.drawArc
     * with the same 30 that paintArc2D passes.
     */
    private void paintArc(final Graphics g, final Component fromComponent, final Component toComponent, final Color color, final Stroke stroke) {

        if (fromComponent == null || ! fromComponent.isShowing()) return;
        if (toComponent == null || ! toComponent.isShowing()) return;
        final Point location = this.getLocationOnScreen();
        final Point fromLocation = fromComponent.getLocationOnScreen();
        final Point toLocation = toComponent.getLocationOnScreen();
        GraphicsUtilities.drawArc(g,
                fromLocation.x - location.x,
                fromLocation.y - location.y,
                toLocation.x - location.x,
                toLocation.y - location.y,
                30, color, stroke);
    }

    /**
     * Links this panel draws, keyed by the panel that should also receive them.
     * paintCrossReferringLinks pushes each one into the key panel's crossReferredLinks.
     */
    HashMap<NavigationMenuPanel, ArrayList<ComponentLinkSet>> navPanelToCrossReferringLinksMap = new HashMap<NavigationMenuPanel, ArrayList<ComponentLinkSet>>();
    /**
     * Creates the list for a panel on first use. The same link can be added twice and will then be
     * drawn twice.
     */
    public void putCrossReferringLink(final NavigationMenuPanel panel, final ComponentLinkSet componentLinkSet) {
        ArrayList<ComponentLinkSet> links = navPanelToCrossReferringLinksMap.get(panel);
        if (links == null) {
            links = new ArrayList<ComponentLinkSet>();
            navPanelToCrossReferringLinksMap.put(panel, links);
        }
        links.add(componentLinkSet);
    }

    /**
     * Links pushed in by other panels; paint draws them on every pass whatever the paint flags
     * are.
     */
    private ArrayList<ComponentLinkSet> crossReferredLinks = new ArrayList<ComponentLinkSet>();
    /**
     * Links this panel last pushed into another panel for its popup. They are removed from that
     * panel before a new one is pushed, so only the latest popup link stays there.
     */
    private ArrayList<ComponentLinkSet> previousCrossReferredLinks = new ArrayList<ComponentLinkSet>();


    public void addCrossReferredLink(final ComponentLinkSet componentLinkSet) {
        crossReferredLinks.add(componentLinkSet);
    }

    /**
     * ComponentLinkSet does not override equals, so only the identical link objects are removed.
     */
    public void removeReferredLinks(final List<ComponentLinkSet> linksToBeRemoved) {
        crossReferredLinks.removeAll(linksToBeRemoved);
    }

    /**
     * Draws every link registered for each panel and hands each one to that panel as a referred
     * link once, then repaints that panel if it received a new link. Links keyed by this panel are
     * drawn here only.
     */
    private void paintCrossReferringLinks(final Graphics g) {
        for (Iterator<NavigationMenuPanel> navPanelIt = navPanelToCrossReferringLinksMap.keySet().iterator(); navPanelIt.hasNext(); ) {
            final NavigationMenuPanel navigationMenuPanel = navPanelIt.next();
            final ArrayList<ComponentLinkSet> linkSetList = navPanelToCrossReferringLinksMap.get(navigationMenuPanel);
            boolean added = false;
            for (int i = 0; i < linkSetList.size(); i++) {
                final ComponentLinkSet componentLinkSet = linkSetList.get(i);
                paintArc(g, componentLinkSet);

                // The contains check adds each link to the other panel only once, so repeated
                // paints neither grow its list nor trigger endless repaints; a panel keyed to
                // itself is never fed.
                if (! navigationMenuPanel.equals(this)
                        && ! navigationMenuPanel.crossReferredLinks.contains(componentLinkSet)) {
                    navigationMenuPanel.addCrossReferredLink(componentLinkSet);
                    added = true;
                }
            }

            if (added) {
                navigationMenuPanel.repaint();
            }
        }
    }

    /**
     * Draws every link other panels have pushed here, whether or not any paint flag is set.
     */
    private void paintCrossReferredLinks(final Graphics g) {
        for (int i = 0; i < crossReferredLinks.size(); i++) {
            final ComponentLinkSet componentLinkSet = crossReferredLinks.get(i);
            paintArc(g, componentLinkSet);
        }
    }

    /**
     * Draws the red arc from the source component to the popup; paintArc2D skips it if either is
     * null or hidden. When the popup sits inside another NavigationMenuPanel, the link pushed
     * there before is replaced with this one and that panel is repainted, so both panels show the
     * arc. A new link object is made on every pass, so every paint repeats this swap.
     */
    private void paintPopup(final Graphics g) {
        if (pointerLocation != null) {
            final Component popup = popupWindow.getPopup();
            final ComponentLinkSet componentLinkSet = new ComponentLinkSet(popup, sourceComponent, Color.RED, defaultStroke);
            paintArc(g, componentLinkSet);

            if (popup == null) return;

            final NavigationMenuPanel anscestorNavigationMenuPanel = getAnscestorNavigationMenuPanel(popup);
            if (anscestorNavigationMenuPanel != null && ! anscestorNavigationMenuPanel.equals(this)) {
                System.out.println(Thread.currentThread().getStackTrace()[1]);
                anscestorNavigationMenuPanel.removeReferredLinks(previousCrossReferredLinks);
                previousCrossReferredLinks.clear();
                anscestorNavigationMenuPanel.addCrossReferredLink(componentLinkSet);
                previousCrossReferredLinks.add(componentLinkSet);

                anscestorNavigationMenuPanel.repaint();
            }
        }
    }

    /**
     * Removes the popup link this panel pushed into the panel holding the popup. Nothing happens
     * when the popup has no such ancestor or the ancestor is this panel.
     */
    public void clearCrossReferredPopupLink(final JComponent popup) {
        final NavigationMenuPanel anscestorNavigationMenuPanel = getAnscestorNavigationMenuPanel(popup);
        if (anscestorNavigationMenuPanel != null && ! anscestorNavigationMenuPanel.equals(this)) {

            anscestorNavigationMenuPanel.removeReferredLinks(previousCrossReferredLinks);
            previousCrossReferredLinks.clear();
            anscestorNavigationMenuPanel.repaint();
        }

    }

    /**
     * Converts both components' screen positions to this panel's coordinates and draws the Arc2D
     * from GraphicsUtilities.createArc2d with antialiasing, color and stroke. These settings stay
     * on g for the rest of the pass, and later arcs set their own.
     */
    private void paintArc2D(final Graphics g, final Component fromComponent, final Component toComponent, final Color color, final Stroke stroke) {

        if (fromComponent == null || ! fromComponent.isShowing()) return;
        if (toComponent == null || ! toComponent.isShowing()) return;

        final Point location = this.getLocationOnScreen();
        final Point referringPoint = fromComponent.getLocationOnScreen();
        final Point popupLocation = toComponent.getLocationOnScreen();
        final Arc2D arc2d = GraphicsUtilities.createArc2d(referringPoint.x - location.x,
                referringPoint.y - location.y,
                popupLocation.x - location.x,
                popupLocation.y - location.y,
                30);


        final Graphics2D g2 = (Graphics2D)g;

        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        g2.setColor(color);

        g2.setStroke(stroke);

        g2.draw(arc2d);
    }

    /**
     * Starts at the component's parent, so the component itself is never returned even if it is a
     * NavigationMenuPanel. Returns null when no ancestor is one; a null argument fails on the
     * first getParent call.
     */
    public static NavigationMenuPanel getAnscestorNavigationMenuPanel(final Component descestor) {
        Component parent = descestor;
        for (;;) {
            parent = parent.getParent();
            if (parent == null) break;
            if (parent instanceof NavigationMenuPanel) {
                return (NavigationMenuPanel)parent;
            }
        }

        return null;
    }

    /**
     * Created by ButtonsPanel or createButtonsPanelOld. getSpinnerFontSize and the font-family
     * listeners read it, so a buttons panel must be built before they run.
     */
    SpinnerNumberModel spinnerModel;

    public int getSpinnerFontSize() {
        return ((Integer)spinnerModel.getValue()).intValue();
    }

    /**
     * Holds a link as two components plus color and stroke. The constructor takes the target
     * first, while paintArc draws from getFromComponent to getToComponent. Equality is identity,
     * which removeReferredLinks and the contains checks depend on.
     */
    static class ComponentLinkSet {
        private Component toComponent;
        private Component fromComponent;
        private Color color;
        private Stroke stroke;

        public ComponentLinkSet(final Component toComponent, final Component fromComponent, final Color color, final Stroke stroke) {
            this.toComponent = toComponent;
            this.fromComponent = fromComponent;
            this.color = color;
            this.stroke = stroke;
        }

        public Color getColor() {
            return color;
        }

        public  Component getFromComponent() {
            return fromComponent;
        }

        public Stroke getStroke() {
            return stroke;
        }

        public  Component getToComponent() {
            return toComponent;
        }



    }

    public @Override JComponent createFadingComponent() {
        return null;
    }

    /**
     * While the button's model reports pressed, a Swing timer moves the main component by a fixed
     * bias every scrollDelay milliseconds, starting at once because the initial delay is 0. Any
     * state change that is not pressed stops it. The event source must be a JButton.
     */
    private class TimeredChangeListener implements ChangeListener {
        javax.swing.Timer moveTimer;

        int xBias;
        int yBias;
        javax.swing.JButton button;

        public TimeredChangeListener(final int xBias, final int yBias) {
            this.xBias = xBias;
            this.yBias = yBias;

            this.button = button;

            moveTimer = new javax.swing.Timer(scrollDelay, new java.awt.event.ActionListener() {
                public void actionPerformed(final java.awt.event.ActionEvent e) {
                    moveMainComponent(NavigationMenuPanel.TimeredChangeListener.this.xBias,
                            NavigationMenuPanel.TimeredChangeListener.this.yBias);
                }
            });
            moveTimer.setInitialDelay(0);
        }


        public void stateChanged(final ChangeEvent e) {
            if (((JButton)e.getSource()).getModel().isPressed()) {
                // restart also runs on state changes such as rollover while the button is held,
                // which resets the timer's schedule.
                moveTimer.restart();
            } else {
                moveTimer.stop();
            }

        }
    }

    private static final int naviIncrement = 10;
    /**
     * Period of the move timer in milliseconds.
     */
    private static final int scrollDelay = 100;

    /**
     * The argument is not read; ButtonsPanel takes the main component from this panel. Building it
     * also replaces spinnerModel.
     */
    public ButtonsPanel createButtonsPanel(final JComponent mainComponent) {
        return new ButtonsPanel(this);
    }

    /**
     * Builds nearly the same controls as ButtonsPanel on a plain panel. Here the font box starts
     * on its first family instead of the current font, and the Intra Links box starts unchecked
     * without being clicked.
     */
    public JComponent createButtonsPanelOld(final JComponent mainComponent) {

        final JPanel panel = new JPanel();

        final GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        final String[] fontfamilys = ge.getAvailableFontFamilyNames();
        final JComboBox fontFamilyBox = new JComboBox();
        for (int i = 0; i < fontfamilys.length; i++) {
            final String fontfamily = fontfamilys[i];
            fontFamilyBox.addItem(fontfamily);
        }

        // Added after the box is filled, so the automatic selection of the first item does not
        // restyle the component.
        fontFamilyBox.addItemListener(new ItemListener() {
            public void itemStateChanged(final ItemEvent e) {
                // Builds a plain font of the chosen family at the spinner's current size and sets
                // it on every descendant, so any bold or italic style is replaced by plain.
                final Integer size = (Integer)spinnerModel.getValue();

                final Font font2 = new Font(e.getItem().toString(), Font.PLAIN, size.intValue());

                if (D.d) System.out.println("font2 = " + font2 + " " + Thread.currentThread().getStackTrace()[1]);

                GraphicsUtilities.setFontToAllChildren(getMainComponent(), font2);
                NavigationMenuPanel.this.validateMainComponent();
            }
        });

        // The spinner starts at the main component's current font size and allows 1 to 999 in
        // steps of 1.
        final Integer value = new Integer(mainComponent.getFont().getSize());
        final Integer min = new Integer(1);
        final Integer max = new Integer(999);
        final Integer step = new Integer(1);
        spinnerModel = new SpinnerNumberModel(value, min, max, step);
        final JSpinner spinner = new JSpinner(spinnerModel);

        // Each change applies the new size to every descendant of the main component through
        // GraphicsUtilities and then revalidates it.
        spinner.addChangeListener(new ChangeListener() { // Listener組み込み
            public void stateChanged(final ChangeEvent ce) {
                final Integer size = (Integer)spinnerModel.getValue();

                GraphicsUtilities.setDerivedFontToAllChildren(getMainComponent(), size.intValue());
                validateMainComponent();

            }
        });

        // Set the layout

        final JPanel fontPanel = new JPanel();
        final BoxLayout fontPanelLayout = new BoxLayout(fontPanel, BoxLayout.X_AXIS);
        fontPanel.setLayout(fontPanelLayout);
        fontPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(java.awt.Color.BLACK, 1), "Font:"));
        fontPanel.add(fontFamilyBox);
        fontPanel.add(spinner);
        panel.add(fontPanel);

        final JButton printPSButton = new JButton(".ps");
        printPSButton.setMargin(new Insets(0, 0, 0, 0));

        // Postscript file print
        printPSButton.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                final DocFlavor.BYTE_ARRAY type = DocFlavor.BYTE_ARRAY.POSTSCRIPT;
                printAs(type);
            }
        });

        final JButton printGIFButton = new JButton(".gif");
        printGIFButton.setMargin(new Insets(0, 0, 0, 0));
        printGIFButton.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                final javax.print.DocFlavor.BYTE_ARRAY type = DocFlavor.BYTE_ARRAY.GIF;
                printAs(type);
            }
        });


        final JButton printPNGButton = new JButton(".png");
        printPNGButton.setMargin(new Insets(0, 0, 0, 0));
        printPNGButton.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                final javax.print.DocFlavor.BYTE_ARRAY type = DocFlavor.BYTE_ARRAY.PNG;
                printAs(type);
            }
        });


        // The PRINTABLE flavor selects the overload that shows a print dialog instead of a file
        // chooser.
        final JButton printButton = new JButton("print...");
        printButton.setMargin(new Insets(0, 0, 0, 0));
        printButton.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                final javax.print.DocFlavor.SERVICE_FORMATTED type = DocFlavor.SERVICE_FORMATTED.PRINTABLE;
                printAs(type);
            }
        });

        final JPanel printPanel = new JPanel();
        final BoxLayout printPanelLayout = new BoxLayout(printPanel, BoxLayout.X_AXIS);
        printPanel.setLayout(printPanelLayout);
        printPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(java.awt.Color.BLACK, 1), "Print As:"));
        printPanel.add(printPSButton);
        printPanel.add(printPNGButton);
        printPanel.add(printButton);
        panel.add(printPanel);

        final JButton magnifyToolbarButton = new JButton("Map");
        magnifyToolbarButton.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                magnifyWindow.showFrame();
            }
        });
        panel.add(magnifyToolbarButton);

        JPanel showHidePanel = new JPanel();
        BoxLayout showHidePanelLayout = new BoxLayout(showHidePanel, BoxLayout.X_AXIS);
        showHidePanel.setLayout(showHidePanelLayout);
        showHidePanel.setBorder(BorderFactory.createTitledBorder("Show/Hide"));
        JCheckBox showHideBracketsCheckBox = new JCheckBox("[]", true);
        showHideBracketsCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                // Shows or hides every BracketPanel under the content pane, then revalidates so
                // the layout closes or opens the gaps.
                ExpandablePanel.setVisibleToAllDescestorComponents(BracketPanel.class, ((JCheckBox)e.getSource()).isSelected(), getContentPane());
                validateMainComponent();
            }
        });
        showHidePanel.add(showHideBracketsCheckBox);

        JCheckBox showHideExpandableButtonCheckBox = new JCheckBox("", true);
        showHideExpandableButtonCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                ExpandablePanel.setVisibleToAllDescestorComponents(ExpandablePanel.ExpandableButton.class, ((JCheckBox)e.getSource()).isSelected(), getContentPane());
                validateMainComponent();
            }
        });
        showHidePanel.add(showHideExpandableButtonCheckBox);
        showHidePanel.add(new JLabel(ResourceManager.oneRightArrowIcon));

        JCheckBox showHideExpandedButtonCheckBox = new JCheckBox("", true);
        showHideExpandedButtonCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                final boolean selected = ((JCheckBox)e.getSource()).isSelected();
                final Container contentPane = getContentPane();
                ExpandablePanel.setVisibleToAllDescestorComponents(ExpandablePanel.ExpandedButton.class, selected, contentPane);
                // Along with showing or hiding the expanded buttons, switches the bracket style of
                // all expandable panels.
                ExpandablePanel.setAllBracketStyles(selected, contentPane);
                validateMainComponent();
            }
        });
        showHidePanel.add(showHideExpandedButtonCheckBox);
        showHidePanel.add(new JLabel(ResourceManager.oneDownArrowIcon));

        JCheckBox showHideTypePanelsCheckBox = new JCheckBox("Type Names", true);
        showHideTypePanelsCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                ExpandablePanel.setVisibleToAllDescestorComponents(HPSGFeaturePanel.HPSGFeatureTypePanel.class, ((JCheckBox)e.getSource()).isSelected(), getContentPane());
                validateMainComponent();
            }
        });
        showHidePanel.add(showHideTypePanelsCheckBox);

        JCheckBox showHideIntraLinksCheckBox = new JCheckBox("Intra Links", false);
        showHideIntraLinksCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                final boolean selected = ((JCheckBox)e.getSource()).isSelected();
                setPaintAllIntraReferences(selected);
            }
        });
        showHidePanel.add(showHideIntraLinksCheckBox);

        JCheckBox showHideCrossLinksCheckBox = new JCheckBox("Cross Links", false);
        showHideCrossLinksCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                final boolean selected = ((JCheckBox)e.getSource()).isSelected();
                // Marks cross references with registerCrossReferences only while the link map is
                // still empty, then sets the paint flag.
                if (navPanelToCrossReferringLinksMap.isEmpty()) {
                    registerCrossReferences();
                }
                setPaintAllCrossReferences(selected);
            }
        });
        showHidePanel.add(showHideCrossLinksCheckBox);

        panel.add(showHidePanel);


        return panel;
    }

    /**
     * One chooser is reused, so it opens in the directory used by the previous export.
     */
    private JFileChooser fileChooser = new JFileChooser();
    /**
     * Created for each file export and set back to null by the worker thread when it is done.
     */
    ProgressBarDialog progressDialog;

    /**
     * Finds print services that accept the flavor and shows the standard dialog at (200, 200) with
     * the default service selected. The dialog fills pras with the user's choices, which are then
     * passed to print. A cancelled dialog returns null and nothing is printed. SimpleDoc requires
     * the print data to match the flavor's class, here Printable.
     */
    private void printAs(final javax.print.DocFlavor.SERVICE_FORMATTED flavor) {

        PrintRequestAttributeSet pras = new HashPrintRequestAttributeSet();

        PrintService[] printService = PrintServiceLookup.lookupPrintServices(flavor,
                pras);
        PrintService defaultService = PrintServiceLookup.lookupDefaultPrintService();

        PrintService service = ServiceUI.printDialog(null,
                200,
                200,
                printService,
                defaultService,
                flavor,
                pras);


        if (service != null) {
            DocPrintJob job = service.createPrintJob();

            PrintJobListener pjlistener = new PrintJobAdapter() {
                @Override public void printDataTransferCompleted(PrintJobEvent e) {
                    if (D.d) System.out.println("Print data transfer completed.");
                }
            };

            job.addPrintJobListener(pjlistener);

            DocAttributeSet das = new HashDocAttributeSet();
            Doc doc = new SimpleDoc(getMainComponent(), flavor, das);
            try {
                job.print(doc, pras);
            } catch (PrintException pe) {
                pe.printStackTrace();
            }
        }
    }

    /**
     * After the save dialog is approved, the export runs on a new thread while a progress dialog
     * is up. The worker adds a missing extension, so "tree" becomes "tree.ps" or "tree.png". It
     * then hides and disposes the dialog, re-enables the frame, and finally shows a failure or
     * success message.
     */
    private void printAs(final DocFlavor.BYTE_ARRAY arrayFlavor) {

        if (fileChooser.showSaveDialog(NavigationMenuPanel.this) == JFileChooser.APPROVE_OPTION) {
            final File outputFile = fileChooser.getSelectedFile();

            final Frame topLevelAncestor = (Frame)getTopLevelAncestor();
            progressDialog = new ProgressBarDialog(topLevelAncestor, "Please wait...", "Printing image...");
            final DocFlavor.BYTE_ARRAY type = arrayFlavor;
            Thread thread = new Thread() {
                // Set by print when writing the PostScript or PNG file throws; run checks it after
                // print returns to choose the message.
                private boolean writeFailed = false;

                @Override public void run() {
                    print(outputFile, topLevelAncestor, type);

                    if (writeFailed) {
                        JOptionPane.showMessageDialog(topLevelAncestor, "Could not write the image file.", "Print Failed", JOptionPane.ERROR_MESSAGE);
                        return;
                    }

                    JOptionPane.showConfirmDialog(topLevelAncestor, "Successfully printed.", "Print Successful", JOptionPane.DEFAULT_OPTION);
                }

                private void print(final File outputFile, final Frame topLevelAncestor, final javax.print.DocFlavor.BYTE_ARRAY type) {

                    File file = outputFile;
                    if (type == DocFlavor.BYTE_ARRAY.POSTSCRIPT) {

                        if (! file.getName().endsWith(".ps")) {
                            file = new File(file.getParentFile(),
                                    file.getName() + ".ps");
                        }
                        try {
                            new PrintPostScript(getMainComponent(), file, type);
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                            writeFailed = true;
                        }

                    } else if (type == DocFlavor.BYTE_ARRAY.PNG) {
                        if (! file.getName().endsWith(".png")) {
                            file = new File(file.getParentFile(),
                                    file.getName() + ".png");
                        }


                        JComponent mainComponent = getMainComponent();
                        final int w = mainComponent.getWidth();
                        final int h = mainComponent.getHeight();
                        // The image has the component's current size, and BufferedImage rejects a
                        // zero width or height. It is filled white first so areas the component
                        // leaves unpainted come out white.
                        final BufferedImage readImage =
                                new BufferedImage(w, h,
                                        BufferedImage.TYPE_INT_BGR);
                        Graphics2D off = readImage.createGraphics();


                        off.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

                        off.setBackground(Color.WHITE);
                        off.setColor(Color.WHITE);
                        off.fillRect(0, 0, w, h);

                        // paintAll draws the component and all its children into the off-screen
                        // image.
                        mainComponent.paintAll(off);

                        try {
                            ImageIO.write(readImage, "png", file);
                        } catch (IOException e) {
                            e.printStackTrace();
                            writeFailed = true;
                        }

                    }

                    // Cleanup runs after both branches, including failed writes, so the frame is
                    // always re-enabled.
                    progressDialog.setVisible(false);
                    topLevelAncestor.setEnabled(true);

                    if (D.d) System.out.println("enabled 2 " + Thread.currentThread().getStackTrace()[1]);

                    progressDialog.dispose();
                    progressDialog = null;
                }
            };
            thread.start();
        }
    }

    /**
     * Puts the navigation panel in a scroll pane at the center and its ButtonsPanel at the top.
     * The check-box getters pass through to the buttons panel.
     */
    public static class OuterPanel extends JPanel {
        JScrollPane scrollPane;
        ButtonsPanel buttonsPanel;

        public JCheckBox getShowHideCrossLinksCheckBox() {
            return buttonsPanel.getShowHideCrossLinksCheckBox();
        }

        public JCheckBox getShowHideIntraLinksCheckBox() {
            return buttonsPanel.getShowHideIntraLinksCheckBox();
        }

        public JScrollPane getScrollPane() {
            return scrollPane;
        }

        public OuterPanel(final NavigationMenuPanel menuPanel) {
            // Uses as-needed scroll bars on both axes.
            this(menuPanel, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        }

        public OuterPanel(final NavigationMenuPanel menuPanel, final int verticalScrollbarPolicy, final int horizontalScrollbarPolicy) {
            super(new BorderLayout());
            this.scrollPane = new JScrollPane(menuPanel,
                    verticalScrollbarPolicy,
                    horizontalScrollbarPolicy);

            add(this.scrollPane, BorderLayout.CENTER);

            // Building the buttons panel here also sets the menu panel's spinnerModel, which the
            // font controls need.
            this.buttonsPanel = menuPanel.createButtonsPanel(menuPanel.getMainComponent());
            add(this.buttonsPanel, BorderLayout.NORTH);
        }

        public ButtonsPanel getButtonsPanel() {
            return buttonsPanel;
        }
    }

    /**
     * Writes any component to a file. PostScript prints through a one-page Printable scaled to
     * fit. PNG handles a JTable by painting its header above the rows, and other components by
     * painting their children over white with paintComponents. A write error is only printed.
     */
    public static void printAs(final DocFlavor.BYTE_ARRAY type, final JComponent component, final File file) {

        if (type == DocFlavor.BYTE_ARRAY.POSTSCRIPT) {
            if (D.d) System.out.println("Printing component as PS to file: " + file + " " + Thread.currentThread().getStackTrace()[1]);
            final JComponent c = component;
            Printable printable = new Printable() {
                public int print(final Graphics g, final PageFormat pageFormat, final int pageIndex) {
                    final Graphics2D g2d = (Graphics2D)g;

                    final int x = (int)pageFormat.getImageableX();
                    final int y = (int)pageFormat.getImageableY();
                    final int w = (int)pageFormat.getImageableWidth();
                    final int h = (int)pageFormat.getImageableHeight();
                    g2d.translate(x, y);

                    if (pageIndex == 0) {
                        final int cw = c.getWidth();
                        final int ch = c.getHeight();
                        // Compares aspect ratios to find the limiting axis and scales both axes by
                        // it. A 500x700 imageable area and a 1000x800 component give 0.714 < 1.25,
                        // so the scale is 500/1000 = 0.5, giving 500x400, which fits.
                        if (w / (double)h < cw / (double)ch) {
                            g2d.scale(w / (double)cw, w / (double)cw);
                        } else {
                            g2d.scale(h / (double)ch, h / (double)ch);
                        }
                        {
                            c.printAll(g2d);
                            return Printable.PAGE_EXISTS;
                        }
                    } else {
                        // Only page 0 exists, so the output is always a single page.
                        return Printable.NO_SUCH_PAGE;
                    }
                }
            };


            PrintPostScript jPS2 = new PrintPostScript(printable, file, type);


            if (D.d) System.out.println("printed. " + Thread.currentThread().getStackTrace()[1]);

        } else if (type == DocFlavor.BYTE_ARRAY.PNG) {
        if (D.d) System.out.println("Printing component as PNG to file: " + file + " " + Thread.currentThread().getStackTrace()[1]);


            BufferedImage readImage;
            if (component instanceof JTable) {

                final JTable table = (JTable)component;
                final JTableHeader header = table.getTableHeader();

                // The image is as wide as the wider of table and header and as tall as both
                // together; the table is painted below the header after translating by its height.
                final int w = Math.max(table.getWidth(), header.getWidth());
                final int h = table.getHeight() + header.getHeight();
                readImage = new BufferedImage(w, h,
                        BufferedImage.TYPE_INT_RGB);

                final Graphics2D g2 = readImage.createGraphics();
                header.paint(g2);
                g2.translate(0, header.getHeight());
                table.paint(g2);
                g2.dispose();

            } else {
                JComponent mainComponent = component;
                final int w = mainComponent.getWidth();
                final int h = mainComponent.getHeight();
                readImage = new BufferedImage(w, h,
                        BufferedImage.TYPE_INT_BGR);
                Graphics2D off = readImage.createGraphics();


                off.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

                off.setBackground(Color.WHITE);
                off.setColor(Color.WHITE);
                off.fillRect(0, 0, w, h);

                // paintComponents paints only the children, so the component's own background
                // stays the white fill.
                mainComponent.paintComponents(off);
            }

            try {
                ImageIO.write(readImage, "png", file);
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        if (D.d) System.out.println("Printed.");
    }

    /**
     * Small demo that shows a label inside a navigation panel in a 400x400 frame.
     */
    public static void main(final java.lang.String[] args) {

        JFrame frame = new JFrame();
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        JLabel label = new JLabel("label");
        JPanel panel = new JPanel();
        panel.add(label);
        NavigationMenuPanel fading = new NavigationMenuPanel(panel);
        frame.getContentPane().add(fading);
        frame.setSize(400, 400);
        frame.setVisible(true);
    }

    /**
     * Read by paint to decide whether the intra-reference arcs are drawn.
     */
    public void setPaintAllIntraReferences(final boolean paintAllIntraReferences) {
        this.paintAllIntraReferences = paintAllIntraReferences;
    }

    public boolean isPaintAllIntraReferences() {
        return paintAllIntraReferences;
    }

    /**
     * Control strip for one NavigationMenuPanel, built in northPanel at the top. Its controls
     * change the panel's main-component fonts, export or print the main component, and show or
     * hide parts of the content pane. Constructing it replaces the panel's spinnerModel.
     */
    public static class ButtonsPanel extends JPanel {
        NavigationMenuPanel navigationMenuPanel;
        private JCheckBox showHideIntraLinksCheckBox;
        private JCheckBox showHideCrossLinksCheckBox;
        private JPanel showHidePanel;
        private JCheckBox showHideBracketsCheckBox;
        private JPanel northPanel;


        public JPanel getShowHidePanel() {
            return showHidePanel;
        }

        public JCheckBox getShowHideCrossLinksCheckBox() {
            return showHideCrossLinksCheckBox;
        }

        public JCheckBox getShowHideIntraLinksCheckBox() {
            return showHideIntraLinksCheckBox;
        }

        public JCheckBox getShowHideBracketsCheckBox() {
            return showHideBracketsCheckBox;
        }

        public JPanel getNorthPanel() {
            return northPanel;
        }

        public ButtonsPanel(final NavigationMenuPanel menuPanel) {

            super(new java.awt.BorderLayout());

            this.navigationMenuPanel = menuPanel;

            this.northPanel = new JPanel();

            add(this.northPanel, BorderLayout.NORTH);

            final Font defaultFont = this.navigationMenuPanel.getMainComponent().getFont();

            if (D.d) System.out.println("defaultFont = " + defaultFont + " " + Thread.currentThread().getStackTrace()[1]);

            if (D.d) System.out.println("navigationMenuPanel.getMainComponent() = " + navigationMenuPanel.getMainComponent() + " " + Thread.currentThread().getStackTrace()[1]);



            final GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
            final String[] fontfamilys = ge.getAvailableFontFamilyNames();

            final JComboBox fontFamilyBox = new JComboBox();

            fontFamilyBox.addPopupMenuListener(new PopupMenuListener() {
                public void popupMenuCanceled(final PopupMenuEvent e) {
                }

                public void popupMenuWillBecomeInvisible(final PopupMenuEvent e) {
                }

                public void popupMenuWillBecomeVisible(final PopupMenuEvent e) {
                }
            });

            for (int i = 0; i < fontfamilys.length; i++) {
                final String fontfamily = fontfamilys[i];
                fontFamilyBox.addItem(fontfamily);


                // Selects the family of the main component's current font so the box starts on it.
                // The item listener is added after this loop, so the selection does not restyle
                // anything.
                if (defaultFont.getFamily().equals(fontfamily)) {
                    fontFamilyBox.setSelectedItem(fontfamily);
                }
            }

            // Builds a plain font of the chosen family at the current spinner size and applies it
            // to every descendant, so styles are replaced by plain.
            fontFamilyBox.addItemListener(new ItemListener() {
                public void itemStateChanged(final ItemEvent e) {
                    final Integer size = (Integer)navigationMenuPanel.spinnerModel.getValue();

                    final Font font2 = new Font(e.getItem().toString(), Font.PLAIN, size.intValue());

                    if (D.d) System.out.println("font2 = " + font2 + " " + Thread.currentThread().getStackTrace()[1]);

                    GraphicsUtilities.setFontToAllChildren(navigationMenuPanel.getMainComponent(), font2);
                    navigationMenuPanel.validateMainComponent();

                }
            });
            // A fixed preferred width of 100 stops long family names from widening the strip; the
            // height stays as computed.
            fontFamilyBox.setPreferredSize(new Dimension(100, fontFamilyBox.getPreferredSize().height));

            final Integer value = new Integer(navigationMenuPanel.getMainComponent().getFont().getSize());
            final Integer min = new Integer(1);
            final Integer max = new Integer(999);
            final Integer step = new Integer(1);
            // Stored on the menu panel so getSpinnerFontSize and the family listener read this
            // spinner's value.
            navigationMenuPanel.spinnerModel = new SpinnerNumberModel(value, min, max, step);
            final JSpinner spinner = new JSpinner(navigationMenuPanel.spinnerModel);

            spinner.addChangeListener(new ChangeListener() { // Listener組み込み
                public void stateChanged(final ChangeEvent ce) {
                    final Integer size = (Integer)navigationMenuPanel.spinnerModel.getValue();

                    // Each size change is applied to every descendant of the main component, and
                    // the panel is then revalidated.
                    GraphicsUtilities.setDerivedFontToAllChildren(navigationMenuPanel.getMainComponent(), size.intValue());
                    navigationMenuPanel.validateMainComponent();

                }
            });

            // Set the layout

            final JPanel fontPanel = new JPanel();
            final BoxLayout fontPanelLayout = new BoxLayout(fontPanel, BoxLayout.X_AXIS);
            fontPanel.setLayout(fontPanelLayout);
            fontPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(java.awt.Color.BLACK, 1), "Font:"));
            fontPanel.add(fontFamilyBox);
            fontPanel.add(spinner);
            this.northPanel.add(fontPanel);

            final JButton printPSButton = new JButton(".ps");
            printPSButton.setMargin(new Insets(0, 0, 0, 0));

            // Postscript file print
            printPSButton.addActionListener(new ActionListener() {
                public void actionPerformed(final ActionEvent e) {
                    final DocFlavor.BYTE_ARRAY type = DocFlavor.BYTE_ARRAY.POSTSCRIPT;
                    navigationMenuPanel.printAs(type);
                }
            });

            final JButton printGIFButton = new JButton(".gif");
            printGIFButton.setMargin(new Insets(0, 0, 0, 0));
            printGIFButton.addActionListener(new ActionListener() {
                public void actionPerformed(final ActionEvent e) {
                    final javax.print.DocFlavor.BYTE_ARRAY type = DocFlavor.BYTE_ARRAY.GIF;
                    navigationMenuPanel.printAs(type);
                }
            });


            final JButton printPNGButton = new JButton(".png");
            printPNGButton.setMargin(new Insets(0, 0, 0, 0));
            printPNGButton.addActionListener(new ActionListener() {
                public void actionPerformed(final ActionEvent e) {
                    final javax.print.DocFlavor.BYTE_ARRAY type = DocFlavor.BYTE_ARRAY.PNG;
                    navigationMenuPanel.printAs(type);
                }
            });


            final JButton printButton = new JButton("print...");
            printButton.setMargin(new Insets(0, 0, 0, 0));
            printButton.addActionListener(new ActionListener() {
                public void actionPerformed(final ActionEvent e) {
                    final javax.print.DocFlavor.SERVICE_FORMATTED type = DocFlavor.SERVICE_FORMATTED.PRINTABLE;
                    navigationMenuPanel.printAs(type);
                }
            });

            final JPanel printPanel = new JPanel();
            final BoxLayout printPanelLayout = new BoxLayout(printPanel, BoxLayout.X_AXIS);
            printPanel.setLayout(printPanelLayout);
            printPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(java.awt.Color.BLACK, 1), "Print As:"));
            printPanel.add(printPSButton);
            printPanel.add(printPNGButton);
            printPanel.add(printButton);
            this.northPanel.add(printPanel);

            final JButton magnifyToolbarButton = new JButton("Map");
            magnifyToolbarButton.addActionListener(new ActionListener() {
                public void actionPerformed(final ActionEvent e) {
                    navigationMenuPanel.magnifyWindow.showFrame();
                }
            });

            this.showHidePanel = new JPanel();
            final BoxLayout showHidePanelLayout = new BoxLayout(this.showHidePanel, BoxLayout.X_AXIS);
            this.showHidePanel.setLayout(showHidePanelLayout);
            this.showHidePanel.setBorder(BorderFactory.createTitledBorder("Show/Hide"));
            this.showHideBracketsCheckBox = new JCheckBox("[]", true);
            this.showHideBracketsCheckBox.addActionListener(new ActionListener() {
                public void actionPerformed(final ActionEvent e) {
                    // Shows or hides every BracketPanel under the panel's content pane, then
                    // revalidates.
                    ExpandablePanel.setVisibleToAllDescestorComponents(BracketPanel.class, ((JCheckBox)e.getSource()).isSelected(), navigationMenuPanel.getContentPane());
                    navigationMenuPanel.validateMainComponent();
                }
            });
            this.showHidePanel.add(this.showHideBracketsCheckBox);

            final JCheckBox showHideExpandableButtonCheckBox = new JCheckBox("", true);
            showHideExpandableButtonCheckBox.addActionListener(new ActionListener() {
                public void actionPerformed(final ActionEvent e) {
                    ExpandablePanel.setVisibleToAllDescestorComponents(ExpandablePanel.ExpandableButton.class, ((JCheckBox)e.getSource()).isSelected(), navigationMenuPanel.getContentPane());
                    navigationMenuPanel.validateMainComponent();
                }
            });
            this.showHidePanel.add(showHideExpandableButtonCheckBox);
            this.showHidePanel.add(new JLabel(ResourceManager.oneRightArrowIcon));

            final JCheckBox showHideExpandedButtonCheckBox = new JCheckBox("", true);
            showHideExpandedButtonCheckBox.addActionListener(new ActionListener() {
                public void actionPerformed(final ActionEvent e) {
                    final boolean selected = ((JCheckBox)e.getSource()).isSelected();
                    final Container contentPane = navigationMenuPanel.getContentPane();
                    ExpandablePanel.setVisibleToAllDescestorComponents(ExpandablePanel.ExpandedButton.class, selected, contentPane);
                    // Along with showing or hiding the expanded buttons, switches all bracket
                    // styles under the content pane.
                    ExpandablePanel.setAllBracketStyles(selected, contentPane);
                    navigationMenuPanel.validateMainComponent();
                }
            });
            this.showHidePanel.add(showHideExpandedButtonCheckBox);
            this.showHidePanel.add(new JLabel(ResourceManager.oneDownArrowIcon));

            final JCheckBox showHideTypePanelsCheckBox = new JCheckBox("Type Names", true);
            showHideTypePanelsCheckBox.addActionListener(new ActionListener() {
                public void actionPerformed(final ActionEvent e) {
                    ExpandablePanel.setVisibleToAllDescestorComponents(HPSGFeaturePanel.HPSGFeatureTypePanel.class, ((JCheckBox)e.getSource()).isSelected(), navigationMenuPanel.getContentPane());
                    navigationMenuPanel.validateMainComponent();
                }
            });
            this.showHidePanel.add(showHideTypePanelsCheckBox);

            this.showHideIntraLinksCheckBox = new JCheckBox("Intra Links", false);
            this.showHideIntraLinksCheckBox.addActionListener(new ActionListener() {
                public void actionPerformed(final ActionEvent e) {
                    final boolean selected = ((JCheckBox)e.getSource()).isSelected();
                    navigationMenuPanel.setPaintAllIntraReferences(selected);
                }
            });

            // Toggles the box to checked and fires its action listener, so intra links are painted
            // from the start. It must come after addActionListener or the paint flag would stay
            // false.
            this.showHideIntraLinksCheckBox.doClick();

            this.showHidePanel.add(this.showHideIntraLinksCheckBox);

            this.showHideCrossLinksCheckBox = new JCheckBox("Cross Links", false);
            this.showHideCrossLinksCheckBox.addActionListener(new ActionListener() {
                public void actionPerformed(final ActionEvent e) {
                    final boolean selected = ((JCheckBox)e.getSource()).isSelected();
                    // Marks cross references with registerCrossReferences only while the panel's
                    // link map is empty, then sets the paint flag from the box.
                    if (navigationMenuPanel.navPanelToCrossReferringLinksMap.isEmpty()) {
                        navigationMenuPanel.registerCrossReferences();
                    }
                    navigationMenuPanel.setPaintAllCrossReferences(selected);
                }
            });
            this.showHidePanel.add(this.showHideCrossLinksCheckBox);

            this.northPanel.add(this.showHidePanel);
        }

    }

}
