/*
 * Stand-in for the client of the LX services for Portuguese (not served). It posts the text to the
 * service address, the system property lx.url (by default the local stand-in server), and returns
 * the answer in LX notation: tokenize gives <p><s>tokens</s>...</p>, posTags the same with
 * token/TAG pieces, posTagsTok one token/TAG piece per given token.
 */
package pt.ul.fc.di.nlx.lxServiceClient;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import pt.ul.fc.di.nlx.lxServiceClient.exceptions.LXException;

public class LXClient {

	private final String clientName;

	public LXClient(String clientName) {
		this.clientName = clientName;
	}

	public String tokenize(String text) throws LXException {
		return call("tokenize", text);
	}

	public String posTags(String text) throws LXException {
		return call("posTags", text);
	}

	public String posTagsTok(String tokens) throws LXException {
		return call("posTagsTok", tokens);
	}

	private String call(String service, String text) throws LXException {
		try {
			URL url = new URL(System.getProperty("lx.url", "http://127.0.0.1:8765/lx") + "/" + service + "?client="
					+ URLEncoder.encode(clientName, "UTF-8"));
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			try (OutputStream out = connection.getOutputStream()) {
				out.write(text.getBytes(StandardCharsets.UTF_8));
			}
			try (InputStream in = connection.getInputStream()) {
				ByteArrayOutputStream answer = new ByteArrayOutputStream();
				in.transferTo(answer);
				return answer.toString(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			throw new LXException("LX service " + service + " failed", e);
		}
	}
}
