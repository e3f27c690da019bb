/*
 * Feeds a corpus into UIMA CASes one document per getNext call, from jar resources for an Ecoli
 * set, a Human set or both, or from a user directory of files. Each .txt document becomes the CAS
 * text, and the matching .a1 and .a2 files can add entity annotations and events with their
 * arguments. Annotations are stored in vectors indexed by the numeric part of ids such as T12 or
 * E3, so later lines can resolve references to earlier or later ones. initialize must run first to
 * pick the sources and count documents; hasNext prefetches the next .txt entry into the shared
 * entry field and getNext consumes and clears it.
 */
package uk.ac.fenbelia.corpus_reader;

import d.DebugFlags;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.JarURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.uima.cas.CAS;
import org.apache.uima.cas.CASException;
import org.apache.uima.collection.CollectionException;
import org.apache.uima.collection.CollectionReader_ImplBase;
import org.apache.uima.examples.SourceDocumentInformation;
import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.cas.FSArray;
import org.apache.uima.jcas.cas.TOP;
import org.apache.uima.jcas.tcas.Annotation;
import org.apache.uima.jcas.tcas.DocumentAnnotation;
import org.apache.uima.resource.ResourceInitializationException;
import org.apache.uima.util.Progress;
import org.apache.uima.util.ProgressImpl;
import org.ixnomex.shared.ExternalReference;
import org.ixnomex.shared.comparable.IDArray;
import org.ixnomex.shared.semantic.EventAnnotation;
import org.ixnomex.shared.semantic.LinkedAnnotationSet;
import org.ixnomex.shared.semantic.SemanticAnnotation;
import org.ixnomex.workflowui.Resources;

import uk.ac.fenbelia.semantic.bio.Event.EventArgumentSpan;
import uk.ac.fenbelia.semantic.bio.Event.Processes;
import uk.ac.fenbelia.semantic.bio.NamedEntity.LivingSystems;
import uk.ac.fenbelia.semantic.bio.NamedEntity.NucleicAcids;
import uk.ac.fenbelia.semantic.bio.NamedEntity.Proteins;

public class GRECCorpusReader extends CollectionReader_ImplBase {
	
	/**
	 * Config parameter names read in initialize; an absent a1 or a2 flag defaults to true there.
	 */
	public static final String PARAM_READA1ANNOTATIONS = "readA1Annotations";

	public static final String PARAM_READA2ANNOTATIONS = "readA2Annotations";
	
	/**
	 * Species switches; when both are true the Ecoli jar is read first and hasNext moves on to the
	 * Human jar once the Ecoli entries run out.
	 */
	public static final String PARAM_READ_HUMAN_SPECIES_CORPUS = "ReadHumanSpeciesCorpus";
	public static final String PARAM_READ_ECOLI_SPECIES_CORPUS = "ReadEcoliSpeciesCorpus";
	
	/**
	 * Placeholder resources looked up through Resources.getURL only to reach the jar holding them,
	 * via a JarURLConnection.
	 */
	private static final String corpusEcoliDummyResourceTestPath = "Ecoli/.dummy";
	private static final String corpusHumanDummyResourceTestPath = "Human/.dummy";
	
	private JarFile corpusJarFile;
	private JarFile corpusEcoliJarFile;
	/**
	 * Jar currently being read; both the .txt entry and its .a1/.a2 entries are taken from it, and
	 * corpusEntries below is its entry enumeration.
	 */
	private JarFile corpusAnnotationsJarFile;
	/**
	 * Expected document count, summed as (jar entries - 1) / 3 per jar; a jar with 91 entries adds
	 * 30. Drives getProgress and the lastSegment flag.
	 */
	private int corpusEntrySize = 0;
	/**
	 * Count of getNext calls so far, incremented on entry; in directory mode processed - 1 is the
	 * index into txtFiles.
	 */
	private int processed = 0; 
	/**
	 * Pending .txt entry, set by hasNext or getNext and cleared at the end of getNext, so repeated
	 * hasNext calls do not skip a document.
	 */
	private JarEntry entry = null;
	private Enumeration corpusEcoliEntries;
	private Enumeration corpusEntries;
	
