/*
 * Copies OpenNLP annotations in a CAS into the shared syntactic and semantic types, span for span,
 * with each kind of conversion switched on or off by a Boolean configuration parameter. initialize
 * must run first, because it reads the switches that process tests. process walks the Sentence
 * index, then the Token index, then the EntityAnnotation index, and adds one new annotation with
 * the same begin and end for each source annotation it converts. Removing the OpenNLP annotations,
 * including Clause and Phrase, comes last, after every index that the conversions read.
 */
package jp.ac.symefen.s.is.www_tsujii.analysis_engine;

import d.D;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jp.ac.symefen.s.is.www_tsujii.utils.AnnotatorUtil;

import org.apache.uima.UimaContext;
import org.apache.uima.analysis_component.JCasAnnotator_ImplBase;
import org.apache.uima.analysis_engine.AnalysisEngineProcessException;
import org.apache.uima.cas.FSIterator;
import org.apache.uima.cas.text.AnnotationIndex;
import org.apache.uima.examples.opennlp.Clause;
import org.apache.uima.examples.opennlp.EntityAnnotation;
import org.apache.uima.examples.opennlp.Phrase;
import org.apache.uima.examples.opennlp.Sentence;
import org.apache.uima.examples.opennlp.Token;
import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.tcas.Annotation;
import org.apache.uima.resource.ResourceInitializationException;
import org.ixnomex.shared.label.POS;
import org.ixnomex.shared.semantic.NamedEntity;
import org.ixnomex.shared.syntactic.POSToken;

/**
 * Converts OpenNLP types to Tsujii Lab types.
 */
public class OpenNLPToTsujiiLabTypesConverter extends JCasAnnotator_ImplBase{
	
	private static final String COMPONENT_NAME = "TsujiiLab: Open NLP Types Converter";
	/**
	 * Parameter names looked up in the UIMA context, so the descriptor must declare each one under
	 * exactly this string.
	 */
	public static String PARAM_REMOVE_OPENNLP_INSTANCES = "RemoveOpenNlpInstances";
	public static String PARAM_CONVERT_SENTENCES = "ConvertSentences";
	public static String PARAM_CONVERT_TOKENS = "ConvertTokens";
	public static String PARAM_CONVERT_POSTOKENS = "ConvertPosTokens";
	public static String PARAM_CONVERT_NAMEDENTITIES = "ConvertNamedEntities";
	public static String PARAM_CONVERT_CONSTITUENTS = "ConvertConstituents";
	/**
	 * Set once in initialize and read on every process call; a parameter that is not set gives
	 * null here, and process unboxes the ones it tests, which then throws.
	 */
	private Boolean removeOpennlpinstances;
	private Boolean convertSentences;
	private Boolean convertTokens;
	private Boolean convertPosTokens;
	private Boolean convertNamedEntities;
	private Boolean convertConstituents;
	
