package cui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

/**
 * Runs the event-extraction chain of the README through the programs' mains on a copy of the
 * shipped corpus: the learners, liblinear.Train, and the predictors on the train and dev folders.
 */
public class EventExtractionTest {
	private static String train, dev;

	/** Copies a folder of the shipped corpus (test/Train/name/) to target/into/name/. */
	public static String copyCorpus(String name, String into) throws Exception {
		File folder = new File("target/" + into + "/" + name);
		folder.mkdirs();
		for (File file : new File("test/Train/" + name).listFiles()) {
			if (file.getName().matches("PMID-\\d+\\.(txt|a2|split\\.(gold|enju|gdep)\\.so)"))
				Files.copy(file.toPath(), new File(folder, file.getName()).toPath(),
						java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		}
		return folder.getAbsolutePath() + "/";
	}

	/** Trains every model file of the given prefix that a learner left in the folder. */
	public static void train(String folder, String prefix) throws Exception {
		for (File file : new File(folder).listFiles()) {
			String name = file.getPath();
			if (file.getName().startsWith(prefix) && name.endsWith("train.txt.gz"))
				liblinear.Train.main(new String[] { "-c", "10", "-B", "1", name, name.replace("train.txt.gz", "model.gz") });
		}
	}

	/** The train folder with every model of the chain, trained once for all tests. */
	public static synchronized String models() throws Exception {
		if (train != null)
			return train;
		String t = copyCorpus("train", "event-chain");
		dev = copyCorpus("dev", "event-chain");
		GoldClueExtractor.main(new String[] { t });
		NamedEntityLearner.main(new String[] { t });
		train(t, "ne.");
		NamedEntityPredictor.main(new String[] { t, t });
		NamedEntityPredictor.main(new String[] { t, dev });
		BinaryEventLearner.main(new String[] { t });
		train(t, "binary.");
		ipsj.BinaryEventPredictor.main(new String[] { t, t });
		ipsj.BinaryEventPredictor.main(new String[] { t, dev });
		ComplexEventLearner.main(new String[] { t });
		train(t, "complex.");
		ComplexEventPredictor.main(new String[] { t, t });
		ComplexEventPredictor.main(new String[] { t, dev });
		EventHedgeLearner.main(new String[] { t });
		train(t, "hedge.");
		train(t, "meta.");
		train = t;
		return train;
	}

	@Test
	public void predictsEventsHedgesAndMetaKnowledgeOfDevCorpus() throws Exception {
		String models = models();
		EventHedgePredictor.main(new String[] { models, dev });
		List<String> a2 = Files.readAllLines(new File(dev + "PMID-1002.split.a2t1").toPath());
		assertTrue(a2.toString(), a2.containsAll(List.of(
				"T1003\tBinding 39 44\tbinds",
				"E1\tPositive_regulation:T1001 Cause:T1 Theme:E2",
				"E2\tGene_expression:T1002 Theme:T2",
				"E3\tBinding:T1003 Theme:T3 Theme2:T4",
				"M1\tNegation E3",
				"A1\tPolarity E1 Positive",
				"A3\tPolarity E3 Negative")));
		assertEquals(10, a2.size());
	}

	@Test
	public void predictorReadsFileBasesFromStandardInputUntilItsEnd() throws Exception {
		String models = models();
		File ne = new File(dev + "PMID-1002.split.ne.so");
		ne.delete();
		InputStream in = System.in;
		System.setIn(new ByteArrayInputStream(("\n" + dev + "PMID-1002\n").getBytes()));
		try {
			NamedEntityPredictor.main(new String[] { models });
		} finally {
			System.setIn(in);
		}
		assertTrue(Files.readString(ne.toPath()).contains("39\t44\tBinding\tconfidence="));
	}

	@Test
	public void wordRatedNegativeByTheTriggerStepIsNoTrigger() throws Exception {
		config.Config config = new config.Config("config/Config.txt");
		config.setTrainFolder(models());
		standoff.node.Document doc = new ipsj.BinaryEventPredictor(config, dev) {
			standoff.node.Document read() { return constructDocument(dev + "PMID-1002"); }
		}.read();
		doc.createEventNodePairs();
		java.util.Set<String> triggers = new java.util.TreeSet<>();
		doc.getEventNodePairs().values().forEach(pairs -> pairs.forEach(p -> triggers.add(p.getTrigger().toString())));
		// "the" is rated NEGATIVE (about 0.7), its best event type only about 0.27
		assertTrue(triggers.toString(), triggers.contains("\"induces\""));
		assertFalse(triggers.toString(), triggers.contains("\"the\""));
	}

	/** Every gold pair of the dev document is predicted, so none of them also counts as missed. */
	@Test
	public void pairEvaluationCountsEachGoldPairOnce() throws Exception {
		config.Config config = new config.Config("config/Config.txt");
		config.setTrainFolder(models());
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			new ipsj.BinaryEventPredictor(config, dev) {
				{
					processDocument(constructDocument(dev + "PMID-1002"), new BufferedWriter(new StringWriter()));
					results.print();
				}
			};
		} finally {
			System.setOut(out);
		}
		assertTrue(printed.toString(), printed.toString().contains("Total correct: 7.000000 / 7.000000"));
	}
}
