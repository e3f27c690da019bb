/*
 * Reads a corpus of plain-text documents and their A1/A2 standoff annotation files into UIMA
 * CASes, one document per getNext call. initialize chooses the source. It is either a user
 * directory, filtered to .txt files whose needed .a1/.a2 siblings exist, or two jar files located
 * through Resources. hasNext and getNext then share the processed counter and the entry cursor.
 * getNext sets the text and source information, then calls readAnnotations on the a1 stream and
 * optionally the a2 stream, passing the same four id-indexed vectors so that a2 lines can point at
 * a1 ids. readAnnotations builds spanned annotations at once and defers event and modification
 * lines to two later passes, using addAnnotation and getAnnotation to map an id such as T3 to a
 * vector slot.
 */
package org.ixnomex.collection_reader;

import d.D;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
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
import org.ixnomex.shared.semantic.CoreferenceAnnotation;
import org.ixnomex.shared.semantic.EventAnnotation;
import org.ixnomex.shared.semantic.Expression;
import org.ixnomex.shared.semantic.LinkedAnnotationSet;
import org.ixnomex.shared.semantic.NamedEntity;
import org.ixnomex.shared.semantic.Negation;
import org.ixnomex.shared.semantic.Speculation;
import org.ixnomex.shared.semantic.bio.DNA;
import org.ixnomex.shared.semantic.bio.DNARegion;
import org.ixnomex.shared.semantic.bio.Protein;
import org.ixnomex.shared.semantic.bio.ProteinRegion;
import org.ixnomex.workflowui.Resources;

/**
 * 
 * <!-- begin-user-doc -->
 * 
 * This reader has the following optional configuration parameters:
 * <ul>
 *  <li><code>Directory</code>: Specifies a <code>String</code> representing the path from which the corpus are read from the file system. If no path is specified or if the path does not exist, U-Compare's corpus distribution mechanism is used instead.</li>
 *  <li><code>readA1Annotations</code>: Specifies a <code>Boolean</code> value. A1 annotation is read from input if the value is set to true. <code>readA1Annotations</code> is set to true if no value is specified.</li>
 *  <li><code>readA2Annotations</code>: Specifies a <code>Boolean</code> value. A2 annotation is read from input if the value is set to true. <code>readA2Annotations</code> is set to true if no value is specified.</li>
 * </ul>
 * 
 * <!-- end-user-doc -->
 *
 */