	/**
	 * Matches a whole "Type begin end" string with optional trailing whitespace, e.g. "Protein 23
	 * 58" gives groups Protein, 23 and 58; event lines such as "Type:T3 Theme:T4" do not match.
	 */
	public static final Pattern spannedAnnotationPattern = Pattern.compile("(\\S+?)\\s(\\d+?)\\s(\\d+?)\\s*");
	private Boolean readA1;
	private Boolean readA2;
	/**
	 * When non-null, documents come from files in this directory instead of the jars.
	 */
	private File userDirectory = null;
	private File[] txtFiles;
	private File[] a1Files;
	private File[] a2Files;
	private Boolean readHuman;
	private Boolean readEcoli;
	private JarFile corpusHumanJarFile;
	private Enumeration corpusHumanEntries;
	/**
	 * Drops the last three characters ("txt", keeping the dot), swaps the folder token
	 * GRECtestText for GRECtestAnnotations and appends the suffix, so "x/GRECtestText/d.txt" with
	 * "a1" gives "x/GRECtestAnnotations/d.a1".
	 */
	public static String makeEntryName(String txtEntryName, String suffix) {
		String substring = txtEntryName.substring(0, txtEntryName.length() - 3);
		substring = substring.replace("GRECtestText", "GRECtestAnnotations");
		
		if(DebugFlags.enabled){
			System.out.println("substring = " + substring + " " 
					+ Thread.currentThread().getStackTrace()[1]);
		}
		System.out.println("The entry name: " + substring + suffix);
		return (substring + suffix);
	}

	/**
	 * Advances the caller's enumeration, discarding entries until one ends with the suffix;
	 * skipped entries cannot be revisited, and null means the enumeration is exhausted.
	 */
	private static JarEntry getNextValidEntry(Enumeration entries, String suffix) {
		JarEntry jarEntry;

		while (entries.hasMoreElements()) {
			jarEntry = (JarEntry) entries.nextElement();
			String entryName = jarEntry.getName();

			if (entryName.endsWith(suffix)) {
				return jarEntry;
			}
		}

		return null;
	}

