/*
 * Builds a Swing view of every indexed feature structure in each CAS that UIMA passes to process,
 * and adds it as a new tab in one frame shared across calls and instances. process gathers all
 * structures under the type system's top type into an AnnotationPool. It wraps the pool in an
 * AnnotationViewer, a type-grouped control panel and a navigation panel, plus a side panel for
 * non-span annotations when there are any. The tab title comes from the first
 * SourceDocumentInformation URI when one is indexed. The static frame and tabbed pane are created
 * lazily under the class lock, and closing the window clears the frame so the next call builds a
 * new one.
 */
package org.ixnomex.comparable.analysis_engine;

import d.D;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.WindowConstants;

import calbezo.gui.NavigationMenuPanel;
import calbezo.gui.SearchFrame;

import org.apache.uima.analysis_component.JCasAnnotator_ImplBase;
import org.apache.uima.analysis_engine.AnalysisEngineProcessException;
import org.apache.uima.cas.FSIterator;
import org.apache.uima.cas.Type;
import org.apache.uima.cas.TypeSystem;
import org.apache.uima.examples.SourceDocumentInformation;
import org.apache.uima.jcas.JCas;
import org.apache.uima.tools.images.Images;
import org.ixnomex.comparable.gui.AnnotationPool;
import org.ixnomex.comparable.gui.AnnotationViewer;
import org.ixnomex.comparable.gui.TypeGroupedAnnotationsControlPanel;
import org.ixnomex.workflowui.gui.CloseButtonTabbedPane;

