/*
 * Stand-in for the remote services that the components call (SOAP and HTTP NLP services, search APIs, the
 * metabolite, NER, grammar and speech services, the web-service upload host): one small HTTP server on 127.0.0.1.
 * Each service is a handler under its own path that computes its answer from the request with plain rules.
 * Usage: java stubs.services.LocalServices [port]   (default 8765)
 */
package stubs.services;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class LocalServices {

	public static final int DEFAULT_PORT = 8765;

	/** Starts the server on the loopback address; port 0 picks a free port (see getAddress()). */
	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		// one context per stand-in service
		server.createContext("/soaplab2-axis/typed/services/", new FreelingHandler());
		server.createContext("/soaplab2-axis/services/", new IulaHandler());
		server.createContext("/nemine/", new NeMineHandler());
		server.createContext("/ttl", new TtlHandler());
		server.createContext("/langid", new LangIdHandler());
		javax.xml.ws.Endpoint.create(new UaicPosTaggerService()).publish(server.createContext("/WebPosRo/PosTaggerRoWS"));
		javax.xml.ws.Endpoint.create(new UaicNpChunkerService()).publish(server.createContext("/WebNpChunkerRo/NpChunkerRoWS"));
		server.createContext("/entrez/eutils/esearch.fcgi", new PubmedHandler());
		server.createContext("/pubmed/", new PubmedHandler());
		server.createContext("/metaboliner/yeast_metaboliner_demo.cgi", new MetabolinerHandler());
		server.createContext("/citexplore", new CiteXploreHandler());
		server.createContext("/lx", new LxHandler());
		server.createContext("/tts", new TtsHandler());
		server.createContext("/webservices", new WebServiceHostHandler());
		NewsSearchHandler news = new NewsSearchHandler();
		server.createContext("/svc/search/v1/article", news);
		server.createContext("/news/article/", news);
		server.start();
		return server;
	}

	public static String body(HttpExchange exchange) throws IOException {
		try (InputStream in = exchange.getRequestBody()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			return out.toString(StandardCharsets.UTF_8);
		}
	}

	public static void reply(HttpExchange exchange, int status, String contentType, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", contentType + "; charset=UTF-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		HttpServer server = start(port);
		System.out.println("Local stand-in services on http://127.0.0.1:" + server.getAddress().getPort() + "/");
	}
}
