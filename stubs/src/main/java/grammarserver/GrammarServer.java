package grammarserver;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the grammar web server whose CGI the lexical entry crawler reads
 * (/cgi-lilfes/moriv?page=grammar:display&amp;lexentry=N). It serves on 127.0.0.1 a page per entry
 * number of a small built-in lexicon: the line "Lexical entry for NAME" and the entry's feature
 * structure, embedded as a viewer component (object tag) whose featureStructure parameter holds
 * its XML. The entry is made from the number by rules: template N mod 6 (noun, intransitive
 * verb, verb with a VP complement, transitive verb, adjective, preposition), named
 * TEMPLATE_N, with the subject's index shared with the content's first argument.
 * <p>
 * usage: java grammarserver.GrammarServer [port], port 27109 by default.
 */
public class GrammarServer {

	/** name, head type, complement categories (space separated, "" for none) */
	static final String[][] TEMPLATES = {
			{ "n[D]", "noun", "det" },
			{ "vi[np]", "verb", "" },
			{ "vp[npVP]", "verb", "vp" },
			{ "vt[np_np]", "verb", "np" },
			{ "adj", "adj", "" },
			{ "p[np]", "prep", "np" } };

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 27109;
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/cgi-lilfes/moriv", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
				int status = 200;
				String page;
				try {
					if (!"grammar:display".equals(query.get("page"))) {
						throw new IllegalArgumentException("unknown page " + query.get("page"));
					}
					page = entryPage(Integer.parseInt(query.get("lexentry")));
				} catch (RuntimeException e) {
					status = 400;
					page = "<html><body>bad request: " + escape(String.valueOf(e.getMessage())) + "</body></html>";
				}
				byte[] body = page.getBytes(StandardCharsets.UTF_8);
				exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
				exchange.sendResponseHeaders(status, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
		System.out.println("grammar server on http://127.0.0.1:" + port + "/cgi-lilfes/moriv");
	}

	static Map<String, String> parseQuery(String rawQuery) {
		Map<String, String> query = new HashMap<String, String>();
		if (rawQuery == null) return query;
		for (String pair : rawQuery.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				query.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return query;
	}

	static String entryPage(int number) {
		if (number < 0) throw new IllegalArgumentException("no entry " + number);
		String[] template = TEMPLATES[number % TEMPLATES.length];
		String name = template[0] + "_" + number;
		return "<html><body><p>Lexical entry for " + escape(name) + "</p>"
				+ "<object classid=\"treeviewer.hpsg.HPSGFeatureStructurePanel\">"
				+ "<param name=\"featureStructure\" value=\"" + escape(entryXml(template, name)) + "\">"
				+ "</object></body></html>";
	}

	/** The entry's feature structure in the XML form of the feature structure reader. */
	static String entryXml(String[] template, String name) {
		String comps = "<fs type=\"nil\"/>";
		if (template[2].length() > 0) {
			comps = "<fs type=\"cons\"><feat edge=\"FIRST\"><fs type=\"" + template[2] + "\"/></feat>"
					+ "<feat edge=\"REST\"><fs type=\"nil\"/></feat></fs>";
		}
		boolean predicative = !template[1].equals("noun");
		String subj = predicative ? "<fs type=\"cons\"><feat edge=\"FIRST\"><fs type=\"np\"><feat edge=\"INDEX\">"
				+ "<fs type=\"index\" id=\"1\"/></feat></fs></feat><feat edge=\"REST\"><fs type=\"nil\"/></feat></fs>"
				: "<fs type=\"nil\"/>";
		String cont = predicative ? "<fs type=\"relation\"><feat edge=\"ARG1\"><fs ref=\"1\"/></feat></fs>"
				: "<fs type=\"nom_obj\"/>";
		return "<fs type=\"lex_entry\"><feat edge=\"PHON\"><fs type=\"" + escape(name) + "\"/></feat>"
				+ "<feat edge=\"SYNSEM\"><fs type=\"synsem\"><feat edge=\"CAT\"><fs type=\"cat\">"
				+ "<feat edge=\"HEAD\"><fs type=\"" + template[1] + "\"/></feat>"
				+ "<feat edge=\"SUBJ\">" + subj + "</feat><feat edge=\"COMPS\">" + comps + "</feat></fs></feat>"
				+ "<feat edge=\"CONT\">" + cont + "</feat></fs></feat></fs>";
	}

	static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
