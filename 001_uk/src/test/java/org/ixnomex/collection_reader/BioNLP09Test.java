/*
 * Tests the BioNLP'09 reader, writer, user data reader and TheBeast event service on a
 * one-document corpus. corpus() writes the text, the a1 entity file and the a2 event file into a
 * new temporary folder; readOne runs Bionlp09SharedTaskReader over a folder and returns the first
 * document. describe() flattens entities, events with their arguments and modifications into one
 * sorted list of strings, so two CASes compare equal when they hold the same annotations, whatever
 * their index order. Each reading test reads first with the a2 events left out or included, then
 * compares descriptions.
 */
package org.ixnomex.collection_reader;

import static org.junit.Assert.assertEquals;
import static jp.ac.symefen.s.is.www_tsujii.Descriptors.covered;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.uima.analysis_engine.AnalysisEngine;
import org.apache.uima.cas.CAS;
import org.apache.uima.cas.FSIterator;
import org.apache.uima.collection.CollectionReader;
import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.tcas.Annotation;
import jp.ac.symefen.s.is.www_tsujii.Descriptors;
import org.ixnomex.shared.semantic.EventAnnotation;
import org.ixnomex.shared.semantic.Expression;
import org.ixnomex.shared.semantic.LinkedAnnotationSet;
import org.ixnomex.shared.semantic.NamedEntity;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** BioNLP'09: Bionlp09SharedTaskReader, BioNLP09Writer, BioNLP09UserDataReader and TheBeastBioNLPEventService. */
public class BioNLP09Test {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	static final String TEXT = "IL-2 expression is induced by NF-kappa B. p53 does not bind DNA.";
	/**
	 * Each a1 line is an id, a type with begin and end offsets into TEXT, and the covered text;
	 * for example NF-kappa B is 30-40 and p53 is 42-45.
	 */
	static final String A1 = "T1\tProtein 0 4\tIL-2\nT2\tProtein 30 40\tNF-kappa B\nT3\tProtein 42 45\tp53\n";
	/**
	 * T lines are triggers; E lines name an event type with its trigger and then role:argument
	 * pairs, and E2 takes the event E1 as its Theme. M1 marks the event E3 as negated.
	 */
	static final String A2 = "T4\tGene_expression 5 15\texpression\nT5\tPositive_regulation 19 26\tinduced\n"
			+ "T6\tBinding 55 59\tbind\nE1\tGene_expression:T4 Theme:T1\nE2\tPositive_regulation:T5 Theme:E1 Cause:T2\n"
			+ "E3\tBinding:T6 Theme:T3\nM1\tNegation E3\n";

	File corpus(String name, boolean withA2) throws Exception {
		File dir = folder.newFolder(name);
		Files.write(new File(dir, "1.txt").toPath(), TEXT.getBytes());
		Files.write(new File(dir, "1.a1").toPath(), A1.getBytes());
		// Without a2 the event file is stored under another name, so document 1 has no 1.a2 to
		// read.
		Files.write(new File(dir, withA2 ? "1.a2" : "other.a2").toPath(), A2.getBytes());
		return dir;
	}

	static String span(Annotation a) {
		// For example a Protein over p53 gives "Protein p53", and an event argument gives
		// "EventAnnotation" with its trigger text.
		return a.getClass().getSimpleName() + " " + a.getCoveredText();
	}

