package org.ixnomex.comparable.gui;

import d.D;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.LinearGradientPaint;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.Arc2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.Scrollable;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Highlighter;
import javax.swing.tree.DefaultMutableTreeNode;

import javax.swing.Box;
import calbezo.gui.ExpandablePanel;
import calbezo.gui.GraphicsUtilities;
import calbezo.gui.NavigationMenuPanel;
import calbezo.gui.SwingHighlighter;

import org.apache.uima.UIMAFramework;
import org.apache.uima.collection.CollectionProcessingEngine;
import org.apache.uima.collection.metadata.CasProcessorConfigurationParameterSettings;
import org.apache.uima.collection.metadata.CpeCollectionReader;
import org.apache.uima.collection.metadata.CpeDescription;
import org.apache.uima.collection.metadata.CpeDescriptorException;
import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.cas.TOP;
import org.apache.uima.resource.ResourceInitializationException;
import org.apache.uima.util.InvalidXMLException;
import org.apache.uima.util.XMLInputSource;
import org.ixnomex.comparable.analysis_engine.StatisticalAnnotationComparator;
import org.xml.sax.SAXException;

import treebank.DerivationNode;

import treeviewer.hpsg.HPSGFeatureLabel;
import treeviewer.hpsg.HPSGFeatureStructurePanel;
import treeviewer.hpsg.NullLayoutFeatureStructureViewer;
import treeviewer.hpsg.ReferenceViewer;

/**
 * A text pane that displays annotations as highlights and underlines
 * below the text lines, with arcs between linked annotations.
 * 
 * This component supports printing.
 */
public class AnnotationViewer extends NullLayoutFeatureStructureViewer implements AnnotationGroupSelectionListener, Scrollable, Printable, ReferenceViewer
{


	/**
	 * A list of annotations identified by a key object. Equality uses the key alone, so two View
	 * objects with equal keys count as the same view in the contains, indexOf and remove calls on
	 * views, hiddenViews and colorOverridingViews, and compareTo gives the TreeMap of underline
	 * colours a total order.
	 */
	public static class View extends ArrayList<AnnotationFeatureStructure> implements Comparable<View>
	{
		private static final long serialVersionUID = 1L;

		/**
		 * Read only for colour-overriding views, by getOverrideColorView and shouldColorOverriden,
		 * and set by highlightMatchedSelectionChanged; hideView hides a view through hiddenViews
		 * and leaves this flag alone.
		 */
		private boolean visible = true;

		public boolean isVisible() {
		
			return visible;
		}

		public void setVisible(boolean visible) {
		
			this.visible = visible;
		}

		private Object key;

		public View(Object key)
		{
			this.key = key;

		}

		public Object getKey()
		{
			return key;
		}

		/**
		 * Two views with equal keys are equal whatever annotations they hold; for any other object
		 * the inherited list comparison decides.
		 */
		public boolean equals(Object o)
		{
			if (o instanceof View)
			{
				View anotherView = (View) o;
				return key.equals(anotherView.key);
			}
			return super.equals (o);
		}

		@Override
		public int compareTo(View o)
		{
			// Equal keys compare as 0; other keys are ordered by their hash codes, then by class
			// name and string form.
			if (key.equals (o.key))
				return 0;
			// The hash order carries no meaning of its own; it only has to stay consistent for the
			// lifetime of the keys, so keys must not change while they sit in the TreeMap.
			int comparison = Integer.compare (key.hashCode (), o.key.hashCode ());
			if (comparison != 0)
				return comparison;
			comparison = key.getClass ().getName ().compareTo (o.key.getClass ().getName ());
			if (comparison != 0)
				return comparison;
			return String.valueOf (key).compareTo (String.valueOf (o.key));
		}
	}


	/**
	 * For Java Serialization
	 */
	private static final long serialVersionUID = 1L;

	public static final Color BACKGROUND = new Color(250,250,250,165);

	/**
	 * Mutable and static, so a change affects every viewer; getUnderlineColor returns it for
	 * colour-overriding views and shouldColorOverriden returns it for their visible annotations.
	 */
	public static Color OVERRIDE_COLOUR = Color.black;

	/**
	 * Fills the glyph outlines of arc labels in paintArc, after the outline itself is stroked in
	 * the label colour.
	 */
	private static final Color BACKGROUND_COLOUR = new Color(20, 20, 20, 255);

	/**
	 * Static cache shared by all viewers, filled only by getAnnotationGetterMethods; each list
	 * holds getBegin at index 0, getEnd at index 1, then the other public no-argument getters.
	 */
	private static HashMap<Class, List<Method>> ANNOTATION_CLASS_TO_GET_METHODS_MAP = new HashMap<Class, List<Method>> ();

	public static final Highlighter.HighlightPainter SELECTION_HIGHLIGHT_PAINTER = new DefaultHighlighter.DefaultHighlightPainter(Color.LIGHT_GRAY);

	/**
	 * The text pane that contains the raw text
	 */
	JEditorPane editorPane;

	/**
	 * The views of annotations.
	 */
	private List<View> views;
	/**
	 * Views whose annotations are drawn in OVERRIDE_COLOUR while the view is visible; filled by
	 * addColorOverridingView, toggled by highlightMatchedSelectionChanged, which casts each key to
	 * DerivationID, and searched in insertion order.
	 */
	private List<View> colorOverridingViews = new ArrayList<View> ();
	/**
	 * Explicit underline colours given to addView; being a TreeMap, lookups go through
	 * View.compareTo, so any view with an equal key finds the colour.
	 */
	private TreeMap<View, Color> viewToUnderlineColorMap = new TreeMap<View, Color> ();

	/**
	 * When false, showAnnotation still creates each view's painter but adds no highlight to the
	 * pane, and hideAnnotation removes no highlight.
	 */
	private boolean showHighlight;

	/**
	 * Caches the editor pane's model-to-view rectangles by offset
	 */
	private class AnnotationViewerRectangleMap extends TreeMap<Integer, Rectangle>
	{

		private static final long serialVersionUID = 1L;

		/**
		 * Fills the cache lazily from modelToView; an offset outside the document throws
		 * BadLocationException, which leaves nothing cached and returns null, so paint skips that
		 * offset or annotation. paint builds a new map for each row, so the cached rectangles live
		 * for one row only.
		 */
		public Rectangle get(Object key)
		{
			Rectangle rectangle = super.get (key);
			if (rectangle == null)
			{
				try
				{
					rectangle = editorPane.modelToView ((Integer) key);

					super.put ((Integer) key, rectangle);
				}
				catch (BadLocationException e)
				{
				}
			}
			return rectangle;
		}
	}

	/*
	 *  A stroke for drawing underlines to show a annotation.
	 */
	private BasicStroke underlineStroke = new BasicStroke(getUnderlineThickness());
	/**
	 * Round caps and joins for non-spanned annotations, so a zero-length underline with equal
	 * begin and end x still shows as a dot.
	 */
	private BasicStroke nonSpannedStroke = new BasicStroke(getUnderlineThickness(), BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND); 
	/**
	 * Band of width 3 - 1 = 2 px whose outline is traced again with a 0.5 px stroke by
	 * CompositeStroke; both values come from the static thickness fields, which exist before these
	 * instance fields are built.
	 */
	private CompositeStroke borderStroke = new CompositeStroke(new BasicStroke(getUnderlineThickness()-getUnderlineBorderThickness()), new BasicStroke(getUnderlineBorderThickness()/2.f));

	/**
	 * May be null, since the first two constructors pass null; showAnnotation checks for null
	 * before asking it for a colour, and getUnderlineColor asks it for keys that carry a
	 * derivation ID.
	 */
	private AnnotationColourProvider annotationColourProvider;

	/**
	 * Pixel height of one view's band; the row bias, the panel borders and the strokes are all
	 * derived from it.
	 */
	private static int UNDERLINE_THICKNESS = 3;
	private static final int MOUSE_OVER_ALPHA = 40;
	private static final int MOUSE_OVER_ARC_ALPHA = 20;
	private static  float UNDERLINE_BORDER_THICKNESS = 1f;
	/**
	 * Parallel to views: entry i holds view i's annotations ordered by OFFSET_COMPARATOR.
	 * Annotations with identical begin and end collapse to one entry because TreeSet treats
	 * comparator ties as duplicates.
	 */
	private List<SortedSet<AnnotationFeatureStructure> > sortedViews;

	/**
	 * Annotations that report links, gathered once by the constructor from the pool.
	 */
	private ArrayList<AnnotationFeatureStructure> linkingAnnotationFeatureStructures = new ArrayList<AnnotationFeatureStructure> ();

	/**
	 * Must be set through setAnnotationTableTabbedPane before the first mouse move or click,
	 * because both listeners call it without a null check.
	 */
	private AnnotationTableTabbedPane annotationTableTabbedPane;

	/**
	 * The result of the last hover pick, component to annotation in pick order; it stays null
	 * until the first mouse move.
	 */
	private LinkedHashMap<JComponent, AnnotationFeatureStructure>  selectedComponents;

	private JCheckBox showAllAnnotationsButton = new JCheckBox("Show All"); 

	/**
	 * True for screen paints, which clip each row to the ancestor scroll pane's visible area;
	 * print and paint set it false when printing so every row is drawn, and paint sets it true
	 * again when it ends.
	 */
	private boolean considerAncestorScrollPaneWhenPaint = true;

	/**
	 * Referring labels collected from every annotation panel, exposed through
	 * referringPanelIterator.
	 */
	private ArrayList<HPSGFeatureLabel> referringPanels = new ArrayList<>();

	/**
	 * Derivation nodes mapped to their panels across all annotation panels; getPanel answers from
	 * it.
	 */
	private HashMap<DerivationNode, JPanel> nodeToPanelMap = new HashMap<> () ;

	/**
	 * True when the last hover found at least one annotation; paint and paintArc then fade
	 * unselected underlines, arcs and labels.
	 */
	private boolean mouseOver = false;

	/**
	 * Created lazily by getShowLinkArcButtonPanel; paintArc reads it whenever an arc has a label,
	 * and so do the getter and setter of its state, so the panel must be requested before those
	 * run.
	 */
	private JToggleButton showLinkArcButton = null ;

	private JPanel showLinkArcButtonPanel = new JPanel();

	private JPanel transparentButtonPanel = new JPanel();

	private JToggleButton transparentButton;

	/**
	 * Per-row geometry of the wrapped text (begin and end offsets, y and height), refreshed in
	 * getPreferredSize; paint, hit testing, arc placement and row lookups all read it.
	 */
	private EditorPaneLines editorPaneLines;

	/**
	 * Each pool annotation mapped to its transparent outer panel; that panel's first child is the
	 * feature-structure panel that addAnnotationPanelColor borders.
	 */
	private Map<AnnotationFeatureStructure, JComponent> annotationToComponentMap = new HashMap<AnnotationFeatureStructure, JComponent> ();

	/**
	 * Filled only by the deprecated assignUnderlineLevels; paint uses the view's position among
	 * visible views as the level instead.
	 */
	private HashMap<AnnotationFeatureStructure, Integer>  annotationToUnderlineLevelMap = new HashMap<AnnotationFeatureStructure, Integer> ();

	/**
	 * Views currently hidden; hideView adds each view at most once, and getUnderlineBias subtracts
	 * this size from views.size() to count visible bands.
	 */
	private List<List<AnnotationFeatureStructure>> hiddenViews = new ArrayList<List<AnnotationFeatureStructure>> ();

	/**
	 * Holds the floating panels that a right click clears.
	 */
	private FloatingPanelContainer innerPanel;

	/**
	 * Subtracted from the editor pane width when no scroll pane ancestor gives the width.
	 */
	private int  widthMargin = 4;

	/**
	 * Source of the keyed views, of the annotation clusters and of the independent non-span
	 * structures.
	 */
	private AnnotationPool<Object> annotationPool;

