package cui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.Test;

import io.FileAccessor;

/**
 * The jobs beside the event chain, each on its own copy of the shipped corpus: dictionary
 * triggers, entity, structured entity, event sentence and gold meta-knowledge classifiers.
 */
public class EntityAndSentenceJobsTest {

	private static String read(String file) {
		StringBuilder text = new StringBuilder();
		FileAccessor.newReader(file).lines().forEach(l -> text.append(l).append('\n'));
		return text.toString();
	}

	@Test
	public void dictionaryTriggerPredictorTagsTheTrainClues() throws Exception {
		String train = EventExtractionTest.copyCorpus("train", "jobs-dict");
		String dev = EventExtractionTest.copyCorpus("dev", "jobs-dict");
		GoldClueExtractor.main(new String[] { train });
		DictionaryTriggerPredictor.main(new String[] { train, dev });
		String ne = read(dev + "PMID-1002.split.ne.so");
		assertTrue(ne, ne.contains("39\t44\tBinding\tconfidence=\"1.0\""));
		assertEquals(3, ne.split("\n").length);
	}

	/**
	 * The entity taggers read ner/config/Config.txt, so they run from 001_uk/ner/ as the README
	 * says, each on its own copy of the corpus.
	 */
	@Test
	public void entityTaggersFindTheProteins() throws Exception {
		for (String pkg : new String[] { "cui.", "ipsj.Structured", "cui.Structured" }) {
			String train = EventExtractionTest.copyCorpus("train", "jobs-" + pkg);
			String dev = EventExtractionTest.copyCorpus("dev", "jobs-" + pkg);
			run("cui.GoldClueExtractor", train);
			run(pkg + "EntityLearner", train);
			EventExtractionTest.train(train, "ner.");
			run(pkg + "EntityPredictor", train, dev);
			String proteins = read(dev + "PMID-1002.event.prot.so.gz");
			assertTrue(pkg + proteins, proteins.contains("35\t38\tProtein\tconfidence="));
			assertTrue(pkg + proteins, proteins.contains("48\t53\tProtein\tconfidence="));
		}
	}

	private static void run(String main, String... args) throws Exception {
		String[] command = new String[args.length + 4];
		command[0] = System.getProperty("java.home") + "/bin/java";
		command[1] = "-cp";
		command[2] = System.getProperty("java.class.path");
		command[3] = main;
		System.arraycopy(args, 0, command, 4, args.length);
		Process process = new ProcessBuilder(command).directory(new File("ner")).inheritIO().start();
		assertEquals(main, 0, process.waitFor());
	}

	@Test
	public void eventSentencePredictorScoresEachSentence() throws Exception {
		String train = EventExtractionTest.copyCorpus("train", "jobs-sent");
		String dev = EventExtractionTest.copyCorpus("dev", "jobs-sent");
		EventSentenceLearner.main(new String[] { train });
		EventExtractionTest.train(train, "sent.");
		EventSentencePredictor.main(new String[] { train, dev });
		String sentences = read(dev + "PMID-1002.event.sent.so.gz");
		assertTrue(sentences, sentences.startsWith("0\t34\tSentence\tconfidence=\""));
		assertTrue(sentences, sentences.contains("\n35\t54\tSentence\tconfidence=\""));
	}

	@Test
	public void goldMetaKnowledgePredictorScoresTheGoldEvents() throws Exception {
		String train = EventExtractionTest.copyCorpus("train", "jobs-meta");
		String dev = EventExtractionTest.copyCorpus("dev", "jobs-meta");
		GoldMetaKnowledgeLearner.main(new String[] { train });
		EventExtractionTest.train(train, "meta.");
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			GoldMetaKnowledgePredictor.main(new String[] { train, dev });
		} finally {
			System.setOut(out);
		}
		assertTrue(printed.toString(), printed.toString().contains("Negative@Polarity correct: 1.000000 / 1.000000"));
		assertTrue(printed.toString(), printed.toString().contains("Total correct: 3.000000 / 3.000000"));
	}
}
