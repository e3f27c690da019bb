package uk.ac.fenbelia;

import java.util.ArrayList;
import java.util.List;

import org.apache.uima.UIMAFramework;
import org.apache.uima.analysis_engine.AnalysisEngine;
import org.apache.uima.analysis_engine.AnalysisEngineDescription;
import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.tcas.Annotation;
import org.apache.uima.util.XMLInputSource;

/** Test helper: a component built from its descriptor, and the texts that annotations of a type cover. */
public class Components {

	/** The engine of descriptors/analysisEngine/&lt;component&gt;.xml with the given (name, value) parameters set. */
	public static AnalysisEngine engine(String component, Object... parameters) throws Exception {
		AnalysisEngineDescription description = UIMAFramework.getXMLParser().parseAnalysisEngineDescription(
				new XMLInputSource(Components.class.getResource("/descriptors/analysisEngine/" + component + ".xml")));
		for (int i = 0; i < parameters.length; i += 2) {
			description.getAnalysisEngineMetaData().getConfigurationParameterSettings()
					.setParameterValue((String) parameters[i], parameters[i + 1]);
		}
		return UIMAFramework.produceAnalysisEngine(description);
	}

	/** A new CAS of the engine holding the text. */
	public static JCas jcas(AnalysisEngine engine, String text) throws Exception {
		JCas jcas = engine.newJCas();
		jcas.setDocumentText(text);
		return jcas;
	}

	public static List<String> covered(JCas jcas, int type) {
		List<String> texts = new ArrayList<String>();
		for (Annotation a : jcas.getAnnotationIndex(type)) {
			texts.add(a.getCoveredText());
		}
		return texts;
	}
}
