/*
 * Copies the test/Coref folder into a temporary directory and runs the coreference programs there
 * through MainRunner. It then compares the standoff files they write, or what they print, with
 * exact expected text. Each test gets a fresh copy, so files written by one test do not affect
 * another.
 */
package coref;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import utils.MainRunner;

/**
 * Runs the coreference programs from their mains, as the README does: in a copy of test/Coref, whose
 * config/Config.txt they read from the working directory.
 */
public class CorefProgramsTest {
	/**
	 * JUnit creates and deletes this folder around each test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File work;

	@Before
	public void copyCorpus() throws IOException {
		// The copy goes straight into the temporary root, so config/Config.txt ends up where the
		// programs look for it.
		work = tmp.getRoot();
		Path from = new File("test/Coref").toPath();
		try (Stream<Path> paths = Files.walk(from)) {
			// The stream's iterator is used in a for-each loop so that the IOException from
			// copying can reach the caller, which a lambda would not allow.
			for (Path path : (Iterable<Path>) paths::iterator) {
				// The relative path is resolved as a string. For the starting folder itself it is
				// empty and resolves to the root, which already exists.
				Path to = work.toPath().resolve(from.relativize(path).toString());
				if (Files.isDirectory(path)) {
					Files.createDirectories(to);
				} else {
					// No replace option is given, which works because the target folder starts
					// empty.
					Files.copy(path, to);
				}
			}
		}
	}

	private String run(String mainClass, String... args) throws Exception {
		// The programs run with the copy as their working directory and relative paths such as
		// "train/".
		return MainRunner.run(work, mainClass, args);
	}

	private String read(String name) throws IOException {
		return Files.readString(new File(work, name).toPath());
	}

	@Test
	public void minersLinkPronounsAndDeterminersToAntecedents() throws Exception {
		// The miner writes T entries for the mentions and R relations that link anaphora (It, This
		// protein) to their antecedents.
		run("coref.CorefMiner", "train/");
		assertEquals("T1000\tExp\t0 5\tTRAF2\nT1001\tExp\t18 20\tIt\nT1002\tExp\t31 35\tNFkB\nT1003\tExp\t37 49\tThis protein\n"
				+ "R1\tCoref Anaphora:T1001 Antecedent:T1000\nR2\tCoref Anaphora:T1003 Antecedent:T1002\n",
				read("train/PMID-2001.split.a2co"));
		assertEquals("18\t20\tProtein id=\"TC1\" Equiv=\"T1\" \n37\t49\tProtein id=\"TC2\" Equiv=\"T3\" \n",
				read("train/PMID-2001.split.coref.ne.so"));

		run("brasanix.CorefMiner", "dev/");
		assertEquals("T100000\tExp\t0 3\tIL6\nT100001\tExp\t17 19\tIt\nR1\tCoref Anaphora:T100001 Antecedent:T100000\t[T1]\n",
				read("dev/PMID-2003.split.a2co"));
	}

	@Test
	public void learnersTrainModelsThatPredictTheLink() throws Exception {
		for (String variant : new String[] { "coref", "brasanix" }) {
			run(variant + ".AnaphoraResolutionLearner", "train/");
			assertTrue(new File(work, "train/coref.train.txt.gz").length() > 0);
			run("liblinear.Train", "-s", "0", "-c", "10", "train/coref.train.txt.gz", "train/coref.model.gz");
			run(variant + ".AnaphoraResolutionPredictor", "train/", "dev/");
			// Both variants must write the same dev output. Each loop pass overwrites the shared
			// train and model files, so the learner and predictor of the same variant are the ones
			// paired.
			assertEquals(variant, "T1001\tExp\t0 3\tIL6\nT1000\tExp\t17 19\tIt\nR1\tCoref Anaphora:T1000 Antecedent:T1001\t[T1]\n",
					read("dev/PMID-2003.split.a2co"));
		}
	}

	@Test
	public void shortestPathJoinsTheKeywords() throws Exception {
		// The expected output has one line per input line. A sentence with both keywords gives the
		// path length, the path and the highlighted sentence, and one without them gives -1.
		assertEquals("3\t( microsoft/NN <-verb_arg12:arg1 sue/VBZ verb_arg12:arg2-> apple/NN )\t"
				+ "<b><font color=\"red\">Microsoft</font></b> <b>sues</b> <b><font color=\"red\">Apple</font></b>.\n"
				+ "-1\t( CANNOT_FIND_ENTITIES )\n", run("enju.ExtractShortestPath", "enju/microsoft.txt", "enju/microsoft.enju.so"));
	}
}
