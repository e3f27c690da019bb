/*
 * Builds each Japanese reader and writer from its XML descriptor on the classpath and runs it on
 * small bundled samples under /japanese. read() sets name/value parameters on the parsed
 * description before the component is produced, then collects every document into its own JCas.
 * write() runs an engine over those JCases and returns the lines of all files in the output
 * folder, and covered() lists covered texts of a type in index order. Round-trip tests compare
 * writer output line for line with the sample; edited samples are first written into fresh
 * temporary folders and read from there.
 */
package org.ixnomex.collection_reader.japanese;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.uima.UIMAFramework;
import org.apache.uima.analysis_engine.AnalysisEngine;
import org.apache.uima.analysis_engine.AnalysisEngineDescription;
import org.apache.uima.cas.CAS;
import org.apache.uima.cas.FSIterator;
import org.apache.uima.cas.FeatureStructure;
import org.apache.uima.collection.CollectionReader;
import org.apache.uima.collection.CollectionReaderDescription;
import org.apache.uima.examples.SourceDocumentInformation;
import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.tcas.Annotation;
import org.apache.uima.util.CasCreationUtils;
import org.apache.uima.util.XMLInputSource;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.ixnomex.shared.japanese.document.Article;
import org.ixnomex.shared.japanese.document.Paragraph;
import org.ixnomex.shared.japanese.document.Quote;
import org.ixnomex.shared.japanese.semantic.modality.Modality;
import org.ixnomex.shared.japanese.gda.GdaDependency;
import org.ixnomex.shared.japanese.gda.GdaRelationship;
import org.ixnomex.shared.japanese.gda.GdaUnTaggedString;
import org.ixnomex.shared.japanese.semantic.Anaphor;
import org.ixnomex.shared.japanese.semantic.Equal;
import org.ixnomex.shared.japanese.semantic.EventNoun;
import org.ixnomex.shared.japanese.semantic.NAISTNamedEntity;
import org.ixnomex.shared.japanese.semantic.Predicate;
import org.ixnomex.shared.japanese.syntactic.CabochaGroup;
import org.ixnomex.shared.japanese.syntactic.CabochaLink;
import org.ixnomex.shared.japanese.syntactic.CabochaSegment;
import org.ixnomex.shared.japanese.syntactic.ExtraSegment;
import org.ixnomex.shared.japanese.syntactic.JapaneseSentence;
import org.ixnomex.shared.japanese.syntactic.KyotoDependency;
import org.ixnomex.shared.japanese.syntactic.KyotoRelation;
import org.ixnomex.shared.japanese.syntactic.KyotoRelationMemo;
import org.ixnomex.shared.japanese.syntactic.KyotoRelationMode;
import org.ixnomex.shared.japanese.syntactic.Segment;
import org.ixnomex.shared.japanese.syntactic.morpheme.Morpheme;
import org.ixnomex.shared.semantic.LinkedAnnotationSet;
import org.ixnomex.shared.semantic.Person;
import org.ixnomex.shared.semantic.Place;
import org.ixnomex.shared.syntactic.Dependency;

