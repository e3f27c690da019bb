/*
 * Stand-in for the yeast metabolite recognition service that YeastMetabolinerWrapper posts to
 * (form fields SubscriptionID and Input). It marks common yeast metabolite names and
 * "...-phosphate" compounds in the Input text and answers one YEAST_METABOLITE element per name,
 * with its character offsets (sid, eid) and a rule confidence (prob).
 */
package stubs.services;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

public class MetabolinerHandler implements HttpHandler {

	private static final Pattern METABOLITE = Pattern.compile("\\b([\\w-]+-phosphate)\\b|\\b(glucose|fructose"
			+ "|galactose|maltose|sucrose|trehalose|glycerol|ethanol|acetaldehyde|acetate|pyruvate|lactate|citrate"
			+ "|succinate|fumarate|malate|oxaloacetate|glutamate|glutamine|ergosterol|ATP|ADP|AMP|NADH|NAD|NADPH"
			+ "|NADP)\\b", Pattern.CASE_INSENSITIVE);

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String input = "";
		for (String pair : LocalServices.body(exchange).split("&")) {
			if (pair.startsWith("Input="))
				input = URLDecoder.decode(pair.substring(6), "UTF-8");
		}
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\"?>\n<result>\n");
		Matcher matcher = METABOLITE.matcher(input);
		while (matcher.find()) {
			xml.append("<YEAST_METABOLITE sid=\"").append(matcher.start()).append("\" eid=\"").append(matcher.end())
					.append("\" prob=\"").append(matcher.group(1) != null ? "0.7" : "0.9").append("\"/>\n");
		}
		LocalServices.reply(exchange, 200, "text/xml", xml.append("</result>\n").toString());
	}
}