	/**
	 * The highlight tag of each shown annotation, so hideAnnotation can remove exactly that
	 * highlight and showAnnotation can replace an older one.
	 */
	private HashMap<AnnotationFeatureStructure, Object> annotationToHighlighterTagMap = new HashMap<AnnotationFeatureStructure, Object> ();

	/**
	 * Background painter per view, set by addView when a background colour is given or created on
	 * first showAnnotation; getHighlightColor reads it to derive the fallback underline colour.
	 */
	private HashMap<List<AnnotationFeatureStructure>, Highlighter.HighlightPainter> viewToHighlightPainterMap = new HashMap<List<AnnotationFeatureStructure>, Highlighter.HighlightPainter> ();

	/**
	 * Hands out successive highlight colours for views whose colour the provider does not decide.
	 */
	private SwingHighlighter swingHighlighter = new SwingHighlighter(0.3f, 1.0f);

	/**
	 * Hands out candidate colours for link labels; paintArc keeps drawing from it until the hue
	 * differs enough from the arc's.
	 */
	private SwingHighlighter linkLabelSwingHighlighter = new SwingHighlighter(0.5f, 1.0f);

	/**
	 * Each label keeps the first colour it gets, so arcs with the same label share a colour across
	 * paints.
	 */
	private HashMap<String, Color> linkLabelToColorMap = new HashMap<String, Color>();

	/**
	 * Orders annotations by begin offset, then by end offset
	 */
	private static Comparator<Object> OFFSET_COMPARATOR = new Comparator<Object>()
	{

			// Reads begin and end reflectively, so any object with public getBegin and getEnd
			// returning Integer works. Example: (3,7) sorts before (3,9), which sorts before
			// (4,5). An object lacking either method yields null, and the comparison then fails
			// with NullPointerException.
			@Override
			public int compare(Object o1, Object o2) {

				Integer begin1 = getBegin (o1);
				Integer begin2 = getBegin (o2);
				Integer end1 = getEnd(o1);
				Integer end2 = getEnd (o2);
				int beginComparison = begin1.compareTo (begin2);

				if (beginComparison == 0)
				{
					return end1.compareTo(end2 );
				}
				return beginComparison;
			}
	};

	/**
	 * Annotation viewer panel constructor
	 * @param rawText
	 * @param annotationPool
	 */
	public AnnotationViewer(String rawText, URL url, AnnotationPool<Object> annotationPool, boolean showHighlight, JCas jcas)
    {
	    // No colour provider and no views to show, so every pool view starts hidden.
	    this(rawText,url,annotationPool, showHighlight, null /*annotationColourProvider*/, null, jcas);
    }

	/**
	 * AnntoationViewer constructor with view Annotation font
	 * @param rawText
	 * @param url
	 * @param annotationPool
	 * @param showHighlight
	 * @param jcas
	 * @param annotationViewFont
	 */
	public AnnotationViewer(String rawText, URL url, AnnotationPool<Object> annotationPool, boolean showHighlight, JCas jcas,  Font annotationViewFont)
    {
	    // Same as above, with the caller's font for the text.
	    this(rawText,url,annotationPool, showHighlight, null /*annotationColourProvider*/, null, jcas,annotationViewFont);
    }

	/**
	 * Constructor with annotationColourProvider and the default font
	 * @param rawText
	 * @param annotationPool
	 * @param annotationColourProvider
	 * @param viewsToShow
	 * @param jcas
	 */
	public AnnotationViewer(String rawText, URL url, AnnotationPool<Object> annotationPool, boolean showHighlight, AnnotationColourProvider annotationColourProvider, List<View> viewsToShow, JCas jcas)
	{
		// Falls back to plain 14-point Courier New for the text.
		this(rawText, url, annotationPool, showHighlight, annotationColourProvider, viewsToShow, jcas, new Font("Courier New", Font.PLAIN, 14));
	}

	/**
	 * Constructor with annotationColourProvider, viewsToShow and annotationViewFont
	 * @param rawText
	 * @param annotationPool
	 * @param annotationColourProvider
	 * @param viewsToShow
	 * @param jcas
	 * @param annotatationViewFont
	 */
	public AnnotationViewer(String rawText, URL url, AnnotationPool<Object> annotationPool, boolean showHighlight, AnnotationColourProvider annotationColourProvider, List<View> viewsToShow, JCas jcas, Font annotatationViewFont)
	{
		this.annotationPool = annotationPool;
		this.annotationColourProvider = annotationColourProvider;
		this.showHighlight = showHighlight;

		// For every pool annotation, builds a collapsed HPSGFeatureStructurePanel, collects its
		// referring labels and node panels, and wraps it in a transparent horizontal panel keyed
		// by the annotation.
		for (Iterator<AnnotationFeatureStructure> fsIt = annotationPool.featureStructureIterator (); fsIt.hasNext ();)
		{
			AnnotationFeatureStructure structure = fsIt.next ();

			if (structure.hasLink ())
			{
				linkingAnnotationFeatureStructures.add (structure);
			}

			HPSGFeatureStructurePanel panel = new HPSGFeatureStructurePanel(structure, structure.getOuterSkeletonDerivationNode(), null, false);

			referringPanels.addAll (panel.getReferringPanels ());

			HashMap<DerivationNode, JPanel> nodePanelMap = panel.getNodeToPanelMap ();
			nodeToPanelMap.putAll (nodePanelMap);

			// Hides the ExpandedButton descendants of the panel, leaving it in its collapsed form.
			ExpandablePanel.setVisibleToAllDescestorComponents(ExpandablePanel.ExpandedButton.class, false, panel);

			JPanel outerPanel = new JPanel();

			BoxLayout boxLayout = new BoxLayout(
					outerPanel,
					BoxLayout.X_AXIS);

			outerPanel.setLayout(boxLayout);
			outerPanel.add(panel);
			// The trailing glue takes the spare width, so the feature panel keeps its preferred
			// width at the left.
			outerPanel.add(Box.createHorizontalGlue ());

			//Transparent
			outerPanel.setOpaque (false);

			annotationToComponentMap.put (structure, outerPanel);
		}

		showAllAnnotationsButton.addActionListener (new ActionListener()
		{

			@Override
			public void actionPerformed(ActionEvent e) 
			{

			}

		});

		// views and sortedViews start empty and grow together through addViewToList.
		views = new ArrayList<View> ();
		sortedViews = new ArrayList<SortedSet<AnnotationFeatureStructure> > ();

		// The pane reports its preferred size and size grown by getHeightBias, so callers that
		// size or lay out the pane leave room for the underline bands under every row.
		editorPane = new JEditorPane() {

			private static final long serialVersionUID = 1L;

			@Override
			public Dimension getPreferredSize()
			{
				Dimension preferredSize = super.getPreferredSize();

				// Example: 5 rows, 3 visible views and 3 px thickness add 45 px to the text
				// height.
				preferredSize.setSize(preferredSize.width, preferredSize.height + getHeightBias());
				if (D.d)
					System.out.println("get preferredSize = " + preferredSize + " " + Thread.currentThread().getStackTrace()[1]);
				return preferredSize;
			}

			@Override
			public Dimension getSize()
			{
				Dimension size = super.getSize();
				if (D.d)
					System.out.println("size = " + size + " " + Thread.currentThread().getStackTrace()[1]);
				size.setSize(size.width, size.height + getHeightBias());
				return size;
			}

			@Override
			public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) 
			{
				return super.getScrollableBlockIncrement(visibleRect, orientation,  direction);
			}
		
			
		};
		editorPane.setEditable(false);
		// Plain text content, so offsets in annotations map directly to characters of rawText.
		editorPane.setContentType("text/plain");
		// The font is set before the text, so the first layout measures rows with it.
		editorPane.setFont(annotatationViewFont);
		editorPane.setText(rawText);

		//Transparent
		editorPane.setOpaque (false);

		// This viewer positions and sizes the pane itself in getPreferredSize instead of through a
		// layout manager.
		add(editorPane);

		editorPaneLines = new EditorPaneLines();

		editorPaneLines.setLineBrokenEditorPanePanel(this);

		//Mouse move selection event
		editorPane.addMouseMotionListener (new MouseAdapter()
		{
			long lastMoved = 0;
			@Override
			public void mouseMoved(MouseEvent e)
			{
				Point point = (Point) e.getPoint().clone();

				ArrayList<AnnotationFeatureStructure> clickSelectedStructures = annotationTableTabbedPane.getClickSelectedStructures();
				if (selectedComponents != null)
				{

					for(Map.Entry<JComponent, AnnotationFeatureStructure> entry: selectedComponents.entrySet ())
					{
						JComponent key = entry.getKey();
						AnnotationFeatureStructure value = entry.getValue();
						
						/*
						 * key is null for annotations without a component
						 */
						if(key == null)
						{
							continue;
						}
						
						Container parent = key.getParent();
						// A component attached at least two levels deep keeps its selection; null
						// key entries were skipped just above.
						if(parent != null && parent.getParent() != null)
						{
						}else if( ! clickSelectedStructures.contains(value))
						{
							value.setSelected(false);
						}
					}
				}
				// The pointer's y is converted back to an editor pane offset by removing the
				// underline bands of the rows above.
				int pos = getPositionInEditorPane(point);
		
				selectedComponents = pickAnnotationComponents(pos);
		
				collectAllReferringComponents(selectedComponents);
		
				// Reset before the loop, so a pick that finds nothing turns the hover fading off
				// on the next paint.
				mouseOver = false;
				for (AnnotationFeatureStructure annotationFeatureStructure : selectedComponents.values()) 
				{
					annotationFeatureStructure.setSelected(true);
					mouseOver = true;
				}
		
				// Only the navigation panel ancestor, if there is one, is repainted here to show
				// the changed selection.
				NavigationMenuPanel navigationMenuPanel = NavigationMenuPanel.getAnscestorNavigationMenuPanel(AnnotationViewer.this);
				if(navigationMenuPanel != null)
					navigationMenuPanel.repaint ();
			}
		});
		
		//Mouse selection event 
		editorPane.addMouseListener(new MouseAdapter()
		{

			// Middle click toggles the transparency button, right click clears floating panels,
			// and a left click picks annotations under the pointer, adds their links, drops stale
			// hover selections and makes the table select and jump to each pick.
			@Override
			public void mouseClicked(MouseEvent e)
			{

				if(SwingUtilities.isMiddleMouseButton (e))
				{
					// doClick runs the button's listeners as a real press would.
					transparentButton.doClick ();
					return;
				}

				if(SwingUtilities.isRightMouseButton (e))
				{
					removeAllFloatingPanels();
					// Validate before repaint so the emptied panel is laid out again before it is
					// drawn.
					innerPanel.validate ();
					innerPanel.repaint ();
					return;
				}

				Point point = (Point) e.getPoint().clone();
		
				int pos = getPositionInEditorPane(point);
		
				LinkedHashMap<JComponent, AnnotationFeatureStructure> components = pickAnnotationComponents(pos);
		
				collectAllReferringComponents(components);
		
				if(selectedComponents != null)
				{
					for (Map.Entry<JComponent, AnnotationFeatureStructure> entry: selectedComponents.entrySet())
					{
						AnnotationFeatureStructure value = entry.getValue();
						JComponent key = entry.getKey();

						/**
						 * key is null for annotations without a component
						 */
						if(key == null)
						{
							continue;
						}
						Container parent = key.getParent();

						if(parent != null && parent.getParent() != null)
						{
						}else
						{
							value.setSelected(false);
						}
					}
				}
				
				// Clears first, so afterwards the table selects only this click's picks.
				annotationTableTabbedPane.clearAllSelections ();
				
				for (AnnotationFeatureStructure afs : components.values())
                {
					annotationTableTabbedPane.selectRow(afs);
					
					annotationTableTabbedPane.jumpTo (afs);
                }

		
			}

			// Each FloatingPanel is told to remove itself from this viewer before removeAll drops
			// every child of innerPanel.
			private void removeAllFloatingPanels() {
	            Component[] previousComponents = innerPanel.getComponents ();
 
	            for (int i=0;i<previousComponents.length;i++)
	            {
	                Component component = previousComponents[i];
	                if(component instanceof FloatingPanel)
	                {
	                    FloatingPanel floatingPanel = (FloatingPanel) component;
	                    floatingPanel.removeEverything (AnnotationViewer.this);
	                }
	            }
	            innerPanel.removeAll ();
            }
		});

