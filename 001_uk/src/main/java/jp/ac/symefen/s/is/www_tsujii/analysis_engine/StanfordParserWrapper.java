/*
 * Declares a UIMA annotator built around a Stanford LexicalizedParser, whose constructor and every
 * method throw java.lang.Error unconditionally. No instance can be created, so neither initialize
 * nor process can run. No code here assigns the fields or the static pattern.
 */
package jp.ac.symefen.s.is.www_tsujii.analysis_engine;

import edu.stanford.nlp.trees.Tree;

import java.util.HashMap;
import java.util.regex.Pattern;

import org.apache.uima.UimaContext;
import org.apache.uima.analysis_component.JCasAnnotator_ImplBase;
import org.apache.uima.analysis_engine.AnalysisEngineProcessException;
import org.apache.uima.jcas.JCas;
import org.apache.uima.resource.ResourceConfigurationException;
import org.apache.uima.resource.ResourceInitializationException;
import org.ixnomex.shared.label.POS;
import org.ixnomex.shared.label.stanford.StanfordDependencyLabel;
import org.ixnomex.shared.syntactic.Constituent;

/**
 * Stanford Parser wrapper whose dependencies could not be resolved;
 * construction and every method fail with an Error.
 */
public class StanfordParserWrapper extends JCasAnnotator_ImplBase {

	/**
	 * Parser, POS-instance map and dependency-label map are declared for the methods below, but
	 * stay unset because each of those methods throws before doing anything.
	 */
	private edu.stanford.nlp.parser.lexparser.LexicalizedParser lexParser;
	private HashMap<Class, POS> posClasstoInstanceMap;
	private HashMap<String, StanfordDependencyLabel> stringToStanfordDependencyLabelMap;
	private static Pattern escapePattern;

	public StanfordParserWrapper() {
		super();
		// Throws right after super(), so any framework or caller that instantiates this class
		// fails at construction.
		throw new Error("Unresolved compilation problems: \n\tThe import org.ixnomex.workflowui cannot be resolved\n\tResources cannot be resolved\n");
	}

	@Override
	public void initialize(UimaContext aContext) throws ResourceInitializationException {
		throw new Error("Unresolved compilation problem: \n\tResources cannot be resolved\n");
	}
	
	@Override
	public void reconfigure() throws ResourceConfigurationException, ResourceInitializationException {
		throw new Error("Unresolved compilation problem: \n");
	}

	/**
	 * Takes the CAS, a sentence string and that sentence's begin offset, but throws on every call
	 * like the rest of the class.
	 */
	public void getDependencies(JCas jCas, String strSentence, int iSenBegin) {
		throw new Error("Unresolved compilation problem: \n");
	}

	private Constituent createNode(Tree t, JCas jCas){
		throw new Error("Unresolved compilation problem: \n");
	}

	@Override
	public void process(JCas jcas) throws AnalysisEngineProcessException {
		throw new Error("Unresolved compilation problem: \n");
	}

}
