/*
 * Converts every OpenNLP Sentence and Token in a CAS into shared Sentence and POSToken annotations
 * with the same offsets, through the older JTextAnnotator process signature and with no
 * configuration. Sentences are handled first, then tokens. For each token, the tag string picks a
 * POS class from AnnotatorUtil.posNameToClassMap, and that class is instantiated by reflection. A
 * tag not found there becomes an UnknownPOS that keeps the raw tag. The OpenNLP annotations
 * themselves stay in the indexes.
 */
package jp.ac.symefen.s.is.www_tsujii.analysis_engine;

import d.D;

import java.lang.reflect.InvocationTargetException;

import jp.ac.symefen.s.is.www_tsujii.utils.AnnotatorUtil;

import org.apache.uima.analysis_engine.ResultSpecification;
import org.apache.uima.analysis_engine.annotator.AnnotatorProcessException;
import org.apache.uima.analysis_engine.annotator.JTextAnnotator_ImplBase;
import org.apache.uima.cas.FSIterator;
import org.apache.uima.cas.text.AnnotationIndex;
import org.apache.uima.examples.opennlp.Sentence;
import org.apache.uima.examples.opennlp.Token;
import org.apache.uima.jcas.JCas;
import org.ixnomex.shared.label.POS;
import org.ixnomex.shared.label.penn.pos.UnknownPOS;
import org.ixnomex.shared.syntactic.POSToken;

public class OpenNLPTypesConverter extends JTextAnnotator_ImplBase {

	private static final String COMPONENT_NAME = "TsujiiLab: Open NLP Types Converter";
	
	@Override
	public void process(JCas jCas, ResultSpecification resultSpecification)throws AnnotatorProcessException {
	
		AnnotationIndex sentenceIndex = jCas.getJFSIndexRepository().getAnnotationIndex(Sentence.type);
		AnnotationIndex tokenIndex = jCas.getJFSIndexRepository().getAnnotationIndex(Token.type);
		

		{
			FSIterator sentenceIterator = sentenceIndex.iterator();
			while (sentenceIterator.hasNext()) {
				Sentence sentence = (Sentence)sentenceIterator.next();
				org.ixnomex.shared.syntactic.Sentence sent = 
						new org.ixnomex.shared.syntactic.Sentence(jCas);
				sent.setBegin(sentence.getBegin());
				sent.setEnd(sentence.getEnd());
				sent.addToIndexes();
			}
		}

		{
			FSIterator tokenIterator = tokenIndex.iterator();
			while (tokenIterator.hasNext()) {
				Token token = (Token)tokenIterator.next();
				POSToken tok = new POSToken(jCas);
				tok.setBegin(token.getBegin());
				tok.setEnd(token.getEnd());
				
				// set posString
				String posStr = token.getPosTag();
				// Maps a tag string to its POS class: a tag present as a key yields its class, and
				// an absent tag yields null and takes the UnknownPOS branch below.
				Class c = AnnotatorUtil.posNameToClassMap.get(posStr);
				if (c != null){
					try {
						// Needs a public constructor that takes a JCas; if reflection fails, the
						// trace is printed and the token is indexed with neither POS nor
						// posString, because setPosString comes after setPos.
						tok.setPos((POS)c.getConstructor(JCas.class).newInstance(jCas));
						tok.setPosString(posStr);
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (SecurityException e) {
						e.printStackTrace();
					} catch (InstantiationException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					} catch (NoSuchMethodException e) {
						e.printStackTrace();
					}
				}else{
					if(D.d)System.err.println("This POS is not in PENN tag set: " + posStr);
					// The raw tag is kept in both posType and posString so it is not lost; for
					// example, tag XYZ gives an UnknownPOS whose posType is XYZ.
					org.ixnomex.shared.label.penn.pos.UnknownPOS UnknownPos = new UnknownPOS(jCas);
					UnknownPos.setPosType(posStr);
					
					//set UnknownPOS
					tok.setPos(UnknownPos);
					//set posString
					tok.setPosString(posStr);
					
					System.out.println("hehhehehehehehehehehehheheheheheheheheheheheheheheh");
				}
				// Every token is indexed, whichever branch ran above.
				tok.addToIndexes();
			}
			
			
		}
		
	}
}
