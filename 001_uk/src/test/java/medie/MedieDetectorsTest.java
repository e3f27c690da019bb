package medie;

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
 * target made of the dev document and a gene-NER layer, with the models of the event chain.
 */
public class MedieDetectorsTest {

	private static void gzip(String text, String file) throws Exception {
		try (OutputStream out = new GZIPOutputStream(new FileOutputStream(file))) {
			out.write(text.getBytes("UTF-8"));
		}
	}

	@Test
	public void detectsEventsWithHedgesAndMetaKnowledge() throws Exception {
		String models = EventExtractionTest.models();
		String dev = "test/Train/dev/PMID-1002";
		new File("target/medie").mkdirs();
		String target = "target/medie/PMID-1002";
		Files.copy(new File(dev + ".txt").toPath(), new File(target + ".txt").toPath(),
				java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		gzip(Files.readString(new File(dev + ".split.enju.so").toPath()), target + ".enju-so.gz");
		gzip(Files.readString(new File(dev + ".split.gdep.so").toPath()), target + ".gdep-so.gz");
		StringBuilder genes = new StringBuilder();
		for (String line : Files.readAllLines(new File(dev + ".split.gold.so").toPath()))
			if (line.contains("\tProtein\t"))
				genes.append(line).append('\n');
		gzip(genes.toString(), target + ".gene-ne-so.gz");

		Config config = new Config("ner/config/Config.txt");
		MedieUtils.setMedieConfig(config);
		config.setTrainFolder(models);
		new TriggerDetector(config, target).run();
		new PairDetector(config, target).run();
		new EventDetector(config, target).run();
		new MetaKnowledgeDetector(config, target).run();

		StringBuilder events = new StringBuilder();
		FileAccessor.newReader(target + ".event-so.gz").lines().forEach(l -> events.append(l).append('\n'));
		assertTrue(events.toString(), events.toString().contains(
				"39\t44\tEvent\tid=\"event-3\" trigger=\"trigger-3\" Theme=\"T3\" Theme2=\"T4\""));
		assertTrue(events.toString(), events.toString().contains("Negation=\"true\" Polarity=\"Negative\""));
		assertTrue(events.toString(), events.toString().contains("Cause=\"T1\" Theme=\"trigger-2\""));
	}
}
