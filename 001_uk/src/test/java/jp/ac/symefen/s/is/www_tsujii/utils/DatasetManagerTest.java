/*
 * Checks that DatasetManager.main prints the ids two dataset directories share, capturing standard
 * output while it runs.
 */
package jp.ac.symefen.s.is.www_tsujii.utils;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;

public class DatasetManagerTest {

	@Test
	public void printsTheIdsTwoDatasetsShare() throws Exception {
		Path aimed = Files.createTempDirectory("Aimed");
		Path genia = Files.createTempDirectory("Genia");
		Files.createFile(aimed.resolve("abstract123.txt"));
		Files.createFile(aimed.resolve("abstract7.txt"));
		// abstract123.txt and 123.xml share the id 123, while 7 is only in the first directory.
		Files.createFile(genia.resolve("123.xml"));
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			DatasetManager.main(new String[] { aimed.toString(), genia.toString() });
		} finally {
			// Standard output is restored even if main throws.
			System.setOut(out);
		}
		// Temporary directory names carry random suffixes, so the expected line is built from the
		// actual names.
		String names = aimed.getFileName() + " & " + genia.getFileName();
		assertTrue(printed.toString("UTF-8"), printed.toString("UTF-8").contains(names + " [123]"));
	}
}
