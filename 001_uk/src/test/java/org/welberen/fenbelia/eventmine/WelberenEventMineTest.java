package org.welberen.fenbelia.eventmine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import jp.ac.symefen.s.is.www_tsujii.tools.enju.EnjuConstituent;
import jp.ac.symefen.s.is.www_tsujii.tools.enju.EnjuSentence;
import jp.ac.symefen.s.is.www_tsujii.tools.enju.EnjuToken;

import org.apache.uima.UIMAFramework;
import org.apache.uima.analysis_engine.AnalysisEngine;
import org.apache.uima.analysis_engine.AnalysisEngineDescription;
import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.tcas.Annotation;
import org.apache.uima.resource.FileResourceSpecifier;
import org.apache.uima.util.XMLInputSource;
import org.ixnomex.shared.syntactic.Token;
import org.junit.Test;

import cui.EventExtractionTest;
import uk.ac.fenbelia.uima.cas.semantic.EventMetaknowledge;
import uk.ac.fenbelia.uima.cas.semantic.NamedEvent;
import uk.ac.fenbelia.uima.cas.semantic.NamedEventParticipant;

/** The news event model of eventmine/ made by the event-extraction chain, then run on the entities that LbjNer finds. */
public class WelberenEventMineTest {

	private static AnalysisEngine engine(String path, String modelDir) throws Exception {
		AnalysisEngineDescription description = UIMAFramework.getXMLParser().parseAnalysisEngineDescription(
				new XMLInputSource(WelberenEventMineTest.class.getResource("/descriptors/analysisEngine/" + path)));
		if (modelDir != null)
			((FileResourceSpecifier) description.getResourceManagerConfiguration().getExternalResources()[0].getResourceSpecifier())
					.setFileUrl(new File(modelDir).toURI().toString());
		return UIMAFramework.produceAnalysisEngine(description);
	}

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
		String dir = "target/eventmine/", t = dir + "model/";
		new File(t).mkdirs();
		new File(dir + "config").mkdirs();
		Files.copy(new File("eventmine/config/Config.txt").toPath(), new File(dir + "config/Config.txt").toPath(), StandardCopyOption.REPLACE_EXISTING);
		for (File file : new File("eventmine/model").listFiles())
			if (file.getName().matches("NEWS-\\d+\\.(txt|a2|split\\.gold\\.so|split\\.enju\\.so)"))
				Files.copy(file.toPath(), new File(t + file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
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
		JCas jcas = tagger.newJCas();
		// the Enju parse: word/POS/base/category, the verb's and the preposition's arguments
		String[] words = "Mr./NNP/mr./N Peter/NNP/peter/N Kowalski/NNP/kowalski/N met/VBD/meet/V John/NNP/john/N Smith/NNP/smith/N in/IN/in/P Rome/NNP/rome/N ././././.".split(" ");
		String[][] arguments = { {}, {}, {}, { "t0_2", "t0_4" }, {}, {}, { "t0_3", "t0_7" }, {}, { "t0_3" } };
		StringBuilder text = new StringBuilder();
		List<EnjuToken> tokens = new ArrayList<EnjuToken>();
		for (int i = 0; i < words.length; i++) {
			String[] word = words[i].split("/");
			if (i > 0)
				text.append(' ');
			EnjuToken token = new EnjuToken(jcas, text.length(), text.length() + word[0].length());
			token.setId("t0_" + i);
			token.setPosString(word[1]);
			token.setBase(word[2]);
			token.setCat(word[3]);
			token.setLexEntry(word[3] + "_lxm");
			token.setPred(arguments[i].length == 2 ? word[3].equals("V") ? "verb_arg12" : "prep_arg12" : arguments[i].length == 1 ? "punct_arg1" : "noun_arg0");
			if (arguments[i].length > 0)
				token.setArg1Id(arguments[i][0]);
			if (arguments[i].length > 1)
				token.setArg2Id(arguments[i][1]);
			tokens.add(token);
			text.append(word[0]);
		}
		jcas.setDocumentText(text.toString());
		EnjuSentence sentence = new EnjuSentence(jcas, 0, text.length());
		sentence.setId("s0");
		sentence.setParseStatus("success");
		sentence.addToIndexes();
		EnjuConstituent clause = new EnjuConstituent(jcas, 0, text.length());
		clause.setId("c0");
		clause.setCat("S");
		clause.setXcat("");
		clause.setHeadId("t0_3");
		clause.setSemHeadId("t0_3");
		clause.setSchema("subj_head");
		clause.addToIndexes();
		for (EnjuToken token : tokens) {
			token.addToIndexes();
			new Token(jcas, token.getBegin(), token.getEnd()).addToIndexes();
		}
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
		assertTrue(events.toString(), events.contains("Meet(met) Participant=Peter Kowalski Participant2=John Smith"));
		EventMetaknowledge polarity = org.uimafit.util.JCasUtil.select(jcas, EventMetaknowledge.class).iterator().next();
		assertTrue(polarity.getName() + "=" + polarity.getValue(), polarity.getName().equals("Polarity") && polarity.getValue().equals("Positive"));
	}
}
