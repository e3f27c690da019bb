package org.ixnomex.comparable.gui;

import org.ixnomex.comparable.analysis_engine.StatisticalAnnotationComparator;

/**
 * Told when an annotation group is shown or hidden in a comparison, and when the matches of a
 * group are to be highlighted.
 */
public interface AnnotationGroupSelectionListener {
	void annotationGroupSelectionChanged(AnnotationComparator.TypeIdkey typeIdkey, boolean selected);

	void highlightMatchedSelectionChanged(StatisticalAnnotationComparator.DerivationID annotationGroupID, boolean selected);
}
