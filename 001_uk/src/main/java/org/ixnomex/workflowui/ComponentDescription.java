package org.ixnomex.workflowui;

import org.apache.uima.resource.ResourceSpecifier;
import org.apache.uima.resource.metadata.Capability;
import org.apache.uima.resource.metadata.Import;

/**
 * What the library, the workflow lists and the export/import dialogs need of a component: a
 * library entry (CategorizedDescriptor) or a component of the workflow (AEDescriptionController).
 */
public interface ComponentDescription {
	Import getImport();
	ResourceSpecifier getSpecifier();
	String getName();
	String getDescription();
	Capability[] getCapabilities();
	boolean isAggregate();
	boolean isCasConsumer();
	boolean isCollectionReader();
	boolean isComparableAnalysisEngineAdapter();
	boolean isLocal();
	boolean isUcompareAcceptable();
}