public class TypeGroupedAnnotationViewer extends JCasAnnotator_ImplBase {
	/**
	 * Null until the first process call, and again after the window is closed; read and written
	 * only while holding the class lock.
	 */
	static SearchFrame staticSearchFrame;
	/**
	 * Tabbed pane inside the shared frame; it is replaced together with the frame each time the
	 * frame is rebuilt.
	 */
	private static CloseButtonTabbedPane staticTabbedPane;
	/*
	 * Gets called by UIMA. Generates a new GUI, if necessary, for viewing annotations
	 */
	@Override
	public void process(JCas jcas) throws AnalysisEngineProcessException {
		if(D.d)System.out.println("process called in AnnotationComparator " + java.lang.Thread.currentThread().getStackTrace()[1]);
		TypeSystem tsys = jcas.getTypeSystem();
		AnnotationPool<Object> annotationPool = new AnnotationPool<Object>();
		// Iterating from the top type yields structures of every type, so the pool holds all
		// indexed content of the CAS.
		annotationPool.addAnnotations(
				jcas.getFSIndexRepository().getAllIndexedFS(
						tsys.getTopType()), null, jcas);

		AnnotationViewer viewer = new AnnotationViewer(jcas.getDocumentText(), null, annotationPool, false, jcas);
		if(D.d)System.out.println("viewer created. " + java.lang.Thread.currentThread().getStackTrace()[1]);
		TypeGroupedAnnotationsControlPanel clusterizer = new TypeGroupedAnnotationsControlPanel(viewer, annotationPool);
		// Emptied only after both the viewer and the control panel have been built from the pool.
		annotationPool.clearAnnotationToFeatureStructureMap();
		if(D.d)System.out.println("clusterizer created. " + java.lang.Thread.currentThread().getStackTrace()[1]);
		NavigationMenuPanel menuPanel = new NavigationMenuPanel(viewer);
		NavigationMenuPanel.OuterPanel outerPanel = new NavigationMenuPanel.OuterPanel(menuPanel,22,31);
		menuPanel.setXScrollLock(true);
		menuPanel.setYScrollLock(true);
		NavigationMenuPanel.ButtonsPanel buttonsPanel = outerPanel.getButtonsPanel();
		buttonsPanel.getShowHidePanel().setVisible(false);
		JPanel centerButtonsPanel = new JPanel();
		centerButtonsPanel.add(viewer.getTransparentButtonPanel());
		centerButtonsPanel.add(new JLabel("<html>"+"Click underlined sections below to display annotation details."+"</html>"));
		buttonsPanel.add(centerButtonsPanel, BorderLayout.CENTER);

		// Layout: text and navigation in the centre, grouped-type controls scrolling on the east,
		// optional non-span annotations on the west.
		JPanel mainPanel_0 = new JPanel(new BorderLayout());
		mainPanel_0.add(outerPanel, BorderLayout.CENTER);
		mainPanel_0.add(new JScrollPane(clusterizer), BorderLayout.EAST);

		JPanel independentNonspanAnnotationsPanel = viewer.createIndependentNonspanAnnotationsPanel();
		// A null panel leaves the west region empty.
		if(independentNonspanAnnotationsPanel != null) {
			JScrollPane nonspannedScrollPane = new JScrollPane(
					independentNonspanAnnotationsPanel);
			nonspannedScrollPane.setBorder(BorderFactory.createTitledBorder("Other Annotations"));
			nonspannedScrollPane.setOpaque(false);
			mainPanel_0.add(nonspannedScrollPane, BorderLayout.WEST);	

		}

		String title = null;
		String tooltip = null;

	    // Only the first SourceDocumentInformation is used: the full URI becomes the tooltip and
	    // the text after the last '/' becomes the title, e.g. "file:/data/a.txt" gives "a.txt";
	    // with no '/', lastIndexOf returns -1 and the whole URI is the title.
	    Type srcDocInfoType = tsys.getType(SourceDocumentInformation.class.getName());
	    FSIterator srcDocInfoIterator = jcas.getFSIndexRepository().getAllIndexedFS(srcDocInfoType);
	    if (srcDocInfoIterator.hasNext()) {
	      SourceDocumentInformation srcDoc = (SourceDocumentInformation) srcDocInfoIterator.next();
	      tooltip = srcDoc.getUri();
	      int idx = tooltip.lastIndexOf('/');
	      title = tooltip.substring(idx + 1);
	    }
	    // Checking for the shared frame, creating it and adding the tab run under a single lock on
	    // the class, shared by all instances.
	    SearchFrame frame;
	    synchronized (TypeGroupedAnnotationViewer.class) {	    
	      
	    // The frame is built once and reused for every later CAS until the user closes it.
	    if(staticSearchFrame == null) {
	      staticSearchFrame = new SearchFrame();
	      try {
				// A failed icon load only prints the stack trace; the frame is still set up.
				staticSearchFrame.setIconImage(Images.getImage("/org/ixnomex/resources/favicon.png"));
					
				} catch (IOException e) {
					e.printStackTrace();
				}    	    
		    	if(D.d)	System.out.println("CBTP "+" " + java.lang.Thread.currentThread().getStackTrace()[1]);
	      staticTabbedPane = new CloseButtonTabbedPane(JTabbedPane.TOP);
	      staticSearchFrame.setTitle("U-Compare Annotation Viewer");
	      staticSearchFrame.addComponent(staticTabbedPane);
	      staticSearchFrame.setSize(800, 600);
	      staticSearchFrame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
	      // DISPOSE_ON_CLOSE fires windowClosed, and the listener nulls the static under the same
	      // lock, so the next process call recreates both frame and tabbed pane.
	      staticSearchFrame.addWindowListener(new WindowAdapter() {
				@Override
				public void windowClosed(WindowEvent e) {
					super.windowClosed(e);
					synchronized (TypeGroupedAnnotationViewer.class) {
						staticSearchFrame = null;
					}
				}
			});

	      
	    }
	    
		if (title != null) {
			staticTabbedPane.addTab(title, mainPanel_0, title);
			staticTabbedPane.setToolTipTextAt(staticTabbedPane.getTabCount() - 1, tooltip);
		}
		else {
			// Untitled tabs are named by the tab count before adding, e.g. with two tabs open the
			// new one is titled "2".
			staticTabbedPane.addTab(Integer.toString(staticTabbedPane.getTabCount()), mainPanel_0);
		}

	      viewer.setFrame(staticSearchFrame);	      
	      // Taken inside the lock so that setVisible below still has a frame even if a close nulls
	      // the static field in the meantime.
	      frame = staticSearchFrame;

	    }
	    
	    // Called on every process call, outside the lock, so the frame reappears after each new
	    // tab.
	    frame.setVisible(true);

	}

}