		// Every pool view is added hidden, which also fills sortedViews and hiddenViews; the loop
		// below then shows the requested ones.
		for(Iterator<?> keyIt1 = annotationPool.keySet().iterator(); keyIt1.hasNext();)
		{
			Object key1 = keyIt1.next();
			View view1 = annotationPool.getAnnotations(key1);

			addView(view1,false);
		}
	
		// showView ignores views not added above; matching is by key, so a different View object
		// with a pool key still shows that pool view.
		if (viewsToShow != null)
		{
			if (D.d)
				System.out.println("viewsToShow.size() = " +viewsToShow.size() + " " + Thread.currentThread().getStackTrace()[1]);
			for(int i = 0 ; i < viewsToShow.size(); ++i)
			{
				View view = viewsToShow.get(i);

				showView(view);
			}

		}

	}

	/**
	 * Prints the whole viewer on a single page, scaled uniformly to fit. Example: imageable
	 * 500x700 (ratio 0.71) and component 1000x800 (ratio 1.25) make width the limit, so the scale
	 * is 500/1000 = 0.5.
	 */
	@Override
	public int print(Graphics g, PageFormat pageFormat, int pageIndex) throws PrinterException
	{

		// Turns off viewport clipping so printAll draws all rows; paint turns it back on when it
		// finishes.
		considerAncestorScrollPaneWhenPaint = false;


		Graphics2D g2d = (Graphics2D)g;

		int x = (int) pageFormat.getImageableX();
		int y = (int) pageFormat.getImageableY();

		int w = (int)pageFormat.getImageableWidth();
		int h = (int)pageFormat.getImageableHeight();

		// Moves the origin to the imageable area so the scaled component starts at its corner.
		g2d.translate(x,y);

		if(pageIndex == 0)
		{
			g2d.setClip(0, 0, w, h);

			AnnotationViewer c = AnnotationViewer.this;

			int cw = c.getWidth();
			int ch = c.getHeight();

			if(w/(double)h < cw/(double)ch)
			{
				g2d.scale(w/(double)cw, w/(double)cw);
			}else
			{
				g2d.scale(h/(double) ch, h/(double)ch);

			}

			c.printAll(g2d);

			return PAGE_EXISTS;
		}else
		{
			// Only page index 0 exists.
			return NO_SUCH_PAGE;
		}

	}

	/**
	 * Shows or hides the pool view stored under the key; getPreferredSize is then called for its
	 * side effect of resizing this panel and the editor pane to the new band count.
	 */
	public void annotationGroupSelectionChanged(AnnotationComparator.TypeIdkey typeIdkey, boolean selected)
	{
		if (selected)
		{
			showView(annotationPool.getAnnotations(typeIdkey));
		}
		else
		{
			hideView(annotationPool.getAnnotations(typeIdkey));
		}

		this.getPreferredSize ();
	}


	/**
	 * Sets the visible flag of the first colour-overriding view whose key equals the given ID;
	 * each key is cast to DerivationID, so other key types throw ClassCastException.
	 * getPreferredSize again resizes as a side effect.
	 */
	public void highlightMatchedSelectionChanged(StatisticalAnnotationComparator.DerivationID annotationGroupID, boolean selected)
	{

		for(View view : colorOverridingViews)
		{

			StatisticalAnnotationComparator.DerivationID viewId = (StatisticalAnnotationComparator.DerivationID) view.getKey();

			if(viewId.equals(annotationGroupID))
			{
				view.setVisible (selected);
				break;
			}
		}

		this.getPreferredSize ();
	}
	
	/**
	 * Empty, so the inherited bounds reset does nothing here; sizes come from getPreferredSize.
	 */
	@Override
	public void resetBounds(){
		
	}


	/**
	 * Returns the internal list itself, which must stay parallel to sortedViews.
	 */
	public List<View> getViews() {
		return views;
	}

	/**
	 * Get the annotation of a component
	 * @param component
	 * @return the corresponding annoatation
	 */
	public AnnotationFeatureStructure getAnnotationFeatureStructure(JComponent component)
	{
		// Linear reverse lookup over the map; the first annotation whose component equals the
		// argument wins, and null comes back when none does.
		for (Iterator<Map.Entry<AnnotationFeatureStructure, JComponent>> it = annotationToComponentMap.entrySet().iterator (); it.hasNext ();)
        {
	        Map.Entry<AnnotationFeatureStructure, JComponent> next = it.next ();

	        if(next.getValue().equals (component))
	        	return next.getKey ();
        }
	    return null;
	}

	/**
	 * Collects the annotations of visible views whose span includes pos at both ends: pos 5
	 * matches begin 5 end 5 and begin 2 end 5. Results are keyed by component, so annotations with
	 * the same component key keep only the later one.
	 */
	private LinkedHashMap<JComponent, AnnotationFeatureStructure> pickAnnotationComponents(int pos)
	{

		LinkedHashMap<JComponent, AnnotationFeatureStructure> components = new LinkedHashMap<JComponent, AnnotationFeatureStructure> ();


		for (Iterator<View> viewsIterator = views.iterator (); viewsIterator.hasNext ();)
		{
			View view = viewsIterator.next ();

			if (hiddenViews.contains (view)){
				continue;
			}

			for (Iterator<AnnotationFeatureStructure> annotationIt = view.iterator (); annotationIt.hasNext ();)
            {
	            AnnotationFeatureStructure structure = annotationIt.next ();
	            int begin = structure.getBegin ();
	            int end = structure.getEnd ();

	            if(begin <= pos && pos <= end)
	            {
	                components.put (annotationToComponentMap.get (structure), structure);
	            }
            }
		}
		return components;
	}

	/**
	 * Get underline thickness
	 * @return
	 */
	public int getUnderlineThickness() {
		return UNDERLINE_THICKNESS;
	}

	/**
	 * Underline height of the borders
	 * @return
	 */
	public float getUnderlineBorderThickness() {
		return UNDERLINE_BORDER_THICKNESS;
	}

	/**
	 * Gets the vertical line separation bias in pixels
	 * @return bias in pixels
	 */
	public int getUnderlineBias() {
		// One underline band per visible view: 4 views with 1 hidden and thickness 3 give 9 px.
		// The count goes by hiddenViews entries, which hold each hidden view once.
		return getUnderlineThickness() * (views.size() - hiddenViews.size());
	}

	
	/**
	 * get the inside underline thickness (exclusive the border of underline)
	 * @return
	 */
	public float getUnderlineInnerThickness() {
		// With the current values this is 3 - 1 * 2 = 1 px.
		return UNDERLINE_THICKNESS -  UNDERLINE_BORDER_THICKNESS * 2;
	}

	/**
	 * Always white, whatever setBackground received; paint fills the panel with it.
	 */
	public Color getBackground()
	{
		return Color.white;
	}

	
	/**
	 * Detects printing from the call stack, paints the base, fills white, and works out the clip
	 * height and x offset from this panel's and the scroll pane's insets and borders. Then for
	 * each row it shifts the graphics down by the bands above, clips to the row and paints the
	 * editor pane, clips to the area below it and draws one band per visible view. It finally
	 * undoes the shifts, restores the clip and draws the arcs.
	 */
	@Override
	public void paint(Graphics g) {
		// Any frame whose method name contains "print" turns off viewport clipping for this pass.
		StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
		for (int i = 0; i < stackTrace.length; i++) {
	        StackTraceElement stackTraceElement = stackTrace[i];
	        if(stackTraceElement.getMethodName().contains("print"))
	        {
	        	considerAncestorScrollPaneWhenPaint = false;
	        	break;
	        }
        }
		super.paint(g);
		// The white fill covers what super.paint drew; the text comes back from the
		// editorPane.paintAll calls per row below.
		g.setColor (getBackground ());
		g.fillRect (0, 0, getWidth(), getHeight());

		Shape originalClip = g.getClip();
		int originalClipHeight = g.getClipBounds().height;
		int xBias = 0;
		Insets insets = getInsets();
		if(insets != null)
		{
			originalClipHeight -= insets.bottom + insets.top;
			xBias += insets.left;
		}

		Border border = getBorder();
		if(border != null)
		{
			Insets borderInsets = border.getBorderInsets(this);
			originalClipHeight -= borderInsets.bottom + borderInsets.top;
			xBias += borderInsets.left;
		}

		int yScrollBias = 0;
		Container anscestor = this; 
		// The walk does not stop at the first scroll pane: each scroll pane ancestor resets
		// yScrollBias and, with clipping on, the clip height, while xBias keeps adding their left
		// insets.
		while((anscestor = anscestor.getParent()) != null)
		{
			if(anscestor instanceof JScrollPane)
			{
				JScrollPane scrollPane = (JScrollPane) anscestor;
				yScrollBias = scrollPane.getViewport().getViewPosition().y;
				if (considerAncestorScrollPaneWhenPaint)
				{
					// Clip height is measured from this panel's top. Example: viewport scrolled to
					// 200 in a 400 px scroll pane without insets gives 600.
					originalClipHeight = scrollPane.getHeight() + yScrollBias;
					insets = scrollPane.getInsets();
					if(insets != null)
					{
						originalClipHeight -= insets.bottom + insets.top;
						xBias += insets.left;
					}
	
					border = scrollPane.getBorder();
					if(border != null)
					{
						Insets borderInsets = border.getBorderInsets(scrollPane);
						originalClipHeight -= borderInsets.bottom + borderInsets.top;
						yScrollBias -= borderInsets.top;
						xBias += borderInsets.left;
					}
				}
			}
		}

		if (D.d)
			System.out.println("g.getClipBounds() = " + g.getClipBounds() + " " + Thread.currentThread().getStackTrace()[1]);

		if (D.d)
			System.out.println("getBounds() = " + getBounds() + " " + Thread.currentThread().getStackTrace()[1]);

		if (D.d)
			System.out.println("editorPane.getBounds() = " + editorPane.getBounds() + " " + Thread.currentThread().getStackTrace()[1]);
		
		// lineInterval holds the band height of the previous row and verticalBias their sum, so
		// row i is drawn 9 * i px lower with 3 visible views of thickness 3.
		int lineInterval = 0;
		
		int verticalBias = 0;
		
		int thickness = UNDERLINE_THICKNESS;
			
		for(int i = 0; i < editorPaneLines.size(); ++i)
		{
			int height = editorPaneLines.getHeight(i);
			
			int y = editorPaneLines.getYPosition(i);

			int lineBegin = editorPaneLines.getBegin(i);
			int lineEnd = editorPaneLines.getEnd(i);

			// Either branch shifts by one row's band height for each row after the first, since
			// both count visible views times thickness.
			if(y + height - originalClip.getBounds().y > 1){
				g.translate(0, lineInterval);
				
			}else
			{
				if(i != 0)
					g.translate(0, getUnderlineBias());
			}


			verticalBias += lineInterval;
			int editorPaneHeight = height + verticalBias < originalClipHeight - y - 1 + yScrollBias ? height : originalClipHeight - y - 1 - verticalBias + yScrollBias;
			editorPaneHeight = height;
			// Never clip with a negative height.
			if (editorPaneHeight < 0)
				editorPaneHeight = 0;
			// One pixel below the row top, so the row's text clip does not take in the pixel row
			// above it.
			int clipY = y + 1;
			if (!considerAncestorScrollPaneWhenPaint || !(clipY + height < 0))
			{

				// Trims the row's paint height so it stops at the bottom of the clip area.
				if (clipY + verticalBias + editorPaneHeight > originalClipHeight)
				{
					editorPaneHeight = originalClipHeight - clipY - verticalBias;
				}
				
				// Rows outside the visible window, with the window moved by the bias of i rows,
				// draw neither text nor bands, but lineInterval is still set so later rows stay
				// shifted, since continue skips the update at the loop's end.
				if (!considerAncestorScrollPaneWhenPaint || !(clipY + getUnderlineBias() < originalClip.getBounds().y - getUnderlineBias() * i ||
						clipY + getUnderlineBias() > originalClip.getBounds().y - getUnderlineBias() * i + originalClipHeight) )
				{
					
					// Clipping to the row lets paintAll of the whole pane draw just this row at
					// the translated position.
					g.setClip(0, clipY, g.getClip().getBounds().width, editorPaneHeight - 1);
					
					if (!considerAncestorScrollPaneWhenPaint || clipY >= originalClip.getBounds().y - getUnderlineBias() * i )
					{
						editorPane.paintAll(g);
					}
					
				}
				else
				{
					lineInterval = (views.size() - hiddenViews.size()) * thickness;
					if (D.d)
						System.out.println("skipping... " + Thread.currentThread().getStackTrace()[1]);
					continue;
				}
			}
			// The band clip starts 2 px above the row's bottom so the first band touches the text.
			int underlineClipY = y + editorPaneHeight - 2;
					
			int linesHeight = getUnderlineBias();
			// Shrinks the band clip when it would run past the bottom of the visible area.
			if (considerAncestorScrollPaneWhenPaint && underlineClipY + verticalBias + getUnderlineBias() > originalClipHeight)
			{
				linesHeight = originalClipHeight - underlineClipY - verticalBias - getUnderlineBias();
			}
			g.setClip(0, underlineClipY, g.getClip().getBounds().width, linesHeight + 1);

			if (considerAncestorScrollPaneWhenPaint && underlineClipY < originalClip.getBounds().y + verticalBias)
			{
				if (D.d)
				System.out.println("underlineClipY = " +underlineClipY + " " + Thread.currentThread().getStackTrace()[1]);
			}

			// Each visible view gets its own band, level * thickness below the row's text.
			int level = 0;

			// A fresh cache per row, so cached rectangles never outlive one row.
			Map<Integer, Rectangle> modelToViewMap = new AnnotationViewerRectangleMap();

			for(int j = 0; j < views.size(); ++j)
			{
				
                View view = views.get(j);
              
                /*
                 *  Skip hidden views
                 */
                if(hiddenViews.contains (view))
                	continue;

				// Base colour, a faded version for hover, and a darker version for selected
				// annotations.
				Color color = getUnderlineColor(view);
				Color mouseOverColor = getAlphaColor (color, MOUSE_OVER_ALPHA);
				Color selectedColor = getSelectedColor(color);
				
				for(int k = 0; k < view.size(); ++k)
				{
					AnnotationFeatureStructure annotation = view.get(k);
					
					Integer begin = getBegin(annotation);
					Integer end = getEnd(annotation);
				
					if(overlaps(begin, end, lineBegin, lineEnd))
						continue;
			
					// An override colour wins over the selected and hover states.
					Color override = shouldColorOverriden(annotation);

					if(override == null)
					{
						if(annotation.isSelected())
						{
							g.setColor(selectedColor);

						}else if(mouseOver )
						{
	
							g.setColor(mouseOverColor);

						}else 
						{
							g.setColor(color);
						}

					}else
					{
						g.setColor(override);
					}

	
					// Both ends must map to screen positions, or the annotation is skipped for
					// this row.
					Rectangle rectangleBegin = modelToViewMap.get(begin);

					Rectangle rectangleEnd = modelToViewMap.get(end);

					if (rectangleBegin != null && rectangleEnd != null)
					{
						int previousY = rectangleBegin.y;
						
						Rectangle previousRectangle = rectangleBegin;
						
						// Walks each offset of the annotation; a change of y means the span
						// wrapped, so the part on the previous visual row is drawn up to the right
						// edge of its last character, but only when that row is the one being
						// painted.
						for(int l = begin; l <= end; ++l)
						{
							Rectangle rectangle = modelToViewMap.get(l);
							
							if (rectangle != null)
							{
								if(rectangle.y != previousY)
								{
									if(previousY == y){
										drawUnderline(g, level, rectangleBegin.x, previousRectangle.x + previousRectangle.width + xBias, rectangleBegin.y, rectangleBegin.height, thickness, 0, annotation.isSpannedAnnotation(), getOverrideColorView(view, annotation));
									}
									
									rectangleBegin = rectangle;
									
									previousY = rectangleBegin.y;
								}
								
								previousRectangle = rectangle;

							}
							
						}
						// The last segment runs to the end offset's x. Example: a span from 10 to
						// 14 that stays on one row draws one segment from x(10) to x(14).
						if(previousY == y){
							drawUnderline(g, level, rectangleBegin.x, rectangleEnd.x, rectangleBegin.y, rectangleBegin.height, thickness, 0, annotation.isSpannedAnnotation(), getOverrideColorView(view, annotation));

						}
			
					}
			

				}
				
				// Only visible views reach this point, so hidden views leave no empty band.
				++level;
			}
			
			// Band height for the next row's shift.
			lineInterval = (views.size() - hiddenViews.size()) * thickness;
		
		}
	
		// Undoes the row shifts so arcs are drawn in component coordinates; makeBias adds each
		// row's shift back per arc end.
		g.translate(0, -verticalBias);

		// The original clip lets arcs cross rows and bands.
		g.setClip(originalClip);

		try
		{
			// A bad offset stops arc drawing for this pass after printing the trace.
			drawLinks(g);
		}
		catch (BadLocationException e)
		{
			e.printStackTrace();
		}
		if (D.d)
			System.out.println("End of paint. " + Thread.currentThread().getStackTrace()[1]);

		if (!considerAncestorScrollPaneWhenPaint)
		{
			considerAncestorScrollPaneWhenPaint  = true;
		}
	}

	/**
	 * For every linked annotation in a visible view, draws an arc from its middle character to the
	 * middle character of each linked annotation, both moved down by makeBias. Colour alpha is 140
	 * normally and for selected annotations, and 20 under hover.
	 */
	private void drawLinks(Graphics g) throws BadLocationException
	{
		if (D.d)
			System.out.println(Arrays.deepToString(Thread.currentThread().getStackTrace()));

		for(int j = 0; j < views.size(); ++j)
		{
            View view = views.get(j);
            
            if(hiddenViews.contains (view))
            	continue;

			Color color = getUnderlineColor(view);
			Color selectedColor = getSelectedColor(color);

			for(int k = 0; k < view.size(); ++k)
			{
				AnnotationFeatureStructure annotation = view.get(k);
				
				if(annotation.hasLink ())
				{
					if(D.d)
						System.out.println("annotation = " +annotation + " " + Thread.currentThread().getStackTrace()[1]);
					
					Integer begin = getBegin(annotation);
					Integer end = getEnd(annotation);
					
					// Restored after choosing the paint colour, so an override or alpha change
					// does not carry over to the next annotation of the same view.
					Color backup = color;
					
					
					Color override = shouldColorOverriden(annotation);
					
					if(override != null )
					{
						color = override;
					}
					
					int alpha = 140;
					if(annotation.isSelected())
					{
						selectedColor = new Color(selectedColor.getRed(), selectedColor.getGreen(),selectedColor.getBlue(),alpha);
						g.setColor(selectedColor);
					}else if(mouseOver)
					{
						color = new Color(selectedColor.getRed (), selectedColor.getGreen (), selectedColor.getBlue (), MOUSE_OVER_ARC_ALPHA);
						g.setColor(color);
					}else
					{

						color = new Color(color.getRed(), color.getGreen(), color.getBlue(), alpha);
						g.setColor(color);
					
					}
					
					if(backup != null)
						color = backup;
					
					editorPane.modelToView(begin);
					editorPane.modelToView(end);
					
					// Integer midpoint: begin 10 and end 15 give 12.
					int middle = (begin + end)/2;
					Rectangle middleRectangle = editorPane.modelToView(middle);
					
					makeBias(annotation, middle, middleRectangle);

					ArrayList<AnnotationFeatureStructure> links = annotation.getLinks ();
					for (int l=0;l<links.size();l++)
					{
						AnnotationFeatureStructure linkedStructure = links.get(l);
						
						int linkedMiddle = (linkedStructure.getBegin () + linkedStructure.getEnd ())/2;
						Rectangle linkedMiddleRectangle = editorPane.modelToView(linkedMiddle);
						makeBias(linkedStructure, linkedMiddle, linkedMiddleRectangle);
						
						if(D.d)
						System.out.println("linkedStructure = " +linkedStructure + " " + Thread.currentThread().getStackTrace()[1]);

						// Labels are read by the same index as links, so the label list needs an
						// entry for each link.
						String label = annotation.getLinkLabels().get(l);
						
						// Passes the colour set on g above as the arc's base colour.
						paintArc(g, middleRectangle, linkedMiddleRectangle, g.getColor (), underlineStroke, label, annotation.isSelected());
					}
				}
			}
		}
	}

	
	/**
	 * Shifts the rectangle down by the underline bias of its row and view
	 * @param annotation
	 * @param middle
	 * @param middleRectangle
	 */
	private void makeBias(AnnotationFeatureStructure annotation, int middle, Rectangle middleRectangle)
	{
		// Moves the rectangle down by the bands of the rows above, then by the view's band offset
		// relative to its own row's bands. Example: row 2, view index 1, 3 visible views of
		// thickness 3 give 2 * 9 + (3 - 9) = 12 px. An annotation in no visible view has index -1.
		int row = editorPaneLines.getRowOf(middle);
		int viewIndex = getViewIndex (annotation);

		int bias = viewIndex * getUnderlineThickness() -  getUnderlineBias();

		middleRectangle.translate(0, row * getUnderlineBias() + bias);
	}

	/**
	 * Paint arcs
	 * @param g
	 * @param fromComponent
	 * @param toComponent
	 * @param color
	 * @param stroke
	 * @param label
	 * @param selected
	 */
	private void paintArc(Graphics g, Rectangle fromComponent, Rectangle toComponent, Color color, Stroke stroke, String label, boolean selected)
	{
		// Builds the arc between the bottom edges of the two rectangles, colours it (as a gradient
		// when labelled), draws it, fills an arrowhead at its start, and writes the label at its
		// middle when labels are on.
		Point location = new Point(0,0);
		Point referringPoint = fromComponent.getLocation ();
		Point popupLocation = toComponent.getLocation();
		// The origin point is (0,0), so the subtractions leave the coordinates unchanged.
		Arc2D arc2d = GraphicsUtilities.createArc2d(referringPoint.x - location.x,
				referringPoint.y + fromComponent.height - location.y,
				popupLocation.x - location.x,
				popupLocation.y + toComponent.height - location.y,
				30 );

		Graphics2D g2 = (Graphics2D) g;

		Color labelColor = null;
		if(label != null)
		{

			float[] hsbColor = Color.RGBtoHSB(color.getRed(), color.getGreen(), color.getBlue(), null);
			
			labelColor = linkLabelToColorMap.get(label);
			if(labelColor == null)
			{
				// Retries while the candidate hue lies within 0.01 of the arc colour's hue:
				// against hue 0.50, a candidate of 0.505 is rejected and 0.52 accepted. The loop
				// ends only when the highlighter yields such a colour.
				do{

					labelColor = linkLabelSwingHighlighter.getNextColor();
					
					float[] hsbLabelColor = Color.RGBtoHSB(labelColor.getRed(), labelColor.getGreen(), labelColor.getBlue(), null);

					if(D.d)
						System.out.println("hsbColor[0] = " +hsbColor[0] + " " + Thread.currentThread().getStackTrace()[1]);
					if(D.d)
						System.out.println("hsbLabelColor[0] = " +hsbLabelColor[0] + " " + Thread.currentThread().getStackTrace()[1]);

					if(hsbColor[0] - 0.01 < hsbLabelColor[0] && hsbColor[0] + 0.01 > hsbLabelColor[0])
					{
						//Retry
					}else
					{
	
						break;
					}
				}while(true);
	
				// Cached at alpha 180, so later arcs with the same label reuse it.
				labelColor = new Color(labelColor.getRed(), labelColor.getGreen(), labelColor.getBlue(), 180);
				
				linkLabelToColorMap.put(label, labelColor);
				
			}
			if(selected)
			{
				labelColor = getSelectedColor(labelColor);
			}else if(mouseOver)
			{
				
				labelColor  = getAlphaColor (labelColor , MOUSE_OVER_ARC_ALPHA);
				color  = getAlphaColor (color , MOUSE_OVER_ARC_ALPHA);
			}
			
			// The label colour fills the first 60 % from the start point, then blends into the arc
			// colour at the end point.
			float[] dist = {0.6f, 1.0f};
			Color[] colors = {labelColor, color};
			

			LinearGradientPaint p = new LinearGradientPaint(arc2d.getStartPoint(), arc2d.getEndPoint(), dist, colors);
			g2.setPaint(p);

		}else
		{
			g2.setColor( color );
		}

		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setStroke(stroke);
		g2.draw( arc2d );

		int length = 10;
		int arrowAngle = 30;
		// Arrowhead 10 px long with sides at 30 degrees on either side of a direction taken from
		// the start angle minus 90, corrected by the arc's size and the sign of the start angle.
		double startAngle = arc2d.getAngleStart () - 90 - Math.copySign(length/arc2d.getWidth () * 180,arc2d.getAngleStart ());
		double startX = arc2d.getStartPoint().getX();
		double startY = arc2d.getStartPoint().getY() ;

		int[] xpoints = new int[] {(int) startX, (int)(startX + length * Math.cos(Math.toRadians(startAngle - arrowAngle))), (int)(startX + length * Math.cos(Math.toRadians(startAngle + arrowAngle)))};
		int[] ypoints = new int[] {(int) startY, (int)(startY - length * Math.sin(Math.toRadians(startAngle - arrowAngle))), (int)(startY - length * Math.sin(Math.toRadians(startAngle + arrowAngle)))};
		Polygon polygon = new Polygon(xpoints,ypoints,xpoints.length);

		g2.fill(polygon);
		
		g2.setPaint(null);

		// The label is drawn when labels are toggled on and either no hover is active or the arc
		// belongs to a selected annotation.
		if((!mouseOver || selected) && label != null && showLinkArcButton.isSelected())
		{
			//Draw label
			double angle = arc2d.getAngleStart() + arc2d.getAngleExtent()/2;
			double distance = arc2d.getWidth()/2;

			double x = arc2d.getCenterX() + distance * Math.cos(angle * Math.PI/180);
			double y = arc2d.getCenterY() - distance * Math.sin(angle * Math.PI/180);

			Font font = g2.getFont ();
			// Bold and 2 points smaller than the current font.
			Font derivedFont = font.deriveFont (Font.BOLD, font.getSize ()-2);
			g2.setFont (derivedFont );
			Rectangle2D stringBounds = g2.getFontMetrics(). getStringBounds (label,g2);
			
			// Centres the text on that point.
			x -= stringBounds.getWidth()/2;
			y += stringBounds.getHeight()/2;

			FontRenderContext render = g2.getFontRenderContext();
			GlyphVector glyph = derivedFont.createGlyphVector(render, label);
			Shape shape = glyph.getOutline((float)x,(float)y);
			
			
			Color backupColor = g2.getColor ();
			Color drawColor = new Color(labelColor.getRed (), labelColor.getGreen (), labelColor.getBlue (), 255);

			// The outline is stroked in the opaque label colour, then the glyphs are filled with
			// the dark background colour, leaving coloured edges.
			g2.setColor(drawColor);
			g2.draw(shape);

			g2.setColor (BACKGROUND_COLOUR);
			g2.fill(shape);

			g2.setColor (backupColor);
			g2.setFont(font);
		}
	}


	/**
	 * Decides in order: colour-overriding views get OVERRIDE_COLOUR; a TypeIdkey with a derivation
	 * ID gets the provider's colour; then the explicit underline colour; otherwise the highlight
	 * colour's hue at full saturation and brightness with alpha 180, or null when the view has no
	 * painter yet.
	 */
	public Color getUnderlineColor(View view)
	{
		//Colour-overriding views always use the override colour
		if(colorOverridingViews.contains(view))
		{
			return OVERRIDE_COLOUR;
		}
		
		Object key = view.getKey();

		/*
		 * Use the color provider for keys with a derivation ID
		 */
		if(key instanceof AnnotationComparator.TypeIdkey)
		{
			AnnotationComparator.TypeIdkey typeIdkey = (AnnotationComparator.TypeIdkey) key;
			StatisticalAnnotationComparator.DerivationID derivationID = typeIdkey.getDerivationID();

			

			if(derivationID != null
			        )
			{


				return annotationColourProvider.getColor(derivationID);
			}
		}

		Color color = viewToUnderlineColorMap.get( view );
		if(color == null)
		{

			Color highlightColor = getHighlightColor (view);
			if(highlightColor == null)
				return null;

			// Example: a pale red highlight (255,200,200) has hue 0 and becomes pure red (255,0,0)
			// before the alpha is set.
			color = createColor(highlightColor, 1.0f, 1.0f);

			color = new Color(color.getRed(), color.getGreen(), color.getBlue(), 180);
		}
		return color;
	}


	/**
	 * Get the darker color used for selected annotations
	 * @param originalColor
	 * @return
	 */
	public Color getSelectedColor(Color originalColor)
	{
		// Color.darker scales each channel by 0.7: (200,100,50) becomes (140,70,35).
		return originalColor.darker();
		
	}
	
	/**
	 * Obtain an alpha color
	 * @param originalColor
	 * @param alpha
	 * @return
	 */
	public Color getAlphaColor(Color originalColor, int alpha){
		// Keeps the RGB channels and replaces only the alpha.
		return new Color(originalColor.getRed (), originalColor.getGreen (), originalColor.getBlue (), alpha);
	}
	
	
	/**
	 * Creates a color with the hue of highlightColor
	 * @param highlightColor
	 * @param saturation
	 * @param brightness
	 * @return
	 */
	public static Color createColor(Color highlightColor, float saturation, float brightness) {

		float[] hsbvals = new float[3];

		Color.RGBtoHSB(highlightColor.getRed(), highlightColor.getGreen(), highlightColor.getBlue(), hsbvals);

		return Color.getHSBColor(hsbvals[0], saturation, brightness   );
	}

	/**
	 * The line sits at the row top plus character height plus level * thickness: top 40, height
	 * 17, level 2 and thickness 3 give y 63. It is drawn first in the current colour with the
	 * spanned or round stroke, then traced again in the view's underline colour with the border
	 * stroke, and the colour is restored.
	 */
	private void drawUnderline(Graphics g, Integer level, int xBegin, int xEnd, int y, int height, int thickness, int verticalBias, boolean isSpannedAnnotation, View view)
	{
		 //draw underline
		
		Graphics2D g2d = (Graphics2D) g;
		if(isSpannedAnnotation){
			g2d.setStroke(underlineStroke);
		}else{
			g2d.setStroke(nonSpannedStroke);
		}
		
		g2d.draw(new Line2D.Float (xBegin, y + level * thickness + height + verticalBias, xEnd, y + level * thickness + height + verticalBias));
	
		
		Color backupColor = g.getColor();
		// For annotations of a visible colour-overriding view this is that view, so the border
		// takes OVERRIDE_COLOUR.
		Color color = getUnderlineColor(view);

		g2d.setColor(color);
		
		g2d.setStroke (borderStroke);
		g2d.draw(new Line2D.Float (xBegin, y + level * thickness + height + verticalBias, xEnd, y + level * thickness + height + verticalBias));

		g2d.setColor(backupColor);
	}

	/**
	 * Returns the cached getter methods of the class, or null if none are cached
	 * @param annotationClass
	 * @return
	 */
	public static List<Method> getMethods(Class annotationClass) {
		// Only reads the cache; it never fills it.
		return ANNOTATION_CLASS_TO_GET_METHODS_MAP.get (annotationClass);
	}
	
	/**
	 * Obtain annotation getter methods.
	 * It retrieves methods from cache if it has already obtained, otherwise
	 * it finds methods, return it and also store in cache.
	 * @param annotationClass
	 * @return
	 */
	public static List<Method> getAnnotationGetterMethodFromMap(Class<?> annotationClass)
	{
		// On a miss the list is computed and cached; a class whose lookup yields null is not
		// cached and is computed again on each call.
		List<Method> getMethods= ANNOTATION_CLASS_TO_GET_METHODS_MAP.get(annotationClass);

		if(getMethods == null)
		{

			getMethods= getAnnotationGetterMethods(annotationClass);

		}

		return getMethods;
	}

	/**
	 * Obtain getter methods of an annotation class
	 * @param annotationClass
	 * @return
	 */
	private static List<Method> getAnnotationGetterMethods(Class<?> annotationClass)
	{
		// Builds the getter list for a class: getBegin at index 0 and getEnd at index 1, which
		// showAnnotation relies on, followed by the other public no-argument methods starting with
		// "get", leaving out getClass and, for UIMA feature structures, the reserved getters
		// listed below.
		Method getBeginMethod = null, getEndMethod = null;
		List<Method> getMethods = null;

		try
		{
			getBeginMethod = getBeginMethod(annotationClass);
			getEndMethod = getEndMethod(annotationClass);

		} catch (SecurityException e)
		{
			e.printStackTrace();
		} catch (NoSuchMethodException e)
		{
			if(D.d)
				System.out.println("No getBegin or getEnd has found for class: " + annotationClass);
		}

		// Non-UIMA classes without both methods get null and nothing is cached; UIMA feature
		// structures go on even then.
		if((getBeginMethod == null || getEndMethod == null) 
				&& ! TOP.class.isAssignableFrom(annotationClass) )
		{
			return null;
		}

		getMethods = new ArrayList<Method>();

		getMethods.add(getBeginMethod);
		getMethods.add(getEndMethod);
		
		Method[] methods = annotationClass.getMethods();

		for (int j = 0; j < methods.length; j++)
        {
			Method method = methods[j];
	        
			// Only no-argument methods qualify as getters.
			if (method.getParameterTypes ().length != 0 || method.getReturnType () == null)
				continue;
			if(method.getName ().equals ("getClass"))
				continue;
			
			/*
			 * Skip the reserved getters of UIMA feature structures
			 */
			if(TOP.class.isAssignableFrom(annotationClass) && (
					method.getName ().equals ("getStart") 
					|| method.getName ().equals ("getAddress")
					|| method.getName ().equals ("getCAS") 
					|| method.getName ().equals ("getCASImpl")
					|| method.getName ().equals ("getLowLevelCas")
					|| method.getName ().equals ("getSofa")
					|| method.getName ().equals ("getTypeIndexID")
					|| method.getName ().equals ("getView")
					|| method.getName ().equals ("getCoveredText") ) )
				continue;
			
			if(method.getName ().startsWith ("get"))
			{
				// getBegin and getEnd are already at the front of the list.
				if(method.equals (getBeginMethod) || method.equals (getEndMethod)){
					continue;
				}
				
				getMethods.add (method);
			}
        }

		//Store the pair
		ANNOTATION_CLASS_TO_GET_METHODS_MAP.put(annotationClass, getMethods);


		return getMethods;
	}

	private static Method getEndMethod(Class<?> annotationClass) throws NoSuchMethodException
    {
	    
		// A null parameter array asks for the method with no parameters.
		return annotationClass.getMethod("getEnd",null);
    }
	
	/**
	 * Looks the method up on every call, with no caching; any failure prints a trace and yields
	 * null.
	 */
	private static Integer getEnd(Object object) 
	{
	    try {
	        return (Integer) getEndMethod(object.getClass()).invoke (object,null);
        } catch (IllegalArgumentException e) {
	        e.printStackTrace();
        } catch (IllegalAccessException e) {
	        e.printStackTrace();
        } catch (InvocationTargetException e) {
	        e.printStackTrace();
        } catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
	    return null;
    }

	/**
	 * Invokes getBegin on the object reflectively
	 * @param object
	 * @return
	 */
	private static Integer getBegin(Object object) 
	{
		try {
		    // Looks the method up on every call, with no caching; any failure prints a trace and
		    // yields null.
		    return (Integer) getBeginMethod(object.getClass()).invoke (object,null);
		} catch (IllegalArgumentException e) {
		    e.printStackTrace();
		} catch (IllegalAccessException e) {
		    e.printStackTrace();
		} catch (InvocationTargetException e) {
		    e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		return null;
    }


	public static Method getBeginMethod(Class<?> annotationClass) throws NoSuchMethodException
	{
		return annotationClass.getMethod("getBegin",null);
	}
	

	/**
	 * Half-open overlap: [2,5) and [4,8) overlap because 2 < 8 and 4 < 5, while [2,5) and [5,8) do
	 * not because 5 < 5 fails.
	 */
	private static boolean overlaps(Object a1, Object a2)
	{
		Integer begin1 = getBegin(a1);
		Integer begin2 = getBegin(a2);
		Integer end1 = getEnd(a1);
		Integer end2 = getEnd(a2);

	    return begin1 < end2 && begin2 < end1;
	}

	private static boolean overlaps(int begin1, int end1, int begin2, int end2)
	{

	    return begin1 >= end2 && begin2 >= end1;
	}


	/**
	 * Scans views in order until it meets the annotation itself; each earlier overlapping
	 * annotation lifts the level to one above its recorded level. Example: earlier overlapping
	 * annotations at levels 0 and 1 give 2. Earlier annotations need an entry in the level map, or
	 * the unboxing fails.
	 */
	private int getDeepestLevelOverlap(AnnotationFeatureStructure annotation)
	{
		int level = 0;
		
		for (int i = 0; i < views.size (); i++)
        {
			List<AnnotationFeatureStructure> view = views.get (i);
			
			for (int j = 0; j < view.size (); j++)
            {
	            AnnotationFeatureStructure object = view.get (j);

	            if(object == annotation)
	            	return level;
	            
	            if(overlaps (annotation, object)){
	            	Integer counterpartLevel = annotationToUnderlineLevelMap.get (object);
	            	if(level <= counterpartLevel)
	            	{
	            		level = counterpartLevel + 1;
	            	}
	            }
            }
        }
		return level;
	}

	@Deprecated
	private void assignUnderlineLevels(){
		if(D.d)
			System.out.println("assignUL called. " + Thread.currentThread().getStackTrace()[1]);
		
		annotationToUnderlineLevelMap.clear();
		
		    for (int i=0;i<views.size();i++)
		    {
		        List<AnnotationFeatureStructure> view = views.get(i);

		        for (int j=0;j<view.size();j++)
		        {
		            AnnotationFeatureStructure object = view.get(j);
		          
		            annotationToUnderlineLevelMap.put(object, getDeepestLevelOverlap (object));
		        }
		    }

		    if(D.d)
			    System.out.println("annotationToUnderlineLevelMap = " +annotationToUnderlineLevelMap + " " + Thread.currentThread().getStackTrace()[1]);
		    
	}

	/**
	 * Gets the visible color-overriding view that contains the annotation, or the original view if none does
	 * @param originalView
	 * @param annotation
	 * @return
	 */
	private View getOverrideColorView(View originalView, AnnotationFeatureStructure annotation)
	{
		// The first visible colour-overriding view containing the annotation wins, so its list
		// order decides between views.
		for(int i = 0; i < colorOverridingViews.size(); i++)
		{
			View view = colorOverridingViews.get(i);
			
			if(view.isVisible() && view.contains (annotation) )
			{
				return view;
			}
		}
		
		return originalView;
	}

	/**
	 * Same search as getOverrideColorView, returning only whether an override applies.
	 */
	public Color shouldColorOverriden(AnnotationFeatureStructure annotation)
	{
		for(int i = 0; i < colorOverridingViews.size(); i++)
		{
			View view = colorOverridingViews.get(i);
			
			if(view.isVisible() && view.contains (annotation) )
			{
				return OVERRIDE_COLOUR;
			}
		}
		
		return null;
	}


	/**
	 * Add a view to override the color.
	 */
	public boolean addColorOverridingView(View e)
	{
		// No duplicate check; a colour-overriding view need not be one of the displayed views.
		return colorOverridingViews.add(e);
	}

	/**
	 * Add a view into order.
	 * @param view
	 * @return true (as specified by Collection.add(E))
	 */
	private boolean addViewToList(View view)
	{
		// Keeps an offset-sorted copy next to the view at the same index in sortedViews.
		SortedSet<AnnotationFeatureStructure> sortedSet = new TreeSet<AnnotationFeatureStructure> (
				OFFSET_COMPARATOR);
		sortedSet.addAll(view);

		sortedViews.add(sortedSet);

		return views.add(view);
	}

	/**
	 * Remove a view from a pool of addition
	 * @param view
	 * @return true (as specified by Collection#remove)
	 */
	private boolean removeViewFromList(View view)
	{
		// The index is taken while the view is still in views, so the parallel sorted set at that
		// index goes before the view itself; remove(int) is the index overload.
		if( ! views.contains (view) )
			return false;
		
		removeAnnotationPanelColor(view, viewToUnderlineColorMap.get (view));
		viewToUnderlineColorMap.remove (view);

		sortedViews.remove(views.indexOf(view));

		return views.remove(view);
	}

	public AnnotationTableTabbedPane getAnnotationTableTabbedPane()
	{
	    return annotationTableTabbedPane;
	}

	public void setAnnotationTableTabbedPane(AnnotationTableTabbedPane annotationTableTabbedPane)
	{
	    this.annotationTableTabbedPane = annotationTableTabbedPane;
	}
	
	
	/**
	 * Remove a highlighter (without repaint)
	 * @param tag
	 */
	public void removeHighlight(Object tag)
	{
		// The tag must be one returned by this pane's highlighter.
		editorPane.getHighlighter().removeHighlight(tag);
	}
	
	/**
	 * Add a highlight without repaint
	 * @param startPos
	 * @param endPos
	 * @param highlightPainter
	 * @return
	 */
	public Object addHighlight(int startPos,int endPos, Highlighter.HighlightPainter highlightPainter)
	{
		try 
		{
		    // Returns the highlighter's tag, or null when the offsets fall outside the text.
		    return editorPane.getHighlighter().addHighlight(startPos, endPos, highlightPainter);
		} catch (BadLocationException e) {
		    e.printStackTrace();
		}
		return null;
	}

	/**
	 * Uses the editor pane's font once the pane exists
	 */
	public Font getFont()
	{
		// Before the constructor has created the editor pane, the inherited font is used.
		if(editorPane == null)
			return super.getFont ();
		return editorPane.getFont ();
	}
	
	private int getHeightBias()
	{
		// Extra height for the bands under all rows: 5 rows with 3 visible views of 3 px give 45.
		return getUnderlineBias() * editorPaneLines.size();
	}
	
	/**
	 * Index in non-hidden views
	 * @return
	 */
	public int getViewIndex(AnnotationFeatureStructure annotationFeatureStructure)
	{
		// Counts only visible views: with views A (hidden), B and C, an annotation in C gets index
		// 1; -1 when no visible view contains it.
		int index = 0;
		for (int i = 0; i < views.size (); i++)
        {
			View view = views.get (i);
			if (hiddenViews.contains (view))
				continue;

			if(view.contains (annotationFeatureStructure))
			{
				return index;
			}
			
			index++;
        }
		return -1;
	}

	@Override
	public Iterator<HPSGFeatureLabel> referringPanelIterator()
	{
		// Iterates the live list collected by the constructor.
		return referringPanels.iterator ();
	}

	@Override
	public JComponent getPanel(DefaultMutableTreeNode treeNode)
	{
		// Returns null for nodes that are not keys collected from the annotation panels.
		return nodeToPanelMap.get(treeNode);
	}

	public JToggleButton getShowLinkArcButton()
	{
		return showLinkArcButton;
	}

	public JPanel getShowLinkArcButtonPanel()
	{
		// Creates the toggle on first call, selected so labels show from the start; each state
		// change repaints the viewer.
		if(showLinkArcButton == null){
			showLinkArcButton = new JToggleButton("Relation Labels[SPACE]", true);
			
			showLinkArcButton.setToolTipText("<html>Toggle show/hide relation labels attached to the link arcs. <br>Hit [SPACE] key for shortcut.</html>");

			showLinkArcButton.addItemListener(new ItemListener()
			{

				@Override
				public void itemStateChanged(ItemEvent e)
				{
					AnnotationViewer.this.repaint ();
				}

			});
			
			showLinkArcButtonPanel.add(showLinkArcButton );
			
			showLinkArcButtonPanel.setBorder (BorderFactory.createTitledBorder("Show/Hide"));

		}

		
	    return showLinkArcButtonPanel ;
	}

	public JToggleButton getTransparentButton()
	{
		return transparentButton;
	}

	public void setShowLinkArcButtonSelected(boolean b)
	{
		// Needs the button created by getShowLinkArcButtonPanel.
		showLinkArcButton.setSelected (b);
	}

	public boolean isShowLinkArcButtonSelected()
	{
		// Needs the button created by getShowLinkArcButtonPanel.
		return showLinkArcButton.isSelected ();
	}

	public JPanel getTransparentButtonPanel() {
	    return transparentButtonPanel;
	}

	/**
	 * Nearest scroll pane ancestor, or null; unlike paint's walk, it stops at the first one.
	 */
	JScrollPane getAncestorScrollPane(){
		
		JScrollPane scrollPane = null;
		Container anscestor = this; 
		while((anscestor = anscestor.getParent()) != null)
		{
			if(anscestor instanceof JScrollPane)
			{
				scrollPane = (JScrollPane) anscestor;
				break;
			}
		}
		
		return scrollPane;
	}

	/**
	 * Works on a copy of the values because the recursion adds entries to the map while these
	 * values are iterated.
	 */
	public void collectAllReferringComponents(LinkedHashMap<JComponent, AnnotationFeatureStructure> map)
	{
		ArrayList<AnnotationFeatureStructure> values = new ArrayList<AnnotationFeatureStructure>(map.values());

		for(AnnotationFeatureStructure annotationFeatureStructure : values)
		{
			collectReferringComponentsRecursively(map, annotationFeatureStructure);
		}
		
	}

	/**
	 * Depth-first over links; the containsValue check stops cycles such as A linked to B and B
	 * back to A, at the cost of a linear scan of the map for each link.
	 */
	private void collectReferringComponentsRecursively(LinkedHashMap<JComponent, AnnotationFeatureStructure> map, AnnotationFeatureStructure annotationFeatureStructure)
    {
		
		if(!annotationFeatureStructure.hasLink())
		{
			return;
		}

		final ArrayList<AnnotationFeatureStructure> links = annotationFeatureStructure.getLinks();
		for (int i=0;i<links.size();i++)
		{
			
			AnnotationFeatureStructure featureStructure = links.get(i);

			if (!map.containsValue (featureStructure))
			{
				map.put (annotationToComponentMap.get(featureStructure), featureStructure);

				collectReferringComponentsRecursively(map, featureStructure);

			}
		}
    }

	

	/**
	 * Get all members of the clusters of the annotations in the map
	 * @param map
	 */
	public void collectAllMembersFromCluster(LinkedHashMap<JComponent, AnnotationFeatureStructure> map)
	{
		// Clusters are gathered into a set first, so a cluster shared by several picked
		// annotations is walked once; every member is then added under its component.
		Collection<AnnotationFeatureStructure> values = map.values();
		HashSet<HashSet<AnnotationFeatureStructure>> clusters = new HashSet<HashSet<AnnotationFeatureStructure>>();
		

		for (AnnotationFeatureStructure annotationFeatureStructure : values) 
		{

			HashSet<AnnotationFeatureStructure> annotationCluster = annotationPool.getAnnotationCluster(annotationFeatureStructure);

			if (annotationCluster != null)
			{
				clusters.add (annotationCluster);
			}else
			{
				if (D.d)
					System.out.println("cluster null for annotationFeatureStructure = " +annotationFeatureStructure + " " + Thread.currentThread().getStackTrace()[1]);
			
			}
			
		}
		

		for (HashSet<AnnotationFeatureStructure> arrayList	: clusters) {

			for (AnnotationFeatureStructure annotationFeatureStructure : arrayList) {

				if (D.d)
					System.out.println("annotationFeatureStructure = " +annotationFeatureStructure + " " + Thread.currentThread().getStackTrace()[1]);
				
				JComponent component = annotationToComponentMap.get(annotationFeatureStructure);
				map.put (component, annotationFeatureStructure);
			}
			
		}
		
	}

	/**
	 * Creates a panel that contains independent non-span panels
	 * @return
	 */
    public JPanel createIndependentNonspanAnnotationsPanel()
    {
	    
		// Stacks a collapsed, opaque white panel for each independent non-span structure from the
		// pool, with tooltips registered. Returns null when the pool gives null or an empty list.
		JPanel panel = new JPanel();
		
	    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
	    
	    ArrayList<AnnotationFeatureStructure> independentNonSpanFeatureStructures = annotationPool.getIndependentNonSpanFeatureStructures();

	    if(independentNonSpanFeatureStructures == null)
	    {
			return null;
	    }
	    for (int i=0;i<independentNonSpanFeatureStructures.size();i++)
        {
	        AnnotationFeatureStructure featureStructure = independentNonSpanFeatureStructures.get(i);
	        HPSGFeatureStructurePanel component = new HPSGFeatureStructurePanel(
	                featureStructure,
					featureStructure.getOuterSkeletonDerivationNode(),
					null,
					false);
	        
			ExpandablePanel.setVisibleToAllDescestorComponents(
					ExpandablePanel.ExpandedButton.class, false, component);

			registerTooltipComponents(component);
			
			component.setOpaque(true);
			component.setBackground(Color.white);
	        
	        panel.add(component);
	        
	        
	        // Struts go only between panels: with 3 structures, after the first and second.
	        if( !(i+1 < independentNonSpanFeatureStructures.size()) )
	        	continue;
	        
	        panel.add(Box.createVerticalStrut(10));
        }
	    
	    if(independentNonSpanFeatureStructures == null || independentNonSpanFeatureStructures.isEmpty() )
		{
			return null;
		}
	    
	    return panel;
    }

	/**
	 * Register to the sharely instance of tooltip manager for all tool tip texts
	 * @param component
	 */
	public static void registerTooltipComponents(JComponent component)
    {  
		
		// Registers every component in the tree that has a tooltip text; each child is cast to
		// JComponent, so a child that is not one throws ClassCastException.
		String toolTipText = component.getToolTipText ();
		if (toolTipText != null)
		{
			ToolTipManager.sharedInstance ().registerComponent (component);
		}

		if(component instanceof Container)
		{
			Container container = (Container) component;
			Component[] components = container.getComponents ();
			for (int i = 0; i < components.length; i++)
            {
				Component component2 = components[i];
	         
				registerTooltipComponents((JComponent)component2);
            }
		}

    }
	
	/**
	 * Adds a colored bottom border to the panels of the view's annotations
	 */
	public void addAnnotationPanelColor(List<AnnotationFeatureStructure> view, Color color)
	{
		
		// Wraps the current border of each annotation's inner feature panel in a bottom band of
		// UNDERLINE_THICKNESS in the given colour and records the colour on the annotation.
		for (int i=0;i<view.size();i++)
		{
			AnnotationFeatureStructure structure = view.get(i);
			JComponent component = annotationToComponentMap.get(structure);
			component = (JComponent) component.getComponent(0);
			Border border = component.getBorder();
			Border newBorder = BorderFactory.createMatteBorder(0,0,UNDERLINE_THICKNESS, 0 ,color);
			CompoundBorder compoundBorder = BorderFactory.createCompoundBorder (
					newBorder, border);

		
			component.setBorder (compoundBorder);
			
			structure.setUnderlineColor(color);
		}
		
		
	}

	public void removeAnnotationPanelColor(List<AnnotationFeatureStructure> view, Color color)
	{
		
		for(int i = 0 ; i< view.size();i++)
		{
			AnnotationFeatureStructure structure = view.get(i);
			JComponent component = annotationToComponentMap.get(structure);

		}
		
	}
	
	/**
	 * Return row index of the 'pos' cursor in the text
	 * @param pos Text cursor location
	 * @return Row of break of the current cursor line
	 */
	public int getRowOf(int pos)
	{
		// Row index of the wrapped line that holds the offset, as measured by the last
		// getPreferredSize.
		return editorPaneLines.getRowOf(pos);
		
	}
	
	/**
	 * Returns the y position of the row that contains pos
	 * @param pos
	 * @return
	 */
	public int getActualYPosition(int pos)
	{
		// A row index past the end is clamped to the last row: with 4 rows, index 4 becomes 3.
		int rowOf = editorPaneLines.getRowOf(pos);
		
		if(editorPaneLines.size() <= rowOf)
		{
			rowOf = editorPaneLines.size() - 1;
		}
		return editorPaneLines.getYPosition (rowOf);
	}
	
	/**
	 * The position from editorPane.modelToView(pos), without the underline bias
	 * @param pos
	 * @return
	 */
	public Rectangle editorPaneModelToView(int pos)
	{
		try
        {
	        // Raw pane coordinates without the row shift; null when the offset is outside the
	        // text.
	        return editorPane.modelToView(pos);
        } catch (BadLocationException e)
        {
		    e.printStackTrace();
        }
		return null;
	}
	
	/**
	 * Finds the location of the specified position in the model
	 * Restoring the bias of drawing
	 * @param pos
	 * @param map 
	 * @return
	 */
	public Rectangle getLocationOf(int pos, Map<Integer, Rectangle> map)
	{
		// Adds the bands of the rows above to the pane rectangle: row 2 with a bias of 9 moves it
		// down 18 px. The rectangle is changed in place, so an entry taken from the given map is
		// shifted inside that map too.
		try
        {
			Rectangle rectangle;
			if(map == null)
			{
				rectangle = editorPane.modelToView(pos);
			}else
			{
				rectangle = map.get(pos);
			}
	        int row = editorPaneLines.getRowOf(pos);
	    	rectangle.setBounds(rectangle.x, rectangle.y + getUnderlineBias()* row, rectangle.width, rectangle.height);
	        return rectangle;
	        
        } catch (BadLocationException e)
        {
		    e.printStackTrace();
	    }
		return null;
	}

	
	
	
	public int getPositionInEditorPane(Point point)
	{
		return getPositionInEditorPane(point.x, point.y);
	}

	/**
	 * Inverse of paint's row shift: rows are walked while the bias grows by one band height per
	 * row, until a row's text top lies above y and its shifted bottom at or below it; the bias is
	 * then removed before viewToModel. Example with 17 px rows at 0, 17, 34 and a 9 px bias, y 50
	 * passes row 2's test, loses 18 and lands at 32, inside row 1. When no row matches, the bias
	 * of all rows is removed.
	 */
	public int getPositionInEditorPane(final int x, int y){
		
		int bias = 0;
		for(int i = 0; i < editorPaneLines.size(); i++)
		{
			int yPosition = editorPaneLines.getYPosition(i);
			int height = editorPaneLines.getHeight (i);
			
			/*
			 * Stop at the line that contains the y position, bias included
			 */
			if(yPosition < y && y <= yPosition + height + bias)
			{
				break;
			}
			bias  += getUnderlineBias();
		}
		
		/*
		 * Decrease the line's bias
		 */
		y -= bias;
		
		return editorPane.viewToModel(new Point(x, y ));
	}

	public void setFrame(JFrame frame)
	{
		// Showing or resizing the frame schedules a resize and repaint of the viewer.
		frame.addComponentListener(new ComponentAdapter()
		{

			@Override
			public void componentShown(ComponentEvent e)
			{

				super.componentShown(e);

				confirmRepaint();
			}

			@Override
			public void componentResized(ComponentEvent e)
			{

				super.componentResized(e);

				confirmRepaint();
			}

		});

	}

	/**
	 * Recompute the size and repaint later on the event dispatch thread
	 */
	private void confirmRepaint()
    {
		// Runs on the event dispatch thread later; getPreferredSize resizes the panel and pane
		// before the repaint is requested.
		SwingUtilities.invokeLater(new Runnable()
		{
			
			@Override
			public void run()
			{

				AnnotationViewer.this.getPreferredSize ();
				AnnotationViewer.this.repaint ();
				
				if (D.d)
					System.out.println("repainting... " + Thread.currentThread().getStackTrace()[1]);
			}
		});
    }

	@Override
	public Dimension getMaximumSize()
	{
		if(D.d)
			System.out.println("getPreferredSize() = " +getPreferredSize() + " " + Thread.currentThread().getStackTrace()[1]);
		
		// Equal to the preferred size, so layouts never stretch the viewer beyond it.
		return getPreferredSize();
	}
	
	@Override
	public Rectangle getBounds()
	{
		if(D.d)
			System.out.println("getbounds here " + Thread.currentThread().getStackTrace()[1]);
		return super.getBounds();
	}
	
	@Override
	public Dimension getPreferredSize() {
		
		// Re-measures rows first, so every caller gets geometry for the current text width. Width
		// is the nearest scroll pane's width minus its vertical scrollbar (600 and 17 give 583),
		// or the pane width minus widthMargin; zero height falls back to the viewport height. It
		// then sizes this panel and the pane and revalidates the scroll pane, so calling it is how
		// other methods resize the viewer.
		editorPaneLines.analyzeLineHeights(editorPane);
		
		int height = editorPaneLines.getHeight() + getUnderlineBias();
		int ancestorWidth = editorPane.getWidth() - widthMargin; 
		JScrollPane scrollPane = null;
		Container anscestor = this; 
		while((anscestor = anscestor.getParent()) != null)
		{
			if (anscestor instanceof JScrollPane)
			{
				scrollPane = (JScrollPane) anscestor;
				if(height == 0){
					height = scrollPane.getViewport().getHeight();
				}
				ancestorWidth = scrollPane.getWidth() - scrollPane.getVerticalScrollBar().getWidth();
				break;

			}
		}
		
		Dimension preferredSize = new Dimension(ancestorWidth, height);
		this.setSize((Dimension) preferredSize.clone());
		editorPane.setSize((Dimension) preferredSize.clone());
	
		if(scrollPane != null){
			scrollPane.revalidate();

		}
		
		if (D.d)
			System.out.println("preferredSize = " +preferredSize + " " + Thread.currentThread().getStackTrace()[1]);

		return preferredSize;
	}

	@Override
	public Dimension getPreferredScrollableViewportSize() {
		
		// The viewport is asked for the same size the viewer prefers.
		return getPreferredSize();
	}

	@Override
	public int getScrollableBlockIncrement(Rectangle visibleRect,
	        int orientation, int direction) {
		
		// Block scrolling uses the editor pane's increments.
		return editorPane.getScrollableBlockIncrement(visibleRect, orientation, direction);
	}

	@Override
	public boolean getScrollableTracksViewportHeight() {
		
		// Height comes from getPreferredSize, so a taller text scrolls vertically.
		return false;
	}

	@Override
	public boolean getScrollableTracksViewportWidth() {
	
		// Width follows the viewport, so the text wraps to it and getPreferredSize takes its width
		// from the scroll pane.
		return true;
	}

	@Override
	public int getScrollableUnitIncrement(Rectangle visibleRect,
	        int orientation, int direction) {

		
		// Unit scrolling uses the editor pane's increments.
		return editorPane.getScrollableUnitIncrement(visibleRect, orientation, direction);
	}


	/**
	 * Find the first view including the specified 'annotation' instance.
	 * @param annotation
	 * @return
	 */
	public List<AnnotationFeatureStructure> getViewOf(AnnotationFeatureStructure annotation)
	{

		// Hidden views are searched too; null when no view contains the annotation.
		for (int i = 0; i < views.size(); i++)
		{
			List<AnnotationFeatureStructure> view = views.get(i);

			if (view.contains(annotation))
			{
				return view;
			}
		}

		return null;
	}

	/**
	 * Views not registered by key are ignored. Highlights each annotation before asking for the
	 * underline colour because the fallback colour comes from the painter that showAnnotation
	 * creates; the panels are then bordered in the darker colour and a repaint is scheduled.
	 */
	public void showView(View view)
	{
		if(!views.contains (view))
			return;

		// Removes the view's entry from hiddenViews.
		hiddenViews.remove (view);

		for (int i=0;i<view.size();i++)
		{
			AnnotationFeatureStructure annotation = view.get(i);

			showAnnotation(annotation, view);
		}

		addAnnotationPanelColor(view, getSelectedColor(getUnderlineColor(view)));

		confirmRepaint();
	}

	/**
	 * Hide all the annotations from a view
	 * @param view
	 */
	public void hideView(View view)
	{
		// Removes each annotation's highlight and schedules a repaint; panel borders are left as
		// they are.
		if(!views.contains (view))
			return;

		// Added only if the view is not already hidden.
		if (!hiddenViews.contains (view))
			hiddenViews.add(view);

		for (int i=0;i<view.size();i++)
		{
			AnnotationFeatureStructure annotation = view.get(i);

			hideAnnotation(annotation);
		}

		confirmRepaint();
	}

	/**
	 * Show the views of the annotation
	 * @param annotations
	 */
	public void showAnnotations(List<AnnotationFeatureStructure> annotations)
	{
		// Neither unhides the views nor repaints; an annotation of a hidden view gets its
		// highlight but no underline.
		for(int i = 0 ; i< annotations.size();i++)
		{
			AnnotationFeatureStructure annotation = annotations.get(i);
			showAnnotation(annotation);
		}
	}
	
	/**
	 * Show the view of the annotation
	 * @param annotation
	 */
	public void showAnnotation(AnnotationFeatureStructure annotation)
	{
		// Uses the first view containing the annotation, hidden or not.
		showAnnotation(annotation,  getViewOf(annotation));
	}

	public BasicStroke getUnderlineStroke(){
		// The live stroke used for spanned underlines and for arcs.
		return underlineStroke;
	}

	public CompositeStroke getBorderStroke(){
		return borderStroke;
	}

	/**
	 * Composite stroke of strokes
	 *
	 */
	public static class CompositeStroke implements Stroke
	{
		/**
		 * Applied in order: stroke2 strokes the outline produced by stroke1.
		 */
		private Stroke stroke1, stroke2;
		
		public CompositeStroke(Stroke stroke1, Stroke stroke2){
			this.stroke1 = stroke1;
			this.stroke2 =  stroke2;
		}
		
		@Override
		public Shape createStrokedShape(Shape shape)
		{


			if(D.d)
				System.out.println("shape = " +shape.getBounds2D () + " " + Thread.currentThread().getStackTrace()[1]);

			// With the border stroke, the 2 px band outline is traced with a 0.5 px pen, so the
			// filled result is the band's edge rather than a solid band.
			Shape createStrokedShape = stroke1.createStrokedShape(shape);
			
			if(D.d)
				System.out.println("createStrokedShape = " +createStrokedShape.getBounds2D () + " " + Thread.currentThread().getStackTrace()[1]);

			Shape createStrokedShape2 = stroke2.createStrokedShape(createStrokedShape);
			if(D.d)
				System.out.println("createStrokedShape2.getBounds2D() = " +createStrokedShape2.getBounds2D() + " " + Thread.currentThread().getStackTrace()[1]);

			return createStrokedShape2;
		}
		
	}

	public Color getHighlightColor (List<AnnotationFeatureStructure> view)
	{
		// Null when the view has no painter yet; the cast needs a DefaultHighlightPainter, which
		// is the only painter type this class stores.
		DefaultHighlighter.DefaultHighlightPainter highlightPainter = (DefaultHighlighter.DefaultHighlightPainter) viewToHighlightPainterMap.get (view);
		if (highlightPainter == null)
			return null;
		
	    return highlightPainter.getColor();
	}

	/**
	 * Show an annotation (without repaint)
	 * @param annotation
	 * @param view
	 */
	private void showAnnotation(AnnotationFeatureStructure annotation, List<AnnotationFeatureStructure> view)
	{
		// The first show of a view fixes its painter: the next highlighter colour, replaced when a
		// colour provider exists by its colour for the view's key, or for the key's supertype
		// (else type) when the key is a TypeIdkey and not a DerivationID.
		DefaultHighlighter.DefaultHighlightPainter highlightPainter = (DefaultHighlighter.DefaultHighlightPainter) viewToHighlightPainterMap.get(view);

		if(highlightPainter == null)
		{
			Color nextColor  = swingHighlighter.getNextColor();

			if (this.annotationColourProvider != null)
			{
				Object key = annotationPool.getKey(view);
				Object colorKey = key;
				
				if(!(key instanceof StatisticalAnnotationComparator.DerivationID) && key instanceof AnnotationComparator.TypeIdkey)
				{
					AnnotationComparator.TypeIdkey typeIdkey = (AnnotationComparator.TypeIdkey) key;
					colorKey = typeIdkey.getSuperType ();
					if(colorKey == null)
					{
						colorKey = typeIdkey.getType ();
					}
				}

				// A null colour key keeps the highlighter colour; the highlighter has moved to its
				// next colour either way.
				if (colorKey != null)
				{
					nextColor = this.annotationColourProvider.getColor(colorKey);
				}
			}
			
			highlightPainter = new DefaultHighlighter.DefaultHighlightPainter(nextColor)
			{
			};

			viewToHighlightPainterMap.put(view, highlightPainter);
		}

		if(showHighlight)
		{
			Highlighter highlighter = editorPane.getHighlighter();


            try {
            	// Index 0 is getBegin and index 1 getEnd, as built by getAnnotationGetterMethods.
            	List<Method> annotationGetterMethods = getAnnotationGetterMethodFromMap (annotation.getClass());
            	
            	Object tag = highlighter.addHighlight ( 
            			(Integer) annotationGetterMethods.get(0).invoke (annotation,null),
            			(Integer) annotationGetterMethods.get(1).invoke (annotation,null),
            			highlightPainter);
            	
            	//Remember the tag so that hideAnnotation can remove the highlight
            	Object previousTag = annotationToHighlighterTagMap.put(annotation, tag);
            	// Showing an annotation twice replaces its highlight instead of stacking a second
            	// one.
            	if(previousTag != null)
            	{
            		highlighter.removeHighlight(previousTag);
            	}
    			
            } catch (BadLocationException e1) 
        	{
	            e1.printStackTrace();
            } catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}
	}


	/**
	 * hide annotations (without repaint)
	 * @param annotations
	 */
	public void hideAnnotations(List<AnnotationFeatureStructure> annotations)
	{
		for(int i = 0 ; i< annotations.size();i++)
		{
			AnnotationFeatureStructure annotation = annotations.get(i);
			hideAnnotation(annotation);
		}
	}

	/**
	 * Hide an annotation (without repaint)
	 * @param annotation
	 */
	public void hideAnnotation(AnnotationFeatureStructure annotation)
	{
		// The tag is dropped from the map even when highlights are off, so the next show starts
		// fresh.
		Highlighter highlighter = editorPane.getHighlighter();

		Object tag = annotationToHighlighterTagMap.remove(annotation);

		if(showHighlight && tag != null)
		{
			highlighter.removeHighlight(tag);
		}
	}

	/**
	 * Add view without repaint
	 * @param view
	 */
	public boolean addView(View view, boolean showImmediately)
	{
		// No explicit background or underline colour: showAnnotation chooses the painter and
		// getUnderlineColor the band colour.
		return addView(view, showImmediately,null /*backgroundColor*/,null /*underline color*/);
	}

	
	/**
	 * Add View without repaint
	 * @param view
	 * @param showImmediately
	 * @param backgroundColor
	 */
	public boolean addView(View view, boolean showImmediately, Color backgroundColor,Color underlineColor)
	{

		// Explicit colours are registered before the view is shown, so showAnnotation and
		// getUnderlineColor find them. Returns the result of the list add, which for an ArrayList
		// is true; adding a second view with an existing key adds another entry.
		if (backgroundColor != null)
		{
			viewToHighlightPainterMap.put(view,
					new DefaultHighlighter.DefaultHighlightPainter(backgroundColor));
		}
		

		if (underlineColor != null)
		{
			viewToUnderlineColorMap.put(view, underlineColor);
		}
		boolean added = addViewToList(view);
			if(showImmediately){
				showView(view);
			}else
			{
				hideView(view);
			}

		return added;
	}

	/**
	 * Remove View without repaint
	 * @param view
	 */
	public boolean removeView(View view)
	{
		
		// Hiding first removes the highlights; removing from hiddenViews afterwards drops the
		// single entry hideView left there.
		hideView (view);
		
		boolean removeViewFromList = removeViewFromList(view);
		hiddenViews.remove (view);
		
		
		return removeViewFromList;
	}

	/**
	 * A simple annotation with offsets and a part of speech
	 *
	 */
	public static class SampleAnnotation
	{

		/**
		 * A minimal annotation with the public getBegin and getEnd the reflective helpers need;
		 * toString prints "3/7" for offsets 3 and 7.
		 */
		private int begin;
		private int end;
		private String pos;


		public SampleAnnotation(int begin, int end, String pos)
		{
			this.begin = begin;
			this.end = end;
			this.pos = pos;
		}

		public int getBegin()
		{
			return begin;
		}

		public int getEnd()
		{
			return end;
		}

		public String getPos()
		{
			return pos;
		}

		@Override
		public String toString()
		{
			return begin + "/" + end;
		}


	}

	/**
	 * Loads a collection processing engine descriptor from the class path, points each collection
	 * reader's InputFile at args[0] or a built-in default path, prints the descriptors as XML and
	 * runs the engine with an error-dumping status listener.
	 */
	public static void main(String[] args)
	{
		
		try {
			
			URL xmiReaderStatisticsDesc = ClassLoader.getSystemClassLoader ().getResource ( "descriptors/collectionProcessingEngine-system/XmiFileReader-AnnotationViewer.xml");


			CpeDescription cpeDesc = UIMAFramework.
			        getXMLParser().parseCpeDescription(new XMLInputSource(xmiReaderStatisticsDesc.getPath ()));

			CpeCollectionReader[] allCollectionCollectionReaders = cpeDesc.getAllCollectionCollectionReaders ();

			for (int i=0;i<allCollectionCollectionReaders.length;i++)
            {
	            CpeCollectionReader cpeCollectionReader = allCollectionCollectionReaders[i];
	            CasProcessorConfigurationParameterSettings settings = cpeCollectionReader.getConfigurationParameterSettings ();
	            // Every collection reader gets the same input file.
	            settings.setParameterValue ("InputFile", args.length > 0 ? args[0] : "C:\\Users\\exampleuser\\U-Compare\\outputs\\Unsaved Workflow-default-27449\\pubmed abstract 11780382.xmi");
	            cpeCollectionReader.toXML (System.out);
            }
			cpeDesc.toXML (System.out);


			// The engine is built from the descriptor after its reader parameters were changed in
			// memory.
			CollectionProcessingEngine mCPE = UIMAFramework.produceCollectionProcessingEngine(

			        cpeDesc);

			// Create and register a Status Callback Listener
			mCPE.addStatusCallbackListener(
			        new ErrorDumpingStatusCallbackListener() {}
			);
			// Start Processing
			mCPE.process();

		} catch (InvalidXMLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ResourceInitializationException e) {
			e.printStackTrace();
		} catch (CpeDescriptorException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}

	}

}
