package org.ixnomex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.uima.UIMAFramework;
import org.apache.uima.analysis_engine.AnalysisEngine;
import org.apache.uima.cas.CAS;
import org.apache.uima.collection.CasConsumer;
import org.apache.uima.cas.FSIterator;
import org.apache.uima.collection.CollectionReader;
import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.tcas.Annotation;
import org.apache.uima.resource.ResourceCreationSpecifier;
import org.apache.uima.util.CasCreationUtils;
import org.apache.uima.util.XMLInputSource;

/** Test helper: builds components from their descriptors under /descriptors, with parameter values set. */
public class ComponentDescriptors {

	/** Parses descriptors/<path> and sets the given name/value pairs on its parameter settings. */
	public static ResourceCreationSpecifier parse(String path, Object... nameValuePairs) throws Exception {
		ResourceCreationSpecifier specifier = (ResourceCreationSpecifier) UIMAFramework.getXMLParser()
				.parseResourceSpecifier(new XMLInputSource(ComponentDescriptors.class.getResource("/descriptors/" + path)));
		for (int i = 0; i < nameValuePairs.length; i += 2) {
			specifier.getMetaData().getConfigurationParameterSettings()
					.setParameterValue((String) nameValuePairs[i], nameValuePairs[i + 1]);
		}
		return specifier;
	}

	public static AnalysisEngine engine(String path, Object... nameValuePairs) throws Exception {
		return UIMAFramework.produceAnalysisEngine(parse(path, nameValuePairs));
	}

	public static CollectionReader reader(String path, Object... nameValuePairs) throws Exception {
		return UIMAFramework.produceCollectionReader(parse(path, nameValuePairs));
	}

	public static CasConsumer consumer(String path, Object... nameValuePairs) throws Exception {
		return UIMAFramework.produceCasConsumer(parse(path, nameValuePairs));
	}

	/** A CAS with the reader's type system. */
	public static CAS newCas(CollectionReader reader) throws Exception {
		return CasCreationUtils.createCas(Collections.singletonList(reader.getProcessingResourceMetaData()));
	}

	/** The covered texts of the annotations of a type, in index order. */
	public static List<String> covered(JCas jcas, int type) {
		List<String> texts = new ArrayList<String>();
		for (FSIterator<Annotation> it = jcas.getAnnotationIndex(type).iterator(); it.hasNext();)
			texts.add(it.next().getCoveredText());
		return texts;
	}
}
