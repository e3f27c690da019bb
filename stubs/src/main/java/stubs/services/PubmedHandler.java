/*
 * Stand-in for the NCBI PubMed services that PubmedCollectionReader calls: the esearch query
 * (/entrez/eutils/esearch.fcgi?db=pubmed&term=...&retmax=N, answering one <Id> line per hit) and
 * the abstract page (/pubmed/<id>, answering the text in a <pre> block). The searched collection is
 * the small set of abstracts in pubmed-abstracts.txt beside this class ("id TAB text" lines); a
 * record is a hit when it holds every word of the term.
 */
package stubs.services;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

public class PubmedHandler implements HttpHandler {

	private final Map<String, String> abstracts = new LinkedHashMap<String, String>();

	public PubmedHandler() {
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(
				PubmedHandler.class.getResourceAsStream("pubmed-abstracts.txt"), StandardCharsets.UTF_8))) {
			String line;
			while ((line = reader.readLine()) != null) {
				String[] fields = line.split("\t", 2);
				if (fields.length == 2)
					abstracts.put(fields[0], fields[1]);
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		if (path.endsWith("esearch.fcgi")) {
			Map<String, String> params = new LinkedHashMap<String, String>();
			for (String pair : String.valueOf(exchange.getRequestURI().getRawQuery()).split("&")) {
				String[] kv = pair.split("=", 2);
				params.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
			}
			String[] words = params.getOrDefault("term", "").toLowerCase().split("\\W+");
			int retmax = Integer.parseInt(params.getOrDefault("retmax", "20"));
			StringBuilder ids = new StringBuilder();
			int count = 0;
			for (Map.Entry<String, String> entry : abstracts.entrySet()) {
				String text = " " + entry.getValue().toLowerCase().replaceAll("\\W+", " ") + " ";
				boolean hit = true;
				for (String word : words)
					hit &= word.isEmpty() || text.contains(" " + word + " ");
				if (hit && count++ < retmax)
					ids.append("\t\t<Id>").append(entry.getKey()).append("</Id>\n");
			}
			LocalServices.reply(exchange, 200, "text/xml", "<?xml version=\"1.0\"?>\n<eSearchResult>\n\t<Count>"
					+ count + "</Count>\n\t<IdList>\n" + ids + "\t</IdList>\n</eSearchResult>\n");
		} else {
			String text = abstracts.get(path.substring(path.lastIndexOf('/') + 1));
			if (text == null)
				LocalServices.reply(exchange, 404, "text/plain", "no such id");
			else
				LocalServices.reply(exchange, 200, "text/html", "<html><body><pre>" + text + "</pre>");
		}
	}
}
