/*
 * Checks the sentence-splitting engine built from GeniaSentenceSplitter.xml. Each test makes a
 * temporary directory holding a symbolic link named geniass to the program, passes that directory
 * as InputDirectory, runs process and reads back the Sentence annotations.
 */
package jp.ac.symefen.s.is.www_tsujii.analysis_engine;

import static jp.ac.symefen.s.is.www_tsujii.Descriptors.all;
import static jp.ac.symefen.s.is.www_tsujii.Descriptors.engine;
import static jp.ac.symefen.s.is.www_tsujii.Descriptors.program;
import static org.junit.Assert.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.apache.uima.analysis_engine.AnalysisEngine;
import org.apache.uima.jcas.JCas;
import org.ixnomex.shared.syntactic.Sentence;
import org.junit.Test;

public class GeniaSentenceSplitterTest {

	@Test
	public void geniassSplitsSentences() throws Exception {
		Path directory = Files.createTempDirectory("geniass");
		Files.createSymbolicLink(directory.resolve("geniass"), Paths.get(program("geniass")));
		AnalysisEngine splitter = engine("GeniaSentenceSplitter.xml", "InputDirectory", directory.toString());
		JCas jcas = splitter.newJCas();
		// Two sentences end in periods, one holding "Fig." inside parentheses, and a blank line
		// comes before the unterminated "The end", so three sentences are expected.
		jcas.setDocumentText("IL-2 binds its receptor. It was expressed in T cells (see Fig. 1).\n\nThe end");
		splitter.process(jcas);
		List<String> sentences = new ArrayList<String>();
		for (Sentence sentence : all(jcas, Sentence.class)) {
			sentences.add(sentence.getCoveredText());
		}
		assertEquals("[IL-2 binds its receptor., It was expressed in T cells (see Fig. 1)., The end]", sentences.toString());
	}

	@Test
	public void eachSplitterRunsInItsOwnDirectory() throws Exception {
		// Two engines, each with its own directory and link, are built before either runs; only
		// the first processes, and "IL-2 binds its receptor. The end" must still split into two
		// sentences.
		AnalysisEngine[] splitters = new AnalysisEngine[2];
		for (int i = 0; i < splitters.length; i++) {
			Path directory = Files.createTempDirectory("geniass");
			Files.createSymbolicLink(directory.resolve("geniass"), Paths.get(program("geniass")));
			splitters[i] = engine("GeniaSentenceSplitter.xml", "InputDirectory", directory.toString());
		}
		JCas jcas = splitters[0].newJCas();
		jcas.setDocumentText("IL-2 binds its receptor. The end");
		splitters[0].process(jcas);
		assertEquals(2, all(jcas, Sentence.class).size());
	}
}