	@Override
	public void getNext(CAS cas) throws IOException, CollectionException {

		// Counted before any early return, so every call advances the counter used for lastSegment
		// and progress.
		++processed;

		try {
			JCas jcas = cas.getJCas();

			

			// In jar mode hasNext normally has already set entry; this fetch covers a getNext call
			// made without a preceding hasNext.
			if (userDirectory == null) {
				if(entry == null){
					entry = getNextValidEntry(corpusEntries, ".txt");
					System.out.println("Got the next entry in getNext: " + entry);
				}
			}

			// Both early returns leave the CAS without document text.
			if (corpusEntries == null) {
				System.out.println("Corpus entries is null");
				boolean lastSegment = true;
				return;
			}
			
			if (entry == null) {
				System.out.println("Entry is null");
				boolean lastSegment = true;
				return;
			}

			InputStream inputStream;
			File txtFile = null;
			int size;
			String docInfoName;
			boolean lastSegment;

			if (userDirectory != null) {
				// processed was already incremented, so the first call reads txtFiles[0]; order
				// follows File.listFiles, which gives no guaranteed order.
				txtFile = txtFiles[processed - 1];
				inputStream = new BufferedInputStream(new FileInputStream(txtFile));
				size = (int) txtFile.length();
				docInfoName = txtFile.getName();
				lastSegment = processed == corpusEntrySize;
			}
			else {
				inputStream = corpusAnnotationsJarFile.getInputStream(entry);
				size = (int) entry.getSize();
				// substring starts at the last slash, so the URI keeps it: "a/b/d.txt" becomes
				// "/d.txt".
				docInfoName = entry.getName().substring(entry.getName().lastIndexOf('/'));
				lastSegment = processed == corpusEntrySize;
			}
			
			//get it into a String and replace any null characters!!
			
			StringBuffer buf = new StringBuffer();
			InputStreamReader isr = new InputStreamReader(inputStream, "UTF-8");
			
			Reader in = new BufferedReader(isr);
			int ch;
			while ((ch = in.read()) > -1) {
				buf.append((char) ch);
			}
			in.close();
			String text = buf.toString();
			
			// text and buf hold the same characters here, so each NUL position found in text is
			// overwritten at the same index in buf; the loop resumes searching one past each hit.
			for(int nullCharIndex = text.indexOf('\0');nullCharIndex>=0;nullCharIndex = text.indexOf('\0',nullCharIndex+1)){
				buf.setCharAt(nullCharIndex, ' ');
			}
			
			text = buf.toString();
			
			cas.setDocumentText(text);
			
			
			// Covers the whole decoded text from offset 0; lastSegment tells downstream components
			// whether this is the final document.
			SourceDocumentInformation srcDocInfo = new org.apache.uima.examples.SourceDocumentInformation(jcas);
			srcDocInfo.setUri(docInfoName);
			srcDocInfo.setOffsetInSource(0);
			srcDocInfo.setEnd(text.length());
			srcDocInfo.setDocumentSize(text.length());
			srcDocInfo.setLastSegment(lastSegment);
			srcDocInfo.addToIndexes();

			DocumentAnnotation documentAnnotation = new DocumentAnnotation(jcas);
			documentAnnotation.setBegin(0);
			documentAnnotation.setEnd(text.length());
			documentAnnotation.addToIndexes();

			// Without a1 the document carries only its text and the two annotations above; entry
			// is cleared so hasNext fetches the next one.
			if (!readA1) {
				entry = null;
				return;
			}

			//Use these Vectors for T_ids, event_ids, phrases and modifiders....
			Vector<TOP> tIds = new Vector<TOP>();
			// tIds and eIds receive annotations at the numeric part of each id, so T7 lands at
			// index 7 and unused slots stay null; aIds and mIds are only cleared below.
			Vector<TOP> aIds = new Vector<TOP>();
			Vector<TOP> eIds = new Vector<TOP>();
			Vector<TOP> mIds = new Vector<TOP>();
			// Collects a2 lines that are not plain spans, for resolution after all spans exist.
			ArrayList annotationsToBeResolved = new ArrayList();
			
			InputStream annotationInputStream;
			
			if (userDirectory != null) {
				System.out.println("Going to check the a1 file");
				// The .a1 file sits beside the text file, with "txt" replaced by "a1" in its name.
				File a1File = new File(txtFile.getParentFile(), txtFile.getName().substring(0, 
						txtFile.getName().length() - 3) + "a1");
				annotationInputStream = new BufferedInputStream(
						new FileInputStream(a1File)
				);
			}
			else {
				System.out.println("Going to check the Jar entry: " + entry.getName());
				JarEntry annotationEntry = corpusAnnotationsJarFile.getJarEntry(makeEntryName(entry.getName(), "a1"));
				annotationInputStream = corpusAnnotationsJarFile.getInputStream(
						annotationEntry
				);
			}
			
			// a1 must be read before a2, since a2 event arguments refer to T ids that a1 creates.
			reada1Annotations(jcas, tIds, eIds, annotationInputStream);
			annotationInputStream.close();
			
			if (readA2) {
				InputStream annotationInputStream2;
				
				if (userDirectory != null) {
					// A name ending in ".a2.t1" is preferred; the plain ".a2" file is used only
					// when it does not exist.
					File a2File = new File(txtFile.getParentFile(), txtFile.getName().substring(0, 
							txtFile.getName().length() - 3) + "a2.t1");
					
					if (!a2File.exists()) {
						a2File = new File(txtFile.getParentFile(), txtFile.getName().substring(0, 
								txtFile.getName().length() - 3) + "a2");
					}
					
					annotationInputStream2 = new BufferedInputStream(
							new FileInputStream(a2File)
					);
				}
				else {
					JarEntry annotationEntry2 = corpusAnnotationsJarFile.getJarEntry(makeEntryName(entry.getName(), "a2"));
					annotationInputStream2 = corpusAnnotationsJarFile.getInputStream(
						annotationEntry2
					);
				}
				
				reada2Annotations(jcas, tIds, eIds,annotationsToBeResolved, annotationInputStream2);
				annotationInputStream2.close();
			}
			

			//Event triggers are removed from the indexes and left out of the t id array
			for (int i = 0; i < tIds.size(); i++) {
				// Only a2 T lines produce EventAnnotation objects in tIds; events from the a2
				// resolution passes sit in eIds and are kept. Nulling the slot instead of removing
				// it keeps every other T number at its index.
				TOP top = tIds.get(i);

				if (top instanceof EventAnnotation) {
					EventAnnotation eventAnnotation = (EventAnnotation) top;
					eventAnnotation.removeFromIndexes();
					tIds.set(i,null);
				}

			}

			// Index i of the stored array holds the annotation for Ti, tagged with id type "t";
			// slot 0 and trigger slots are null.
			IDArray idArray = new IDArray(jcas);
			idArray.addToIndexes();
			FSArray array = new FSArray(jcas, tIds.size());
			array.addToIndexes();
			idArray.setArray(array);
			idArray.setIdType("t");

			for (int i = 0; i < tIds.size(); i++) {
				TOP element = tIds.get(i);
				array.set(i, element);
			}

			tIds.clear();
			aIds.clear();
			eIds.clear();
			mIds.clear();

		}
		catch (CASException e) {
			// The exception is only printed; entry is still cleared below, so the reader moves on
			// to the next document.
			e.printStackTrace();
		}
		
		// Clearing entry makes the next hasNext fetch a fresh .txt entry.
		entry = null;

	}

