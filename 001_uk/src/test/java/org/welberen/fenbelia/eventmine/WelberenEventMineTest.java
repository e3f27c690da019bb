/*
 * Trains the event-extraction models in a scratch copy of eventmine/ and then runs three engines
 * on one hand-tagged sentence. The Enju wrapper parses the sentence first, the entity tagger runs
 * next, and the event engine runs last over both results. models() runs its stages in a fixed
 * order. Some stages are separate JVM programs that must each exit with 0, and others are
 * in-process training calls, and all of them work in the same model/ folder. The test accepts the
 * meeting event with its two participants in either order, and it also checks the polarity of the
 * first metaknowledge annotation.
 */
package org.welberen.fenbelia.eventmine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import jp.ac.symefen.s.is.www_tsujii.Descriptors;
import jp.ac.symefen.s.is.www_tsujii.utils.AnnotatorUtil;

import org.apache.uima.UIMAFramework;
import org.apache.uima.analysis_engine.AnalysisEngine;
import org.apache.uima.analysis_engine.AnalysisEngineDescription;
import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.tcas.Annotation;
import org.apache.uima.resource.FileResourceSpecifier;
import org.apache.uima.util.XMLInputSource;
import org.ixnomex.shared.syntactic.POSToken;
import org.ixnomex.shared.syntactic.Sentence;
import org.junit.Test;

import cui.EventExtractionTest;
import uk.ac.fenbelia.uima.cas.semantic.EventMetaknowledge;
import uk.ac.fenbelia.uima.cas.semantic.NamedEvent;
import uk.ac.fenbelia.uima.cas.semantic.NamedEventParticipant;

/** The news event model of eventmine/ made by the event-extraction chain, run on a sentence parsed by the Enju wrapper with the entities that LbjNer finds. */
public class WelberenEventMineTest {

	/**
	 * Loads a descriptor from the classpath. When modelDir is not null, the file URL of the first
	 * external resource is redirected to that directory, so the engine uses the freshly trained
	 * models. The cast requires that resource to be a FileResourceSpecifier.
	 */
	private static AnalysisEngine engine(String path, String modelDir) throws Exception {
		AnalysisEngineDescription description = UIMAFramework.getXMLParser().parseAnalysisEngineDescription(
				new XMLInputSource(WelberenEventMineTest.class.getResource("/descriptors/analysisEngine/" + path)));
		if (modelDir != null)
			((FileResourceSpecifier) description.getResourceManagerConfiguration().getExternalResources()[0].getResourceSpecifier())
					.setFileUrl(new File(modelDir).toURI().toString());
		return UIMAFramework.produceAnalysisEngine(description);
	}

