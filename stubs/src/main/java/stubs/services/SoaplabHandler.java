/*
 * Part of the stand-in for the remote NLP services (see LocalServices): the common part of the Soaplab-style SOAP
 * services. A POST runs the service named by the last path segment on the posted input_direct_data and answers
 * with the URL of the output it stored; a GET of that URL returns the output, once.
 */
package stubs.services;

import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

abstract class SoaplabHandler implements HttpHandler {

	private final Map<String, byte[]> outputs = new ConcurrentHashMap<String, byte[]>();
	private final AtomicInteger runs = new AtomicInteger();
	private final Charset outputCharset;

	SoaplabHandler(Charset outputCharset) {
		this.outputCharset = outputCharset;
	}

	/** The output of a service for a text; null if there is no such service. */
	abstract String run(String service, String text);

	/** The SOAP reply that hands on the output URL. */
	abstract String reply(String outputUrl);

	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String context = exchange.getHttpContext().getPath();
		String name = path.substring(path.lastIndexOf('/') + 1);
		if ("GET".equals(exchange.getRequestMethod()) && path.startsWith(context + "output/")) {
			byte[] output = outputs.remove(name);
			if (output == null) {
				LocalServices.reply(exchange, 404, "text/plain", "no such output\n");
				return;
			}
			exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=" + outputCharset.name());
			exchange.sendResponseHeaders(200, output.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(output);
			}
			return;
		}
		String output;
		try {
			Document request = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(LocalServices.body(exchange))));
			output = run(name, input(request, "input_direct_data"));
		} catch (Exception e) {
			LocalServices.reply(exchange, 400, "text/plain", "bad request: " + e + "\n");
			return;
		}
		if (output == null) {
			LocalServices.reply(exchange, 404, "text/plain", "no such service: " + name + "\n");
			return;
		}
		String id = String.valueOf(runs.incrementAndGet());
		outputs.put(id, output.getBytes(outputCharset));
		InetSocketAddress local = exchange.getLocalAddress();
		String url = "http://" + local.getHostString() + ":" + local.getPort() + context + "output/" + id;
		LocalServices.reply(exchange, 200, "text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
				+ "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>"
				+ reply(url) + "</soapenv:Body></soapenv:Envelope>");
	}

	/** An input given as an element of its name, or as an item whose key is its name; "" if absent. */
	private static String input(Document request, String name) {
		NodeList direct = request.getElementsByTagName(name);
		if (direct.getLength() > 0) {
			return direct.item(0).getTextContent();
		}
		NodeList items = request.getElementsByTagName("item");
		for (int i = 0; i < items.getLength(); i++) {
			Element item = (Element) items.item(i);
			if (name.equals(item.getElementsByTagName("key").item(0).getTextContent())) {
				return item.getElementsByTagName("value").item(0).getTextContent();
			}
		}
		return "";
	}
}
