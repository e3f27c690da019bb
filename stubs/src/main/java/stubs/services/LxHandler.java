/*
 * Stand-in for the LX services for Portuguese, under /lx/<service>. Plain rules: sentences end at
 * . ! or ? (or a blank line); tokens are words, numbers or single punctuation marks; a contraction
 * of a preposition and an article ("do", "na", "ao", "pela", ...) is split in LX notation
 * ("de_ o"); tags come from small word lists and word endings (DA, PREP, CJ, PNT, CARD, ADV, V, PNM,
 * ADJ, CN).
 */
package stubs.services;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

/**
 * Serves three operations named by the last path segment: posTagsTok tags the posted tokens split
 * at whitespace, tokenize wraps each sentence in <s> inside one <p>, and posTags does the same
 * with a /tag after each token; contractions become two tokens, keeping a capital on the first,
 * and any other name gets a 404.
 */
public class LxHandler implements HttpHandler {

	private static final Pattern SENTENCE = Pattern.compile("[^.!?\\n]+(?:[.!?]+|$)|[^.!?\\n]+(?=\\n)");
	private static final Pattern TOKEN = Pattern.compile("[\\p{L}\\p{N}]+(?:-[\\p{L}]+)*|\\S");
	private static final Map<String, String[]> CONTRACTIONS = Map.ofEntries(
			Map.entry("do", new String[] { "de_", "o" }), Map.entry("da", new String[] { "de_", "a" }),
			Map.entry("dos", new String[] { "de_", "os" }), Map.entry("das", new String[] { "de_", "as" }),
			Map.entry("no", new String[] { "em_", "o" }), Map.entry("na", new String[] { "em_", "a" }),
			Map.entry("nos", new String[] { "em_", "os" }), Map.entry("nas", new String[] { "em_", "as" }),
			Map.entry("ao", new String[] { "a_", "o" }), Map.entry("aos", new String[] { "a_", "os" }),
			Map.entry("pelo", new String[] { "por_", "o" }), Map.entry("pela", new String[] { "por_", "a" }));

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String service = path.substring(path.lastIndexOf('/') + 1);
		String text = LocalServices.body(exchange);
		StringBuilder out = new StringBuilder();
		if (service.equals("posTagsTok")) {
			for (String token : text.trim().split("\\s+")) {
				out.append(token).append('/').append(tag(token)).append(' ');
			}
		} else if (service.equals("tokenize") || service.equals("posTags")) {
			out.append("<p>");
			Matcher sentence = SENTENCE.matcher(text);
			while (sentence.find()) {
				if (sentence.group().trim().isEmpty()) {
					continue;
				}
				out.append("<s>");
				for (String token : tokens(sentence.group())) {
					out.append(token);
					if (service.equals("posTags")) {
						out.append('/').append(tag(token));
					}
					out.append(' ');
				}
				out.append("</s>");
			}
			out.append("</p>");
		} else {
			LocalServices.reply(exchange, 404, "text/plain", "unknown service " + service);
			return;
		}
		LocalServices.reply(exchange, 200, "text/plain", out.toString().trim());
	}

	private static List<String> tokens(String sentence) {
		List<String> tokens = new ArrayList<>();
		Matcher m = TOKEN.matcher(sentence);
		while (m.find()) {
			String[] parts = CONTRACTIONS.get(m.group().toLowerCase());
			if (parts == null) {
				tokens.add(m.group());
			} else {
				tokens.add(Character.isUpperCase(m.group().charAt(0))
						? Character.toUpperCase(parts[0].charAt(0)) + parts[0].substring(1) : parts[0]);
				tokens.add(parts[1]);
			}
		}
		return tokens;
	}

	private static String tag(String token) {
		String word = token.toLowerCase().replace("_", "");
		if (token.endsWith("_")) {
			return "PREP";
		}
		if (List.of("o", "a", "os", "as").contains(word)) {
			return "DA";
		}
		if (List.of("de", "em", "por", "para", "com", "sem", "sobre").contains(word)) {
			return "PREP";
		}
		if (List.of("e", "ou", "mas", "que").contains(word)) {
			return "CJ";
		}
		if (!Character.isLetterOrDigit(word.charAt(0))) {
			return "PNT";
		}
		if (Character.isDigit(word.charAt(0))) {
			return "CARD";
		}
		if (word.endsWith("mente")) {
			return "ADV";
		}
		if (word.matches(".*(ar|er|ir|ou|am|em|ava|iu|eu|ei|á|ê)$")) {
			return "V";
		}
		if (Character.isUpperCase(token.charAt(0))) {
			return "PNM";
		}
		if (word.matches(".*(oso|osa|vel|ico|ica|al|ês)$")) {
			return "ADJ";
		}
		return "CN";
	}
}
