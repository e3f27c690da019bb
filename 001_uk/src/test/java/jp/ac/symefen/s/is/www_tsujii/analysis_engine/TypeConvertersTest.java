/*
 * Checks the descriptors that turn annotations of one type family into another. Each test builds
 * the converter engine, fills a JCas over a fixed sentence with source annotations at known
 * offsets, runs process and reads the converted annotations by class.
 */
package jp.ac.symefen.s.is.www_tsujii.analysis_engine;

import static jp.ac.symefen.s.is.www_tsujii.Descriptors.all;
import static jp.ac.symefen.s.is.www_tsujii.Descriptors.engine;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import jp.ac.symefen.s.is.www_tsujii.tools.abner.AbnerCellLine;
import jp.ac.symefen.s.is.www_tsujii.tools.abner.AbnerProtein;
import jp.ac.symefen.s.is.www_tsujii.utils.AnnotatorUtil;

import org.apache.uima.analysis_engine.AnalysisEngine;
import org.apache.uima.jcas.JCas;
import org.ixnomex.shared.label.penn.pos.release.NN;
import org.ixnomex.shared.semantic.NamedEntity;
import org.ixnomex.shared.syntactic.POSToken;
import org.ixnomex.shared.syntactic.Sentence;
import org.ixnomex.shared.syntactic.Token;
import org.junit.Test;

import edu.uchsc.ccp.uima.annotation.CCPClassMention;
import edu.uchsc.ccp.uima.annotation.CCPSemanticAnnotation;

/** The type converters, each from its descriptor on a small CAS. */
public class TypeConvertersTest {

	/**
	 * Every test uses this 31-character text: Grb2 is 0-4, binds 5-10, Sos 11-14 and Jurkat cells
	 * 18-30.
	 */
	private static JCas cas(AnalysisEngine converter) throws Exception {
		JCas jcas = converter.newJCas();
		jcas.setDocumentText("Grb2 binds Sos in Jurkat cells.");
		return jcas;
	}

	@Test
	public void ccpMentionsBecomeAbnerTypes() throws Exception {
		AnalysisEngine converter = engine("CCPTypesConverter.xml");
		JCas jcas = cas(converter);
		// Each row is begin, end and mention name; the verb mention over binds is added too, but
		// only the protein and cell line results are checked.
		String[][] mentions = { { "0", "4", "protein" }, { "18", "30", "cell line" }, { "5", "10", "verb" } };
		for (String[] mention : mentions) {
			CCPClassMention classMention = new CCPClassMention(jcas);
			classMention.setMentionName(mention[2]);
			CCPSemanticAnnotation annotation = new CCPSemanticAnnotation(jcas, Integer.parseInt(mention[0]), Integer.parseInt(mention[1]));
			annotation.setClassMention(classMention);
			annotation.addToIndexes();
		}
		converter.process(jcas);
		assertEquals("Grb2", all(jcas, AbnerProtein.class).get(0).getCoveredText());
		assertEquals("Jurkat cells", all(jcas, AbnerCellLine.class).get(0).getCoveredText());
	}

	@Test
	public void openNlpAnnotationsBecomeSharedSubtypes() throws Exception {
		// With RemoveOpenNlpInstances true, the OpenNLP tokens must be gone after conversion, as
		// the last assertion checks.
		AnalysisEngine converter = engine("OpenNLPToTsujiiLabTypesConverter.xml", "RemoveOpenNlpInstances", true);
		JCas jcas = cas(converter);
		new org.apache.uima.examples.opennlp.Sentence(jcas, 0, 31).addToIndexes();
		// Only this token has a POS tag, so it must become the POSToken with an NN label, while
		// the untagged token over binds becomes a plain Token.
		org.apache.uima.examples.opennlp.Token tagged = new org.apache.uima.examples.opennlp.Token(jcas, 0, 4);
		tagged.setPosTag("NN");
		tagged.addToIndexes();
		new org.apache.uima.examples.opennlp.Token(jcas, 5, 10).addToIndexes();
		// The entity over Sos must come back as a NamedEntity.
		new org.apache.uima.examples.opennlp.EntityAnnotation(jcas, 11, 14).addToIndexes();
		converter.process(jcas);
		assertEquals(1, all(jcas, jp.ac.symefen.s.is.www_tsujii.tools.opennlp.Sentence.class).size());
		jp.ac.symefen.s.is.www_tsujii.tools.opennlp.POSToken token = all(jcas, jp.ac.symefen.s.is.www_tsujii.tools.opennlp.POSToken.class).get(0);
		assertTrue(token.getPos() instanceof NN);
		assertEquals("binds", all(jcas, jp.ac.symefen.s.is.www_tsujii.tools.opennlp.Token.class).get(0).getCoveredText());
		assertEquals("Sos", all(jcas, NamedEntity.class).get(0).getCoveredText());
		assertTrue(all(jcas, org.apache.uima.examples.opennlp.Token.class).isEmpty());
	}

	@Test
	public void openNlpTokensBecomePosTokens() throws Exception {
		AnalysisEngine converter = engine("OpenNLPTypesConverter.xml");
		JCas jcas = cas(converter);
		new org.apache.uima.examples.opennlp.Sentence(jcas, 0, 31).addToIndexes();
		org.apache.uima.examples.opennlp.Token token = new org.apache.uima.examples.opennlp.Token(jcas, 5, 10);
		token.setPosTag("VBZ");
		token.addToIndexes();
		converter.process(jcas);
		assertEquals(1, all(jcas, Sentence.class).size());
		assertEquals("VBZ", AnnotatorUtil.getPosString(all(jcas, POSToken.class).get(0).getPos()));
	}

	@Test
	public void sharedAnnotationsBecomeOpenNlpOnes() throws Exception {
		AnalysisEngine converter = engine("TsujiiLabToOpenNLPTypesConverter.xml");
		JCas jcas = cas(converter);
		new Sentence(jcas, 0, 31).addToIndexes();
		// The reverse direction: a POSToken with an NN label must yield an OpenNLP token whose tag
		// string is NN.
		POSToken token = new POSToken(jcas, 0, 4);
		token.setPos(new NN(jcas));
		token.addToIndexes();
		converter.process(jcas);
		assertEquals(1, all(jcas, org.apache.uima.examples.opennlp.Sentence.class).size());
		assertEquals("NN", all(jcas, org.apache.uima.examples.opennlp.Token.class).get(0).getPosTag());
	}

	@Test
	public void exampleTokenizerAnnotationsBecomeSharedSubtypes() throws Exception {
		// ConvertSentences false leaves the example Sentence unconverted, so no converted Sentence
		// exists, while the Token over Grb2 is still converted.
		AnalysisEngine converter = engine("UIMAExampleTypesConverter.xml", "ConvertSentences", false);
		JCas jcas = cas(converter);
		new org.apache.uima.examples.tokenizer.Sentence(jcas, 0, 31).addToIndexes();
		new org.apache.uima.examples.tokenizer.Token(jcas, 0, 4).addToIndexes();
		converter.process(jcas);
		assertTrue(all(jcas, jp.ac.symefen.s.is.www_tsujii.tools.uimaExample.Sentence.class).isEmpty());
		assertEquals("Grb2", all(jcas, jp.ac.symefen.s.is.www_tsujii.tools.uimaExample.Token.class).get(0).getCoveredText());
	}
}
