/*
 * Builds Documents through DocumentReader, ParseResultReader, ResultReader and StandOffReader as
 * the event programs do. The first test copies one train document into a temporary folder, has
 * GoldClueExtractor write its event types, and reads text, gold standoff and the enju parse into
 * one Document. It then checks sentences, proteins, events and the labelled event node pairs. The
 * other tests write small text and standoff files to check offsets far into the text, documents
 * without results and blank lines.
 */
package io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import config.Config;
import cui.GoldClueExtractor;
import relation.Event;
import relation.EventNodePair;
import standoff.Offset;
import standoff.node.Document;

/**
 * Reads the shipped train corpus (test/Train/train/) into a Document as the event programs do,
 * after GoldClueExtractor has written the event types of a copy of it.
 */
public class DocumentReaderTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void readsCorpusIntoDocument() throws IOException {
		// Only the text, gold and enju files are copied, so GoldClueExtractor's output is the only
		// other file in the folder.
		File train = tmp.newFolder("train");
		for (String name : new String[] { "PMID-1001.txt", "PMID-1001.split.gold.so", "PMID-1001.split.enju.so" }) {
			Files.copy(new File("test/Train/train/" + name).toPath(), new File(train, name).toPath());
		}
		String folder = train.getPath() + "/";
		GoldClueExtractor.main(new String[] { folder });

		Config config = new Config("config/Config.txt");
		config.setTrainFolder(folder);
		// The train folder holds one document, so exactly one file base is expected.
		List<String> bases = config.getFileBaseList(folder);
		assertEquals(1, bases.size());
		String base = bases.get(0);

		// The text file name comes from the config suffix, and the gold standoff name is given
		// directly.
		DocumentReader reader = new DocumentReader(config, base + config.getTxtFile(), base + ".split.gold.so");
		Document doc = reader.getNextDocument();
		reader.close();
		ParseResultReader parseReader = new ParseResultReader(config,
				base + config.getParserConfig("enju").getFileName(), "enju");
		// The parse result is added to the Document that was just read, so that document must be
		// read first.
		parseReader.addResult(doc);
		parseReader.close();
		// organizeChildren runs after both readers have added their nodes, and only then are
		// sentences and proteins checked.
		doc.organizeChildren();

		assertEquals(2, doc.getSentences().size());
		assertEquals("TRAF2 binds to CD40.", doc.getSentences().get(1).getString());
		assertEquals(4, doc.getAllProteins().size());
		assertEquals(new TreeSet<String>(List.of("T1", "T2", "T3", "T4")), doc.getNamedEntityMap().keySet());

		// Event node pairs are built only after the children are organized.
		doc.createAllEventNodePairs();
		Set<String> events = new TreeSet<String>();
		for (Event event : doc.getEvents()) {
			events.add(event.getEventId() + " " + event.getLabel());
		}
		assertEquals(new TreeSet<String>(List.of("E1 Gene_expression:Theme#Protein",
				"E2 Positive_regulation:Cause#Protein:Theme#Gene_expression",
				"E3 Binding:Theme#Protein:Theme2#Protein")), events);

