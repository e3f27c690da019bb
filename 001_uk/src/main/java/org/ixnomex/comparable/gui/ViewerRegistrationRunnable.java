package org.ixnomex.comparable.gui;

import java.net.URL;
import java.util.concurrent.Semaphore;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.ixnomex.workflowui.gui.CloseButtonTabbedPane;
import org.ixnomex.workflowui.session.SessionResultFrame;

/*
 * Registers an annotation viewer with the comparison pane and the result frame,
 * and adds the listeners that remove it again when it is closed.
 */
class ViewerRegistrationRunnable implements Runnable
{
	/**
	 * Key passed to ComparisonListTabbedPane.getComparisonListTabbedPane to find the pane this
	 * viewer joins.
	 */
	private final Integer callerObjectHashCode;
	private final URL url;
	private final AnnotationViewer annotationViewer;
	private final SessionResultFrame sessionResultFrame;
	private final CloseButtonTabbedPane closeButtonTabbedPane;
	private final JScrollPane scrollPane;
	private final JPanel panel;
	/**
	 * Released only by the tab closing listener, never in this class.
	 */
	private final Semaphore semaphore;

	final EmbeddedAnnotationViewer owner;
	
	ViewerRegistrationRunnable(EmbeddedAnnotationViewer o,
							   final Integer aCallerObjectHashCode,
							   final URL aURL,
							   final AnnotationViewer anAnnotationViewer,
							   final SessionResultFrame aSessionResultFrame,
							   final CloseButtonTabbedPane aCloseButtonTabbedPane,
							   final JScrollPane aScrollPane,
							   final JPanel aPanel,
							   final Semaphore aSemaphore) {
		owner = o;
		callerObjectHashCode = aCallerObjectHashCode;
		url = aURL;
		annotationViewer = anAnnotationViewer;
		sessionResultFrame = aSessionResultFrame;
		closeButtonTabbedPane = aCloseButtonTabbedPane;
		scrollPane = aScrollPane;
		panel = aPanel;
		semaphore = aSemaphore;
	}

	@Override
	public void run() 
	{
		final ComparisonListTabbedPane comparisonListTabbedPane =
			ComparisonListTabbedPane.getComparisonListTabbedPane(callerObjectHashCode);

		// ViewerTabClosingListener undoes all three registrations. ScrollPaneCloseListener undoes
		// only the first two.
		comparisonListTabbedPane.putAnnotationViewer(url, annotationViewer);

		// now we've added this, also add it to the group listener list
		comparisonListTabbedPane.addAnnotationGroupSelectionListener(annotationViewer);

		// register the viewer with the frame as well
		sessionResultFrame.registerAnnotationViewer(annotationViewer);

		// now we've added this add a listener in case the user closes the tabbed pane
		closeButtonTabbedPane.addTabClosingListeners(new ViewerTabClosingListener(this,
			closeButtonTabbedPane,
			panel,
			comparisonListTabbedPane,
			annotationViewer,
			sessionResultFrame,
			semaphore));
        
    // also add a listener in case the user closes the scrollpane
    scrollPane.addPropertyChangeListener("property_closed", new ScrollPaneCloseListener(this, comparisonListTabbedPane, annotationViewer));

    annotationViewer.setFrame(sessionResultFrame);
	}
}
