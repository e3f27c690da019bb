package org.ixnomex.workflowui.category;

import org.apache.uima.resource.metadata.Import;

/**
 * A library entry whose descriptor could not be loaded: it keeps the import and the failure, so
 * the entry can be shown with its error.
 */
public class DummyCategorizedDescriptor extends CategorizedDescriptor {

	private final Throwable exception;

	DummyCategorizedDescriptor(Import imports, Throwable exception) {
		super(null, imports, null, null, null, true, true);
		this.exception = exception;
	}

	public Throwable getException() {
		return exception;
	}

	@Override
	public String getName() {
		return getImport().getName();
	}

	@Override
	public String getDescription() {
		return exception.toString();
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
		return false;
	}
}