		Map<String, List<EventNodePair>> pairs = doc.getEventNodePairs();
		Set<String> positives = new TreeSet<String>();
		for (Map.Entry<String, List<EventNodePair>> typePairs : pairs.entrySet()) {
			for (EventNodePair pair : typePairs.getValue()) {
				// Pairs stored under the empty key have no event edge and are kept out of the
				// positives.
				if (!typePairs.getKey().isEmpty()) {
					positives.add(pair.getTrigger().getString() + " " + pair.getRawLabel() + " " + pair.getArgument().getString());
				}
			}
		}
		// Each positive is written as trigger text, raw label and argument text, for example
		// "binds Binding:Theme:Protein CD40".
		assertEquals(new TreeSet<String>(List.of(
				"binds Binding:Theme:Protein TRAF2",
				"binds Binding:Theme:Protein CD40",
				"expression Gene_expression:Theme:Protein Id1",
				"induces Positive_regulation:Cause:Protein IL2",
				"induces Positive_regulation:Theme:Gene_expression expression")), positives);
		// Negative candidates have to exist, and each one's label must contain "::".
		assertTrue("candidates without an edge", pairs.get("").size() > 0);
		for (EventNodePair negative : pairs.get("")) {
			assertTrue(negative.getLabel().contains("::"));
		}
	}

	/** A document whose start lies beyond the reader's buffer still gets its own text. */
	@Test
	public void documentFarIntoTheTextFileGetsItsOwnText() throws IOException {
		// Padding goes on until the text reaches 10000 characters, so the second abstract starts
		// past that point.
		StringBuilder text = new StringBuilder("First abstract.");
		while (text.length() < 10000) {
			text.append(" Padding text between the abstracts.");
		}
		// The appended text begins with a space, so "Second" starts one character after the
		// current end. Its 16 characters then end at start + 16.
		int start = text.length() + 1;
		text.append(" Second abstract.");
		File txt = tmp.newFile("corpus.txt");
		Files.writeString(txt.toPath(), text);
		File so = tmp.newFile("corpus.so");
		// "First abstract." covers 0–15.
		Files.writeString(so.toPath(), "0\t15\tarticle pmid=\"1\"\n"
				+ start + "\t" + (start + 16) + "\tarticle pmid=\"2\"\n");

		DocumentReader reader = new DocumentReader(new Config("ppi/config/Config.txt"), txt.getPath(), so.getPath());
		assertEquals("First abstract.", reader.getNextDocument().getString());
		assertEquals("Second abstract.", reader.getNextDocument().getString());
		reader.close();
	}

	/** A document without results leaves the results of the next document to it. */
	@Test
	public void resultsAfterADocumentWithoutResultsAreRead() throws IOException {
		File txt = tmp.newFile("results.txt");
		Files.writeString(txt.toPath(), "First abstract. Second abstract. Third abstract.");
		File so = tmp.newFile("results.so");
		// The three abstracts cover 0–15, 16–32 and 33–48. T1 falls in the first abstract, T2
		// ("Third") in the third, and nothing in the second.
		Files.writeString(so.toPath(), "0\t15\tarticle pmid=\"1\"\n16\t32\tarticle pmid=\"2\"\n33\t48\tarticle pmid=\"3\"\n");
		File ne = tmp.newFile("results.ne.so");
		Files.writeString(ne.toPath(), "0\t5\tProtein id=\"T1\"\n33\t38\tProtein id=\"T2\"\n");

		Config config = new Config("ppi/config/Config.txt");
		DocumentReader reader = new DocumentReader(config, txt.getPath(), so.getPath());
		ResultReader neReader = new ResultReader(config, ne.getPath(), "NE");
		Document first = reader.getNextDocument();
		neReader.addResult(first);
		// The second document gets no entity, and the T2 line must still be available for the
		// third.
		neReader.addResult(reader.getNextDocument());
		Document third = reader.getNextDocument();
		neReader.addResult(third);
		neReader.close();
		reader.close();
		assertTrue(first.getNodeMap().containsKey(new Offset(0, 5)));
		// Entity nodes are found by their offset pair.
		assertTrue(third.getNodeMap().containsKey(new Offset(33, 38)));
	}

	/** A blank line in a standoff file without document elements is skipped, as elsewhere. */
	@Test
	public void standOffFileWithABlankLineIsReadAsOneDocument() throws IOException {
		File so = tmp.newFile("blank.so");
		// There is a blank line between the two entity lines and no article line.
		Files.writeString(so.toPath(), "0\t5\tProtein id=\"T1\"\n\n10\t14\tProtein id=\"T2\"\n");

		StandOffReader reader = new StandOffReader(new Config("config/Config.txt"), so.getPath());
		Document doc = reader.getNextDocument();
		reader.close();
		// With no document element, the one document runs from the first start offset, 0, to the
		// last end offset, 14.
		assertEquals(0, doc.getStartOffset());
		assertEquals(14, doc.getEndOffset());
	}
}