	@Override
	public void initialize(UimaContext context) throws ResourceInitializationException {
		super.initialize(context);
		removeOpennlpinstances = (Boolean) context.getConfigParameterValue(PARAM_REMOVE_OPENNLP_INSTANCES);
		convertSentences = (Boolean) context.getConfigParameterValue(PARAM_CONVERT_SENTENCES);
		convertTokens = (Boolean) context.getConfigParameterValue(PARAM_CONVERT_TOKENS);
		convertPosTokens = (Boolean) context.getConfigParameterValue(PARAM_CONVERT_POSTOKENS);
		convertNamedEntities = (Boolean) context.getConfigParameterValue(PARAM_CONVERT_NAMEDENTITIES);
		convertConstituents = (Boolean) context.getConfigParameterValue(PARAM_CONVERT_CONSTITUENTS);
	}
	@Override
	public void process(JCas jCas)throws AnalysisEngineProcessException {

		if (convertSentences) {
			
			AnnotationIndex sentenceIndex = jCas.getJFSIndexRepository().getAnnotationIndex(Sentence.type);
			FSIterator sentenceIterator = sentenceIndex.iterator();
			
			// Prints only when at least one OpenNLP Sentence exists and the debug flag D.d is set;
			// stack trace element 1 names the method that is running.
			if(sentenceIterator.hasNext()){
				if(D.d){
					System.out.println("Sentence of OpenNLP detected, "
							+ "converting to U-Compare Sentence type. "
							+ Thread.currentThread().getStackTrace()[1]);
				}else {
					if(D.d)System.out.println("Sentence of OpenNLP does NOT detected. "
							+ ""
							+ Thread.currentThread().getStackTrace()[1]);
				}
			}
			
			while (sentenceIterator.hasNext()) {
				Sentence sentence = (Sentence)sentenceIterator.next();
				// Each source sentence yields a tools.opennlp Sentence, held through the shared
				// Sentence type it is assigned to, with the same character offsets.
				org.ixnomex.shared.syntactic.Sentence sent = 
						new jp.ac.symefen.s.is.www_tsujii.tools.opennlp.Sentence(jCas);
				sent.setBegin(sentence.getBegin());
				sent.setEnd(sentence.getEnd());
				sent.addToIndexes();
			}
		} 

		Map<String, Class> map = new HashMap<String, Class>();
		AnnotationIndex tokenIndex = jCas.getJFSIndexRepository().getAnnotationIndex(Token.type);
		FSIterator tokenIterator = tokenIndex.iterator();		
		
		if(tokenIterator.hasNext()){
			if(D.d){
				System.out.println("Token of OpenNLP detected, "
						+ "converting to U-Compare Token type. "
						+ Thread.currentThread().getStackTrace()[1]);
			}else {
				if(D.d)System.out.println("Token of OpenNLP does NOT detected. "
						+ ""
						+ Thread.currentThread().getStackTrace()[1]);
			}
		}
		
		// Unlike the sentence and entity loops, the token loop always runs; the two flags below
		// decide per token whether anything is added, so with both off it only iterates.
		while (tokenIterator.hasNext()) {

			Token token = (Token)tokenIterator.next();
			String posTag = token.getPosTag();
			// plain Token(without POS) is processed as plain Token
			if (posTag == null) {
				if (convertTokens) {
					org.ixnomex.shared.syntactic.Token tok = 
							new jp.ac.symefen.s.is.www_tsujii.tools.opennlp.Token(jCas);
					tok.setBegin(token.getBegin());
					tok.setEnd(token.getEnd());
					tok.addToIndexes();
				}
				// POS Token is processed as POS Token
			} else {
				if (convertPosTokens) {
					POSToken tok = 
							new jp.ac.symefen.s.is.www_tsujii.tools.opennlp.POSToken(jCas);
					tok.setBegin(token.getBegin());
					tok.setEnd(token.getEnd());
					
					// set posString
					String posStr = token.getPosTag();
					tok.setPosString(posStr);
					// set POS
					POS posInstance;
					// The POS lookup goes through AnnotatorUtil; if it throws one of the
					// reflection exceptions, the trace is printed and the token is still indexed
					// with its posString but with no POS value.
					try {
						posInstance = AnnotatorUtil.getPosInstance(jCas, posStr);
						tok.setPos(posInstance);
					} catch (InstantiationException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					} catch (NoSuchMethodException e) {
						e.printStackTrace();
					}
					tok.addToIndexes();
				}
			}
		}

		if (convertNamedEntities) {
			AnnotationIndex entityIndex = jCas.getJFSIndexRepository().getAnnotationIndex(EntityAnnotation.type);
			FSIterator entityIterator = entityIndex.iterator();

			if(entityIterator.hasNext()){
				if(D.d){
					System.out.println("Entity of OpenNLP detected, "
							+ "converting to Tsujiilab. "
							+ Thread.currentThread().getStackTrace()[1]);
				}else {
					if(D.d)System.out.println("Entity of OpenNLP does NOT detected. "
							+ ""
							+ Thread.currentThread().getStackTrace()[1]);
				}
			}

			while (entityIterator.hasNext()) {
				EntityAnnotation entity = (EntityAnnotation)entityIterator.next();
				// Only the span is carried over; nothing else from the OpenNLP entity is copied
				// into the NamedEntity.
				NamedEntity namedEntity = new NamedEntity(jCas);
				namedEntity.setBegin(entity.getBegin());
				namedEntity.setEnd(entity.getEnd());
				namedEntity.addToIndexes();
			}
		}
		
		// Runs after the conversions because they read these same indexes, and removing first
		// would leave nothing to convert; Clause and Phrase are removed although this method never
		// converts them.
		if (removeOpennlpinstances) {
			removeAllAnnotationsFromIndexes(jCas, Sentence.type);
			removeAllAnnotationsFromIndexes(jCas, Token.type);
			removeAllAnnotationsFromIndexes(jCas, EntityAnnotation.type);
			removeAllAnnotationsFromIndexes(jCas, Clause.type);
			removeAllAnnotationsFromIndexes(jCas, Phrase.type);
		}
	}

	/**
	 * Copies the index into a list before removing anything, so the index is not changed while its
	 * own iterator is still walking it; an empty index leaves the list empty and nothing is
	 * removed.
	 */
	private void removeAllAnnotationsFromIndexes(JCas jCas, int type) {	

		AnnotationIndex sentenceIndex = jCas.getJFSIndexRepository().getAnnotationIndex(type);
		ArrayList<Annotation> list = new ArrayList<Annotation>();
		FSIterator sentenceIterator = sentenceIndex.iterator();
		while (sentenceIterator.hasNext())
			list.add((Annotation)sentenceIterator.next());
		for (int i = 0; i < list.size(); i++)
			list.get(i).removeFromIndexes();
	}

}
