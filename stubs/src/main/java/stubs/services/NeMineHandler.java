/*
 * Stand-in for the remote gene/protein named-entity service that NeMine posts to (path /nemine/). It takes the
 * form field Input and answers one <NE start=".." end=".." ne=".." type="GENE|PROTEIN" prob=".."/> line per name,
 * found with plain rules: a word of letters and digits (BRCA1, p53, IL-2) or of three or more capitals (TNF).
 * A name followed by the word "gene" is a GENE, any other a PROTEIN.
 */
package stubs.services;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

class NeMineHandler implements HttpHandler {

	private static final Pattern NAME = Pattern.compile("\\b(?:([A-Za-z]+-?\\d+[A-Za-z]*)|[A-Z]{3,}[a-z]?)\\b");
	private static final Pattern GENE = Pattern.compile("\\s+genes?\\b", Pattern.CASE_INSENSITIVE);

	public void handle(HttpExchange exchange) throws IOException {
		String text = "";
		for (String field : LocalServices.body(exchange).split("&")) {
			if (field.startsWith("Input=")) {
				text = URLDecoder.decode(field.substring("Input=".length()), StandardCharsets.UTF_8);
			}
		}
		StringBuilder out = new StringBuilder();
		Matcher m = NAME.matcher(text);
		while (m.find()) {
			Matcher gene = GENE.matcher(text).region(m.end(), text.length());
			String type = gene.lookingAt() ? "GENE" : "PROTEIN";
			String prob = m.group(1) != null ? "0.9" : "0.6";
			out.append("<NE start=\"" + m.start() + "\" end=\"" + m.end() + "\" ne=\"" + m.group() + "\" type=\"" + type
					+ "\" prob=\"" + prob + "\"/>\n");
		}
		LocalServices.reply(exchange, 200, "text/plain", out.toString());
	}
}
