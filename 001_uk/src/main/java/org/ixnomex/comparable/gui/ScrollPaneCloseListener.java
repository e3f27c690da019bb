/*
 * Detaches one annotation viewer from its comparison pane when a property change fires: it stops
 * receiving group selection events and leaves the pane's viewer registry. The event's contents are
 * not read, so any event this listener is registered for triggers the removal.
 */
package org.ixnomex.comparable.gui;

import d.D;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

class ScrollPaneCloseListener implements PropertyChangeListener
{
	private final ComparisonListTabbedPane comparisonListTabbedPane;
	private final AnnotationViewer annotationViewer;

	final ViewerRegistrationRunnable owner;

	ScrollPaneCloseListener(ViewerRegistrationRunnable o,
							final ComparisonListTabbedPane aComparisonListTabbedPane,
							final AnnotationViewer anAnnotationViewer) {
		owner = o;
		comparisonListTabbedPane = aComparisonListTabbedPane;
		annotationViewer = anAnnotationViewer;
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) 
	{ 
		if (D.d) System.out.println("null! "
			 + Thread.currentThread().getStackTrace()[1]);
		
		comparisonListTabbedPane.removeAnnotationGroupSelectionListener(annotationViewer);
		comparisonListTabbedPane.removeAnnotationViewer(annotationViewer);
	}
}