	/**
	 * Starts the program's main class in a child JVM that uses this JVM's java binary and
	 * classpath. The child runs with folder as its working directory, and its stdout and stderr
	 * are merged into folder/chain.log. waitFor blocks until the child exits, and an exit code
	 * other than 0 fails the test with the program name as the message.
	 */
	private static void run(String folder, String program, String... arguments) throws Exception {
		List<String> command = new ArrayList<String>(List.of(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), program));
		command.addAll(List.of(arguments));
		Process process = new ProcessBuilder(command).directory(new File(folder)).redirectErrorStream(true)
				.redirectOutput(new File(folder, "chain.log")).start();
		assertEquals(program, 0, process.waitFor());
	}

	/** The chain of the README, run in a copy of eventmine/ (the programs read ./config/Config.txt). */
	private static String models() throws Exception {
		// Both paths are relative to the test JVM's working directory. The child programs run
		// inside dir, which is why they are passed the relative path model/.
		String dir = "target/eventmine/", t = dir + "model/";
		new File(t).mkdirs();
		new File(dir + "config").mkdirs();
		Files.copy(new File("eventmine/config/Config.txt").toPath(), new File(dir + "config/Config.txt").toPath(), StandardCopyOption.REPLACE_EXISTING);
		// Copies only files named NEWS-<digits> with one of four suffixes. For example, NEWS-12.a2
		// and NEWS-12.split.enju.so match, but NEWS-12.a1 does not.
		for (File file : new File("eventmine/model").listFiles())
			if (file.getName().matches("NEWS-\\d+\\.(txt|a2|split\\.gold\\.so|split\\.enju\\.so)"))
				Files.copy(file.toPath(), new File(t + file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		// Each stage is a learner program, a train call with the matching prefix (ne., binary.,
		// complex. or hedge.), and then a predictor that reads and writes model/. The stages run
		// in the order the prefixes are listed.
		run(dir, "cui.GoldClueExtractor", "model/");
		run(dir, "cui.NamedEntityLearner", "model/");
		EventExtractionTest.train(t, "ne.");
		run(dir, "cui.NamedEntityPredictor", "model/", "model/");
		run(dir, "cui.BinaryEventLearner", "model/");
		EventExtractionTest.train(t, "binary.");
		run(dir, "ipsj.BinaryEventPredictor", "model/", "model/");
		run(dir, "cui.ComplexEventLearner", "model/");
		EventExtractionTest.train(t, "complex.");
		run(dir, "cui.ComplexEventPredictor", "model/", "model/");
		run(dir, "cui.EventHedgeLearner", "model/");
		EventExtractionTest.train(t, "hedge.");
		EventExtractionTest.train(t, "meta.");
		return dir;
	}

	@Test
	public void findsTheMeetingOfTheNamedPeople() throws Exception {
		AnalysisEngine tagger = engine("LbjNerAnnotator.xml", null);
		AnalysisEngine eventMine = engine("WelberenEventMine.xml", models());
		AnalysisEngine enju = Descriptors.engine("StdioEnjuWrapper.xml", "CommandNameWithOptions", new String[] { Descriptors.program("enju"), "-so", "-nt" });
		JCas jcas = tagger.newJCas();
		String text = "Mr. Peter Kowalski met John Smith in Rome .";
		// There is one tag per space-separated word: nine tags for nine words.
		String[] tags = "NNP NNP NNP VBD NNP NNP IN NNP .".split(" ");
		jcas.setDocumentText(text);
		new Sentence(jcas, 0, text.length()).addToIndexes();
		int begin = 0;
		for (String tag : tags) {
			// A token ends at the next space, or at the end of the text for the final period.
			int end = text.indexOf(' ', begin) < 0 ? text.length() : text.indexOf(' ', begin);
			POSToken token = new POSToken(jcas, begin, end);
			token.setPos(AnnotatorUtil.getPosInstance(jcas, tag));
			token.addToIndexes();
			begin = end + 1;
		}
		enju.process(jcas);
		// The Enju wrapper is destroyed as soon as its one document is parsed.
		enju.destroy();
		tagger.process(jcas);
		eventMine.process(jcas);
		List<String> events = new ArrayList<String>();
		for (Annotation annotation : jcas.getAnnotationIndex(NamedEvent.type)) {
			NamedEvent event = (NamedEvent) annotation;
			StringBuilder found = new StringBuilder(event.getName() + "(" + event.getCoveredText() + ")");
			for (int i = 0; i < event.getParticipants().size(); i++) {
				NamedEventParticipant participant = (NamedEventParticipant) event.getParticipants().get(i);
				found.append(' ').append(participant.getName()).append('=').append(((Annotation) participant.getTarget()).getCoveredText());
			}
			events.add(found.toString());
		}
		// Participant order is not fixed, so both pairings are accepted, and the message shows
		// every event that was found.
		assertTrue(events.toString(), events.contains("Meet(met) Participant=Peter Kowalski Participant2=John Smith")
				|| events.contains("Meet(met) Participant=John Smith Participant2=Peter Kowalski"));
		// Takes the first EventMetaknowledge, so the test fails with an exception if none was
		// produced.
		EventMetaknowledge polarity = org.uimafit.util.JCasUtil.select(jcas, EventMetaknowledge.class).iterator().next();
		assertTrue(polarity.getName() + "=" + polarity.getValue(), polarity.getName().equals("Polarity") && polarity.getValue().equals("Positive"));
	}
}
