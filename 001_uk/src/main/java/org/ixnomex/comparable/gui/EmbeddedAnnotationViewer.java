/*
 * Shows each processed CAS in a new tab of the session result frame, then holds the processing
 * thread until the user closes that tab. process reads the input URL parameter and schedules the
 * panel building on the Swing event thread. It then waits on a semaphore that only the tab-closing
 * listener for this call's split pane releases. When the comparison pane chosen by the caller hash
 * code parameter holds a comparison result, the viewer is added to that pane by URL and as a group
 * selection listener, and removed again on close.
 */
package org.ixnomex.comparable.gui;

import d.D;

import java.awt.Component;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.concurrent.Semaphore;

import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

import org.apache.uima.UimaContext;
import org.apache.uima.analysis_component.JCasAnnotator_ImplBase;
import org.apache.uima.analysis_engine.AnalysisEngineProcessException;
import org.apache.uima.cas.CAS;
import org.apache.uima.cas.CASException;
import org.apache.uima.jcas.JCas;
import org.apache.uima.resource.ResourceInitializationException;
import org.ixnomex.workflowui.CpmFrame;
import org.ixnomex.workflowui.gui.CloseButtonTabbedPane;
import org.ixnomex.workflowui.gui.TabClosingListener;
import org.ixnomex.workflowui.session.SessionResultFrame;

public class EmbeddedAnnotationViewer extends JCasAnnotator_ImplBase 
{	
	public static String PARAM_INPUT_FILE_URL = "InputFileUrl"; 
	public static String PARAM_CALLER_OBJECT_HASH_CODE = "CallerObjectHashCode"; 
	
	@Override
	public void initialize(UimaContext context) throws ResourceInitializationException
	{
		super.initialize(context);
	}

	@Override
	public void process(final JCas jcas) throws AnalysisEngineProcessException
	{
		if (D.d) System.out.println("process called in EmbeddedAnnotationViewer "
			+ Thread.currentThread().getStackTrace()[1]);

		// The parameter is cast straight to String; a value that does not parse as a URL is
		// wrapped in AnalysisEngineProcessException, so the failure reaches the pipeline and no
		// tab is opened.
		final String inputFileUrl = (String) getContext().getConfigParameterValue(PARAM_INPUT_FILE_URL);

		final URL url;
		
		try
		{
			url = new URL(inputFileUrl);
		}
		catch (MalformedURLException e)
		{
			e.printStackTrace();
			
			throw new AnalysisEngineProcessException(e);
		}

		// Starts with no permit, so the acquire at the end returns once the tab is closed.
		final Semaphore semaphore = new Semaphore(0);
		 	
		// The UI is built on the event dispatch thread while this thread goes on to the acquire
		// below, so the two meet only through the semaphore.
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				final JSplitPane mainSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
				
				// The hash code picks which comparison pane this viewer belongs to, which decides
				// both the layout and the registration below.
				final Integer callerObjectHashCode =
					(Integer) getContext().getConfigParameterValue(PARAM_CALLER_OBJECT_HASH_CODE);

				final ComparisonListTabbedPane comparisonListTabbedPane =
					ComparisonListTabbedPane.getComparisonListTabbedPane(callerObjectHashCode);

				JCas jcasInitialView = null;
				JCas jcasOtherView = null;

				try
				{
					Iterator<JCas> jcasViewIterator = jcas.getViewIterator();

					while (jcasViewIterator.hasNext())
					{
						// only the first view other than the initial one is kept
						JCas jcasView = jcasViewIterator.next();
						String viewName = jcasView.getViewName();

						// CAS.NAME_DEFAULT_SOFA is the name of the initial view, so every other
						// view falls to the else branch.
						if (CAS.NAME_DEFAULT_SOFA.equals(viewName))
						{
							jcasInitialView = jcasView;
						}
						else if (jcasOtherView == null)
						{
							jcasOtherView = jcasView;
						}
					}
				}
				catch (CASException e)
				{
					e.printStackTrace();
					
					// If the views cannot be listed, the passed CAS is shown as the initial view
					// on its own.
					jcasInitialView = jcas;
				}

				// Create the panels
				CasViewAnnotationInfoPanel casViewAnnotationInfoPanel = new
					CasViewAnnotationInfoPanel();

				// Outside comparison mode, listeners are set on the panels and a second view may
				// be shown. In comparison mode only the initial view is displayed.
				final boolean isSetListener = !comparisonListTabbedPane.isComparionResult();
				final AnnotatedCasViewPanel casViewsPanel =
					new AnnotatedCasViewPanel(jcasInitialView, isSetListener);

				casViewAnnotationInfoPanel.registerAnnotationCasViewPanel(casViewsPanel);

				// Example: a CAS with the initial view and one other view, outside comparison
				// mode, gets a nested split with the two views side by side on the left.
				if (jcasOtherView != null && isSetListener)
				{
			        AnnotatedCasViewPanel annotatedCasViewPanel = new AnnotatedCasViewPanel(jcasOtherView, isSetListener);
			        casViewAnnotationInfoPanel.registerAnnotationCasViewPanel(annotatedCasViewPanel);
					
					JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, casViewsPanel, annotatedCasViewPanel);
					mainSplitPane.setLeftComponent(splitPane);
				}
				else
				{
					mainSplitPane.setLeftComponent(casViewsPanel);
				}

