/*
 * Stand-in for the literature search web service that CiteXploreAPICollectionReader queries through
 * uk.ac.fenbelia.citexploreclient.CXFCitationClient. It searches the small local collection in
 * stubs/services/citations.txt: a citation matches when its abstract holds every word of the query (any case)
 * and its source is in the comma-separated collection (when one is given). Pages hold 25 citations.
 * GET /citexplore?query=..&offset=..&collection=..  ->  <searchResult hitCount="N"><citation><pmid/><abstractText/></citation>...
 */
package stubs.services;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

public class CiteXploreHandler implements HttpHandler {

	public static final int PAGE_SIZE = 25;

	public void handle(HttpExchange exchange) throws IOException {
		Map<String, String> parameters = new HashMap<String, String>();
		String request = exchange.getRequestURI().getRawQuery();
		for (String pair : (request == null ? "" : request).split("&")) {
			String[] nameValue = pair.split("=", 2);
			if (nameValue.length == 2) {
				parameters.put(nameValue[0], URLDecoder.decode(nameValue[1], "UTF-8"));
			}
		}
		String[] words = parameters.getOrDefault("query", "").toLowerCase(Locale.ROOT).split("\\s+");
		String collection = parameters.get("collection");
		List<String[]> hits = new ArrayList<String[]>();
		try (BufferedReader citations = new BufferedReader(new InputStreamReader(
				CiteXploreHandler.class.getResourceAsStream("citations.txt"), StandardCharsets.UTF_8))) {
			for (String line = citations.readLine(); line != null; line = citations.readLine()) {
				String[] citation = line.split("\t");
				if (line.startsWith("#") || citation.length < 3
						|| (collection != null && !collection.isEmpty() && !Arrays.asList(collection.split("\\s*,\\s*")).contains(citation[1]))) {
					continue;
				}
				boolean all = true;
				for (String word : words) {
					all &= citation[2].toLowerCase(Locale.ROOT).contains(word);
				}
				if (all) {
					hits.add(citation);
				}
			}
		}
		int offset = Integer.parseInt(parameters.getOrDefault("offset", "0"));
		StringBuilder answer = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<searchResult hitCount=\"" + hits.size() + "\">\n");
		for (String[] citation : hits.subList(Math.min(offset, hits.size()), Math.min(offset + PAGE_SIZE, hits.size()))) {
			answer.append("<citation><pmid>").append(citation[0]).append("</pmid><abstractText>")
					.append(citation[2].replace("&", "&amp;").replace("<", "&lt;")).append("</abstractText></citation>\n");
		}
		LocalServices.reply(exchange, 200, "text/xml", answer.append("</searchResult>\n").toString());
	}
}
