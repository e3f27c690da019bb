/*
 * Stand-in for the news article search API that NYTSearchAPICollectionReader queries through
 * org.welberen.fenbelia.NYTrequest, and for the article pages that it downloads. It searches the small
 * collection in news-articles.txt beside this class ("id TAB date TAB title TAB descriptors TAB text", the
 * descriptors separated by ';'): an article is a hit when its title and text hold every query word (any case)
 * and its descriptors every des_facet:[value] of the query. Pages hold 10 results; offset is the page number.
 * GET /svc/search/v1/article?query=..&fields=..&offset=..&api-key=..  ->  {"offset":..,"results":[..],"total":N}
 *   (a result holds the asked fields: body = the first sentence, date, title, url, des_facet)
 * GET /news/article/<id>  ->  the article page, one <p> per paragraph.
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

public class NewsSearchHandler implements HttpHandler {

	public static final int PAGE_SIZE = 10;

	private static final Pattern FACET = Pattern.compile("des_facet:\\[([^\\]]*)\\]");

	private final List<String[]> articles = new ArrayList<String[]>();

	public NewsSearchHandler() {
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(
				NewsSearchHandler.class.getResourceAsStream("news-articles.txt"), StandardCharsets.UTF_8))) {
			for (String line = reader.readLine(); line != null; line = reader.readLine()) {
				String[] article = line.split("\t");
				if (!line.startsWith("#") && article.length == 5) {
					articles.add(article);
				}
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String host = "http://" + exchange.getRequestHeaders().getFirst("Host");
		if (path.startsWith("/news/article/")) {
			for (String[] article : articles) {
				if (path.endsWith("/" + article[0])) {
					LocalServices.reply(exchange, 200, "text/html", "<html><head><title>" + article[2] + "</title></head><body><h1>"
							+ article[2] + "</h1>\n<p>" + article[4].replace("&", "&amp;").replace("<", "&lt;").replace(" | ", "</p>\n<p>")
							+ "</p>\n</body></html>\n");
					return;
				}
			}
			LocalServices.reply(exchange, 404, "text/plain", "no such article");
			return;
		}
		Map<String, String> parameters = new HashMap<String, String>();
		String request = exchange.getRequestURI().getRawQuery();
		for (String pair : (request == null ? "" : request).split("&")) {
			String[] nameValue = pair.split("=", 2);
			if (nameValue.length == 2) {
				parameters.put(nameValue[0], URLDecoder.decode(nameValue[1], "UTF-8"));
			}
		}
		if (parameters.getOrDefault("api-key", "").isEmpty()) {
			LocalServices.reply(exchange, 403, "application/json", "{\"error\":\"an api-key is needed\"}");
			return;
		}
		String query = parameters.getOrDefault("query", "");
		List<String> facets = new ArrayList<String>();
		Matcher facet = FACET.matcher(query);
		while (facet.find()) {
			facets.add(facet.group(1));
		}
		String[] words = FACET.matcher(query).replaceAll(" ").trim().toLowerCase(Locale.ROOT).split("\\s+");
		List<String> fields = Arrays.asList(parameters.getOrDefault("fields", "body,date,title,url").split(","));
		List<JSONObject> hits = new ArrayList<JSONObject>();
		for (String[] article : articles) {
			String text = (article[2] + " " + article[4]).toLowerCase(Locale.ROOT);
			boolean hit = Arrays.asList(article[3].split(";")).containsAll(facets);
			for (String word : words) {
				hit &= text.contains(word);
			}
			if (hit) {
				JSONObject result = new JSONObject();
				result.put("body", article[4].split("(?<=\\.) ")[0]);
				result.put("date", article[1]);
				result.put("title", article[2]);
				result.put("url", host + "/news/article/" + article[0]);
				result.put("des_facet", new JSONArray(article[3].split(";")));
				for (String name : new ArrayList<String>(result.keySet())) {
					if (!fields.contains(name)) {
						result.remove(name);
					}
				}
				hits.add(result);
			}
		}
		int offset = Integer.parseInt(parameters.getOrDefault("offset", "0"));
		JSONObject answer = new JSONObject();
		answer.put("offset", String.valueOf(offset));
		answer.put("total", hits.size());
		answer.put("results", new JSONArray(hits.subList(Math.min(offset * PAGE_SIZE, hits.size()), Math.min((offset + 1) * PAGE_SIZE, hits.size()))));
		LocalServices.reply(exchange, 200, "application/json", answer.toString());
	}
}