	//#35	AnnotatorCUI:Enzyme 23 58	conformational mutants	
	//#36    AnnotatorCUI:Biological_Process_Mutation i153-9 i153   Biological_Process Mutation:T35

	public static void reada1Annotations(JCas jcas, Vector tIds, Vector eIds, InputStream annotationsInputStream) throws IOException {
		// Reads lines until end of stream or the first empty line; each line is tab-split into id
		// and a "Type begin end" column, and further columns are ignored. Lines with no tab or
		// whose second column fails the span pattern create nothing.
		System.out.println("In reada1 annotations");
		InputStreamReader inputStreamReader = new InputStreamReader(annotationsInputStream, "UTF-8");
		BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
		String line;

		while ((line = bufferedReader.readLine()) != null) {
			if (line.equals("")) {
				break;
			}

			String[] tabSplit = line.split("\\t");
			String id = null;
			String idPrefix = null;
			int idNumber;
			String fields;

			if (tabSplit.length > 1) {
				id = tabSplit[0];
				idPrefix = id.substring(0, 1);
				idNumber = Integer.parseInt(id.substring(1));
				fields = tabSplit[1];
			}
			else {
				fields = line;
			}

			Matcher matcher = spannedAnnotationPattern.matcher(fields);

			if (!matcher.matches()) {
				continue;
			}

			String type = matcher.group(1);
			int begin = Integer.parseInt(matcher.group(2));
			int end = Integer.parseInt(matcher.group(3));

			if (id != null) {
				Annotation annotation;

				// Type names are compared exactly and case-sensitively: protein-like types give
				// Proteins, genetic elements NucleicAcids, organisms, cells and tissues
				// LivingSystems, and the listed process types Processes. Any other type, such as a
				// trigger type, becomes a plain EventArgumentSpan.
				if (type.equals("Polypeptide") || type.equals("Peptide") || type.equals("Protein_Complex") || type.equals("Protein") ||
						type.equals("Amino_Acids") || type.equals("Conformation") || type.equals("Sub_Unit") || type.equals("Domain") || type.equals("Motif") ||
						type.equals("Transcription_Factor") || type.equals("Sigma_Factor") || type.equals("Repressor") || type.equals("Rho_Factor") || type.equals("Activator") || type.equals("Enzyme") ||
						type.equals("RNA_Polymerase") || type.equals("DNA_Polymerase") || type.equals("Restriction_Enzyme") || type.equals("Regulator")) {
					annotation = new Proteins(jcas);
				}
				else if (type.equals("Chromosome") || type.equals("Locus") || type.equals("Gene") || type.equals("Mutant_Gene") ||
						type.equals("ORF") || type.equals("Allele") || type.equals("Operon") || type.equals("Plasmid") || type.equals("Viral_Vector") ||
						type.equals("RNA") || type.equals("DNA") || type.equals("Transcription_Binding_Site") || type.equals("Promoter") || type.equals("Oprerator") || type.equals("Enhancer") || type.equals("Termination_Site") ||
						type.equals("Phenotype") || type.equals("Ribosome") || type.equals("mRNA")) {
					annotation = new NucleicAcids(jcas);
				}
				else if (type.equals("Prokaryotes") || type.equals("Bacteria") || type.equals("Wild_Type_Bacteria") || type.equals("Mutant_Bacteria")) {
					annotation = new LivingSystems(jcas);
				}
				else if (type.equals("Non_Bacteria") || type.equals("Virus") || type.equals("Eukaryotes") || type.equals("Tissue") || type.equals("Cells") || type.equals("Organelles") || type.equals("Organism") ||
						type.equals("Wild_Type_Organism") || type.equals("Mutant_Organism")) {
					annotation = new LivingSystems(jcas);
					
				}
				else if (type.equals("Gene_Expression") || type.equals("Gene_Activation") || type.equals("Gene_Repression") || type.equals("Insertion") || type.equals("Deletion") ||
						type.equals("Recombination") || type.equals("Mutation") || type.equals("Null_Mutation") || type.equals("Point_Mutation") || type.equals("Transcription") || type.equals("Replication") || type.equals("Methylation") ||
						type.equals("Regulation")) {
					annotation = new Processes(jcas);
				}
				else {
					annotation = new EventArgumentSpan(jcas);
				}

				// The same object is stored and then filled in, so setting the offsets after
				// addAnnotation is fine.
				addAnnotation(id, tIds, eIds, annotation);
				annotation.setBegin(begin);
				annotation.setEnd(end);
				annotation.addToIndexes();

				// The four typed classes get an external reference in "GREC Concepts" carrying the
				// raw type string; the cast relies on each of them being a SemanticAnnotation.
				if (!(annotation instanceof EventArgumentSpan)) {
					ExternalReference NEExternalReference = new ExternalReference(jcas);
					NEExternalReference.addToIndexes();
					NEExternalReference.setNamespace("GREC Concepts");
					NEExternalReference.setID(type);
					((SemanticAnnotation) annotation).setExternalReference(NEExternalReference);
				}
			}
	
		}
		
	}

