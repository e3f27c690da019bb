package org.ixnomex.workflowui.category;

import java.net.URL;

import org.apache.uima.analysis_engine.AnalysisEngineDescription;
import org.apache.uima.collection.CasConsumerDescription;
import org.apache.uima.resource.ResourceSpecifier;
import org.apache.uima.resource.metadata.Capability;
import org.apache.uima.resource.metadata.Import;
import org.apache.uima.resource.metadata.ProcessingResourceMetaData;
import org.apache.uima.analysis_engine.TypeOrFeature;

/**
 * A library entry that goes into the workflow's component list: an analysis engine, a CAS
 * consumer or a web-service (URI) specifier.
 */
public class CategorizedAEDescriptor extends CategorizedDescriptor {

	CategorizedAEDescriptor(ResourceSpecifier specifier, Import imports, ProcessingResourceMetaData md, URL url, String iconFilePath, boolean isLocal, boolean modifiable) {
		super(specifier, imports, md, url, iconFilePath, isLocal, modifiable);
	}

	public boolean isAggregate() {
		return getSpecifier() instanceof AnalysisEngineDescription && !((AnalysisEngineDescription) getSpecifier()).isPrimitive();
	}

	/**
	 * An analysis engine that declares an output type can take part in comparison mode.
	 */
	public boolean isUcompareAcceptable() {
		if (!(getSpecifier() instanceof AnalysisEngineDescription) || getCapabilities() == null) {
			return false;
		}
		for (Capability capability : getCapabilities()) {
			for (TypeOrFeature output : capability.getOutputs()) {
				if (output.isType()) {
					return true;
				}
			}
		}
		return false;
	}

	public boolean isCasConsumer() {
		return getSpecifier() instanceof CasConsumerDescription;
	}

	public boolean isCollectionReader() {
		return false;
	}
}
