package uk.ac.fenbelia.genia_corpus_reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.uima.UIMAFramework;
import org.apache.uima.cas.CAS;
import org.apache.uima.collection.CollectionReader;
import org.apache.uima.jcas.JCas;
import org.apache.uima.util.CasCreationUtils;
import org.apache.uima.util.XMLInputSource;
import org.ixnomex.shared.semantic.NamedEntity;
import org.ixnomex.shared.syntactic.POSToken;
import org.ixnomex.shared.syntactic.Sentence;
import org.junit.Test;
import org.uimafit.util.JCasUtil;

/** F5: GENIACorpusReader reads the articles beside its classes (here target/classes/articles). */
public class GENIACorpusReaderTest {

	@Test
	public void readsEachArticleWithSentencesTokensAndEntities() throws Exception {
		CollectionReader reader = UIMAFramework.produceCollectionReader(UIMAFramework.getXMLParser().parseCollectionReaderDescription(
				new XMLInputSource(getClass().getResource("/descriptors/collectionReader/GENIACorpusReader.xml"))));
		CAS cas = CasCreationUtils.createCas(reader.getProcessingResourceMetaData());
		reader.getNext(cas);
		assertFalse(reader.hasNext());
		JCas jcas = cas.getJCas();
		assertEquals("IL-2 gene expression in T cells\nNF-kB binds the IL-2 mRNA in Jurkat cells.\n", jcas.getDocumentText());
		assertEquals(2, JCasUtil.select(jcas, Sentence.class).size());
		List<String> tokens = new ArrayList<String>();
		for (POSToken token : JCasUtil.select(jcas, POSToken.class)) {
			tokens.add(token.getCoveredText() + "/" + token.getPosString());
		}
		assertEquals(Arrays.asList("IL-2/NN", "gene/NN", "expression/NN", "in/IN", "T/NN", "cells/NNS", "NF-kB/NN", "binds/VBZ",
				"the/DT", "IL-2/NN", "mRNA/NN", "in/IN", "Jurkat/NN", "cells/NNS", "./."), tokens);
		List<String> entities = new ArrayList<String>();
		for (NamedEntity entity : JCasUtil.select(jcas, NamedEntity.class)) {
			entities.add(entity.getType().getShortName() + ":" + entity.getCoveredText());
		}
		assertEquals(Arrays.asList("DNARegion:IL-2 gene", "CellType:T cells", "Protein:NF-kB", "RNA:IL-2 mRNA", "CellLine:Jurkat cells"), entities);
	}
}