public class Bionlp09SharedTaskReader
				extends CollectionReader_ImplBase {

	/**
	 * <!-- begin-user-doc -->
	 * configuration parameter name constant: Whether A1 annotations are read. <!--
	 * end-user-doc -->
	 */
	public static final String PARAM_READA1ANNOTATIONS = "readA1Annotations";

    /**
	 * <!-- begin-user-doc -->
	 * configuration parameter name constant: Whether A2 annotations are read. <!--
	 * end-user-doc -->
	 */
    public static final String PARAM_READA2ANNOTATIONS = "readA2Annotations";

    /**
     * <!-- begin-user-doc --> configuration parameter name constant: 
     * The path from which the input is read. <!--
     * end-user-doc -->
     */
    public static final String PARAM_DIRECTORY = "Directory";

	/**
	 * Resolved by Resources.getURL in initialize; the JarURLConnection of that URL yields the jar
	 * holding the corpus text.
	 */
	private static final String corpusTextDummyResourcePath = "sharedtask09text/.dummy"; 

	/**
	 * Resolved the same way as the text path, yielding the jar holding the .a1 and .a2 annotation
	 * entries.
	 */
	private static final String corpusAnnotationsDummyResourcePath = "sharedtask09annotations/.dummy"; 
	
	private JarFile corpusTextJarFile;

	private JarFile corpusAnnotationsJarFile;
	
	/**
	 * Total number of documents, reported by getProgress; in directory mode it is txtFiles.length
	 * and also bounds hasNext and the last-segment flag.
	 */
	private int corpusEntrySize;
    
	/**
	 * Count of getNext calls so far; in directory mode it also selects the file, since getNext
	 * reads txtFiles[processed - 1].
	 */
	private int processed = 0;

	/**
	 * Jar-mode cursor holding the .txt entry of the next document; it is fetched ahead by
	 * initialize or hasNext and set back to null at the end of getNext so that the next hasNext
	 * advances.
	 */
	private JarEntry entry = null;

	private Enumeration<JarEntry> corpusTextEntries;
	
	
	/**
	 * Captures type, begin and end, so "Protein 12 19" gives Protein, 12 and 19; matches() needs
	 * the whole string, so an event body such as "Binding:T5 Theme:T1" does not match and is
	 * deferred.
	 */
	public static final Pattern spannedAnnotationPattern = Pattern.compile("(\\S+?)\\s(\\d+?)\\s(\\d+?)\\s*");

	private Boolean readA1;

	private Boolean readA2;
	
	/**
	 * Null selects jar mode; it stays non-null only when Directory names an existing directory.
	 */
	private File userDirectory = null;

	private File[] txtFiles;
	
	private File[] a1Files;
	
	private File[] a2Files;

	/**
	 * Drops the last three characters of the text entry name, keeping the dot, moves the path from
	 * sharedtask09text to sharedtask09annotations and appends the suffix, so
	 * "sharedtask09text/1.txt" with "a1" becomes "sharedtask09annotations/1.a1".
	 */
	public static String makeEntryName(String txtEntryName,
			String suffix) {
		String substring = txtEntryName.substring(0,txtEntryName.length()-3);
		substring = substring.replace("sharedtask09text","sharedtask09annotations");
		if(d.D.d) System.out.println("substring = " + substring + " " + Thread.currentThread().getStackTrace()[1]);
		return substring + suffix;
	}

	/**
	 * Consumes the enumeration up to and including the first name ending in suffix; the entries
	 * skipped on the way are lost, and null at exhaustion is what hasNext treats as the end of the
	 * corpus.
	 */
	private static JarEntry getNextValidEntry(Enumeration<JarEntry> entries,
			String suffix) {
		JarEntry e;
		while (true) {
			if (!entries.hasMoreElements()) {
				return null;
			}
			e = entries.nextElement();
			if (e.getName().endsWith(suffix)) {
				return e;
			}
		}
	}

	/**
	 * <!-- begin-user-doc --> 
	 * Reads the next document text and its annotations into the CAS.
	 * 
	 * @see
	 * org.apache.uima.collection.CollectionReader_ImplBase#getNext(org.apache
	 * .uima.cas.CAS)
	 * 
	 */
	public void getNext(CAS aCAS) throws IOException, CollectionException {

		// Incremented before use, so the first call in directory mode reads txtFiles[0].
		processed++;

		try {
			// get a JCas object using the CAS given to the method
			JCas jcas = aCAS.getJCas();

			// Covers a getNext call that follows an earlier getNext without an intervening
			// hasNext, after entry was reset.
			if (userDirectory == null && entry == null) {
				entry = getNextValidEntry(corpusTextEntries, ".txt");
			}

			int entrySize;
			
			File txtFile = null; 
			
			InputStream is;
			
			String uri;
			
			boolean isLastSegment;
			
			if (userDirectory != null) {
				
				txtFile = txtFiles[ processed - 1 ];
				
				is = new BufferedInputStream( new FileInputStream( txtFile ) );
				
				// The whole file is read into one buffer whose size is this length, cast to int.
				entrySize = (int) txtFile.length();

				uri = txtFile.getName();
				
				isLastSegment = processed == corpusEntrySize;
				
			} else {

				is = corpusTextJarFile.getInputStream(entry);

				entrySize = (int) entry.getSize();

				// The substring starts at the slash itself, so "sharedtask09text/1.txt" gives the
				// uri "/1.txt".
				uri = entry.getName().substring(
					entry.getName().lastIndexOf('/')
				);
				
				// True only when the enumeration holds no further entry of any kind, not only .txt
				// ones.
				isLastSegment = !corpusTextEntries.hasMoreElements();
				
				if (d.D.d) {System.out.println("docInfoName = " + uri + " " + Thread.currentThread().getStackTrace()[1]);}

			}
		
			ReadableByteChannel rbc = java.nio.channels.Channels.newChannel( is );
			
			ByteBuffer bb = ByteBuffer.allocate( entrySize );

			rbc.read( bb );

			is.close();

			// clear() moves the position back to 0 after the read; without it decode would start
			// at the end and yield an empty text.
			bb.clear();

			// A decoder built with newDecoder reports malformed input, so any byte outside ASCII
			// makes decode throw a CharacterCodingException, which is an IOException.
			CharsetDecoder decoder = Charset.forName("ASCII").newDecoder();

			CharBuffer cb = decoder.decode( bb );

			cb.clear();

			String documentText = cb.toString();

			aCAS.setDocumentText(documentText);

			// Set source document information
			SourceDocumentInformation srcDocInfo = new SourceDocumentInformation(jcas);
			srcDocInfo.setUri( uri );
			// The whole file is one document, so the offset is 0 and the end equals the text
			// length.
			srcDocInfo.setOffsetInSource(0);
			srcDocInfo.setEnd(documentText.length());
			srcDocInfo.setDocumentSize(documentText.length());
			srcDocInfo.setLastSegment(isLastSegment);
			srcDocInfo.addToIndexes();
			
			DocumentAnnotation da = new DocumentAnnotation(jcas);
			da.setBegin(0);
			da.setEnd(documentText.length());
			da.addToIndexes();
			
			// initialize forces readA1 to true whenever readA2 is true, so only the text is loaded
			// here just when both flags are off; entry is still reset for hasNext.
			if (!readA1) {
				entry = null;
				return;
			}

			// read corresponding annotation
			
			Vector<TOP> tIds = new Vector<TOP>();
			
			// Each vector stores an annotation at the index equal to the numeric part of its id,
			// so T7 sits in tIds[7]; all four are shared by the a1 and a2 reads.
			Vector<TOP> aIds = new Vector<TOP>();
			
			Vector<TOP> eIds = new Vector<TOP>();
			
			Vector<TOP> mIds = new Vector<TOP>();
			
			// Lines without a span collect here across both readAnnotations calls, because the
			// list is never cleared between them.
			ArrayList<String> annotationsToBeResolved = new ArrayList<String>();

			InputStream annotationsInputStream;
			
			if (userDirectory != null) {
								
				// Replaces the trailing "txt" with "a1" in the same folder, so "1.txt" pairs with
				// "1.a1".
				File a1File = new File( txtFile.getParentFile(), txtFile.getName().substring(0, txtFile.getName().length() - 3) + "a1");
				
				annotationsInputStream = new BufferedInputStream( new FileInputStream( a1File ) );
				
			} else {

				JarEntry annotationsEntry = corpusAnnotationsJarFile.getJarEntry(makeEntryName(entry.getName(), "a1"));
				
				annotationsInputStream = corpusAnnotationsJarFile.getInputStream(annotationsEntry);
				
			}

			readAnnotations(jcas, tIds, aIds, eIds, mIds, annotationsToBeResolved, annotationsInputStream);

			annotationsInputStream.close();

			if (readA2) {

				if (userDirectory != null) {
					
					// Here "a2.t1" is tried before "a2", the reverse of the order used by the
					// filter in initialize.
					File a2File = new File(txtFile.getParentFile(), txtFile.getName().substring(0, txtFile.getName().length() - 3) + "a2.t1");
					
					if (!a2File.exists()) {
						a2File = new File(txtFile.getParentFile(), txtFile.getName().substring(0, txtFile.getName().length() - 3) + "a2");
					}
					
					annotationsInputStream = new BufferedInputStream( new FileInputStream( a2File ) );

				} else {
					JarEntry annotationsEntry = corpusAnnotationsJarFile.getJarEntry(makeEntryName(entry.getName(), "a2"));				
					annotationsInputStream = corpusAnnotationsJarFile.getInputStream(annotationsEntry);
				}

				// Runs after the a1 read with the same vectors, so an argument such as Theme:T1
				// resolves to the protein read from a1.
				readAnnotations(jcas, tIds, aIds, eIds, mIds, annotationsToBeResolved, annotationsInputStream);

				annotationsInputStream.close();

			}

			// drop event trigger annotations from the T id list
			
			for (int i = 0; i < tIds.size(); i++) {
				// Spanned trigger annotations were stored in tIds; nulling their slots leaves the
				// IDArray holding only entity T annotations, while events keep their own
				// trigger-span copies made in readAnnotations.
				TOP t = tIds.get(i);
				if (t instanceof EventAnnotation) {
					EventAnnotation ea = (EventAnnotation) t;
					ea.removeFromIndexes();
					tIds.set(i, null);
				}
			}

			// Publishes tIds under id type "t"; array index i holds Ti, and slot 0, gaps and
			// removed triggers are null.
			IDArray ida = new IDArray(jcas);
			ida.addToIndexes();
			FSArray array = new FSArray(jcas, tIds.size());
			array.addToIndexes();
			ida.setArray(array);
			ida.setIdType("t");
			
			for (int i=0; i<tIds.size(); i++) {
				TOP t = tIds.get(i);
				array.set(i, t);
				if (d.D.d) {System.out.println("tids[" + i + "] = " + t + " " + Thread.currentThread().getStackTrace()[1]);}
			}

			tIds.clear();
			
			aIds.clear();
			
			eIds.clear();
			
			mIds.clear();
			
		} catch (CASException e) {
			// A CASException is printed and not rethrown; entry is still reset below.
			e.printStackTrace();
		}

		// Reset so that the next hasNext fetches the following .txt entry.
		entry = null;
		
	}

	/**
	 * Reads annotations.
	 * 
	 * @param jcas
	 * @param tIds
	 * @param aIds
	 * @param eIds
	 * @param mIds
	 * @param annotationsToBeResolved
	 * @param annotationsInputStream
	 * @throws IOException
	 */
	public static void readAnnotations(JCas jcas, Vector<TOP> tIds, Vector<TOP> aIds, Vector<TOP> eIds,
			Vector<TOP> mIds, ArrayList<String> annotationsToBeResolved,
			InputStream annotationsInputStream) throws IOException {

		// Strict ASCII decoding again, so a non-ASCII byte fails the read with an IOException.
		InputStreamReader isr = new InputStreamReader( annotationsInputStream, java.nio.charset.Charset.forName("ASCII").newDecoder() );
		
		BufferedReader br = new BufferedReader(isr);

		String line;

		// read annotations for text which can be resolved immediately
		while ((line = br.readLine()) != null) {

			// Reading stops at the first empty line; any lines after it are ignored.
			if (line.equals("")) {
				break;
			}

			// Lines are tab-separated: the id, then the body, and for spanned lines the covered
			// text.
			String[] splitLine = line.split("\\t");

			String id = null;

			String subId = null;

			String rest;

			if (splitLine.length > 1) {
				id = splitLine[0];

				// coreference (apposition) annotation
				if (id.equals("*")) {
					CoreferenceAnnotation ca = new CoreferenceAnnotation(jcas);
					ca.addToIndexes();
					ExternalReference r = new ExternalReference(jcas);
					r.addToIndexes();
					r.setID("apposition");
					r.setNamespace("BioNLP 09");
					ca.setExternalReference(r);
					String line2 = splitLine[1];
					String[] c2 = line2.split("\\s+");
					FSArray as = new FSArray(jcas, c2.length - 1);
					as.addToIndexes();
					ca.setLinkedAnnotationSets(as);
					for (int i = 1; i < c2.length; i++) {
						String x2 = c2[i];
						LinkedAnnotationSet las = new LinkedAnnotationSet(jcas);
						las.addToIndexes();
						as.set(i - 1, las);
						FSArray lasas = new FSArray(jcas, 1);
						lasas.addToIndexes();
						las.setLinkedAnnotations(lasas);
						las.setLinkingRelation(r);
						// The first character is dropped and the number indexes tIds directly, so
						// only T ids that were read earlier can be referenced.
						int i3 = Integer.parseInt(x2.substring(1));
						TOP referredAnnotation = tIds.get(i3);
						if (d.D.d) System.out.println("referredAnnotation[" + (i - 1) + "] = " + referredAnnotation + " " + Thread.currentThread().getStackTrace()[1]);
						lasas.set(0, referredAnnotation);
					}
					continue;
				}

				// The first character picks the id kind, so "T12" gives "T".
				subId = id.substring(0, 1);
				int i1 = Integer.parseInt(id.substring(1));
				rest = splitLine[1];
			} else {
				rest = line;
			}

			Matcher spannedAnnotationMatcher = spannedAnnotationPattern
					.matcher(rest);

			if (spannedAnnotationMatcher.matches()) {

				String type = spannedAnnotationMatcher.group(1);
				int begin = Integer.parseInt(spannedAnnotationMatcher.group(2));
	            int end = Integer.parseInt(spannedAnnotationMatcher.group(3));

				// A matching line without a tab has no id, so it creates nothing.
				if (id == null) {
					continue;
				}

				Annotation ann;

				// Entity types map to their own classes; any other type, such as a trigger word
				// class, becomes an EventAnnotation kept in tIds.
				if (type.equals("Protein")) {

					ann = new Protein(jcas);

				} else if (type.equals("Protein_region")) {

					ann = new ProteinRegion(jcas);

				} else if (type.equals("Entity")) {

					ann = new NamedEntity(jcas);

				} else if (type.equals("DNA")) {

					ann = new DNA(jcas);

				} else if (type.equals("DNA_region")) {

					ann = new DNARegion(jcas);

				} else {

					ann = new EventAnnotation(jcas);
					
				}

				addAnnotation(id, tIds, aIds, eIds, mIds, ann);

				// Triggers are not indexed; they serve only as span sources for the event copies
				// made in the first deferred pass.
				if (! (ann instanceof EventAnnotation) ) {
					ann.addToIndexes();
				}
				
				ann.setBegin(begin);
				
				ann.setEnd(end);

			} else {

				// Non-spanned lines, such as E and M lines, are kept whole and handled by the two
				// passes below.
				annotationsToBeResolved.add(line);

				String[] tokens = rest.split("\\s+");

				if (subId.equals("M")) {
					
				} else {
					
				}
			}

		}
		 		
		// This first pass creates an EventAnnotation for every non-M line before any arguments are
		// linked, because an argument may name an event that appears later in the file, as in
		// "E2\tRegulation:T9 Theme:E1" read before E1.
		for (int j = 0; j < annotationsToBeResolved.size(); j++) {

			String json = annotationsToBeResolved.get(j);

			String[] splitLine = json.split("\\t");

			String id = null;
			String subid = null;

			id = splitLine[0];

			subid = id.substring(0, 1);
			int i1 = Integer.parseInt(id.substring(1));

			String x = splitLine[1];
			String[] e = x.split("\\s+");

			if (!subid.equals("M")) {

				// sub-events

				String w = e[0];

				// "Phosphorylation:T7" splits into the type and the trigger id; the cast requires
				// that T7 was read as an EventAnnotation.
				String[] xy = w.split(":");

				EventAnnotation ea = (EventAnnotation) getAnnotation(xy[1],
						tIds, aIds, eIds, mIds);

				// create new event to represent sub-event
				EventAnnotation e2 = new EventAnnotation(jcas);
				e2.addToIndexes();
				e2.setBegin(ea.getBegin());
				e2.setEnd(ea.getEnd());
				
				ExternalReference r = new ExternalReference(jcas);
				r.addToIndexes();
				r.setNamespace("BioNLP 09");
				r.setID(xy[0]);
				e2.setExternalReference(r);
				addAnnotation(id, tIds, aIds, eIds, mIds, e2);

			}

		}

		// Second pass: links the arguments now that every E id has a slot.
		for (int j = 0; j < annotationsToBeResolved.size(); j++) {

			String json = annotationsToBeResolved.get(j);

			String[] splitLine = json.split("\\t");

			String id = null;
			String subid = null;

			id = splitLine[0];

			subid = id.substring(0, 1);
			int i1 = Integer.parseInt(id.substring(1));

			String x = splitLine[1];
			String[] e = x.split("\\s+");

			if (!subid.equals("M")) {

				// Events have a trigger annotation followed by arguments,
				// linked by triples <link type, trigger, argument>.

				EventAnnotation ea = (EventAnnotation) getAnnotation(id, tIds,
						aIds, eIds, mIds);

				// One slot for each token after the first; tokens that are skipped below leave
				// their slot null.
				FSArray as = new FSArray(jcas, e.length - 1);
				as.addToIndexes();
				ea.setLinkedAnnotationSets(as);
				for (int i = 1; i < e.length; i++) {

					String x2 = e[i];
					// Empty tokens, for instance from leading whitespace, are skipped.
					if (x2.equals("")) {
						continue;
					}

					String[] xy = x2.split(":");

					// skip arguments without a ':' separated id
					try {
						// Reading xy[1] checks that the token has a ':'; a token without one is
						// reported and skipped.
						String i3 = xy[1];
					} catch (ArrayIndexOutOfBoundsException e2) {
						System.err.println(" @ " + line);
						e2.printStackTrace();
						continue;
					}

					LinkedAnnotationSet las = new LinkedAnnotationSet(jcas);
					las.addToIndexes();
					FSArray lasas = new FSArray(jcas, 1);
					lasas.addToIndexes();
					las.setLinkedAnnotations(lasas);
					as.set(i - 1, las);
					// "Theme:T3" resolves to tIds[3], and "Cause:E1" resolves to the event stored
					// in eIds[1] by the first pass.
					TOP referredAnnotation = getAnnotation(xy[1], tIds, aIds,
							eIds, mIds);
					lasas.set(0, referredAnnotation);
					ExternalReference r = new ExternalReference(jcas);
					r.addToIndexes();
					r.setNamespace("BioNLP 09");
					r.setID(xy[0]);
					las.setLinkingRelation(r);


				}

			} else {

				// A modification line such as "M1\tNegation E3" has the kind in e[0] and the
				// target in e[1].
				Expression an = null;

				// Modifications work in the same way as Events, with typically
				// one external reference argument followed by a single local
				// argument link with an entry in A1 or A2.

				if (e[0].equals("Negation")) {
					an = new Negation(jcas);
				} else if (e[0].equals("Speculation")) {
					an = new Speculation(jcas);
				}
				an.addToIndexes();
				addAnnotation(id, tIds, aIds, eIds, mIds, an);
				ExternalReference r = new ExternalReference(jcas);
				r.addToIndexes();
				r.setNamespace("BioNLP 09");
				r.setID(e[0]);
				an.setExternalReference(r);
				

				LinkedAnnotationSet las2 = new LinkedAnnotationSet(jcas);
				las2.addToIndexes();
				FSArray lasas2 = new FSArray(jcas, 1);
				lasas2.addToIndexes();

				
				// The target is cast to EventAnnotation, so it must name an E id.
				EventAnnotation referredAnnotation2 = (EventAnnotation) getAnnotation(e[1],
						tIds, aIds, eIds, mIds);

				lasas2.set(0, referredAnnotation2);

				las2.setLinkedAnnotations(lasas2);
				
				// Sized e.length - 1, but only slot 0 is filled, with the single target link.
				FSArray as = new FSArray(jcas, e.length - 1);
				as.addToIndexes();
				an.setLinkedAnnotationSets(as);
				as.set(0, las2);

				ExternalReference r2 = new ExternalReference(jcas);
				r2.addToIndexes();
				r2.setNamespace("BioNLP 09");
				r2.setID(e[0]);
				las2.setLinkingRelation(r2);

			}

		}
	}

	/**
	 * Grows the vector so the index equals the numeric id: an empty tIds given "T5" becomes size 6
	 * with slot 5 set and the gaps null. A repeated id overwrites the earlier annotation, and a
	 * prefix other than T, A, E or M leaves ids null, so the size check throws
	 * NullPointerException.
	 */
	private static void addAnnotation(String id, Vector<TOP> tIds,
			Vector<TOP> aIds, Vector<TOP> eIds, Vector<TOP> mIds, TOP a) {

		String subId = id.substring(0, 1);
		int i1 = Integer.parseInt(id.substring(1));

		Vector<TOP> ids = null;

		if (subId.equals("T")) {
			ids = tIds;
		}
		if (subId.equals("A")) {
			ids = aIds;
		}
		if (subId.equals("E")) {
			ids = eIds;
		}
		if (subId.equals("M")) {
			ids = mIds;
		}

		if (ids.size() - 1 < i1) {
			ids.setSize(i1 + 1);
		}

		ids.set(i1, a);

	}

	/**
	 * Returns the slot for the id's numeric part; a number beyond the vector size throws
	 * ArrayIndexOutOfBoundsException, and an unknown prefix returns null.
	 */
	private static TOP getAnnotation(String id, Vector<TOP> tIds,
			Vector<TOP> aIds, Vector<TOP> eIds, Vector<TOP> mIds) {
		String subId = id.substring(0, 1);
		int i1 = Integer.parseInt(id.substring(1));

		if (subId.equals("T")) {
			return tIds.get(i1);
		}
		if (subId.equals("A")) {
			return aIds.get(i1);
		}
		if (subId.equals("E")) {
			return eIds.get(i1);
		}
		if (subId.equals("M")) {
			return mIds.get(i1);
		}
		return null;
	}

	/**
	 * <!-- begin-user-doc --> sets up this collection reader assumes that the
	 * configuration parameters have been setup before this method is called
	 * <!-- end-user-doc -->
	 */
	public void initialize() throws ResourceInitializationException {

		// An unset Directory, or a path that is missing or not a directory, leaves userDirectory
		// null and selects jar mode.
		String directory = (String) getUimaContext().getConfigParameterValue( PARAM_DIRECTORY );
		
		if (directory != null) {
			
			userDirectory = new File(directory); 
			
			if (userDirectory != null) {
				if (!userDirectory.exists()) {
					userDirectory = null;
				} else {
					if (!userDirectory.isDirectory()) {
						userDirectory = null; 
					}
				}
			}
			
		}
		
		readA1 = (Boolean) getUimaContext().getConfigParameterValue( PARAM_READA1ANNOTATIONS );
		readA2 = (Boolean) getUimaContext().getConfigParameterValue( PARAM_READA2ANNOTATIONS );
		
		// An unset flag defaults to true.
		if (readA1 == null) {
			readA1 = true;
		}
		
		if (readA2 == null) {
			readA2 = true;
		}
		
		// A2 lines refer to T ids from A1, so reading A2 forces A1 on.
		if (readA2 && !readA1) {
			readA1 = true;
		}

		if (userDirectory != null) {
			
			final ArrayList<File> a1s = new ArrayList<File>();
			
			final ArrayList<File> a2s = new ArrayList<File>();

			// Keeps only .txt files whose needed sidecars exist; the order of the result follows
			// File.listFiles.
			txtFiles = userDirectory.listFiles(
				
				new FilenameFilter() {
	
					@Override
					public boolean accept(File dir, String name) {
						
						if (name.endsWith(".txt")) {
							
							File a1 = null; 
							
							File a2 = null; 
							
							if (readA1) {
								a1 = new File( dir, name.substring(0, name.length() - 3) + "a1"); 
								if (!a1.exists()) {
									return false;
								}
							}
							
							if (readA2) {
								// "a2" is tried before "a2.t1" here.
								a2 = new File( dir, name.substring(0, name.length() - 3) + "a2"); 
								if (!a2.exists()) {
									a2 = new File( dir, name.substring(0, name.length() - 3) + "a2.t1"); 
								}
								if (!a2.exists()) {
									return false;
								}
							}
										
							a1s.add(a1);
							
							a2s.add(a2);
							
							return true;
							
						}
						
						return false;
						
					}
					
				}
				
			);
			
			a1Files = a1s.toArray(new File[0]);
			
			a2Files = a2s.toArray(new File[0]);
			
			corpusEntrySize = txtFiles.length;
			
		} else {
		
			URL u = org.ixnomex.workflowui.Resources
					.getURL(corpusTextDummyResourcePath);
	
			URL annotationsDummyResourceUrl = org.ixnomex.workflowui.Resources
					.getURL(corpusAnnotationsDummyResourcePath);
	
			try {
	
				corpusTextJarFile = ((JarURLConnection) u.openConnection())
						.getJarFile();
				corpusTextEntries = corpusTextJarFile.entries();
	
				// Prefetched so the first hasNext finds a pending entry.
				entry = getNextValidEntry(corpusTextEntries, ".txt");
	
				corpusAnnotationsJarFile = ((JarURLConnection)
					annotationsDummyResourceUrl.openConnection()).getJarFile();
	
				corpusEntrySize = corpusTextJarFile.size() - 4;
	
			} catch (IOException e1) {
				// On failure the stack trace is printed and the jar fields stay null.
				e1.printStackTrace();
			}
			
		}

		super.initialize();

	}

	/**
	 * <!-- begin-user-doc --> not used <!-- end-user-doc -->
	 */
	public void close() throws IOException {
	}

	/**
	 * <!-- begin-user-doc --> returns the progress of this collection reader
	 * 
	 * @see
	 * org.apache.uima.collection.base_cpm.BaseCollectionReader#getProgress()
	 * <!-- end-user-doc -->
	 */
	public Progress[] getProgress() {

		// Reports the processed count out of corpusEntrySize documents.
		return new Progress[] { new ProgressImpl(processed, corpusEntrySize,
				Progress.ENTITIES) };

	}

	/**
	 * <!-- begin-user-doc --> checks if this collection reader has more
	 * elements, if all the corpus has been read <!-- end-user-doc -->
	 * 
	 * @see
	 * org.apache.uima.collection.base_cpm.BaseCollectionReader#hasNext()
	 */
	public boolean hasNext() throws IOException, CollectionException {

		// Directory mode counts calls instead of using the cursor.
		if (userDirectory != null) {
			if (processed < corpusEntrySize) {
				return true;
			} else {
				return false;
			}
		}
			
		// Jar mode fetches the next .txt entry only if getNext has consumed the pending one.
		if (entry == null) {

			entry = getNextValidEntry(corpusTextEntries, ".txt");

		}
		if (entry == null) {

			// Both jars are closed once no .txt entry remains.
			corpusTextJarFile.close();
			corpusAnnotationsJarFile.close();

			return false;

		} else {

			return true;

		}

	}

}