	/**
	 * Parses a2 in phases: the first loop stores plain-span T lines as trigger EventAnnotations
	 * and defers every other line, then one pass creates an event per deferred line and a later
	 * pass fills its arguments. The split is needed because an event may name triggers or events
	 * defined further down the file.
	 */
	public static void reada2Annotations(JCas jcas, Vector tIds, Vector eIds, ArrayList annotationsToBeResolved, InputStream annotationsInputStream) throws IOException {	

		InputStreamReader inputStreamReader = new InputStreamReader(annotationsInputStream, "UTF-8");
		BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
		String line;
		
		

		while ((line = bufferedReader.readLine()) != null) {
			if (line.equals("")) {
				break;
			}

			String[] tabSplit = line.split("\\t");
			String id = null;
			String idPrefix = null;
			int idNumber;
			String fields;

			if (tabSplit.length > 1) {
				id = tabSplit[0];
				idPrefix = id.substring(0, 1);
				idNumber = Integer.parseInt(id.substring(1));
				fields = tabSplit[1];
			}
			else {
				fields = line;
			}

			Matcher matcher = spannedAnnotationPattern.matcher(fields);

			if (!matcher.matches()) {
				// Event lines such as "E2<tab>Gene_Expression:T5 Theme:T3" are kept whole for the
				// passes below.
				annotationsToBeResolved.add(line);
				String[] fieldArray = fields.split("\\s+");
				continue;
			}

			String type = matcher.group(1);
			int begin = Integer.parseInt(matcher.group(2));
			int end = Integer.parseInt(matcher.group(3));

			if (id != null) {
				Annotation annotation;
				// Triggers are stored in tIds but never added to the indexes here; getNext later
				// nulls them out of the t-id array.
				annotation = new EventAnnotation(jcas);
				addAnnotation(id, tIds, eIds, annotation);
				annotation.setBegin(begin);
				annotation.setEnd(end);
			}

		}
		
		//Iterate again, because we only want to set events and relations once ALL Text Bound Annotations have been created
		//Also, right now we handle the Event references (E) first, as some event contain references to other events as well
		for (int i = 0; i < annotationsToBeResolved.size(); ++i) {
			String aLine = (String) annotationsToBeResolved.get(i);
			String[] tabSplit = aLine.split("\\t");
			String id = null;
			String idPrefix = null;
			int idNumber;

			id = tabSplit[0];
			idPrefix = id.substring(0, 1);
			idNumber = Integer.parseInt(id.substring(1));

			String fields = tabSplit[1];
			String[] fieldArray = fields.split("\\s+");

			//The first field holds the event type and its trigger id
			String firstField = fieldArray[0];
			// The first token "Type:Tn" gives the event type and its trigger id; the trigger must
			// come from a span line of this a2 file, since only those are EventAnnotation objects.
			String[] firstPair = firstField.split(":");
			
			
			EventAnnotation eventAnnotation = (EventAnnotation) getAnnotation(
				firstPair[1], 
				tIds, 
				eIds
			);
			
			// A new indexed event copies the trigger's offsets and is stored under the line's own
			// id, so "E2<tab>Gene_Expression:T5 ..." puts at eIds[2] an event spanning T5 with
			// GREC ID "Gene_Expression".
			EventAnnotation newEventAnnotation = new EventAnnotation(jcas);
			newEventAnnotation.addToIndexes();
			newEventAnnotation.setBegin(eventAnnotation.getBegin());
			newEventAnnotation.setEnd(eventAnnotation.getEnd());
			ExternalReference firstExternalReference = new ExternalReference(jcas);
			firstExternalReference.addToIndexes();
			firstExternalReference.setNamespace("GREC");
			firstExternalReference.setID(firstPair[0]);
			newEventAnnotation.setExternalReference(firstExternalReference);
	
			addAnnotation(id, tIds, eIds, newEventAnnotation);
			
		}		
		
		// Runs only after every event exists, so argument ids naming other events resolve
		// regardless of file order.
		for (int i = 0; i < annotationsToBeResolved.size(); ++i) {
			String aLine = (String) annotationsToBeResolved.get(i);
			String[] tabSplit = aLine.split("\\t");
			String id = null;
			String idPrefix = null;
			int idNumber;

			id = tabSplit[0];
			idPrefix = id.substring(0, 1);
			idNumber = Integer.parseInt(id.substring(1));

			String fields = tabSplit[1];
			String[] fieldArray = fields.split("\\s+");

			EventAnnotation eventAnnotation = (EventAnnotation) getAnnotation(
				id, 
				tIds, 
				eIds
			);
			
			// One slot per token after the first: token j fills slot j - 1, and skipped tokens
			// leave their slot null.
			FSArray array = new FSArray(jcas, fieldArray.length - 1);
			array.addToIndexes();
			eventAnnotation.setLinkedAnnotationSets(array);
			
			//Start at 1, because 0 is the field type/external reference
			for (int j = 1; j < fieldArray.length; ++j) {
				String field = fieldArray[j];

				if (field.equals("")) {
					continue;
				}

				String[] pair = field.split(":");

				try {
				// A token without a colon is reported on stderr together with its line and
				// skipped.
				String argString = pair[1];
				}
				catch(ArrayIndexOutOfBoundsException aioobe){
					System.err.println(" @ "+aLine);
					aioobe.printStackTrace();
					continue;
				}
				
				// Comma-separated ids form one linked set, e.g. "Theme:T3,T4" gives a set holding
				// T3 and T4; an id whose prefix is neither T nor E resolves to null.
				String[] argIds = pair[1].split(",");
				
				LinkedAnnotationSet linkedAnnotationSet = new LinkedAnnotationSet(jcas);
				linkedAnnotationSet.addToIndexes();
				FSArray fsArray = new FSArray(jcas, argIds.length);
				fsArray.addToIndexes();
				linkedAnnotationSet.setLinkedAnnotations(fsArray);
				array.set(j - 1, linkedAnnotationSet);
				
				for(int k = 0; k<argIds.length; ++k) {
					TOP referredAnnotation = getAnnotation(
						argIds[k], 
						tIds, 
						eIds
					);
					
					fsArray.set(k, referredAnnotation);
					
				}
					
				//GRE arguments get no linking relation
				if (pair[0].equals("GRE")) {
					continue;
				}

				// Every role except GRE is recorded as the set's linking relation under "GREC
				// Concepts", e.g. ID "Theme".
				ExternalReference externalReference = new ExternalReference(jcas);
				externalReference.addToIndexes();
				externalReference.setNamespace("GREC Concepts");
				externalReference.setID(pair[0]);
				linkedAnnotationSet.setLinkingRelation(externalReference);
			}
		}
	}

