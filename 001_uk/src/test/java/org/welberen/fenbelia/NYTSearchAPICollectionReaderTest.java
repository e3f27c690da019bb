/*
 * Runs the collection reader against a local HTTP server started on a free port, and points it
 * there through the nyt.search.url system property. The test checks the CASes the reader returns:
 * how many there are, the document text of the first one, and its DocumentValueAttribute
 * annotations. A second read with batchSizeLimit set to 1 checks that the limit caps the output.
 * The finally block stops the server even when an assertion fails.
 */
package org.welberen.fenbelia;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.apache.uima.jcas.JCas;
import org.ixnomex.shared.document.DocumentValueAttribute;
import org.junit.Test;
import org.uimafit.util.JCasUtil;

import com.sun.net.httpserver.HttpServer;

import stubs.services.LocalServices;
import uk.ac.fenbelia.readers.Readers;

public class NYTSearchAPICollectionReaderTest {

	@Test
	public void oneCasPerArticleWithItsPageTextAndAttributes() throws Exception {
		// Port 0 lets the operating system pick a free port, and the real port is read back to
		// build the address.
		HttpServer services = LocalServices.start(0);
		try {
			String address = "http://127.0.0.1:" + services.getAddress().getPort();
			// The expected url attribute further down is built from this same address.
			System.setProperty("nyt.search.url", address + "/svc/search/v1/article");
			List<JCas> articles = Readers.read(Readers.reader("NYTSearchAPICollectionReader", "query", "bank", "apiKey", "key",
					"constrainingDes", new String[] { "BANKS AND BANKING" }));
			assertEquals(2, articles.size());
			assertEquals("Mr. John Smith opened a branch of the Acme Bank in Paris on Monday.\n\n"
					+ "Smith said the bank would hire forty people in France.", articles.get(0).getDocumentText());
			List<String> attributes = new ArrayList<String>();
			// Attributes are collected as namespace:id=value strings in index order.
			for (DocumentValueAttribute attribute : JCasUtil.select(articles.get(0), DocumentValueAttribute.class)) {
				attributes.add(attribute.getAttributeName().getNamespace() + ":" + attribute.getAttributeName().getID() + "=" + attribute.getValue());
			}
			// des_facet appears once for each facet value, so this article has two of them.
			assertEquals("[org.welberen:date=20090105, org.welberen:url=" + address + "/news/article/1001, org.welberen:title=Bank Opens Branch in Paris, "
					+ "org.welberen:des_facet=BANKS AND BANKING, org.welberen:des_facet=FRANCE]", attributes.toString());
			// Same query, but with batchSizeLimit 1 the reader yields one CAS where the unlimited
			// read yielded two.
			assertEquals(1, Readers.read(Readers.reader("NYTSearchAPICollectionReader", "query", "bank", "apiKey", "key", "batchSizeLimit", 1)).size());
		} finally {
			services.stop(0);
		}
	}
}
