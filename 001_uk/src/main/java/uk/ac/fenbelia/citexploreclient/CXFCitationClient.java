/*
 * Fetches one result page: it builds a GET address from the configured base and URL-encoded
 * parameters, parses the XML answer with DOM, turns each citation element into a Citation, and
 * reads the total from the root's hitCount. getInstance lazily makes one shared client, which
 * holds no per-query state.
 */
package uk.ac.fenbelia.citexploreclient;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import uk.ac.fenbelia.Citation;
import uk.ac.fenbelia.SearchResultPage;

/**
 * Client of the literature search service. A query gives one page of citations from the offset on:
 * the service answers <code>&lt;searchResult hitCount="N"&gt;&lt;citation&gt;&lt;pmid/&gt;&lt;abstractText/&gt;
 * &lt;/citation&gt;…&lt;/searchResult&gt;</code>. Its address is the system property citexplore.url.
 */
public class CXFCitationClient {

	/**
	 * Read on every query, so a new value takes effect on the next call.
	 */
	public static final String URL_PROPERTY = "citexplore.url";

	public static final String DEFAULT_URL = "http://www.ebi.ac.uk/webservices/citexplore/v3.0.1/service";

	private static CXFCitationClient instance;

	public static synchronized CXFCitationClient getInstance() {
		if (instance == null) {
			instance = new CXFCitationClient();
		}
		return instance;
	}

	public SearchResultPage getCitationListForQuery(String query, int offset, String collection, String apiKey) throws Exception {
		// A null collection or key leaves that parameter out; query "p53 gene" at offset 20 ends
		// in ?query=p53+gene&offset=20.
		String url = System.getProperty(URL_PROPERTY, DEFAULT_URL) + "?query=" + URLEncoder.encode(query, "UTF-8") + "&offset=" + offset
				+ (collection != null ? "&collection=" + URLEncoder.encode(collection, "UTF-8") : "")
				+ (apiKey != null ? "&apiKey=" + URLEncoder.encode(apiKey, "UTF-8") : "");
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// These three settings stop the parser from fetching external entities or an external DTD.
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		Element result = factory.newDocumentBuilder().parse(url).getDocumentElement();
		List<Citation> citations = new ArrayList<Citation>();
		NodeList found = result.getElementsByTagName("citation");
		for (int i = 0; i < found.getLength(); i++) {
			Element citation = (Element) found.item(i);
			// Each citation needs pmid and abstractText children; only the first of each is read.
			citations.add(new Citation(citation.getElementsByTagName("pmid").item(0).getTextContent(),
					citation.getElementsByTagName("abstractText").item(0).getTextContent()));
		}
		// hitCount must hold a decimal int, or parseInt throws.
		return new SearchResultPage(citations, Integer.parseInt(result.getAttribute("hitCount")));
	}
}
