/*
 * Runs, under RMI control, a CPE made of a StringObjectCollectionReader and an NLPBAEntityFilter,
 * and gets back the document text through a script variable. This is done once with a plain
 * RmiServer and once with a server wrapping a WorkflowLauncher. runAndReadText writes the CPE
 * descriptor into the classpath root, with the expected workflow id as the reader's WorkflowID. It
 * then starts the workflow with the input text, calls endWorkflow until the workflow completes,
 * and reads the "text" result.
 */
package org.ixnomex.collection_reader;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import launcher.WorkflowLauncher;

import org.ixnomex.rmi.RmiServer;
import org.ixnomex.rmi.Workflow;
import org.junit.Test;

public class StringObjectCollectionReaderTest {

	/** A workflow run under remote control reads its input text through the reader; "*" marks the last input. */
	@Test(timeout = 60000)
	public void remoteWorkflowReadsItsInputText() throws Exception {
		assertEquals("Hello world", runAndReadText(false));
	}

	/** The launcher's server runs the launcher's workflow, with no window to load it into. */
	@Test(timeout = 60000)
	public void launcherRunsItsWorkflowOnTheInputText() throws Exception {
		assertEquals("Hello world", runAndReadText(true));
	}

	private Object runAndReadText(boolean launcher) throws Exception {
		// A throwaway Workflow reveals the current id counter; the one runWorkflow creates must
		// get the next id, which the assertion below checks. No other Workflow may be created in
		// between.
		int nextWorkflowId = new Workflow(null, null, false, null).getUniqueId() + 1;
		// Writing into the classpath root lets the CPE be found by its file name alone.
		File cpe = new File(new File(getClass().getResource("/").toURI()), "StringObjectTestCpe.xml");
		// The descriptor has a pool of one CAS, one processing thread and numToProcess -1, so the
		// run goes on until the reader has no more input.
		Files.write(cpe.toPath(), ("<cpeDescription xmlns=\"http://uima.apache.org/resourceSpecifier\"><collectionReader>"
				+ "<collectionIterator><descriptor><import name=\"descriptors.collectionReader.system.StringObjectCollectionReader\"/>"
				+ "</descriptor><configurationParameterSettings><nameValuePair><name>WorkflowID</name><value><integer>"
				+ nextWorkflowId + "</integer></value></nameValuePair></configurationParameterSettings></collectionIterator>"
				+ "</collectionReader><casProcessors casPoolSize=\"1\" processingUnitThreadCount=\"1\"><casProcessor deployment=\"integrated\" name=\"filter\"><descriptor>"
				+ "<import name=\"descriptors.analysisEngine.NLPBAEntityFilter\"/></descriptor></casProcessor></casProcessors>"
				+ "<cpeConfig><numToProcess>-1</numToProcess><deployAs>immediate</deployAs></cpeConfig></cpeDescription>")
				.getBytes());
		RmiServer server = launcher ? new RmiServer(new WorkflowLauncher(cpe.getName())) : new RmiServer();
		// The script stores the document text in "text". The input is one record: length 11, the
		// text and one BODY span, with the leading "*" marking it as the last input.
		Workflow workflow = server.runWorkflow(cpe.getName(), "text = cas.getDocumentText();",
				"*11\nHello world\n0 11 BODY\n", !launcher);
		assertEquals(nextWorkflowId, workflow.getUniqueId());
		// the reader waits for the go-ahead once it has asked for the input
		while (!workflow.isWorkflowCompleted()) {
			// endWorkflow is repeated every 100 ms until the workflow reports completion; the
			// 60-second test timeout bounds the loop.
			server.endWorkflow(workflow);
			Thread.sleep(100);
		}
		return server.getResultInterpretation(workflow, "text");
	}
}
