/*
 * The ACE readers and the parser driver are run on the sample folder, and the tests check mention
 * order, chains, links, entity types and the driver's printout. The read helper builds the named
 * reader with the folder as its only directory, collects every CAS the reader yields and requires
 * exactly one.
 */
package uk.ac.fenbelia.readers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.uima.jcas.JCas;
import org.ixnomex.shared.semantic.LinkedAnnotationSet;
import org.junit.Test;
import org.uimafit.util.JCasUtil;

import uk.ac.fenbelia.CoreferenceChain;
import uk.ac.fenbelia.Mention;
import uk.ac.fenbelia.uima.NamedEntity;
import uk.ac.fenbelia.uima.acecorpus.ACEParserDriver;

/** The ACE readers and the parser driver on a one-document sample (ace/SAMPLE001.sgm + .apf.xml). */
public class ACEReadersTest {

	private static JCas read(String reader, String parameter) throws Exception {
		// The folder is passed as a one-element array because the parameter is multi-valued.
		List<JCas> cases = Readers.read(Readers.reader(reader, parameter, new String[] { Readers.data("ace") }));
		assertEquals(1, cases.size());
		return cases.get(0);
	}

	@Test
	public void entityReaderLinksConsecutiveMentionsOfAnEntity() throws Exception {
		JCas jcas = read("ACEEntityCoreferenceReader", "directory");
		// Mentions come out in text order, so the mentions of different entities are interleaved.
		assertEquals(Arrays.asList("John Smith", "Acme Corp", "He", "the company", "him"), Readers.texts(jcas, Mention.class));
		CoreferenceChain person = JCasUtil.select(jcas, CoreferenceChain.class).iterator().next();
		assertEquals("PER", person.getGroupType());
		// The third mention in the chain ends in "-3", so the chain's list keeps the mentions'
		// numbering order.
		assertEquals("SAMPLE001-E1-3", ((Mention) person.getListOfMentions().get(2)).getId());
		Mention john = JCasUtil.selectByIndex(jcas, Mention.class, 0);
		// The first mention's first linked set is a Coref link whose entry at position 1 is
		// mention 2. This shows that each mention links to the next mention of its entity.
		LinkedAnnotationSet link = (LinkedAnnotationSet) john.getLinkedAnnotationSets().get(0);
		assertEquals("Coref", link.getLinkingRelation().getID());
		assertEquals("SAMPLE001-E1-2", ((Mention) link.getLinkedAnnotations().get(1)).getId());
	}

	@Test
	public void eventAndRelationReadersGiveTheirMentionsAndGroups() throws Exception {
		JCas events = read("ACEEventCoreferenceReader", "directory");
		// Event mentions cover whole extents, and the relation mentions below stop at the
		// relation's arguments.
		assertEquals(Arrays.asList("John Smith joined Acme Corp in Boston.", "the company hired him"), Readers.texts(events, Mention.class));
		assertEquals("Personnel", JCasUtil.selectSingle(events, CoreferenceChain.class).getGroupType());
		JCas relations = read("ACERelationCoreferenceReader", "directory");
		assertEquals(Arrays.asList("John Smith joined Acme Corp", "the company hired him"), Readers.texts(relations, Mention.class));
		assertEquals(2, JCasUtil.selectSingle(relations, CoreferenceChain.class).getListOfMentions().size());
	}

	@Test
	public void aceCorpusReaderGivesWholeEntitySpans() throws Exception {
		JCas jcas = read("AceCorpusReader", "folders");
		assertEquals(Arrays.asList("John Smith", "Acme Corp", "He", "the company", "him"), Readers.texts(jcas, NamedEntity.class));
		List<String> types = new ArrayList<String>();
		for (NamedEntity entity : JCasUtil.select(jcas, NamedEntity.class)) {
			types.add(entity.getEntityType());
		}
		// The entity type is read per mention, so two mentions with the same value still get one
		// entry each.
		assertEquals(Arrays.asList("NAM", "NAM", "PRO", "NOM", "PRO"), types);
	}

	@Test
	public void aceCorpusReaderReadsEveryDocument() throws Exception {
		// Giving the same folder twice yields two CASes, so the folders are not merged or
		// deduplicated.
		assertEquals(2, Readers.read(Readers.reader("AceCorpusReader", "folders", new String[] { Readers.data("ace"), Readers.data("ace") })).size());
	}

	@Test
	public void parserDriverPrintsTheChainsOfTheFolder() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			ACEParserDriver.main(new String[] { Readers.data("ace") });
		} finally {
			System.setOut(out);
		}
		String text = printed.toString("UTF-8");
		// The printout opens with the document id and a count, then each chain in braces, listing
		// every mention as id[begin,end] text sem=type.
		assertTrue(text, text.startsWith("SAMPLE001 2\n{SAMPLE001-E1-1[44,53] John Smith sem=PER_Individual"));
		assertTrue(text, text.contains("SAMPLE001-EV1-2[110,130] the company hired him sem=Personnel_Start-Position anchor=hired"));
	}
}
