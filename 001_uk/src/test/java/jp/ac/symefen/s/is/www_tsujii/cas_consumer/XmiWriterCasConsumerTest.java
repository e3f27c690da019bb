/*
 * Runs an XMI file reader and the XMI writer consumer in a collection processing engine built from
 * an inline descriptor. The test first serialises a two-sentence CAS with a source URI to
 * input.xmi. It then points the reader at that file and the writer at an output directory, and
 * waits for the engine to report completion. Finally it checks the written XMI and the statistics
 * object saved beside it.
 */
package jp.ac.symefen.s.is.www_tsujii.cas_consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;

import org.apache.uima.UIMAFramework;
import org.apache.uima.cas.CAS;
import org.apache.uima.cas.impl.XmiCasSerializer;
import org.apache.uima.collection.CollectionProcessingEngine;
import org.apache.uima.collection.EntityProcessStatus;
import org.apache.uima.collection.StatusCallbackListener;
import org.apache.uima.examples.SourceDocumentInformation;
import org.apache.uima.jcas.JCas;
import org.apache.uima.resource.metadata.TypeSystemDescription;
import org.apache.uima.util.CasCreationUtils;
import org.apache.uima.util.XMLInputSource;
import org.ixnomex.shared.syntactic.Sentence;
import org.ixnomex.workflowui.session.CasStatistics;
import org.junit.Test;

import calbezo.data.CrawlScheduler;

/**
 * The XMI file reader and the XMI writer run in a plain CPE, outside the main window.
 */
public class XmiWriterCasConsumerTest {

	@Test
	public void xmiFileReadAndWrittenWithStatisticsInPlainCpe() throws Exception {
		File dir = Files.createTempDirectory("xmi").toFile();
		// The CAS uses the full type system from AllTypes.xml with imports resolved, so the
		// Sentence and SourceDocumentInformation types exist.
		TypeSystemDescription types = UIMAFramework.getXMLParser().parseTypeSystemDescription(
				new XMLInputSource(getClass().getResource("/descriptors/typeSystem/AllTypes.xml")));
		types.resolveImports();
		JCas jcas = CasCreationUtils.createCas(types, null, null).getJCas();
		jcas.setDocumentText("One sentence. Two sentences.");
		// Sentences at 0-13 and 14-28 cover the 28-character text, giving the expected document
		// length and sentence count.
		new Sentence(jcas, 0, 13).addToIndexes();
		new Sentence(jcas, 14, 28).addToIndexes();
		SourceDocumentInformation source = new SourceDocumentInformation(jcas);
		// The file name in this URI, doc.txt, becomes the output name doc.txt.xmi.
		source.setUri("file:/data/in/doc.txt");
		source.addToIndexes();
		File input = new File(dir, "input.xmi");
		OutputStream out = new FileOutputStream(input);
		XmiCasSerializer.serialize(jcas.getCas(), out);
		out.close();

		File outputDir = new File(dir, "out");
		// One integrated processor, a CAS pool of one and one thread; numToProcess -1 means the
		// whole collection.
		String cpe = "<cpeDescription xmlns=\"http://uima.apache.org/resourceSpecifier\"><collectionReader><collectionIterator>"
				+ "<descriptor><import name=\"descriptors.collectionReader.system.XmiFileCollectionReader\"/></descriptor>"
				+ "<configurationParameterSettings><nameValuePair><name>InputFile</name><value><string>" + input
				+ "</string></value></nameValuePair></configurationParameterSettings></collectionIterator></collectionReader>"
				+ "<casProcessors casPoolSize=\"1\" processingUnitThreadCount=\"1\"><casProcessor deployment=\"integrated\" name=\"XmiWriter\">"
				+ "<descriptor><import name=\"descriptors.casConsumer.UCompareXmiWriterCasConsumer\"/></descriptor>"
				+ "<configurationParameterSettings><nameValuePair><name>OutputDirectory</name><value><string>" + outputDir
				+ "</string></value></nameValuePair></configurationParameterSettings></casProcessor></casProcessors>"
				+ "<cpeConfig><numToProcess>-1</numToProcess><deployAs>immediate</deployAs></cpeConfig></cpeDescription>";
		CollectionProcessingEngine engine = UIMAFramework.produceCollectionProcessingEngine(
				UIMAFramework.getXMLParser().parseCpeDescription(new XMLInputSource(new ByteArrayInputStream(cpe.getBytes("UTF-8")), null)));
		final Object done = new Object();
		final boolean[] finished = new boolean[1];
		// A document that fails trips the assertion; completion and abort both set the flag and
		// wake the waiting thread.
		engine.addStatusCallbackListener(new StatusCallbackListener() {
			public void entityProcessComplete(CAS cas, EntityProcessStatus status) {
				assertTrue(String.valueOf(status.getExceptions()), !status.isException());
			}
			public void collectionProcessComplete() {
				synchronized (done) {
					finished[0] = true;
					done.notifyAll();
				}
			}
			public void aborted() {
				collectionProcessComplete();
			}
			public void initializationComplete() {
			}
			public void batchProcessComplete() {
			}
			public void paused() {
			}
			public void resumed() {
			}
		});
		// process starts the run asynchronously, so the test blocks below until the listener
		// reports completion or abort.
		engine.process();
		synchronized (done) {
			// The flag is read under the lock, so a completion reported before the wait is not
			// missed; each wait lasts at most a minute before the flag is checked again.
			while (!finished[0]) {
				done.wait(60000);
			}
		}

		// Named after the source document's URI; the statistics lie beside the XMI.
		assertTrue(new File(outputDir, "doc.txt.xmi").length() > 0);
		CasStatistics statistics = (CasStatistics) CrawlScheduler.loadObject(new File(outputDir, "doc.txt.xmi.srl"), false);
		assertEquals(28, statistics.getDocumentLength());
		// Counts are keyed by the annotation class name.
		assertEquals(2, statistics.getAnnotationCountMap().get(Sentence.class.getName()).intValue());
	}
}
