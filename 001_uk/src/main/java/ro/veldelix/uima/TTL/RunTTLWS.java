package ro.veldelix.uima.TTL;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Client of the TTL web service (sentence splitter, tokenizer, tagger, lemmatizer, chunker) for one
 * language. The service address is the system property ttl.url. Texts travel in TTL's SGML form,
 * where characters outside ASCII and the markup characters are character entities.
 */
public class RunTTLWS {

	public static final String TTL_URL = System.getProperty("ttl.url", "http://127.0.0.1:8765/ttl");

	private final String language;

	/**
	 * TTL knows Romanian and English only.
	 */
	public RunTTLWS(String language) throws Exception {
		if (!"ro".equals(language) && !"en".equals(language)) {
			throw new Exception("TTL does not process the language " + language);
		}
		this.language = language;
	}

	/**
	 * op is UTF8toSGML or SGMLtoUTF8.
	 */
	public String callTTLConversion(String op, String text) {
		if ("UTF8toSGML".equals(op)) {
			StringBuilder sgml = new StringBuilder();
			text.codePoints().forEach(c -> {
				if (c > 127 || c == '&' || c == '<' || c == '>') {
					sgml.append("&#").append(c).append(';');
				} else {
					sgml.appendCodePoint(c);
				}
			});
			return sgml.toString();
		}
		Matcher entity = Pattern.compile("&#(\\d+);").matcher(text);
		StringBuilder utf8 = new StringBuilder();
		while (entity.find()) {
			entity.appendReplacement(utf8, Matcher.quoteReplacement(new String(Character.toChars(Integer.parseInt(entity.group(1))))));
		}
		entity.appendTail(utf8);
		return utf8.toString();
	}

	/**
	 * Sends input to the service operation op (SentenceSplitter, Tokenizer, Tagger, Lemmatizer or
	 * Chunker) and returns its answer, one line per sentence or token; "" if the call fails.
	 */
	public String callTTLWebService(String op, String input) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(
					TTL_URL + "/" + op + "?lang=" + URLEncoder.encode(language, "UTF-8")).openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "text/plain; charset=UTF-8");
			try (OutputStream out = connection.getOutputStream()) {
				out.write(input.getBytes(StandardCharsets.UTF_8));
			}
			try (InputStream in = connection.getInputStream()) {
				ByteArrayOutputStream answer = new ByteArrayOutputStream();
				in.transferTo(answer);
				return answer.toString(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
