/*
 * Stand-in for the web-service host that the "Export workflow as a web service" form uploads to.
 * POST <base>/LinkWithUCompare (multipart: pearFile, webServiceDocumentation, webServiceDescription, mode)
 * stores the files under <store>/<PEAR file name without extension>/ (store: -Dwebservice.store, default
 * <tmp>/webservice-host) and answers 200, or 409 when that service is already stored.
 * POST <base>/<name> (mode=workflowExists) answers 200 when the service is stored, else 404.
 */
package stubs.services;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

public class WebServiceHostHandler implements HttpHandler {

	private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");
	private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

	public static File storeDirectory() {
		return new File(System.getProperty("webservice.store", new File(System.getProperty("java.io.tmpdir"), "webservice-host").getPath()));
	}

	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String service = path.substring(path.lastIndexOf('/') + 1);
		byte[] body;
		try (InputStream in = exchange.getRequestBody()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			body = out.toByteArray();
		}
		if (!service.equals("LinkWithUCompare")) {
			boolean exists = !service.isEmpty() && new File(storeDirectory(), service).isDirectory();
			LocalServices.reply(exchange, exists ? 200 : 404, "text/plain", exists ? service : "no web service " + service);
			return;
		}
		String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
		int b = contentType == null ? -1 : contentType.indexOf("boundary=");
		if (b < 0) {
			LocalServices.reply(exchange, 400, "text/plain", "multipart body expected");
			return;
		}
		Map<String, String> fileNames = new HashMap<String, String>();
		Map<String, byte[]> values = new HashMap<String, byte[]>();
		// ISO-8859-1 maps each byte to one char, so the parts' bytes come back unchanged.
		String text = new String(body, StandardCharsets.ISO_8859_1);
		String delimiter = "--" + contentType.substring(b + "boundary=".length()).replace("\"", "").trim();
		for (String part : text.split(Pattern.quote(delimiter))) {
			int headerEnd = part.indexOf("\r\n\r\n");
			if (headerEnd < 0) {
				continue;
			}
			String headers = part.substring(0, headerEnd);
			Matcher name = NAME.matcher(headers);
			if (!name.find()) {
				continue;
			}
			String content = part.substring(headerEnd + 4);
			if (content.endsWith("\r\n")) {
				content = content.substring(0, content.length() - 2);
			}
			values.put(name.group(1), content.getBytes(StandardCharsets.ISO_8859_1));
			Matcher fileName = FILENAME.matcher(headers);
			if (fileName.find()) {
				fileNames.put(name.group(1), new File(fileName.group(1)).getName());
			}
		}
		String pearName = fileNames.get("pearFile");
		if (pearName == null || !"postWebService".equals(new String(values.get("mode") == null ? new byte[0] : values.get("mode"), StandardCharsets.UTF_8))) {
			LocalServices.reply(exchange, 400, "text/plain", "pearFile and mode=postWebService expected");
			return;
		}
		String serviceName = pearName.contains(".") ? pearName.substring(0, pearName.lastIndexOf('.')) : pearName;
		File dir = new File(storeDirectory(), serviceName);
		if (dir.exists()) {
			LocalServices.reply(exchange, 409, "text/plain", "web service " + serviceName + " exists");
			return;
		}
		dir.mkdirs();
		Files.write(new File(dir, pearName).toPath(), values.get("pearFile"));
		if (fileNames.containsKey("webServiceDocumentation")) {
			Files.write(new File(dir, fileNames.get("webServiceDocumentation")).toPath(), values.get("webServiceDocumentation"));
		}
		if (values.containsKey("webServiceDescription")) {
			Files.write(new File(dir, "description.txt").toPath(), values.get("webServiceDescription"));
		}
		LocalServices.reply(exchange, 200, "text/plain", serviceName);
	}
}