/** The Japanese readers and writers, each built from its descriptor and run on a small sample. */
public class JapaneseCorpusTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/** ChaKi morphemes (POS from the mapper), sentences, segments, dependencies, NEs and extended segments; written back, the same lines. */
	@Test
	public void chakiDocumentIsReadAndWrittenBack() throws Exception {
		List<JCas> documents = read("ChakiReader", "input_directory", sample("chaki"), "input_encode", "UTF-8");
		assertEquals(1, documents.size());
		JCas jCas = documents.get(0);
		assertEquals("太郎は走る。東京へ行く。", jCas.getDocumentText());
		// Punctuation is a morpheme of its own, so "。" appears once per sentence.
		assertEquals(Arrays.asList("太郎", "は", "走る", "。", "東京", "へ", "行く", "。"), covered(jCas, Morpheme.class));
		Morpheme first = (Morpheme) jCas.getAnnotationIndex(Morpheme.type).iterator().next();
		assertEquals("名詞", first.getPos());
		// getPos holds the first level of the part-of-speech path, while the detailed POS keeps
		// every level joined by hyphens.
		assertEquals("名詞-固有名詞-人名-名", first.getDetailedPos());
		assertEquals(Arrays.asList("太郎は走る。", "東京へ行く。"), covered(jCas, JapaneseSentence.class));
		assertEquals(Arrays.asList("太郎は", "走る。", "東京へ", "行く。"), covered(jCas, CabochaSegment.class));
		List<String> dependencies = new ArrayList<String>();
		for (Annotation annotation : jCas.getAnnotationIndex(Dependency.type)) {
			Dependency dependency = (Dependency) annotation;
			dependencies.add(((Annotation) dependency.getSource()).getCoveredText() + ">" + ((Annotation) dependency.getTarget()).getCoveredText());
		}
		// The dependency index holds both segment links such as "太郎は>走る。" and the morpheme-level
		// link "走る>太郎", in index order.
		assertEquals(Arrays.asList("太郎は>走る。", "走る>太郎", "東京へ>行く。"), dependencies);
		assertEquals(Arrays.asList("太郎"), covered(jCas, Person.class));
		assertEquals(Arrays.asList("東京"), covered(jCas, Place.class));
		assertEquals(Arrays.asList("太郎", "は", "走る"), covered(jCas, ExtraSegment.class));
		assertEquals(Arrays.asList("太郎は"), covered(jCas, CabochaGroup.class));

		File out = temp.newFolder();
		List<String> written = write("ChakiWriter", documents, out, "output_directory", out.getPath());
		// The writer must reproduce every line of sample.txt, headers included, for the lists to
		// be equal.
		assertEquals(Files.readAllLines(new File(sample("chaki"), "sample.txt").toPath(), StandardCharsets.UTF_8), written);
	}

	/** A link of the second sentence counts that sentence's segments; written back, the same lines. */
	@Test
	public void linkInSecondSentenceIsWrittenBack() throws Exception {
		List<String> lines = new ArrayList<String>(Files.readAllLines(new File(sample("chaki"), "sample.txt").toPath(), StandardCharsets.UTF_8));
		// The lines are inserted before the final line, so they belong to the second sentence.
		// Their numbers are segment positions within that sentence: two nested segments over 0-2
		// and 2-3, and a Topic link from segment 1 to segment 0.
		lines.addAll(lines.size() - 1, Arrays.asList("#! SEGMENT_S Nest 0 2 \"\"", "#! SEGMENT_S Nest 2 3 \"\"", "#! LINK_S Topic 1 0 \"\""));
		File in = temp.newFolder();
		File out = temp.newFolder();
		Files.write(new File(in, "sample.txt").toPath(), lines, StandardCharsets.UTF_8);
		List<JCas> documents = read("ChakiReader", "input_directory", in.getPath(), "input_encode", "UTF-8");
		// The edited file must come back unchanged, which requires that sentence-relative
		// numbering be kept on writing.
		assertEquals(lines, write("ChakiWriter", documents, out, "output_directory", out.getPath()));
	}

	/** A named entity that ends the document is kept, and a link covers its source segment. */
	@Test
	public void entityAtTheEndOfTheDocumentIsReadAndLinkCoversItsSource() throws Exception {
		List<String> lines = new ArrayList<String>(Files.readAllLines(new File(sample("chaki"), "sample.txt").toPath(), StandardCharsets.UTF_8));
		// Removing the three lines before the final one drops "行く。", as the expected text shows.
		// In their place go a segment header and the morpheme 大阪, tagged B-LOCATION, which becomes
		// the last morpheme of the document.
		lines.subList(lines.size() - 4, lines.size() - 1).clear();
		lines.addAll(lines.size() - 1, Arrays.asList("* 1 -1O 0/0 0.0", "大阪\tオオサカ\t大阪\t名詞-固有名詞-地域-一般\t*\t*\tB-LOCATION"));
		File in = temp.newFolder();
		Files.write(new File(in, "sample.txt").toPath(), lines, StandardCharsets.UTF_8);
		JCas jCas = read("ChakiReader", "input_directory", in.getPath(), "input_encode", "UTF-8").get(0);
		assertEquals("太郎は走る。東京へ大阪", jCas.getDocumentText());
		assertEquals(Arrays.asList("東京", "大阪"), covered(jCas, Place.class));
		// The remaining link is expected to cover 走る, in the first sentence.
		assertEquals(Arrays.asList("走る"), covered(jCas, CabochaLink.class));
	}

	/** ChaKi morphemes as Chuunagon CSV, offsets times ten, B after a sentence delimiter. */
	@Test
	public void morphemesAreWrittenAsChuunagonCsv() throws Exception {
		List<JCas> documents = read("ChakiReader", "input_directory", sample("chaki"), "input_encode", "UTF-8");
		File out = temp.newFolder();
		List<String> lines = write("ChuunagonWrapper", documents, out, "OutputDirectory", out.getPath());
		// One CSV line per morpheme, so the eight ChaKi morphemes give eight lines.
		assertEquals(8, lines.size());
		// Offsets are character offsets times ten: 太郎 at 0-2 gives 0,20 and は at 2-3 gives 20,30.
		// The first morpheme of the document is marked B.
		assertEquals("doc1,0,20,B,太郎,タロウ,,太郎,太郎,名詞,名詞-固有名詞-人名-名,*,,0,1,0", lines.get(0));
		assertEquals("doc1,20,30,I,は,ハ,,は,は,助詞,助詞-係助詞,*,,0,1,0", lines.get(1));
		// 東京 at 6-8 gives 60,80, and it is marked B because it follows the delimiter "。".
		assertEquals("doc1,60,80,B,東京,トウキョウ,,東京,東京,名詞,名詞-固有名詞-地域-一般,*,,0,1,0", lines.get(4));
	}

	/** BCCWJ SUWs, sentences, a quote, the article and paragraph blocks and an eme:event over two morphemes. */
	@Test
	public void bccwjFileIsRead() throws Exception {
		List<JCas> documents = read("BCCWJReader", "Directory", sample("bccwj"), "InputEncoding", "UTF-8");
		assertEquals(1, documents.size());
		JCas jCas = documents.get(0);
		assertEquals("猫が鳴く。「はい」と言った。", jCas.getDocumentText());
		assertEquals(Arrays.asList("猫", "が", "鳴く", "。", "「", "はい", "」", "と", "言っ", "た", "。"), covered(jCas, Morpheme.class));
		Morpheme cat = (Morpheme) jCas.getAnnotationIndex(Morpheme.type).iterator().next();
		assertEquals("名詞", cat.getPos());
		assertEquals(Arrays.asList("猫が鳴く。", "「はい」と言った。"), covered(jCas, JapaneseSentence.class));
		assertEquals(Arrays.asList("「はい」"), covered(jCas, Quote.class));
		// The three elements of the quote are 「, はい and 」.
		assertEquals(3, ((Quote) jCas.getAnnotationIndex(Quote.type).iterator().next()).getElements().size());
		assertEquals(Arrays.asList("猫が鳴く。「はい」と言った。"), covered(jCas, Article.class));
		assertEquals(Arrays.asList("猫が鳴く。「はい」と言った。"), covered(jCas, Paragraph.class));
		Modality modality = (Modality) jCas.getAnnotationIndex(Modality.type).iterator().next();
		// The modality's source is "writer", and its event spans the two morphemes 言っ and た, in
		// that order.
		assertEquals("writer", modality.getSource());
		assertEquals("言っ", modality.getMorpheme(0).getSurfaceForm());
		assertEquals("た", modality.getMorpheme(1).getSurfaceForm());
	}

	/** Kyoto Corpus documents by id, with segments, basic phrase dependencies, relations, a mode and a memo. */
	@Test
	public void kyotoCorpusDocumentsAreRead() throws Exception {
		List<JCas> documents = read("KyotoCorpusReader", "Directory", sample("kyoto"), "Encode", "UTF-8");
		// The sample holds two document ids, each read into its own CAS.
		assertEquals(2, documents.size());
		JCas jCas = documents.get(0);
		// The document id from the sample becomes the source URI.
		assertEquals("950101-950101001", ((SourceDocumentInformation) jCas.getAnnotationIndex(SourceDocumentInformation.type).iterator().next()).getUri());
		assertEquals("雨。", documents.get(1).getDocumentText());
		assertEquals(Arrays.asList("太郎", "は", "走った", "。", "彼", "も", "走った", "。"), covered(jCas, Morpheme.class));
		assertEquals(Arrays.asList("太郎は走った。", "彼も走った。"), covered(jCas, JapaneseSentence.class));
		// One KyotoDependency spans each sentence.
		assertEquals(Arrays.asList("太郎は走った。", "彼も走った。"), covered(jCas, KyotoDependency.class));
		List<String> relations = new ArrayList<String>();
		for (Annotation annotation : jCas.getAnnotationIndex(KyotoRelation.type)) {
			KyotoRelation relation = (KyotoRelation) annotation;
			relations.add(relation.getRelationType() + ":" + relation.getSourceMorpheme().getSurfaceForm() + ">"
					+ ((Morpheme) relation.getTargetMorphemes(0)).getSurfaceForm() + "/" + relation.getTargetMorphemes().size());
		}
		// The "=" relation links 彼 to 太郎, so the second 走った has 彼 as its ガ argument and 太郎 by
		// coreference.
		assertEquals(Arrays.asList("ガ:走った>太郎/1", "=:彼>太郎/1", "ガ:走った>彼/1"), relations);
		KyotoRelationMode mode = (KyotoRelationMode) jCas.getAnnotationIndex(KyotoRelationMode.type).iterator().next();
		assertEquals("AND", mode.getModeType());
		// The mode refers to its relations, and the first relation's target string is 彼.
		assertEquals("彼", ((KyotoRelation) mode.getRelations(0)).getTargetString());
		assertEquals("subject", ((KyotoRelationMemo) jCas.getAnnotationIndex(KyotoRelationMemo.type).iterator().next()).getMemoType());
	}

	/** NAIST Text Corpus (CaboCha format): named entity, segments with head and function, and the predicate-argument tags. */
	@Test
	public void naistTextCorpusIsRead() throws Exception {
		JCas jCas = read("NAISTTextCorpusReader", "Directory", sample("naist"), "Encode", "UTF-8").get(0);
		assertEquals(Arrays.asList("太郎"), covered(jCas, NAISTNamedEntity.class));
		assertEquals("PERSON", ((NAISTNamedEntity) jCas.getAnnotationIndex(NAISTNamedEntity.type).iterator().next()).getNamedEntityType());
		assertEquals(Arrays.asList("太郎は", "本を", "読んだ。", "彼の", "読書。"), covered(jCas, CabochaSegment.class));
		CabochaSegment last = null;
		// The loop keeps only the last segment in index order, which is "読書。".
		for (Annotation segment : jCas.getAnnotationIndex(CabochaSegment.type)) {
			last = (CabochaSegment) segment;
		}
		// The segment's head is the content morpheme 読書, and its function is the closing "。".
		assertEquals("読書", last.getHead().getSurfaceForm());
		assertEquals("。", last.getFunction().getSurfaceForm());
		assertPredicateArguments(jCas);
	}

	/** The same corpus in Kyoto format: segments and the same predicate-argument tags. */
	@Test
	public void naistTextCorpusInKyotoFormatIsRead() throws Exception {
		JCas jCas = read("NAISTTextCorpusKyotoFormatReader", "Directory", sample("naistkyoto"), "Encode", "UTF-8").get(0);
		// The Kyoto format yields Segment annotations and not CabochaSegment, with the same spans.
		assertEquals(Arrays.asList("太郎は", "本を", "読んだ。", "彼の", "読書。"), covered(jCas, Segment.class));
		assertPredicateArguments(jCas);
	}

	/** Morphemes, sentences, dependencies and predicate, event noun, equal and anaphor tags of both NAIST samples. */
	private static void assertPredicateArguments(JCas jCas) throws Exception {
		assertEquals(Arrays.asList("太郎", "は", "本", "を", "読んだ", "。", "彼", "の", "読書", "。"), covered(jCas, Morpheme.class));
		assertEquals(Arrays.asList("太郎は本を読んだ。", "彼の読書。"), covered(jCas, JapaneseSentence.class));
		List<String> dependencies = new ArrayList<String>();
		for (Annotation annotation : jCas.getAnnotationIndex(Dependency.type)) {
			Dependency dependency = (Dependency) annotation;
			// The dependency's own covered text serves as the source side, so each entry reads
			// source segment>target segment.
			dependencies.add(dependency.getCoveredText() + ">" + ((Annotation) dependency.getTarget()).getCoveredText());
		}
		assertEquals(Arrays.asList("太郎は>読んだ。", "本を>読んだ。", "彼の>読書。"), dependencies);
		Predicate predicate = (Predicate) jCas.getAnnotationIndex(Predicate.type).iterator().next();
		assertEquals("読んだ", predicate.getCoveredText());
		// Argument slots 0 and 1 link to 太郎 and 本. Slot 2 has no linked morpheme and instead the
		// exophoric string "exog" with its zero flag set.
		assertEquals("太郎", argument(predicate.getLinkedAnnotationSets(0)));
		assertEquals("本", argument(predicate.getLinkedAnnotationSets(1)));
		assertEquals("exog", predicate.getExoStrings(2));
		assertEquals(false, predicate.getZero(0));
		assertEquals(true, predicate.getZero(2));
		EventNoun eventNoun = (EventNoun) jCas.getAnnotationIndex(EventNoun.type).iterator().next();
		assertEquals("event", eventNoun.getNounType());
		assertEquals("太郎", argument(eventNoun.getLinkedAnnotationSets(0)));
		List<String> equals = new ArrayList<String>();
		for (Annotation annotation : jCas.getAnnotationIndex(Equal.type)) {
			equals.add(annotation.getCoveredText() + "=" + argument(((Equal) annotation).getLinkedAnnotationSets(0)));
		}
		// The Equal tag is expected in both directions, once on 太郎 and once on 彼.
		assertEquals(Arrays.asList("太郎=彼", "彼=太郎"), equals);
		Anaphor anaphor = (Anaphor) jCas.getAnnotationIndex(Anaphor.type).iterator().next();
		assertEquals("彼", anaphor.getCoveredText());
		assertEquals("太郎", anaphor.getTarget().getSurfaceForm());
		assertEquals("coref", anaphor.getAnaType());
	}

	private static String argument(FeatureStructure linkedAnnotationSet) {
		// Only the first linked annotation of the set is read.
		return ((LinkedAnnotationSet) linkedAnnotationSet).getLinkedAnnotations(0).getCoveredText();
	}

	/** Without InputDirectory, the bundled Shift-JIS GDA sample: tags, morphemes from mph, sentences, relationship and dependencies. */
	@Test
	public void bundledGdaSampleIsRead() throws Exception {
		// No parameters at all, so the reader falls back to its bundled Shift-JIS GDA sample.
		List<JCas> documents = read("GdaReader");
		assertEquals(1, documents.size());
		JCas jCas = documents.get(0);
		assertEquals("太郎は走った。彼も笑った！", jCas.getDocumentText());
		// Morphemes come from the mph data, and the sentence-final "。" and "！" are not among them.
		assertEquals(Arrays.asList("太郎", "は", "走った", "彼", "も", "笑った"), covered(jCas, Morpheme.class));
		Morpheme first = (Morpheme) jCas.getAnnotationIndex(Morpheme.type).iterator().next();
		assertEquals("名詞", first.getPos());
		assertEquals("名詞+固有名詞", first.getDetailedPos());
		assertEquals(Arrays.asList("太郎は走った。", "彼も笑った！"), covered(jCas, JapaneseSentence.class));
		// The punctuation outside any GDA tag becomes GdaUnTaggedString annotations.
		assertEquals(Arrays.asList("。", "！"), covered(jCas, GdaUnTaggedString.class));
		GdaRelationship relationship = (GdaRelationship) jCas.getAnnotationIndex(GdaRelationship.type).iterator().next();
		assertEquals("太郎は", relationship.getOriginGdaTag().getCoveredText());
		assertEquals(2, relationship.getLinkedAnnotationSets().size());
		List<String> dependencies = new ArrayList<String>();
		// GdaDependency entries are read through all indexed feature structures of the type, not
		// through the annotation index.
		FSIterator<FeatureStructure> iterator = jCas.getFSIndexRepository().getAllIndexedFS(jCas.getCasType(GdaDependency.type));
		while (iterator.hasNext()) {
			GdaDependency dependency = (GdaDependency) iterator.next();
			dependencies.add(dependency.getGdaSource().getTagName() + ">" + dependency.getGdaTarget().getTagName());
		}
		// Each entry shows the tag names at both ends, one dependency in each direction between np
		// and v.
		assertEquals(Arrays.asList("np>v", "v>np"), dependencies);
	}

	/** Reads every document of the reader's sample directory into its own JCas. */
	private static List<JCas> read(String reader, String... parameters) throws Exception {
		CollectionReaderDescription description = UIMAFramework.getXMLParser().parseCollectionReaderDescription(
				new XMLInputSource(JapaneseCorpusTest.class.getResource("/descriptors/collectionReader/japanese/" + reader + ".xml")));
		// Parameters alternate name, value, name, value; an odd count throws
		// ArrayIndexOutOfBoundsException at the last name.
		for (int i = 0; i < parameters.length; i += 2) {
			// Values are set on the description before produceCollectionReader, so the reader sees
			// them when it initializes.
			description.getMetaData().getConfigurationParameterSettings().setParameterValue(parameters[i], parameters[i + 1]);
		}
		CollectionReader collectionReader = UIMAFramework.produceCollectionReader(description);
		List<JCas> documents = new ArrayList<JCas>();
		while (collectionReader.hasNext()) {
			// Each document gets a new CAS because all of them are kept and returned together.
			CAS cas = CasCreationUtils.createCas(collectionReader.getProcessingResourceMetaData());
			collectionReader.getNext(cas);
			documents.add(cas.getJCas());
		}
		collectionReader.close();
		return documents;
	}

	private static String sample(String directory) throws Exception {
		// The resource URL is turned into a file path, which works only when the samples sit on
		// the file system.
		return new File(JapaneseCorpusTest.class.getResource("/japanese/" + directory).toURI()).getPath();
	}

	/** Runs the analysis engine on each document and returns the lines of the files it wrote to the directory. */
	private static List<String> write(String engine, List<JCas> documents, File directory, String... parameters) throws Exception {
		AnalysisEngineDescription description = UIMAFramework.getXMLParser().parseAnalysisEngineDescription(
				new XMLInputSource(JapaneseCorpusTest.class.getResource("/descriptors/analysisEngine/japanese/" + engine + ".xml")));
		for (int i = 0; i < parameters.length; i += 2) {
			description.getMetaData().getConfigurationParameterSettings().setParameterValue(parameters[i], parameters[i + 1]);
		}
		AnalysisEngine analysisEngine = UIMAFramework.produceAnalysisEngine(description);
		for (JCas document : documents) {
			analysisEngine.process(document);
		}
		// The folder is listed only after destroy, so files the engine writes or closes when it is
		// destroyed are included.
		analysisEngine.destroy();
		List<String> lines = new ArrayList<String>();
		// Lines of every file in the folder are joined in the order listFiles returns the files.
		for (File file : directory.listFiles()) {
			lines.addAll(Files.readAllLines(file.toPath(), StandardCharsets.UTF_8));
		}
		return lines;
	}

	/** The covered texts of the annotations of the given type, in index order. */
	private static List<String> covered(JCas jCas, Class<? extends Annotation> type) throws Exception {
		List<String> texts = new ArrayList<String>();
		// The JCas class's static "type" field is read by reflection to get the int type id, which
		// getCasType turns into the CAS type whose index is walked.
		for (Annotation annotation : jCas.getAnnotationIndex(jCas.getCasType(type.getField("type").getInt(null)))) {
			texts.add(annotation.getCoveredText());
		}
		return texts;
	}
}
