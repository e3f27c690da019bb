/*
 * Writes sentence files into temporary folders, runs the tagger wrapper in this JVM and both
 * dependency-parser wrappers in child JVMs whose working folder is ../stubs/bin, and checks the
 * .pos, .gdep.out and .gdep.so files written beside the inputs. It also converts a meta-knowledge
 * XML file to txt, a1 and a2 files, then to an ann file.
 */
package utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import utils.metaknowledge.ConvertA12;
import utils.metaknowledge.ConvertANN;

/**
 * Tags and parses split sentence files with the tagger and parser programs (the stand-ins in
 * stubs/bin), and converts a GENIA meta-knowledge XML file.
 */
public class ToolProgramsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String read(File dir, String name) throws Exception {
		return Files.readString(new File(dir, name).toPath());
	}

	@Test
	public void tagsAndParsesSplitFiles() throws Exception {
		File dir = tmp.newFolder("split");
		Files.writeString(new File(dir, "a.split.txt").toPath(), "IL6 binds to gp130.\n");
		Files.writeString(new File(dir, "b.split.txt").toPath(), "It is phosphorylated.\n");

		// The tagger path is relative to the test's own working folder.
		SteppProcess.main(new String[] { "../stubs/bin/stepp", dir.getPath() });
		assertEquals("IL6/NNP binds/VBZ to/TO gp130/NN ./.\n", read(dir, "a.split.pos.txt"));

		// gp130 spans 13 to 18 in "IL6 binds to gp130."; the template holds 48 to 53 and is
		// rewritten before each check.
		String gp130 = "48\t53\tword id=\"g0_3\" pos=\"NN\" base=\"gp130\" head=\"g0_2\" dep=\"PMOD\"\n";
		// The absolute path lets the child JVM, running in another folder, find the split files.
		MainRunner.run(new File("../stubs/bin"), "utils.GDepProcess", dir.getAbsolutePath());
		assertTrue(read(dir, "a.split.gdep.out").startsWith("1\tIL6\til6\tB-NP\tNNP\tO\t2\tSUB\n2\tbinds\tbind\tB-VP\tVBZ\tO\t0\tROOT\n"));
		assertTrue(read(dir, "a.split.gdep.so").contains(gp130.replace("48\t53", "13\t18")));

		// Deleted so the next check reads the file GDepProcess2 writes, not the one GDepProcess
		// left.
		new File(dir, "a.split.gdep.so").delete();
		MainRunner.run(new File("../stubs/bin"), "utils.GDepProcess2", dir.getAbsolutePath());
		assertTrue(read(dir, "a.split.gdep.so").contains(gp130.replace("48\t53", "13\t18")));
		// Splitting after each newline keeps it at the end of its line; the first word of b starts
		// at 0.
		assertEquals("0\t2\tword id=\"g0_0\" pos=\"PRP\" base=\"it\" head=\"g0_1\" dep=\"SUB\"\n", read(dir, "b.split.gdep.so").split("(?<=\n)")[0]);
	}

	/** A file of several lines goes to the parser as one text, its lines apart. */
	@Test
	public void parsesAFileOfSeveralLinesWithTheWordsOfEachLine() throws Exception {
		File dir = tmp.newFolder("lines");
		Files.writeString(new File(dir, "c.split.txt").toPath(), "IL6 signalling\ngp130 binds IL6.\n");
		MainRunner.run(new File("../stubs/bin"), "utils.GDepProcess2", dir.getAbsolutePath());
		String so = read(dir, "c.split.gdep.so");
		// Offsets run over the whole file: signalling is 4 to 14, the newline is at 14, and gp130
		// on the next line is 15 to 20, numbered g0_1 and g0_2 within one text.
		assertTrue(so, so.contains("\n4\t14\tword id=\"g0_1\"") && so.contains("\n15\t20\tword id=\"g0_2\""));
	}

	@Test
	public void convertsMetaKnowledgeXml() throws Exception {
		File dir = tmp.newFolder("xml");
		// The XML file is found relative to the test's working folder.
		Files.copy(new File("test/metaknowledge/PMID-1001.xml").toPath(), new File(dir, "PMID-1001.xml").toPath());
		ConvertA12.main(new String[] { dir.getPath() });
		assertEquals("TNF induces IL6\nWe show that TNF may increase the expression of IL6.\n", read(dir, "PMID-1001.txt"));
		assertTrue(read(dir, "PMID-1001.a1").contains("T4\tProtein_molecule 29 32\tTNF\n"));
		String a2 = read(dir, "PMID-1001.a2");
		// Each cue is a T entity followed by an A line tying event E3 to its cue class.
		assertTrue(a2.contains("T8\tL2-Cue 33 36\tmay\nA11\tCL E3 L2\nT9\tAnalysis-Cue 19 23\tshow\nA12\tKT E3 Analysis\n"));
		assertTrue(a2.endsWith("E3\tPositive_regulation:T7 Theme:E2 Cause:T4 Cue:T8 Cue:T9\n"));

		ConvertANN.main(new String[] { dir.getPath() });
		String ann = read(dir, "PMID-1001.ann");
		// In the ann output TNF becomes T3 where the a1 file had T4, and E3's Cause follows the
		// new number.
		assertTrue(ann.contains("E3\tPositive_regulation:T7 Theme:E2 Cause:T3 Cue:T8 Cue:T9\n"));
		assertTrue(ann.endsWith("T3\tProtein_molecule 29 32\tTNF\nT4\tProtein_molecule 64 67\tIL6\n"));
	}
}
