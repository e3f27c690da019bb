/*
 * Two descriptors are run on the same unaccented Romanian text, and the document text after
 * processing is compared, since each component replaces it. Processing a CAS that has no text is
 * expected to fail.
 */
package uk.ac.fenbelia.metanet.UAIC;

import static org.junit.Assert.assertEquals;

import org.apache.uima.analysis_engine.AnalysisEngine;
import org.apache.uima.analysis_engine.AnalysisEngineProcessException;
import org.apache.uima.jcas.JCas;
import org.junit.Test;

import jp.ac.symefen.s.is.www_tsujii.Descriptors;

/** Both diacritics components replace the text by its most frequent forms with diacritics. */
public class DiaRecMainTest {

	@Test
	public void restoresDiacritics() throws Exception {
		for (String component : new String[] { "DiaRecMain", "DRMain" }) {
			AnalysisEngine engine = Descriptors.engine(component + ".xml");
			JCas jcas = Descriptors.jcas(engine, "si in tara noastra invatam limba romana\nca copiii");
			engine.process(jcas);
			// The result puts a space before each newline and adds a final newline, and "noastra"
			// stays without diacritics; the component name is the assertion message.
			assertEquals(component, "și în țara noastra învățăm limba română \ncă copiii \n", jcas.getDocumentText());
		}
	}

	@Test(expected = AnalysisEngineProcessException.class)
	public void missingTextIsReported() throws Exception {
		AnalysisEngine engine = Descriptors.engine("DiaRecMain.xml");
		engine.process(engine.newJCas());
	}
}
