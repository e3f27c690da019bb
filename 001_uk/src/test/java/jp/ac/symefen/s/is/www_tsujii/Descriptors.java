package jp.ac.symefen.s.is.www_tsujii;

import java.util.Collections;
import org.apache.uima.util.CasCreationUtils;
import org.apache.uima.jcas.tcas.Annotation;
import org.apache.uima.collection.CasConsumer;
import org.apache.uima.cas.CAS;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.uima.UIMAFramework;
import org.apache.uima.analysis_engine.AnalysisEngine;
import org.apache.uima.cas.FSIterator;
import org.apache.uima.collection.CollectionReader;
import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.cas.TOP;
import org.apache.uima.resource.ResourceCreationSpecifier;
import org.apache.uima.util.XMLInputSource;

/** Test helper: components made from their descriptors with parameters set, and the stand-in programs. */
public class Descriptors {

	public static ResourceCreationSpecifier parse(String path, Object... nameValuePairs) throws Exception {
		ResourceCreationSpecifier specifier = (ResourceCreationSpecifier) UIMAFramework.getXMLParser()
				.parseResourceSpecifier(new XMLInputSource(Descriptors.class.getResource("/descriptors/" + path)));
		for (int i = 0; i < nameValuePairs.length; i += 2) {
			specifier.getMetaData().getConfigurationParameterSettings()
					.setParameterValue((String) nameValuePairs[i], nameValuePairs[i + 1]);
		}
		return specifier;
	}

	public static AnalysisEngine engine(String path, Object... nameValuePairs) throws Exception {
		return UIMAFramework.produceAnalysisEngine(parse("analysisEngine/" + path, nameValuePairs));
	}

	public static CollectionReader reader(String path, Object... nameValuePairs) throws Exception {
		return UIMAFramework.produceCollectionReader(parse("collectionReader/" + path, nameValuePairs));
	}

	/** The absolute path of a stand-in program's launcher in stubs/bin. */
	public static String program(String name) {
		return new File("../stubs/bin/" + name).getAbsolutePath();
	}

	/** The indexed feature structures of a JCas class, exact class only. */
	public static <T extends TOP> List<T> all(JCas jcas, Class<T> kind) throws Exception {
		List<T> found = new ArrayList<T>();
		int type = kind.getField("type").getInt(null);
		for (FSIterator<TOP> it = jcas.getJFSIndexRepository().getAllIndexedFS(jcas.getCasType(type)); it.hasNext();) {
			TOP fs = it.next();
			if (fs.getClass() == kind) {
				found.add(kind.cast(fs));
			}
		}
		return found;
	}

	public static CasConsumer consumer(String path, Object... nameValuePairs) throws Exception {
		return UIMAFramework.produceCasConsumer(parse(path, nameValuePairs));
	}

	/** A CAS with the reader's type system. */
	public static CAS newCas(CollectionReader reader) throws Exception {
		return CasCreationUtils.createCas(Collections.singletonList(reader.getProcessingResourceMetaData()));
	}

	/** A new CAS of the engine holding the text. */
	public static JCas jcas(AnalysisEngine engine, String text) throws Exception {
		JCas jcas = engine.newJCas();
		jcas.setDocumentText(text);
		return jcas;
	}

	/** The covered texts of the annotations of a type, in index order. */
	public static List<String> covered(JCas jcas, int type) {
		List<String> texts = new ArrayList<String>();
		for (Annotation a : jcas.getAnnotationIndex(type)) {
			texts.add(a.getCoveredText());
		}
		return texts;
	}
}
