/*
 * Tests two HPSG jobs. The first converts XML derivations into serialized HPSGDerivationTree files
 * filed under treebank numbers. The second crawls lexical entries from a local grammar server,
 * then saves, converts and filters them. The crawl tests need a display and are skipped when
 * headless. They start the grammar server on the fixed ports 27119 and 27120 and set the static
 * LexicalEntry.lexEntryDir.
 */
package treebank.hpsg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import calbezo.data.CrawlScheduler;

import grammarserver.GrammarServer;

import treebank.DerivationNode;
import treeviewer.hpsg.SimpleFeatureFilter;

/**
 * LiLFeS XML derivations matched to treebank trees and stored; lexical entries crawled from
 * the (stand-in) grammar server, split per lexeme and filtered.
 */
public class HPSGJobsTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	private static final File RESOURCES = new File("src/test/resources/treebank");

	@Test
	public void xml2hpsgStoresDerivationsUnderTheirTreebankNumbers() throws Exception {
		// This property is set inside the test, so it stays set for any test that runs after this
		// one in the same JVM.
		System.setProperty("treebank.dir", new File(RESOURCES, "wsj").getPath());
		File out = temp.newFolder("hpsg");
		LilfesXML2XMLFeatureStructure.main(new String[] { "-xml2hpsg", new File(RESOURCES, "hpsg/02-21.xml").getPath(), out.getPath() });
		// The derivations are stored as 2/2-0 and 2/2-1, which the test reads as the first and
		// second derivations.
		HPSGDerivationTree second = (HPSGDerivationTree) CrawlScheduler.loadObject(new File(out, "2/2-1.HPSGDerivationTree"), true);
		assertNotNull(second);
		List<String> words = new ArrayList<String>();
		// Each leaf's user object is a feature structure, and its INPUT feature gives the surface
		// word.
		for (Object leaf : second.getRoot().getLeafNodes()) {
			HPSGFeatureStructure sign = (HPSGFeatureStructure) ((DerivationNode<?>) leaf).getUserObject();
			words.add(sign.searchFeature("INPUT").getNonReferringValue().toString());
		}
		assertEquals("[The, dog, saw, a, big, cat]", words.toString());
		HPSGDerivationTree first = (HPSGDerivationTree) CrawlScheduler.loadObject(new File(out, "2/2-0.HPSGDerivationTree"), true);
		Feature shared = ((HPSGFeatureStructure) first.getRoot().getUserObject()).searchFeature("SUBJ_INDEX");
		assertEquals("index", shared.getNonReferringValue().toString());
	}

	/** Window test (needs a display: run under xvfb-run -a). */
	@Test
	public void crawlConvertAndFilterLexicalEntries() throws Exception {
		// Assume skips the test on a headless machine instead of failing it.
		Assume.assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
		GrammarServer.main(new String[] { "27119" });
		LexicalEntry.lexEntryDir = temp.newFolder("lexentries");
		// The URL prefix and the two numbers 913 and 915 go to the crawler, and the saved set then
		// holds entries 913 and 914.
		LexicalEntry.main(new String[] { "http://127.0.0.1:27119/cgi-lilfes/moriv?page=grammar:display&lexentry=", "913", "915" });
		@SuppressWarnings("unchecked")
		TreeSet<LexicalEntry> entries = (TreeSet<LexicalEntry>) CrawlScheduler.loadObject(
				new File(LexicalEntry.lexEntryDir, "ArrayList.LexicalEntry"), false);
		assertEquals("[vi[np]_913, vp[npVP]_914]", entries.toString());
		LexicalEntry.main(new String[] { "-convert" });
		LexicalEntry entry = LexicalEntry.loadLexicalEntry("vp[npVP]_914");
		// Disposes the windows the run opened, so none stay open after the test.
		for (Frame frame : Frame.getFrames()) frame.dispose();

		// With true, paths listed in the first array are dropped. The assertions show that PHON
		// and CONT are gone while HEAD is kept.
		SimpleFeatureFilter filter = new SimpleFeatureFilter(true, new String[][] { { "PHON" } },
				new String[][] { { "CONT" } });
		List<String> accepted = new ArrayList<String>();
		for (Feature feature : filter.pickAcceptedFeatures(entry)) accepted.add(String.valueOf(feature.getType()));
		assertFalse(accepted.contains("PHON"));
		assertFalse(accepted.contains("CONT"));
		assertTrue(accepted.contains("HEAD"));
		// With false and the single path SYNSEM CAT HEAD, only the HEAD feature is accepted.
		SimpleFeatureFilter only = new SimpleFeatureFilter(false, new String[][] { { "SYNSEM", "CAT", "HEAD" } }, new String[0][]);
		assertEquals("HEAD:verb", only.pickAcceptedFeatures(entry).toString().replaceAll("[\\[\\]]", ""));
	}

	/** Window test: an entry the server has no page for is skipped, and the crawl goes on and saves. */
	@Test(timeout = 60000)
	public void crawlSkipsAnEntryWithoutAFeatureStructure() throws Exception {
		Assume.assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
		GrammarServer.main(new String[] { "27120" });
		LexicalEntry.lexEntryDir = temp.newFolder("lexentries");
		// With the range -1 to 1, the saved set holds only the entry numbered 0.
		LexicalEntry.main(new String[] { "http://127.0.0.1:27120/cgi-lilfes/moriv?page=grammar:display&lexentry=", "-1", "1" });
		for (Frame frame : Frame.getFrames()) frame.dispose();
		assertEquals("[n[D]_0]", String.valueOf(CrawlScheduler.loadObject(
				new File(LexicalEntry.lexEntryDir, "ArrayList.LexicalEntry"), false)));
	}
}
