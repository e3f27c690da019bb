/*
 * A folder is read into exactly one CAS. Each file's text becomes a Document annotation, and the
 * Document's span must show that file's trimmed value. A subdirectory in the folder contributes no
 * text and no Document.
 */
package uk.ac.fenbelia.readers;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.apache.uima.jcas.JCas;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.uimafit.util.JCasUtil;

import uk.ac.fenbelia.Document;

/** DocumentMerger joins the files of a folder into one CAS with a Document over each file. */
public class DocumentMergerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void eachDocumentSpansItsFileWithoutTheLineEnd() throws Exception {
		List<JCas> cases = Readers.read(Readers.reader("DocumentMerger", "InputDirectory", Readers.data("merger")));
		assertEquals(1, cases.size());
		JCas jcas = cases.get(0);
		// The sample files hold 29 characters together, and the CAS text has 28, so only the final
		// line end is left out.
		assertEquals("First file.\nThe second file.\n".length() - 1, jcas.getDocumentText().length());
		assertEquals(2, JCasUtil.select(jcas, Document.class).size());
		for (Document document : JCasUtil.select(jcas, Document.class)) {
			// The span of each Document must equal its stored value with surrounding whitespace
			// trimmed.
			assertEquals(document.getValue().trim(), jcas.getDocumentText().substring(document.getBegin(), document.getEnd()));
		}
	}

	@Test
	public void subdirectoryIsSkipped() throws Exception {
		File dir = tmp.newFolder("in");
		Files.writeString(new File(dir, "a.txt").toPath(), "First file.\n");
		// The empty subdirectory must be skipped, not read as a file or an error.
		new File(dir, "sub").mkdir();
		List<JCas> cases = Readers.read(Readers.reader("DocumentMerger", "InputDirectory", dir.getPath()));
		// The file's trailing newline is dropped here as well.
		assertEquals("First file.", cases.get(0).getDocumentText());
		assertEquals(1, JCasUtil.select(cases.get(0), Document.class).size());
	}
}
