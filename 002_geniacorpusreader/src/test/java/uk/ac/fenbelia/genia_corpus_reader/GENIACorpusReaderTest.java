/*
 * Checks the GENIA corpus reader in two ways. The first produces the reader from its descriptor,
 * reads its one article into a CAS, and checks the document text, the two sentences, word/tag
 * pairs and the entity types drawn from the corpus's semantic classes. The second feeds a small
 * indented article through a SAX parser straight to GeniaHandler, checking that blanks and
 * newlines between elements do not shift word offsets and that a protein_domain_or_region
 * constituent becomes a ProteinRegion.
 */
package uk.ac.fenbelia.genia_corpus_reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.apache.uima.UIMAFramework;
import org.apache.uima.cas.CAS;
import org.apache.uima.collection.CollectionReader;
import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.tcas.DocumentAnnotation;
import org.apache.uima.util.CasCreationUtils;
import org.apache.uima.util.XMLInputSource;
import org.ixnomex.shared.semantic.NamedEntity;
import org.ixnomex.shared.semantic.bio.ProteinRegion;
import org.ixnomex.shared.syntactic.POSToken;
import org.ixnomex.shared.syntactic.Sentence;
import org.junit.Test;
import org.uimafit.util.JCasUtil;
import org.xml.sax.InputSource;

/** GENIACorpusReader reads the articles beside its classes (here target/classes/articles). */
public class GENIACorpusReaderTest {

	@Test
	public void readsEachArticleWithSentencesTokensAndEntities() throws Exception {
		CollectionReader reader = UIMAFramework.produceCollectionReader(UIMAFramework.getXMLParser().parseCollectionReaderDescription(
				new XMLInputSource(getClass().getResource("/descriptors/collectionReader/GENIACorpusReader.xml"))));
		// The CAS is built from the reader's metadata, so its type system holds the types the
		// reader writes.
		CAS cas = CasCreationUtils.createCas(reader.getProcessingResourceMetaData());
		reader.getNext(cas);
		// One getNext exhausts the reader, so exactly one article is expected.
		assertFalse(reader.hasNext());
		JCas jcas = cas.getJCas();
		// Title and sentence each end with a newline in the text.
		assertEquals("IL-2 gene expression in T cells\nNF-kB binds the IL-2 mRNA in Jurkat cells.\n", jcas.getDocumentText());
		assertEquals(2, JCasUtil.select(jcas, Sentence.class).size());
		List<String> tokens = new ArrayList<String>();
		for (POSToken token : JCasUtil.select(jcas, POSToken.class)) {
			tokens.add(token.getCoveredText() + "/" + token.getPosString());
		}
		// Title words are tagged as well; hyphenated names such as IL-2 and NF-kB stay single
		// tokens.
		assertEquals(Arrays.asList("IL-2/NN", "gene/NN", "expression/NN", "in/IN", "T/NN", "cells/NNS", "NF-kB/NN", "binds/VBZ",
				"the/DT", "IL-2/NN", "mRNA/NN", "in/IN", "Jurkat/NN", "cells/NNS", "./."), tokens);
		List<String> entities = new ArrayList<String>();
		for (NamedEntity entity : JCasUtil.select(jcas, NamedEntity.class)) {
			entities.add(entity.getType().getShortName() + ":" + entity.getCoveredText());
		}
		// getShortName drops the package, leaving just the type name; entities come in index
		// order, by begin offset.
		assertEquals(Arrays.asList("DNARegion:IL-2 gene", "CellType:T cells", "Protein:NF-kB", "RNA:IL-2 mRNA", "CellLine:Jurkat cells"), entities);
	}

	/** An article laid out over indented lines: words keep their offsets, a region is a ProteinRegion. */
	@Test
	public void handlerKeepsWordOffsetsInAnIndentedArticle() throws Exception {
		// Only the reader's metadata is needed to type the CAS; no reader is produced here.
		CAS cas = CasCreationUtils.createCas(UIMAFramework.getXMLParser().parseCollectionReaderDescription(new XMLInputSource(
				getClass().getResource("/descriptors/collectionReader/GENIACorpusReader.xml"))).getCollectionReaderMetaData());
		// The file name passed to the handler appears in no assertion; only the parsed annotations
		// are checked.
		SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader("<set><sentence>\n"
				+ " <w c=\"NN\">p50</w> <w c=\"VBZ\">binds</w>\n"
				+ " <cons sem=\"G#protein_domain_or_region\">\n"
				+ "  <w c=\"NN\">DNA</w> <w c=\"NN\">site</w>\n"
				+ " </cons>\n"
				+ "</sentence></set>")), new GeniaHandler(cas, cas.getJCas(), "a.xml"));
		JCas jcas = cas.getJCas();
		List<String> tokens = new ArrayList<String>();
		for (POSToken token : JCasUtil.select(jcas, POSToken.class)) {
			tokens.add(token.getCoveredText());
		}
		assertEquals(Arrays.asList("p50", "binds", "DNA", "site"), tokens);
		// trim allows for blanks at the edges of the region's span.
		assertEquals("DNA site", JCasUtil.selectSingle(jcas, ProteinRegion.class).getCoveredText().trim());
		DocumentAnnotation document = JCasUtil.selectSingle(jcas, DocumentAnnotation.class);
		// The document annotation must reach the end of the full text the handler built.
		assertEquals(jcas.getDocumentText().length(), document.getEnd());
		// The language stays x-unspecified, UIMA's default for a CAS whose language was never set.
		assertEquals("x-unspecified", jcas.getDocumentLanguage());
	}
}