				mainSplitPane.setRightComponent(casViewAnnotationInfoPanel);

				// Only the initial view's viewer is registered with the comparison pane and
				// removed on close.
				final AnnotationViewer annotationViewer = casViewsPanel.getAnnotationViewer();

				if (comparisonListTabbedPane.isComparionResult())
				{
					comparisonListTabbedPane.putAnnotationViewer(url, annotationViewer);
					comparisonListTabbedPane.addAnnotationGroupSelectionListener(annotationViewer); 
				}

				CpmFrame cpmFrame = CpmFrame.getCpmFrame(true);
				SessionResultFrame sessionResultFrame =  
					CpmFrame.getSessionResultFrame(cpmFrame.getCpmPanel());
				// Example: the path /docs/a.xmi gives the tab title a.xmi; a path with no slash
				// gives lastIndexOf -1, plus 1 is 0, so the whole path is used.
				String filename = url.getPath().substring(url.getPath().lastIndexOf("/") + 1);

				final CloseButtonTabbedPane closeButtonTabbedPane = 
					sessionResultFrame.addComponent(mainSplitPane, filename, inputFileUrl);

				// Selects the last index, e.g. 3 tabs gives index 2.
				closeButtonTabbedPane.setSelectedIndex(closeButtonTabbedPane.getTabCount() - 1);

				closeButtonTabbedPane.addTabClosingListeners(new TabClosingListener()
				{
					@Override
					public boolean tabClosing(int index)
					{
						Component component = closeButtonTabbedPane.getComponentAt(index);

						System.out.println("And Its goodbye from him");

						// The listener hears closings of every tab in the pane, so the match
						// against this call's split pane keeps other tabs from releasing this
						// semaphore.
						if (component.equals(mainSplitPane))
						{
							System.out.println("And him too");
							if (comparisonListTabbedPane.isComparionResult())
							{
								comparisonListTabbedPane.removeAnnotationGroupSelectionListener(annotationViewer);
								comparisonListTabbedPane.removeAnnotationViewer(annotationViewer);
							}

							// Wakes the processing thread blocked at the acquire, letting the
							// engine move on to the next CAS.
							semaphore.release();
						}

						// Returning true never vetoes the close.
						return true;
					}

					@Override
					public void tabClosed(int index)
					{		
					}
				});
			}
		});

		try
		{
			// Blocks here until the matching tab is closed, so each CAS stays on screen before
			// processing continues.
			semaphore.acquire();
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
	}
}