	/**
	 * Expects a T or E prefix and stores the annotation at its number, overwriting any earlier
	 * annotation with the same id.
	 */
	private static void addAnnotation(String id, Vector tIds, Vector eIds, TOP annotation) {
		String idPrefix = id.substring(0, 1);
		int idNumber = Integer.parseInt(id.substring(1));
		Vector ids = null;

		if (idPrefix.equals("T")) {
			ids = tIds;
		}

		if (idPrefix.equals("E")) {
			ids = eIds;
		}

		// Grows the vector with null padding when the index is past the end: size 3 with T7 gives
		// 2 < 7, so the size becomes 8 and index 7 is set.
		if (ids.size() - 1 < idNumber) {
			ids.setSize(idNumber + 1);
		}

		ids.set(idNumber, annotation);
	}

	/**
	 * Returns whatever is stored at the id's number, which is null for a gap; prefixes other than
	 * T and E also give null, and Vector.get throws for an index past the end.
	 */
	private static TOP getAnnotation(String id, Vector tIds, Vector eIds) {
		String idPrefix = id.substring(0, 1);
		int idNumber = Integer.parseInt(id.substring(1));

		if (idPrefix.equals("T")) {
			return (TOP) tIds.get(idNumber);
		}
		else if (idPrefix.equals("E")) {
			return (TOP) eIds.get(idNumber);
		}
		else {
			return null;
		}
	}

