package uk.ac.fenbelia.readers;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.apache.uima.jcas.JCas;
import org.junit.Test;
import org.uimafit.util.JCasUtil;

import uk.ac.fenbelia.Document;

/** DocumentMerger joins the files of a folder into one CAS with a Document over each file. */
public class DocumentMergerTest {

	@Test
	public void eachDocumentSpansItsFileWithoutTheLineEnd() throws Exception {
		List<JCas> cases = Readers.read(Readers.reader("DocumentMerger", "InputDirectory", Readers.data("merger")));
		assertEquals(1, cases.size());
		JCas jcas = cases.get(0);
		assertEquals("First file.\nThe second file.\n".length() - 1, jcas.getDocumentText().length());
		assertEquals(2, JCasUtil.select(jcas, Document.class).size());
		for (Document document : JCasUtil.select(jcas, Document.class)) {
			assertEquals(document.getValue().trim(), jcas.getDocumentText().substring(document.getBegin(), document.getEnd()));
		}
	}
}
