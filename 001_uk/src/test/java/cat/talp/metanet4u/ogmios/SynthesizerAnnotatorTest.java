/*
 * Starts a local HTTP service, points the synthesizer at its /tts endpoint through a system
 * property, and runs the Synthesizer descriptor over a two-paragraph text. It then checks the
 * paragraph and word annotations in the main view, and the WAV bytes and audio tokens in the
 * "Audio" view.
 */
package cat.talp.metanet4u.ogmios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.apache.uima.UIMAFramework;
import org.apache.uima.analysis_engine.AnalysisEngine;
import org.apache.uima.jcas.JCas;
import org.apache.uima.util.XMLInputSource;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import stubs.services.LocalServices;

public class SynthesizerAnnotatorTest {

	@Test
	public void synthesizesParagraphsWordsAndAudio() throws Exception {
		// Port 0 lets the system pick a free port, and the real one is read back from the server
		// address.
		HttpServer services = LocalServices.start(0);
		try {
			// This is set before the engine is produced and run, and the URL carries the port
			// chosen above.
			System.setProperty("ogmios.tts.url", "http://127.0.0.1:" + services.getAddress().getPort() + "/tts");
			AnalysisEngine synthesizer = UIMAFramework.produceAnalysisEngine(UIMAFramework.getXMLParser().parseAnalysisEngineDescription(
					new XMLInputSource(getClass().getResource("/descriptors/analysisEngine/speech/Synthesizer.xml"))));
			JCas jcas = synthesizer.newJCas();
			jcas.setDocumentText("Hello world.\n\nGood morning to you.");
			synthesizer.process(jcas);
			assertEquals(2, jcas.getAnnotationIndex(Synthesis.type).size());
			// Six words are expected (Hello, world, Good, morning, to, you), so the full stops are
			// not counted.
			assertEquals(6, jcas.getAnnotationIndex(Orth.type).size());
			// The first Orth in index order is the one covering "Hello".
			Orth world = (Orth) jcas.getAnnotationIndex(Orth.type).iterator().next();
			assertEquals("Hello", world.getCoveredText());
			assertEquals("0.40", world.getTend());
			JCas audio = jcas.getView("Audio");
			byte[] wav = audio.getSofaDataArray().toString().isEmpty() ? null
					: ((org.apache.uima.jcas.cas.ByteArray) audio.getSofaDataArray()).toArray();
			// A WAV stream begins with "RIFF", and more than 44 bytes means there is data after
			// the usual 44-byte header.
			assertEquals("RIFF", new String(wav, 0, 4));
			assertTrue(wav.length > 44);
			// This expects one audio token per Orth in the main view.
			assertEquals(6, audio.getAnnotationIndex(AudioToken.type).size());
		} finally {
			// Stopping in finally releases the port even when an assertion fails.
			services.stop(0);
		}
	}
}
