/*
 * Handles tab closing for one panel that holds an annotation viewer. When the closing tab contains
 * that panel, it removes the viewer from the comparison pane's listeners and registry and from the
 * session result frame. Only after that does it release the semaphore, so the thread waiting on it
 * resumes once cleanup is done.
 */
package org.ixnomex.comparable.gui;

import d.D;

import java.awt.Component;
import java.util.concurrent.Semaphore;

import javax.swing.JPanel;

import org.ixnomex.workflowui.gui.CloseButtonTabbedPane;
import org.ixnomex.workflowui.gui.TabClosingListener;
import org.ixnomex.workflowui.session.SessionResultFrame;

class ViewerTabClosingListener implements TabClosingListener 
{
	private final CloseButtonTabbedPane closeButtonTabbedPane;
	private final JPanel panel;
	private final ComparisonListTabbedPane comparisonListTabbedPane;
	private final AnnotationViewer annotationViewer;
	private final SessionResultFrame sessionResultFrame;
	private final Semaphore semaphore;
	
	final ViewerRegistrationRunnable owner;

	ViewerTabClosingListener(ViewerRegistrationRunnable o, 
							 final CloseButtonTabbedPane aCloseButtonTabbedPane,
							 final JPanel aPanel,
							 final ComparisonListTabbedPane aComparisonListTabbedPane,
							 final AnnotationViewer anAnnotationViewer,
							 final SessionResultFrame aSessionResultFrame,
							 final Semaphore aSemaphore) {
		owner = o;
		closeButtonTabbedPane = aCloseButtonTabbedPane;
		panel = aPanel;
		comparisonListTabbedPane = aComparisonListTabbedPane;
		annotationViewer = anAnnotationViewer;
		sessionResultFrame = aSessionResultFrame;
		semaphore = aSemaphore;
	}

	@Override
	public boolean tabClosing(int index) 
	{
		// The index comes from the tabbed pane that is closing the tab.
		Component component = closeButtonTabbedPane.getComponentAt(index);
		
		if (D.d) System.out.println("component = " + component + " "
			+ Thread.currentThread().getStackTrace()[1]);

		// Closings of unrelated tabs in the same pane fall through untouched and release no
		// permit.
		if (component.equals(panel))
		{
			if (D.d) System.out.println("removed "
				+ Thread.currentThread().getStackTrace()[1]);
			
			comparisonListTabbedPane.removeAnnotationGroupSelectionListener(annotationViewer);
			comparisonListTabbedPane.removeAnnotationViewer(annotationViewer);
			// unregister annotationViewer from sessionResultFrame 
			sessionResultFrame.unregisterAnnotationViewer(annotationViewer);
			semaphore.release();
		}
		// Returns true whatever the tab is, so this listener never blocks a close.
		return true;
	}

	@Override
	public void tabClosed(int index) 
	{}		
}
