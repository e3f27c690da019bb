/*
 * Stand-in for the SOAP 1.1 language identification service (operation IdentifyLanguage of
 * http://tempuri.org/), under /langid. It reads the text element of the request and answers the
 * language that the served language-detector library finds, as an ISO code with a confidence in
 * percent.
 */
package stubs.services;

import java.io.IOException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.optimaize.langdetect.DetectedLanguage;
import com.optimaize.langdetect.LanguageDetector;
import com.optimaize.langdetect.LanguageDetectorBuilder;
import com.optimaize.langdetect.ngram.NgramExtractors;
import com.optimaize.langdetect.profiles.LanguageProfileReader;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

/**
 * Answers with the language that the built-in detector profiles rate first and its probability in
 * whole percent, or unknown and 0 when none is found; the detector is built once, on the first
 * request.
 */
public class LangIdHandler implements HttpHandler {

	private static final Pattern TEXT = Pattern.compile("<(?:\\w+:)?text\\b[^>]*>(.*?)</(?:\\w+:)?text>", Pattern.DOTALL);

	private LanguageDetector detector;

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		Matcher m = TEXT.matcher(LocalServices.body(exchange));
		String text = m.find() ? m.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&") : "";
		List<DetectedLanguage> found = detector().getProbabilities(text);
		String language = found.isEmpty() ? "unknown" : found.get(0).getLocale().getLanguage();
		int confidence = found.isEmpty() ? 0 : (int) Math.round(found.get(0).getProbability() * 100);
		LocalServices.reply(exchange, 200, "text/xml",
				"<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
						+ "<soap:Body><IdentifyLanguageResponse xmlns=\"http://tempuri.org/\"><IdentifyLanguageResult>"
						+ "<Language>" + language + "</Language><Confidence>" + confidence + "</Confidence>"
						+ "</IdentifyLanguageResult></IdentifyLanguageResponse></soap:Body></soap:Envelope>");
	}

	private synchronized LanguageDetector detector() throws IOException {
		if (detector == null) {
			detector = LanguageDetectorBuilder.create(NgramExtractors.standard())
					.withProfiles(new LanguageProfileReader().readAllBuiltIn()).build();
		}
		return detector;
	}
}