	/**
	 * Reads the parameters, then either lists the directory's files or opens the selected species
	 * jars, counts their documents and prefetches the first .txt entry.
	 */
	@Override
	public void initialize() throws ResourceInitializationException {
		
		this.readHuman = (Boolean) 
			getUimaContext().getConfigParameterValue(PARAM_READ_HUMAN_SPECIES_CORPUS);	
		this.readEcoli = (Boolean) 
			getUimaContext().getConfigParameterValue(PARAM_READ_ECOLI_SPECIES_CORPUS);	
		
		this.readA1 = (Boolean) getUimaContext().getConfigParameterValue(PARAM_READA1ANNOTATIONS);
		this.readA2 = (Boolean) getUimaContext().getConfigParameterValue(PARAM_READA2ANNOTATIONS);

		if (this.readA1 == null) {
			this.readA1 = true; 
		}

		if (this.readA2 == null) {
			this.readA2 = true; 
		}

		// getNext returns before the a2 step when readA1 is false, so a2 alone would read nothing;
		// a2 arguments also need a1's T ids.
		if (this.readA2 && !this.readA1) {
			this.readA1 = true; 
		}

		if (userDirectory != null) {

			// getNext reads txtFiles by position and derives each annotation file name from its
			// text file's name.
			txtFiles = userDirectory.listFiles(new FilenameFilter() {
				
				public boolean accept(File dir, String name) {
					return (name.endsWith(".txt"));
				}

			});
						
			a1Files = userDirectory.listFiles(new FilenameFilter() {
				
				public boolean accept(File dir, String name) {			
					return (name.endsWith(".a1"));
				}

			});
			
			a2Files = userDirectory.listFiles(new FilenameFilter() {
				
				public boolean accept(File dir, String name) {			
					return (name.endsWith(".a2"));
				}

			});
			
		}
		else {
						
			// The cast below requires each placeholder resource to resolve inside a jar.
			URL corpusEcoliUrl = Resources.getURL(corpusEcoliDummyResourceTestPath);
			System.out.println("Corpus text url: " + corpusEcoliUrl);
			URL corpusHumanUrl = Resources.getURL(corpusHumanDummyResourceTestPath);
			System.out.println("Corpus text url: " + corpusHumanUrl);
			
			
			try {
				
				if(readEcoli){
					corpusEcoliJarFile = ((JarURLConnection) corpusEcoliUrl.openConnection()).getJarFile();
					System.out.println("Opened jar");
					corpusEcoliEntries = corpusEcoliJarFile.entries();

					// The Ecoli jar becomes the active source whenever it is selected, and its
					// first .txt entry is prefetched.
					corpusAnnotationsJarFile = corpusEcoliJarFile;
					System.out.println("CORPUS ENTRY SIZE 1: "+corpusEntrySize);
					//Each document counts as three entries (.txt, .a1, .a2), the dummy entry excluded
					corpusEntrySize += (corpusEcoliJarFile.size() - 1) / 3;
					
					System.out.println("CORPUS ENTRY SIZE 2: "+corpusEntrySize);
					
					entry = getNextValidEntry(corpusEcoliEntries, ".txt");					
					corpusEntries = corpusEcoliEntries;
				}
				
				if(readHuman){
					corpusHumanJarFile = ((JarURLConnection) corpusHumanUrl.openConnection()).getJarFile();
					corpusHumanEntries = corpusHumanJarFile.entries();
					
					corpusEntrySize += (corpusHumanJarFile.size() - 1) / 3;
					System.out.println("CORPUS ENTRY SIZE 3: "+corpusEntrySize);
					// The Human jar becomes active here only when Ecoli is not read; otherwise
					// hasNext switches to it later, while its count is already included in the
					// total.
					if(!readEcoli){
						corpusAnnotationsJarFile = corpusHumanJarFile;						
						entry = getNextValidEntry(corpusHumanEntries, ".txt");	
						corpusEntries = corpusHumanEntries;						
					}
				}

			} 
			catch (IOException ex) {
				// Failures are only printed, so initialization finishes even if no jar was opened.
				ex.printStackTrace();
			}

		}

		super.initialize();

	}

