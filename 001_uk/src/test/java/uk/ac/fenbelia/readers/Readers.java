package uk.ac.fenbelia.readers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.uima.UIMAFramework;
import org.apache.uima.cas.CAS;
import org.apache.uima.collection.CollectionReader;
import org.apache.uima.collection.CollectionReaderDescription;
import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.tcas.Annotation;
import org.apache.uima.resource.metadata.ConfigurationParameterSettings;
import org.apache.uima.util.CasCreationUtils;
import org.apache.uima.util.XMLInputSource;

/** Runs a collection reader from its descriptor, as UIMA's runner does, on the test data. */
public class Readers {

	/** The path of a folder or file under src/test/resources. */
	public static String data(String path) throws Exception {
		return new File(Readers.class.getResource("/" + path).toURI()).getPath();
	}

	/** The reader of descriptors/collectionReader/name.xml with the given parameter values (name, value, ...). */
	public static CollectionReader reader(String name, Object... settings) throws Exception {
		CollectionReaderDescription description = UIMAFramework.getXMLParser().parseCollectionReaderDescription(
				new XMLInputSource(Readers.class.getResource("/descriptors/collectionReader/" + name + ".xml")));
		ConfigurationParameterSettings values = description.getCollectionReaderMetaData().getConfigurationParameterSettings();
		for (int i = 0; i < settings.length; i += 2) {
			values.setParameterValue((String) settings[i], settings[i + 1]);
		}
		return UIMAFramework.produceCollectionReader(description);
	}

	/** Every CAS the reader gives. */
	public static List<JCas> read(CollectionReader reader) throws Exception {
		List<JCas> cases = new ArrayList<JCas>();
		while (reader.hasNext()) {
			CAS cas = CasCreationUtils.createCas(reader.getProcessingResourceMetaData());
			reader.getNext(cas);
			cases.add(cas.getJCas());
		}
		return cases;
	}

	/** The text spans (begin to end) of the annotations of a type, in index order. */
	public static <T extends Annotation> List<String> texts(JCas jcas, Class<T> type) {
		List<String> texts = new ArrayList<String>();
		for (Annotation annotation : org.uimafit.util.JCasUtil.select(jcas, type)) {
			texts.add(jcas.getDocumentText().substring(annotation.getBegin(), annotation.getEnd()));
		}
		return texts;
	}
}
