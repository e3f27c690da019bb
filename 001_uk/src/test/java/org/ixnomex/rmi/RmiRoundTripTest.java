package org.ixnomex.rmi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.GraphicsEnvironment;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.nio.file.Files;
import java.rmi.registry.LocateRegistry;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.ixnomex.UCLoaderLauncher;
import org.junit.Assume;
import org.junit.Test;

/**
 * The window started with -rmi (in its own JVM, as the loader starts it) is driven by an
 * RMI client: it loads a workflow, runs it on input text through StringObjectCollectionReader,
 * continues it with the last input, and the client reads the BeanShell result.
 */
public class RmiRoundTripTest {

	private static final String WORKFLOW = "descriptors/collectionProcessingEngine/SentenceWorkflowTest.xml";

	@Test
	public void remoteClientRunsWorkflowOnInputText() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		String home = Files.createTempDirectory("rmi-settings").toString();
		final Process process = UCLoaderLauncher.launchUCLoader(new String[] { "-Duser.home=" + home }, new String[] { "-rmi" }, false, false, false).getKey();
		final CountDownLatch ready = new CountDownLatch(1);
		Thread reader = new Thread() {
			public void run() {
				try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
					for (String line; (line = in.readLine()) != null;) {
						System.out.println("[window] " + line);
						if (line.equals("RMI server ready.")) {
							ready.countDown();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		reader.setDaemon(true);
		reader.start();
		// A run that hangs ends with the window's JVM, which makes the waiting calls fail.
		Thread watchdog = new Thread() {
			public void run() {
				try {
					Thread.sleep(300000);
				} catch (InterruptedException e) {
					return;
				}
				process.destroy();
			}
		};
		watchdog.setDaemon(true);
		watchdog.start();
		try {
			assertTrue("the window did not register the RMI server", ready.await(180, TimeUnit.SECONDS));
			RmiInterface server = (RmiInterface) LocateRegistry.getRegistry(1099).lookup("ucompareTavernaAdapter");
			assertNotNull(server.getPredefinedWorkflowPathToNameMap());
			assertTrue(server.loadWorkflow(WORKFLOW, false));
			String script = "n = cas.getJCas().getAnnotationIndex(org.ixnomex.shared.syntactic.Sentence.type).size();";
			// The call returns once the reader waits for the first input.
			Workflow workflow = server.runWorkflow(WORKFLOW, script, "", false);
			assertNotNull(workflow);
			workflow = server.continueWorkflow(workflow, "One sentence here. Another one follows.");
			assertFalse(workflow.isWorkflowCompleted());
			assertEquals(2, server.getResultInterpretation(workflow, "n"));
			// A leading "*" marks the last input.
			workflow = server.continueWorkflow(workflow, "*Only one.");
			assertTrue(workflow.isWorkflowCompleted());
			assertEquals(1, server.getResultInterpretation(workflow, "n"));
			server.endWorkflow(workflow);
		} finally {
			watchdog.interrupt();
			process.destroy();
		}
	}

	/** RmiServer.main starts the window with -rmi and returns once its server is ready; the registry takes connections from this machine only. */
	@Test
	public void mainStartsTheWindowAndWaitsForItsServer() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		try {
			RmiServer.main(new String[0]);
			assertNotNull(LocateRegistry.getRegistry(1099).lookup("ucompareTavernaAdapter"));
			for (NetworkInterface card : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(card.getInetAddresses())) {
					if (!address.isLoopbackAddress()) {
						try (Socket socket = new Socket(address, 1099)) {
							throw new AssertionError("the registry takes connections at " + address);
						} catch (ConnectException expected) {
						}
					}
				}
			}
		} finally {
			ProcessHandle.current().children().forEach(child -> { child.destroy(); child.onExit().join(); });
		}
	}
}
