/*
 * Builds three databases from small temporary input files through the creators' main methods, then
 * gives a Config their paths and checks the maps and vectors it returns. The second test writes
 * two tiny WordNet index files, extracts them, and opens the result directly as a jdbm tree map
 * named DB.
 */
package utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import config.Config;
import config.ConfigMap;
import jdbm.RecordManagerFactory;

/**
 * Compiles cluster and word-representation files into databases and reads them back through Config;
 * extracts WordNet's related word forms into a database.
 */
public class DatabaseCreatorsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void configReadsCompiledDatabases() throws Exception {
		File clusters = tmp.newFile("clusters.txt");
		// The pair x:1 has a cluster id that is not a number and is absent from the map expected
		// for protein.
		Files.writeString(clusters.toPath(), "protein\t2:200 3:100 x:1\ngene\t5:1.5\n");
		String clusterDB = new File(tmp.getRoot(), "cluster").getPath();
		ClusterDBCreator.main(new String[] { clusters.getPath(), clusterDB });

		File gzDir = tmp.newFolder("phrases");
		// try-with-resources closes the gzip stream, writing its trailer, before the creator reads
		// the folder.
		try (GZIPOutputStream out = new GZIPOutputStream(Files.newOutputStream(new File(gzDir, "a.gz").toPath()))) {
			out.write("bind to\t7\t0.5\t9\t0.25\n".getBytes("UTF-8"));
		}
		String phraseDB = new File(tmp.getRoot(), "phrase").getPath();
		GClusterDBCreator.main(new String[] { gzDir.getPath(), phraseDB });

		File rep = tmp.newFile("rep.txt");
		Files.writeString(rep.toPath(), "protein 0.5 -1 7\n");
		String repDB = new File(tmp.getRoot(), "rep").getPath();
		// With 2 as the last argument only the first two numbers after the word are expected back;
		// the 7 is dropped.
		SoyerhWordRepDBCreator.main(new String[] { rep.getPath(), repDB, "2" });

		// The cluster path is passed as written, while the phrase and word-representation paths
		// get .jdb appended, which is where those two databases are expected to be.
		Config config = new Config(new ConfigMap(new StringReader("CLUSTER_DB: " + clusterDB + "\nPHRASE_CLUSTER_DB: "
				+ phraseDB + ".jdb\nWORD_REP_DB: " + repDB + ".jdb\n")));
		assertEquals(Map.of(2, 200f, 3, 100f), config.getClusters("protein"));
		assertEquals(Map.of(5, 1.5f), config.getClusters("gene"));
		// A word absent from the database gives an empty map, not null.
		assertEquals(Map.of(), config.getClusters("cell"));
		assertEquals(Map.of(7, 0.5f, 9, 0.25f), config.getPhraseClusters("bind to"));
		assertEquals(List.of(0.5f, -1f), config.getWordRep("protein"));

		// A config with no CLUSTER_DB entry reports no cluster database.
		assertNull(new Config(new ConfigMap(new StringReader(""))).getClusterDB());
	}

	@Test
	public void extractsRelatedWordFormsFromWordNet() throws Exception {
		File dict = tmp.newFolder("dict");
		// The first line starts with blanks, as a licence line does; dog's entry is the only one
		// expected to become a key.
		Files.writeString(new File(dict, "index.noun").toPath(), "  1 licence line\ndog n 7 5 @ ~ #m #p %p 7 1 02086723\n");
		Files.writeString(new File(dict, "index.adv").toPath(), "quickly r 3 1 \\ 3 1 00085811\n");
		String db = new File(tmp.getRoot(), "wordnet").getPath();
		WordNetSynsetExtractor.main(new String[] { dict.getPath(), db });

		Map<String, byte[]> map = RecordManagerFactory.createRecordManager(db).treeMap("DB");
		// The adverb entry makes no key; the one key pairs the word with its tag, as in dog/NN.
		assertEquals(Set.of("dog/NN"), map.keySet());
		Set<?> forms = (Set<?>) Serializer.deserialize(map.get("dog/NN"));
		// containsAll, not equals, so the set may hold more forms than these four.
		assertTrue(forms.containsAll(List.of("dog/NN", "domestic dog/NN", "canine/NN", "frump/NN")));
	}
}
