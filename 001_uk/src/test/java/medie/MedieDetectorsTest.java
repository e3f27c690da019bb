/*
 * Builds a MEDIE target under target/medie from a dev document. Its text is copied, its Enju and
 * GDEP stand-off files are gzipped, and a gene layer is made from the gold protein lines. A Config
 * is registered with MedieUtils and pointed at the trained models before the four detectors run on
 * the target prefix. The test then checks the gzipped event output, runs SnippetExtractor and the
 * four self-training learners over target/medie, and checks their gzipped files.
 */
package medie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.zip.GZIPOutputStream;

import org.junit.Test;

import config.Config;
import cui.EventExtractionTest;
import io.FileAccessor;

/**
 * Runs the MEDIE detectors in their order (trigger, pair, event, meta-knowledge) on a MEDIE
 * target made of the dev document and a gene-NER layer, with the models of the event chain;
 * then SnippetExtractor and the self-training learners on their output.
 */
public class MedieDetectorsTest {

	private static void gzip(String text, String file) throws Exception {
		// Closing the stream through try-with-resources writes the gzip trailer before the file is
		// read.
		try (OutputStream out = new GZIPOutputStream(new FileOutputStream(file))) {
			out.write(text.getBytes("UTF-8"));
		}
	}

	@Test
	public void detectsEventsWithHedgesAndMetaKnowledge() throws Exception {
		String models = EventExtractionTest.models();
		String dev = "test/Train/dev/PMID-1002";
		new File("target/medie/medline12n0001").mkdirs();
		// Every file of the target shares this prefix and differs only in its suffix.
		String target = "target/medie/medline12n0001/medline12n0001";
		Files.copy(new File(dev + ".txt").toPath(), new File(target + ".txt").toPath(),
				java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		gzip(Files.readString(new File(dev + ".split.enju.so").toPath()), target + ".enju-so.gz");
		gzip(Files.readString(new File(dev + ".split.gdep.so").toPath()), target + ".gdep-so.gz");
		StringBuilder genes = new StringBuilder();
		// Only gold Protein lines are kept; their T ids become entity ids and each line gets type
		// gene_prod, so the events below refer to entity-1 and so on.
		for (String line : Files.readAllLines(new File(dev + ".split.gold.so").toPath()))
			if (line.contains("\tProtein\t"))
				genes.append(line.replaceFirst("id=\"T", "id=\"entity-")).append(" type=\"gene_prod\"\n");
		gzip(genes.toString(), target + ".gene-ne-so.gz");

		Config config = new Config("ner/config/Config.txt");
		// The config is registered before any detector is made, and its training folder is the
		// model directory.
		MedieUtils.setMedieConfig(config);
		config.setTrainFolder(models);
		new TriggerDetector(config, target).run();
		new PairDetector(config, target).run();
		new EventDetector(config, target).run();
		new MetaKnowledgeDetector(config, target).run();

		// Event lines are tab-separated begin, end, type and attributes; event-3 must span 39-44
		// with two themes.
		StringBuilder events = new StringBuilder(read(target + ".event-so.gz"));
		assertTrue(events.toString(), events.toString().contains(
				"39\t44\tEvent\tid=\"event-3\" trigger=\"trigger-3\" Theme=\"entity-3\" Theme2=\"entity-4\""));
		assertTrue(events.toString(), events.toString().contains("Negation=\"true\" Polarity=\"Negative\""));
		assertTrue(events.toString(), events.toString().contains("Cause=\"entity-1\" Theme=\"trigger-2\""));

		utils.SnippetExtractor.main(new String[] { "target/medie", "1", "target/medie/corpus." });
		feature.SelfTriggerLearner.main(new String[] { "target/medie/corpus" });
		feature.SelfEventLearner.main(new String[] { "target/medie/corpus" });
		feature.SelfAttrLearner.main(new String[] { "target/medie/corpus" });
		feature.SelfEdgeLearner.main(new String[] { "target/medie/corpus" });
		assertTrue(read("target/medie/corpus.selfedges.labels.txt.gz").contains("RtoL:Cause\t"));
		assertTrue(read("target/medie/corpus.selfattrs.labels.txt.gz").contains("Negation:true;Polarity:Negative;\t"));
		// Three lines, since split drops the empty entry after the final newline.
		assertEquals(3, read("target/medie/corpus.selfevents.train.txt.gz").split("\n").length);
		// The trigger "binds" between its contexts "IL6 . IL6" and "to gp130 .".
		assertTrue(read("target/medie/corpus.selftrigs.features.txt.gz").contains("binds_m:to:gp130:3\t"));
	}

	private static String read(String file) {
		// Each line read is followed by a newline, so splitting on newline gives one entry per
		// line.
		StringBuilder text = new StringBuilder();
		FileAccessor.newReader(file).lines().forEach(l -> text.append(l).append('\n'));
		return text.toString();
	}
}
