/*
 * A local HTTP server is started, and the client's URL system property is pointed at it before any
 * reader is built. The reader is then run with several query settings, and the tests check the CAS
 * count, the text and the pmid attribute. The property is not cleared afterwards, so it stays set
 * in the JVM once the class ends.
 */
package uk.ac.fenbelia.readers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.apache.uima.jcas.JCas;
import org.ixnomex.shared.document.DocumentValueAttribute;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.uimafit.util.JCasUtil;

import com.sun.net.httpserver.HttpServer;

import stubs.services.LocalServices;
import uk.ac.fenbelia.citexploreclient.CXFCitationClient;

/** CiteXploreAPICollectionReader asks the local search stand-in and gives one CAS per abstract found. */
public class CiteXploreReaderTest {

	private static HttpServer server;

	@BeforeClass
	public static void startService() throws Exception {
		server = LocalServices.start(0);
		// This is set in BeforeClass, so that every reader created in the tests already sees the
		// URL.
		System.setProperty(CXFCitationClient.URL_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort() + "/citexplore");
	}

	@AfterClass
	public static void stopService() {
		server.stop(0);
	}

	@Test
	public void oneCasPerAbstractWithItsPmid() throws Exception {
		List<JCas> cases = Readers.read(Readers.reader("CiteXploreAPICollectionReader", "query", "p53 cancer", "apiKey", "key"));
		assertEquals(1, cases.size());
		assertTrue(cases.get(0).getDocumentText().startsWith("Loss of p53 function"));
		// Each CAS is expected to carry exactly one DocumentValueAttribute, named "pmid".
		DocumentValueAttribute pmid = JCasUtil.selectSingle(cases.get(0), DocumentValueAttribute.class);
		assertEquals("pmid", pmid.getAttributeName().getID());
		assertEquals("10000004", pmid.getValue());
		// The same query without apiKey yields two CASes, and adding collection "MED" narrows that
		// to one.
		assertEquals(2, Readers.read(Readers.reader("CiteXploreAPICollectionReader", "query", "p53")).size());
		assertEquals(1, Readers.read(Readers.reader("CiteXploreAPICollectionReader", "query", "p53", "collection", "MED")).size());
	}
}
