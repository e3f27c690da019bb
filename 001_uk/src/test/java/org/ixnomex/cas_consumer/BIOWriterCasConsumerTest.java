/*
 * Runs the BIO writer consumer on a hand-built CAS and compares the file it writes with the
 * expected labels. The CAS holds eight tokens in two sentences, one Protein over the first three
 * tokens and a SourceDocumentInformation whose URI names the output file. With SentencePerLine set
 * to false, the expected text still has one line per sentence, each token written as text|label
 * followed by a space.
 */
package org.ixnomex.cas_consumer;

import jp.ac.symefen.s.is.www_tsujii.Descriptors;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.apache.uima.collection.CasConsumer;
import org.apache.uima.examples.SourceDocumentInformation;
import org.apache.uima.jcas.JCas;
import org.apache.uima.util.CasCreationUtils;
import org.ixnomex.shared.semantic.bio.Protein;
import org.ixnomex.shared.syntactic.Sentence;
import org.ixnomex.shared.syntactic.Token;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BIOWriterCasConsumerTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void writesBioLabelsPerSentence() throws Exception {
		CasConsumer consumer = Descriptors.consumer("casConsumer/BIOWriterCasConsumer.xml",
				"outputDir", folder.getRoot().getPath(), "SentencePerLine", false);
		// The CAS is created from the consumer's metadata so that it carries the types the
		// consumer declares.
		JCas jcas = CasCreationUtils.createCas(consumer.getProcessingResourceMetaData()).getJCas();
		jcas.setDocumentText("NF kappa B binds . It acts .");
		// Offsets into "NF kappa B binds . It acts ."; for example 3-8 is "kappa" and 27-28 is the
		// final period.
		int[][] tokens = { { 0, 2 }, { 3, 8 }, { 9, 10 }, { 11, 16 }, { 17, 18 }, { 19, 21 }, { 22, 26 }, { 27, 28 } };
		for (int[] t : tokens)
			new Token(jcas, t[0], t[1]).addToIndexes();
		new Sentence(jcas, 0, 18).addToIndexes();
		new Sentence(jcas, 19, 28).addToIndexes();
		// 0-10 covers "NF kappa B", so its first token gets B-protein and the next two get
		// I-protein; tokens outside any entity get O.
		new Protein(jcas, 0, 10).addToIndexes();
		SourceDocumentInformation information = new SourceDocumentInformation(jcas);
		// The output file takes the last segment of this URI plus ".bio", which gives doc1.txt.bio
		// in outputDir.
		information.setUri("file:/data/doc1.txt");
		information.addToIndexes();
		consumer.processCas(jcas.getCas());
		assertEquals("NF|B-protein kappa|I-protein B|I-protein binds|O .|O \nIt|O acts|O .|O \n",
				new String(Files.readAllBytes(new File(folder.getRoot(), "doc1.txt.bio").toPath())));
	}
}
