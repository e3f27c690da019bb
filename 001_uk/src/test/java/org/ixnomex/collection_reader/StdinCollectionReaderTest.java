/*
 * Tests the stdin reader by replacing System.in with a byte stream and restoring the original
 * stream in finally, so later tests still see the real standard input. A record is a line with the
 * text length, the text, one "begin end TYPE" line per span (optionally with attributes) and a
 * blank line. A plain line after that is read as a document of its own.
 */
package org.ixnomex.collection_reader;

import static jp.ac.symefen.s.is.www_tsujii.Descriptors.covered;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.List;

import org.apache.uima.cas.CAS;
import org.apache.uima.collection.CollectionReader;
import org.apache.uima.examples.SourceDocumentInformation;
import org.apache.uima.jcas.JCas;
import jp.ac.symefen.s.is.www_tsujii.Descriptors;
import org.ixnomex.shared.document.text.TextBody;
import org.ixnomex.shared.document.text.Title;
import org.junit.Test;

public class StdinCollectionReaderTest {

	@Test
	public void readsTextRecordsWithTheirAnnotationsThenPlainText() throws Exception {
		InputStream stdin = System.in;
		// 11 is the length of "Title. Body"; 0-6 is the title "Title." and 7-11 the body, and the
		// doi attribute of the Article span becomes the source URI.
		System.setIn(new ByteArrayInputStream(("11\nTitle. Body\n0 6 TITLE\n7 11 BODY\n0 11 Article doi=\"10.1/x\"\n\n"
				+ "just text\n").getBytes("UTF-8")));
		try {
			CollectionReader reader = Descriptors.reader("StdinCollectionReader.xml",
					"Language", "en");
			CAS cas = Descriptors.newCas(reader);
			reader.getNext(cas);
			JCas jcas = cas.getJCas();
			assertEquals("Title. Body", jcas.getDocumentText());
			assertEquals("en", jcas.getDocumentLanguage());
			assertEquals(List.of("Title."), covered(jcas, Title.type));
			assertEquals(List.of("Body"), covered(jcas, TextBody.type));
			assertEquals("10.1/x", ((SourceDocumentInformation) jcas.getAnnotationIndex(SourceDocumentInformation.type)
					.iterator().next()).getUri());
			// The CAS is reset before it is reused, because the second document sets new text on
			// the same CAS.
			cas.reset();
			reader.getNext(cas);
			assertEquals("just text", cas.getDocumentText());
		} finally {
			System.setIn(stdin);
		}
	}

	@Test
	public void hasNoNextOnceTheInputIsRead() throws Exception {
		InputStream stdin = System.in;
		System.setIn(new ByteArrayInputStream("just text\n".getBytes("UTF-8")));
		try {
			CollectionReader reader = Descriptors.reader("StdinCollectionReader.xml");
			reader.getNext(Descriptors.newCas(reader));
			// After the only document has been read, the reader reports no further document.
			assertFalse(reader.hasNext());
		} finally {
			System.setIn(stdin);
		}
	}
}