	/**
	 * Reports documents handled so far against the expected total, counted as entities.
	 */
	@Override
	public Progress[] getProgress() {

		return new Progress[] {
			new ProgressImpl(processed, corpusEntrySize, Progress.ENTITIES)
		};

	}

	@Override
	public boolean hasNext() throws IOException, CollectionException {

		// Directory mode relies only on the counter and never touches entry.
		if (userDirectory != null) {
			
			if (processed < corpusEntrySize) {
				return true;
			}
			else {
				return false;
			}
			
		}
		
		if(entry == null){
			entry = getNextValidEntry(corpusEntries, ".txt");
		}	
		
		// When the active enumeration is exhausted and Human is selected but not yet active, the
		// Human jar takes over; the identity check keeps this switch to a single time.
		if(entry == null){
			if(readHuman && !(corpusAnnotationsJarFile == corpusHumanJarFile)){
				corpusAnnotationsJarFile = corpusHumanJarFile;
				corpusEntries = corpusHumanEntries;
				entry = getNextValidEntry(corpusEntries, ".txt");
			}
		}
		
		// Nothing remains in any selected jar, so the active jar is closed before reporting the
		// end.
		if (entry == null) {
			corpusAnnotationsJarFile.close();
		}

		if (entry == null) {
			return false;

		}
		
		System.out.println("Processed: " + processed);
		
		return true;

	}

	/**
	 * Nothing is released here; the active jar is closed by hasNext once its entries run out.
	 */
	@Override
	public void close() throws IOException {
	}

}