	/** One line per entity, event (with its arguments) and modification, sorted. */
	static List<String> describe(JCas jcas) {
		List<String> lines = new ArrayList<String>();
		for (FSIterator<Annotation> it = jcas.getAnnotationIndex(NamedEntity.type).iterator(); it.hasNext();)
			lines.add(span(it.next()));
		for (FSIterator<Annotation> it = jcas.getAnnotationIndex(EventAnnotation.type).iterator(); it.hasNext();) {
			EventAnnotation event = (EventAnnotation) it.next();
			// An event line starts with the external reference ID, which holds the event type,
			// followed by the trigger text.
			StringBuilder line = new StringBuilder(event.getExternalReference().getID() + " " + event.getCoveredText());
			for (int i = 0; i < event.getLinkedAnnotationSets().size(); i++) {
				LinkedAnnotationSet set = event.getLinkedAnnotationSets(i);
				// Only the first linked annotation of each set is shown, next to the set's
				// relation ID, such as Theme or Cause.
				line.append(" " + set.getLinkingRelation().getID() + ":" + span(set.getLinkedAnnotations(0)));
			}
			lines.add(line.toString());
		}
		for (FSIterator<Annotation> it = jcas.getAnnotationIndex(Expression.type).iterator(); it.hasNext();) {
			Expression expression = (Expression) it.next();
			// A modification is shown by its type and the span of the first annotation it links
			// to, such as "Negation of EventAnnotation bind".
			lines.add(expression.getExternalReference().getID() + " of " + span(expression.getLinkedAnnotationSets(0).getLinkedAnnotations(0)));
		}
		// Sorting the lines removes the effect of index order and of the three separate loops.
		Collections.sort(lines);
		return lines;
	}

	static JCas readOne(File dir, Object... nameValuePairs) throws Exception {
		// Directory comes first, followed by any extra name/value pairs, in the flat form that
		// Descriptors.reader takes.
		List<Object> parameters = new ArrayList<Object>(List.of("Directory", dir.getPath()));
		parameters.addAll(List.of(nameValuePairs));
		CollectionReader reader = Descriptors.reader("Bionlp09SharedTaskReader.xml",
				parameters.toArray());
		CAS cas = Descriptors.newCas(reader);
		reader.getNext(cas);
		return cas.getJCas();
	}

	@Test
	public void writerOutputReadsBackToTheSameAnnotations() throws Exception {
		JCas jcas = readOne(corpus("in", true));
		List<String> read = describe(jcas);
		// The Theme of Positive_regulation is the event E1, shown as "EventAnnotation expression"
		// because an event covers its trigger text.
		assertEquals(List.of("Binding bind Theme:Protein p53", "Gene_expression expression Theme:Protein IL-2",
				"Negation of EventAnnotation bind",
				"Positive_regulation induced Theme:EventAnnotation expression Cause:Protein NF-kappa B",
				"Protein IL-2", "Protein NF-kappa B", "Protein p53"), read);

		File out = folder.newFolder("out");
		AnalysisEngine writer = Descriptors.engine("BioNLP09Writer.xml", "Directory", out.getPath());
		writer.process(jcas);
		// The writer's output folder must read back, through the same reader, to exactly the
		// descriptions read from the input.
		assertEquals(read, describe(readOne(out)));
	}

	@Test
	public void userDataReaderAddsTheUsersEvents() throws Exception {
		// With readA2Annotations false only the text and the a1 entities are read, so no events
		// exist yet.
		JCas jcas = readOne(corpus("in", false), "readA2Annotations", false);
		assertEquals(0, covered(jcas, EventAnnotation.type).size());
		File user = folder.newFolder("user");
		Files.write(new File(user, "1.a2").toPath(), A2.getBytes());
		Descriptors.engine("BioNLP09UserDataReader.xml", "inputDirectory", user.getPath())
				.process(jcas);
		// The expected result is a fresh read of a full corpus written into a separate "gold"
		// folder.
		assertEquals(describe(readOne(corpus("gold", true))), describe(jcas));
	}

	@Test
	public void theBeastServiceReadsBackTheToolsEvents() throws Exception {
		JCas jcas = readOne(corpus("in", false), "readA2Annotations", false);
		File temp = folder.newFolder("temp");
		AnalysisEngine service = Descriptors.engine("TheBeastBioNLPEventService.xml",
				"TempDirectory", temp.getPath(), "WorkingDirectory", new File("../stubs").getAbsolutePath(),
				"ResultDirectory", "/tmp/thebeast-metaserver-" + System.getProperty("user.name") + "/result");
		service.process(jcas);
		// Only the first three sorted lines are checked, which are the three event lines.
		assertEquals(List.of("Binding bind Theme:Protein p53", "Gene_expression expression Theme:Protein IL-2",
				"Positive_regulation induced Theme:Protein NF-kappa B"), describe(jcas).subList(0, 3));
	}
}
