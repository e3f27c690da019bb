package org.ixnomex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.ac.symefen.s.is.www_tsujii.Descriptors;

import org.apache.uima.UIMAFramework;
import org.apache.uima.cas.CAS;
import org.apache.uima.cas.FSIterator;
import org.apache.uima.collection.CasConsumer;
import org.apache.uima.collection.CollectionReader;
import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.tcas.Annotation;
import org.apache.uima.util.CasCreationUtils;

/** Test helper beside {@link Descriptors}: CAS consumers from their descriptors, reader CASes, covered texts. */
public class ComponentDescriptors {

	public static CasConsumer consumer(String path, Object... nameValuePairs) throws Exception {
		return UIMAFramework.produceCasConsumer(Descriptors.parse(path, nameValuePairs));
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
