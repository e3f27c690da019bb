/*
 * Runs the classifier programs that are not part of the event chain, each on its own copy of the
 * shipped corpus made by EventExtractionTest.copyCorpus. Some mains run inside this JVM. Those
 * that read a config from their working directory run through the run helper as child processes
 * started in that folder. Learners write train.txt.gz files, EventExtractionTest.train turns them
 * into models, and the predictors' output files or printed text are then checked.
 */
package cui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;

import io.FileAccessor;

/**
 * The jobs beside the event chain, each on its own copy of the shipped corpus: dictionary
 * triggers, entity, structured entity, event sentence and gold meta-knowledge classifiers, and
 * the cross-validation of relation extraction.
 */
public class ClassifierJobsTest {

	/**
	 * Reads a whole file into a string, ending every line with '\n'. FileAccessor is also used to
	 * read the .gz outputs.
	 */
	private static String read(String file) {
		StringBuilder text = new StringBuilder();
		FileAccessor.newReader(file).lines().forEach(l -> text.append(l).append('\n'));
		return text.toString();
	}

	@Test
	public void dictionaryTriggerPredictorTagsTheTrainClues() throws Exception {
		// Separate target folders keep each test's outputs apart from the other tests.
		String train = EventExtractionTest.copyCorpus("train", "jobs-dict");
		String dev = EventExtractionTest.copyCorpus("dev", "jobs-dict");
		GoldClueExtractor.main(new String[] { train });
		DictionaryTriggerPredictor.main(new String[] { train, dev });
		String ne = read(dev + "PMID-1002.split.ne.so");
		// The Binding trigger "binds" at 39–44 is expected with confidence 1.0.
		assertTrue(ne, ne.contains("39\t44\tBinding\tconfidence=\"1.0\""));
		// The file is expected to hold exactly three lines.
		assertEquals(3, ne.split("\n").length);
	}

	/**
	 * The entity taggers read ner/config/Config.txt, so they run from 001_uk/ner/ as the README
	 * says, each on its own copy of the corpus.
	 */
	@Test
	public void entityTaggersFindTheProteins() throws Exception {
		// Each prefix joined with "EntityLearner" or "EntityPredictor" gives a class name, for
		// example cui.StructuredEntityLearner.
		for (String pkg : new String[] { "cui.", "ipsj.Structured", "cui.Structured" }) {
			// The prefix, dot included, becomes part of the folder name, so each tagger gets its
			// own copy.
			String train = EventExtractionTest.copyCorpus("train", "jobs-" + pkg);
			String dev = EventExtractionTest.copyCorpus("dev", "jobs-" + pkg);
			// This runs in a child process because a JVM cannot change its own working directory,
			// and ner/config/Config.txt is found relative to it.
			run("ner", "cui.GoldClueExtractor", train);
			run("ner", pkg + "EntityLearner", train);
			// Training can run in this JVM because copyCorpus returns absolute paths.
			EventExtractionTest.train(train, "ner.");
			run("ner", pkg + "EntityPredictor", train, dev);
			String proteins = read(dev + "PMID-1002.event.prot.so.gz");
			assertTrue(pkg + proteins, proteins.contains("35\t38\tProtein\tconfidence="));
			assertTrue(pkg + proteins, proteins.contains("48\t53\tProtein\tconfidence="));
		}
	}

	/** Runs a main in its own process from the given folder, and returns what it printed. */
	private static String run(String folder, String main, String... args) throws Exception {
		// The command is the java launcher of the running JVM, the same class path, the main
		// class, and then the arguments.
		String[] command = new String[args.length + 4];
		command[0] = System.getProperty("java.home") + "/bin/java";
		command[1] = "-cp";
		command[2] = System.getProperty("java.class.path");
		command[3] = main;
		System.arraycopy(args, 0, command, 4, args.length);
		// Error output is merged into standard output, so a failing program's messages appear in
		// the assertion message.
		Process process = new ProcessBuilder(command).directory(new File(folder)).redirectErrorStream(true).start();
		// All output is read before waitFor, so the child cannot block on a full pipe.
		String printed = new String(process.getInputStream().readAllBytes());
		// A non-zero exit code fails the test and shows the main class and its output.
		assertEquals(main + printed, 0, process.waitFor());
		return printed;
	}

	/** Ten folds of one document each, five with an interaction; run from 001_uk/ppi/. */
	@Test
	public void relationExtractionEvaluatorCrossValidates() throws Exception {
		// The corpus is copied again into a fixed folder under target, with existing files
		// replaced.
		File corpus = new File("target/jobs-ppi");
		for (String name : new String[] { "LLL.txt", "LLL.split.gold.so", "LLL.split.enju.so", "LLL.split.gdep.so" }) {
			new File(corpus, "LLL").mkdirs();
			Files.copy(new File("test/ppi/" + name).toPath(), new File(corpus, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		// Ten folds, test-1 to test-10, are copied into the LLL subfolder.
		for (int i = 1; i <= 10; i++) {
			Files.copy(new File("test/ppi/LLL/test-" + i).toPath(), new File(corpus, "LLL/test-" + i).toPath(),
					StandardCopyOption.REPLACE_EXISTING);
		}
		String path = corpus.getAbsolutePath() + "/";
		// The arguments are the corpus folder, the fold folder and the absolute path of
		// test/ppi/WR, and the child runs from ppi/.
		String printed = run("ppi", "cui.RelationExtractionEvaluator", path, path + "LLL",
				new File("test/ppi/WR").getAbsolutePath() + "/");
		// Splitting on the perfect-fold line and subtracting one counts its occurrences, here
		// five, as long as output follows the last one.
		assertEquals(printed, 5, printed.split("TP:1.0, FP:0.0, FN:0.0").length - 1);
		// This expects 5 positive and 5 negative folds with F 0.5 and AUC 0.5.
		assertTrue(printed, printed.contains("POS:5, NEG:5\nF:0.5, AUC:0.5"));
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
		// The predictor prints its scores, so System.out is swapped for a buffer and restored in
		// finally, even if main throws.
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
