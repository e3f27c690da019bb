package uk.ac.fenbelia.WorkflowToWebSerivce;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.ixnomex.workflowui.DialogCloser;
import org.junit.Assume;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import stubs.services.LocalServices;
import uk.ac.fenbelia.RemoteNetworkFunctionalities.HTTPFunctionalities;

/**
 * Job W9: the web-service upload sends the PEAR, documentation and description to the host (the
 * local stand-in), which stores them; the name then counts as taken and a second upload fails.
 */
public class WebServiceUploadTest {

	@Test
	public void uploadStoresThePackageOnTheHost() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		File store = Files.createTempDirectory("webservice-host").toFile();
		System.setProperty("webservice.store", store.getPath());
		HttpServer server = LocalServices.start(0);
		DialogCloser closer = new DialogCloser();
		try {
			String host = "http://127.0.0.1:" + server.getAddress().getPort() + "/webservices";
			File dir = Files.createTempDirectory("pear").toFile();
			File pear = new File(dir, "MyTagger.pear");
			byte[] pearBytes = { 'P', 'K', 3, 4, 0, (byte) 0xff, 13, 10, 1 };
			Files.write(pear.toPath(), pearBytes);
			File documentation = new File(dir, "readme.txt");
			Files.write(documentation.toPath(), "Tags tokens.".getBytes(StandardCharsets.UTF_8));

			assertFalse(HTTPFunctionalities.checkIfWebServiceIsUploaded(host, "MyTagger"));
			assertTrue(new HTTPFunctionalities().postWebService(host, pear.getPath(), documentation.getPath(), "Tokenizer, Tagger", "MyTagger"));
			assertArrayEquals(pearBytes, Files.readAllBytes(new File(store, "MyTagger/MyTagger.pear").toPath()));
			assertEquals("Tags tokens.", new String(Files.readAllBytes(new File(store, "MyTagger/readme.txt").toPath()), StandardCharsets.UTF_8));
			assertEquals("Tokenizer, Tagger", new String(Files.readAllBytes(new File(store, "MyTagger/description.txt").toPath()), StandardCharsets.UTF_8));
			assertTrue(HTTPFunctionalities.checkIfWebServiceIsUploaded(host, "MyTagger"));
			assertFalse("the name is taken", new HTTPFunctionalities().postWebService(host, pear.getPath(), documentation.getPath(), "again", "MyTagger"));
		} finally {
			closer.finish();
			server.stop(0);
			System.clearProperty("webservice.store");
		}
	}
}
