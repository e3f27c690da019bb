/*
 * The Enju annotations are built by hand: one sentence, one constituent and one verb token, plus a
 * GeniaToken over the same span that supplies the verb's pos. The CAS is processed twice with
 * System.out redirected, and the printed dump is compared. For the duration of processing, a
 * SecurityManager turns any System.exit into an exception. The finally block restores both the
 * manager and the output stream so that later tests run normally.
 */
package uk.ac.fenbelia.causality;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.security.Permission;

import jp.ac.symefen.s.is.www_tsujii.tools.enju.EnjuConstituent;
import jp.ac.symefen.s.is.www_tsujii.tools.enju.EnjuSentence;
import jp.ac.symefen.s.is.www_tsujii.tools.enju.EnjuToken;
import jp.ac.symefen.s.is.www_tsujii.tools.geniatagger.GeniaToken;

import org.apache.uima.analysis_engine.AnalysisEngine;
import org.apache.uima.jcas.JCas;
import org.junit.Test;

import jp.ac.symefen.s.is.www_tsujii.Descriptors;

/** The Enju annotations of each document are printed with the GENIA part of speech. */
public class CausalTriggerDetectionTest {

	@SuppressWarnings("removal")
	@Test
	public void dumpsEnjuAnnotationsOfEachDocument() throws Exception {
		AnalysisEngine engine = Descriptors.engine("CausalTriggerDetection.xml");
		JCas jcas = Descriptors.jcas(engine, "Smoking causes cancer");
		// The sentence covers the whole 21-character text.
		EnjuSentence sentence = new EnjuSentence(jcas, 0, 21);
		sentence.setId("s0");
		sentence.setParseStatus("success");
		sentence.addToIndexes();
		EnjuConstituent constituent = new EnjuConstituent(jcas, 8, 21);
		constituent.setId("c1");
		constituent.setCat("VP");
		constituent.setXcat("");
		constituent.setHeadId("c2");
		constituent.setSemHeadId("c2");
		constituent.setSchema("head_comp");
		constituent.addToIndexes();
		EnjuToken token = new EnjuToken(jcas, 8, 14);
		token.setId("t1");
		token.setCat("V");
		token.setBase("cause");
		token.setLexEntry("[NP.nom<V.bse>NP.acc]");
		token.setTense("present");
		token.setArg1(constituent);
		// The dump prints arg1 from this id string ("c0"), not from the id of the linked
		// constituent ("c1").
		token.setArg1Id("c0");
		token.addToIndexes();
		GeniaToken genia = new GeniaToken(jcas, 8, 14);
		genia.setPosString("VBZ");
		genia.addToIndexes();

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		System.setOut(new PrintStream(out, true, "UTF-8"));
		// Every other permission check passes; only exit is refused, so an exit call ends as a
		// SecurityException instead of stopping the test JVM.
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission permission) {
			}

			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			engine.process(jcas);
			// A second pass over the same CAS must print the same lines again, hence the expected
			// output is the dump twice.
			engine.process(jcas);
		} finally {
			System.setSecurityManager(null);
			System.setOut(stdout);
		}
		// fom and type are never set above, yet the dump shows them as fom="1" and type="".
		String dump = "0\t21\tsentence id=\"s0\" parse_status=\"success\" fom=\"1\"\n"
				+ "8\t21\tcons id=\"c1\" cat=\"VP\" xcat=\"\" head=\"c2\" sem_head=\"c2\" schema=\"head_comp\" \n"
				+ "8\t14\ttok id=\"t1\" cat=\"V\" pos=\"VBZ\" base=\"cause\" type=\"\" lexentry=\"[NP.nom<V.bse>NP.acc]\""
				+ " tense=\"present\" arg1=\"c0\"\n";
		assertEquals(dump + dump, out.toString("UTF-8"));
	}
}
