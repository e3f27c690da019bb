/*
 * Wraps a collection reader descriptor as a library entry. It narrows getSpecifier to
 * CollectionReaderDescription and answers the kind checks as a reader only, never as an aggregate,
 * a comparison-mode engine or a CAS consumer.
 */
package org.ixnomex.workflowui.category;

import java.net.URL;

import org.apache.uima.collection.CollectionReaderDescription;
import org.apache.uima.resource.metadata.Import;
import org.apache.uima.resource.metadata.ProcessingResourceMetaData;

/**
 * A library entry for a collection reader.
 */
public class CategorizedCRDescriptor extends CategorizedDescriptor {

	CategorizedCRDescriptor(CollectionReaderDescription specifier, Import imports, ProcessingResourceMetaData md, URL url, String iconFilePath, boolean isLocal, boolean modifiable) {
		super(specifier, imports, md, url, iconFilePath, isLocal, modifiable);
	}

	@Override
	public CollectionReaderDescription getSpecifier() {
		// The cast holds because the constructor accepts only a CollectionReaderDescription.
		return (CollectionReaderDescription) super.getSpecifier();
	}

	public boolean isAggregate() {
		return false;
	}

	public boolean isUcompareAcceptable() {
		return false;
	}

	public boolean isCasConsumer() {
		return false;
	}

	public boolean isCollectionReader() {
		return true;
	}
}
