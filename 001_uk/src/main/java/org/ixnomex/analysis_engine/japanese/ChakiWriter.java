/*
 * Turns the annotations of each UIMA document into one Chaki-format text file. process collects
 * morphemes, CabochaSegments (or plain Segments when the document has none), dependencies,
 * place/person/title spans, CabochaGroups, Nest ExtraSegments and CabochaLinks, and sorts each
 * list by begin offset. It then buckets each list into sentences by span containment and writes,
 * per sentence, segment header lines with their morpheme rows, then SEGMENT_S, GROUP_S and LINK_S
 * lines, then EOS. The private helpers sort lists and turn annotations into indices within a
 * sentence. currentDocId is the only state kept between documents, and initialize must run first
 * so the two parameter fields are set.
 */
package org.ixnomex.analysis_engine.japanese;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeSet;

import jp.ac.symefen.s.is.www_tsujii.analysis_engine.AbstractStdioWrapper;

import org.apache.uima.UimaContext;
import org.apache.uima.analysis_component.JCasAnnotator_ImplBase;
import org.apache.uima.analysis_engine.AnalysisEngineProcessException;
import org.apache.uima.cas.FSIterator;
import org.apache.uima.examples.SourceDocumentInformation;
import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.cas.FSArray;
import org.apache.uima.jcas.cas.TOP;
import org.apache.uima.resource.ResourceInitializationException;
import org.ixnomex.shared.japanese.syntactic.CabochaGroup;
import org.ixnomex.shared.japanese.syntactic.CabochaLink;
import org.ixnomex.shared.japanese.syntactic.CabochaSegment;
import org.ixnomex.shared.japanese.syntactic.ExtraSegment;
import org.ixnomex.shared.japanese.syntactic.JapaneseSentence;
import org.ixnomex.shared.japanese.syntactic.Segment;
import org.ixnomex.shared.japanese.syntactic.morpheme.Morpheme;
import org.ixnomex.shared.label.UnknownDependencyLabel;
import org.ixnomex.shared.semantic.Person;
import org.ixnomex.shared.semantic.Place;
import org.ixnomex.shared.semantic.Title;
import org.ixnomex.shared.syntactic.Dependency;

/**
 * This analysis engine writes a JCas into an Chaki format file. This includes
 * Morpheme, JapaneseSentence, CabochaSegment/Segment, Dependency, BIO labeling
 * for NEs, CabochaLink, ExtraSegment and CabochaGroup annotations. Each
 * document is written to a new temporary file named chaki*.txt in the
 * specified directory.
 * 
 */
public class ChakiWriter extends JCasAnnotator_ImplBase {
	/**
	 * Document number written into both header lines; it is per annotator instance, starts at 1
	 * and goes up by one per process call.
	 */
	private int currentDocId = 1;
	private String outputDirectory;
	/**
	 * Written in place of an empty conjugate type or conjugate form, so those columns are never
	 * blank in a morpheme row.
	 */
	private String nullDefaultString;
	/**
	 * Configuration parameter names read in initialize.
	 */
	public static final String PARAM_OUTPUTDIRECTORY = "output_directory";
	public static final String PARAM_NULLDEFAULTSTRING = "null_default_string";

	@Override
	public void initialize(UimaContext context)
			throws ResourceInitializationException {
		super.initialize(context);
		// The casts assume String-valued parameters; an absent output_directory leaves the field
		// null, which makes new File fail inside the write block.
		outputDirectory = (String) context
				.getConfigParameterValue(PARAM_OUTPUTDIRECTORY);
		// If this parameter is absent the field stays null, and StringBuilder.append writes the
		// text "null" for empty conjugate fields.
		nullDefaultString = (String) context
				.getConfigParameterValue(PARAM_NULLDEFAULTSTRING);
	}

	/**
	 * Reads the whole CAS for one document, builds lookup maps keyed by annotation, then writes
	 * the file in one pass over the sorted sentences.
	 */
	@Override
	public void process(JCas jCas) throws AnalysisEngineProcessException {

		// get file uri
		FSIterator allIndexedFS = jCas.getFSIndexRepository()
				.getAllIndexedFS(
						jCas.getTypeSystem().getType(
								SourceDocumentInformation.class.getName()));
		// Only the first SourceDocumentInformation is used and one must exist; this runs outside
		// the try block, so a failure here is not wrapped and does not advance currentDocId.
		SourceDocumentInformation t = (SourceDocumentInformation) allIndexedFS
				.next();

		// Goes into the Bib_ID element of the DOCID header line.
		String uri = t.getUri();
		

		// get all sentences
		ArrayList<JapaneseSentence> jsArr = new ArrayList<JapaneseSentence>();
		FSIterator japaneseSentenceIterator = jCas.getFSIndexRepository()
				.getAllIndexedFS(
						jCas.getTypeSystem().getType(
								JapaneseSentence.class.getName()));
		// All sentences are collected before sorting, since every later bucketing step walks jsArr
		// in begin order.
		while (japaneseSentenceIterator.hasNext()) {
			JapaneseSentence j = (JapaneseSentence) japaneseSentenceIterator
					.next();
			jsArr.add(j);
		}
		// get japanese sentence sorted by begin
		sortJapaneseSentences(jsArr);

		// get all morpheme
		FSIterator morphemeAllIndexedFS = jCas.getFSIndexRepository()
				.getAllIndexedFS(
						jCas.getTypeSystem().getType(
								Morpheme.class.getName()));
		// Order comes from AbstractStdioWrapper.annotationComparator; the TreeSet keeps only one
		// of any morphemes that comparator reports as equal, and the early-exit scans below assume
		// iteration moves forward through the text.
		TreeSet<TOP> annotationSet = new TreeSet<TOP>(
				AbstractStdioWrapper.annotationComparator);
		while (morphemeAllIndexedFS.hasNext()) {
			Morpheme m = (Morpheme) morphemeAllIndexedFS
					.next();
			annotationSet.add(m);
		}

		// get all CabochaSegments
		FSIterator cabochaSegmentAllIndexedFS = jCas.getFSIndexRepository()
				.getAllIndexedFS(
						jCas.getTypeSystem().getType(
								CabochaSegment.class.getName()));
		ArrayList<CabochaSegment> csArr = new ArrayList<CabochaSegment>();
		while (cabochaSegmentAllIndexedFS.hasNext()) {
			CabochaSegment cs = (CabochaSegment) cabochaSegmentAllIndexedFS
					.next();
			csArr.add(cs);
		}
		// Sorting by begin lets the per-sentence scan further down stop at the first segment
		// starting at or after the sentence end.
		sortCabochaSegment(csArr);
		// create map cs --> morphemes
		HashMap<CabochaSegment, ArrayList<Morpheme>> segmentMorphemesHm = new HashMap<CabochaSegment, ArrayList<Morpheme>>();
		// Each segment rescans the morphemes from the start and keeps those fully inside it.
		// Example: segment [5,9) with morphemes [3,5), [5,7), [7,9), [9,10) keeps [5,7) and [7,9)
		// and stops at [9,10).
		for (int i = 0; i < csArr.size(); i++) {
			CabochaSegment cs = csArr.get(i);
			int currentCabochaSegmentBegin = cs.getBegin();
			int currentCabochaSegmentEnd = cs.getEnd();
			ArrayList<Morpheme> tmpMArr = new ArrayList<Morpheme>();
			Iterator<TOP> annotationIterator = annotationSet.iterator();
			while (annotationIterator.hasNext()) {

				
				Morpheme m = (Morpheme) annotationIterator
						.next();
				if (m.getBegin() >= currentCabochaSegmentBegin
						&& m.getEnd() <= currentCabochaSegmentEnd) {
					tmpMArr.add(m);
				} else if (m.getBegin() >= currentCabochaSegmentEnd) {

					break;
				} // end if
			} // end while

			segmentMorphemesHm.put(cs, tmpMArr);
		}// end for

		// Precomputes the head/function column of each segment header, using positions within that
		// segment's own morpheme list.
		HashMap<CabochaSegment, String> segmentHeadFunctionStringHm = new HashMap<CabochaSegment, String>();
		for (int i = 0; i < csArr.size(); i++) {
			CabochaSegment cs = csArr.get(i);
			Morpheme head = cs.getHead();
			Morpheme function = cs.getFunction();
			String headFunctionString = getHeadFunctionString(head, function,
					segmentMorphemesHm.get(cs));
			segmentHeadFunctionStringHm.put(cs, headFunctionString);
		}// end for

		// for each sentence, create an arraylist of corresponding
		// CabochaSegments

		HashMap<JapaneseSentence, ArrayList<CabochaSegment>> finalArr = new HashMap<JapaneseSentence, ArrayList<CabochaSegment>>();
		// A segment is assigned to a sentence only if it lies wholly inside it; a segment crossing
		// a sentence boundary lands in no list and is never written.
		for (int i = 0; i < jsArr.size(); i++) {
			JapaneseSentence j = jsArr.get(i);
			int japaneseSentenceBegin = j.getBegin();
			int japaneseSentenceEnd = j.getEnd();
			ArrayList<CabochaSegment> tmpCsArr = new ArrayList<CabochaSegment>();
			for (int k = 0; k < csArr.size(); k++) {
				CabochaSegment cs = csArr.get(k);
				if (cs.getBegin() >= japaneseSentenceBegin
						&& cs.getEnd() <= japaneseSentenceEnd) {
					tmpCsArr.add(cs);
				} else if (cs.getBegin() >= japaneseSentenceEnd) {

					break;
				}
			}
			finalArr.put(j, tmpCsArr);
		}

		// get all segment annotations
		FSIterator segmentAllIndexedFS = jCas.getFSIndexRepository()
				.getAllIndexedFS(
						jCas.getTypeSystem().getType(Segment.class.getName()));
		ArrayList<Segment> segmentArr = new ArrayList<Segment>();
		while (segmentAllIndexedFS.hasNext()) {
			Segment s = (Segment) segmentAllIndexedFS.next();
			segmentArr.add(s);
		}
		sortSegment(segmentArr);
		// Diagnostic output to standard out only; it does not affect the file.
		System.out.println("------------------------------------------------------------------------");
		System.out.println("------------------------------------------------------------------------");
		System.out.println("------------------------------------------------------------------------");
		System.out.println("------------------------------------------------------------------------");
		System.out.println("------------------------------------------------------------------------");
		
		
		// Same containment scan as for CabochaSegments; these lists are read only for sentences
		// that have no CabochaSegment.
		HashMap<Segment, ArrayList<Morpheme>> segmentMHm = new HashMap<Segment, ArrayList<Morpheme>>();
		for (int i = 0; i < segmentArr.size(); i++) {
			Segment s = segmentArr.get(i);
			int currentSegmentBegin = s.getBegin();
			int currentSegmentEnd = s.getEnd();
			ArrayList<Morpheme> tmpMArr = new ArrayList<Morpheme>();
			Iterator<TOP> annotationIterator = annotationSet.iterator();
			while (annotationIterator.hasNext()) {
				Morpheme m = (Morpheme) annotationIterator
						.next();
				if (m.getBegin() >= currentSegmentBegin
						&& m.getEnd() <= currentSegmentEnd) {
					tmpMArr.add(m);
				} else if (m.getBegin() >= currentSegmentEnd) {
					break;
				} 
			}
			segmentMHm.put(s, tmpMArr);
		}

		String docText = jCas.getDocumentText();
		// Diagnostic print of the document text.
		System.out.println(docText);
		HashMap<JapaneseSentence, ArrayList<Segment>> finalArrSegmentVersion = new HashMap<JapaneseSentence, ArrayList<Segment>>();
		for (int i = 0; i < jsArr.size(); i++) {
			JapaneseSentence j = jsArr.get(i);
			int japaneseSentenceBegin = j.getBegin();
			int japaneseSentenceEnd = j.getEnd();
			ArrayList<Segment> tmpCsArr = new ArrayList<Segment>();
			for (int k = 0; k < segmentArr.size(); k++) {
				Segment s = segmentArr.get(k);
				if (s.getBegin() >= japaneseSentenceBegin
						&& s.getEnd() <= japaneseSentenceEnd) {
					tmpCsArr.add(s);
				} else if (s.getBegin() >= japaneseSentenceEnd) {
					break;
				}
			}
			finalArrSegmentVersion.put(j, tmpCsArr);
		}
		
		// Diagnostic listing of each sentence and its plain Segments.
		for(int i = 0; i < jsArr.size(); i++){
			System.out.println("##########");
			System.out.println(jsArr.get(i).getCoveredText());
			
			ArrayList<Segment> sentenceSegments = finalArrSegmentVersion.get(jsArr.get(i));
			for(int j = 0; j < sentenceSegments.size(); j++){
				System.out.println(sentenceSegments.get(j).getCoveredText());
			}
			
		}
		
		
		

		// get all dependency annotations
		FSIterator dependencyAllIndexedFS = jCas.getFSIndexRepository()
				.getAllIndexedFS(
						jCas.getTypeSystem().getType(
								Dependency.class.getName()));
		HashMap<CabochaSegment, String> dependencyHm = new HashMap<CabochaSegment, String>();
		HashMap<Segment, String> dependencyHmSegmentVersion = new HashMap<Segment, String>();
		// Each dependency yields one dependency column, keyed by its source; when a source has
		// several dependencies, the last one iterated replaces the earlier ones.
		while (dependencyAllIndexedFS.hasNext()) {
			Dependency d = (Dependency) dependencyAllIndexedFS.next();
			System.out.println(new StringBuilder().append( d.getBegin()).append(",").append(d.getEnd()).append(",").append( d.getCoveredText()).toString());
			// get the index of the target segment within its sentence
			
			if(csArr.size() == 0){
				// Used when the document has no CabochaSegments at all. The target is cast to
				// Segment, and its index within the sentence containing the dependency becomes the
				// value, e.g. index 2 gives "2D"; a missing target gives "-1O".
				int dependencyTo = getDependencyStringSegment((Segment) d.getTarget(), d, finalArrSegmentVersion,
						jsArr);
				String hmString = "";
				if(dependencyTo != -1){
					hmString = String.valueOf(dependencyTo) + "D";
				}else{
					hmString = String.valueOf(dependencyTo) + "O";
				}
				dependencyHmSegmentVersion.put((Segment) d.getSource(), hmString);
				continue;
			}else{
				// dependencies pointing to an ExtraSegment are skipped
				if( d.getTarget().getType() != jCas.getTypeSystem().getType(ExtraSegment.class.getName())){
					int dependencyTo = getDependencyStringCabochaSegment(
							(CabochaSegment) d.getTarget(), d, finalArr,
							jsArr);
					
					String hmString = "";
					if(dependencyTo != -1){
						hmString = String.valueOf(dependencyTo) + "D";
					}else{
						hmString = String.valueOf(dependencyTo) + "O";
					}
					
					// Segments with no entry in this map are written with "-1O", the same text a
					// target that was not found produces.
					dependencyHm.put((CabochaSegment) d.getSource(),
							hmString);
					
				}
				
				
			}
			
			
		}// end while

		// get all NEs
		HashMap<Morpheme, String> BIOHM = new HashMap<Morpheme, String>();
		// Named entities become BIO tags per morpheme: the first morpheme inside a span gets
		// B-LOCATION, B-PERSON or B-TITLE and the rest get I. Places, then persons, then titles
		// are processed, so a morpheme covered by more than one span keeps the tag written last.
		FSIterator placeAllIndexedFS = jCas.getFSIndexRepository()
				.getAllIndexedFS(
						jCas.getTypeSystem().getType(Place.class.getName()));
		FSIterator personAllIndexedFS = jCas.getFSIndexRepository()
				.getAllIndexedFS(
						jCas.getTypeSystem().getType(Person.class.getName()));
		FSIterator titleAllIndexedFS = jCas.getFSIndexRepository()
				.getAllIndexedFS(
						jCas.getTypeSystem().getType(Title.class.getName()));
		while (placeAllIndexedFS.hasNext()) {
			Place p = (Place) placeAllIndexedFS.next();
			ArrayList<Morpheme> morphemesFromBIOIndex = getMorphemesFromBIOIndex(
					annotationSet, p.getBegin(), p.getEnd());
			for (int i = 0; i < morphemesFromBIOIndex.size(); i++) {
				if (i == 0) {
					BIOHM.put(morphemesFromBIOIndex.get(i), "B-LOCATION");
				} else {
					BIOHM.put(morphemesFromBIOIndex.get(i), "I");
				}
			}
		}
		while (personAllIndexedFS.hasNext()) {
			Person p = (Person) personAllIndexedFS.next();
			ArrayList<Morpheme> morphemesFromBIOIndex = getMorphemesFromBIOIndex(
					annotationSet, p.getBegin(), p.getEnd());
			for (int i = 0; i < morphemesFromBIOIndex.size(); i++) {
				if (i == 0) {
					BIOHM.put(morphemesFromBIOIndex.get(i), "B-PERSON");
				} else {
					BIOHM.put(morphemesFromBIOIndex.get(i), "I");
				}
			}
		}
		while (titleAllIndexedFS.hasNext()) {
			Title title = (Title) titleAllIndexedFS.next();
			ArrayList<Morpheme> morphemesFromBIOIndex = getMorphemesFromBIOIndex(
					annotationSet, title.getBegin(), title.getEnd());
			for (int i = 0; i < morphemesFromBIOIndex.size(); i++) {
				if (i == 0) {
					BIOHM.put(morphemesFromBIOIndex.get(i), "B-TITLE");
				} else {
					BIOHM.put(morphemesFromBIOIndex.get(i), "I");
				}
			}
		}

		// get all CabochaGroup annotations corresponding to all Japanese
		// sentences
		HashMap<JapaneseSentence, ArrayList<CabochaGroup>> jcHm = new HashMap<JapaneseSentence, ArrayList<CabochaGroup>>();
		// These three maps are filled the same way: sort by begin, then assign each annotation to
		// the sentence that fully contains it.
		HashMap<JapaneseSentence, ArrayList<ExtraSegment>> jnHm = new HashMap<JapaneseSentence, ArrayList<ExtraSegment>>();
		HashMap<JapaneseSentence, ArrayList<CabochaLink>> jclHm = new HashMap<JapaneseSentence, ArrayList<CabochaLink>>();

		// get all CabochaGroup
		FSIterator cabochaGroupAllIndexedFS = jCas.getFSIndexRepository()
				.getAllIndexedFS(
						jCas.getTypeSystem().getType(
								CabochaGroup.class.getName()));
		ArrayList<CabochaGroup> cgArr = new ArrayList<CabochaGroup>();
		while (cabochaGroupAllIndexedFS.hasNext()) {
			CabochaGroup cg = (CabochaGroup) cabochaGroupAllIndexedFS.next();
			cgArr.add(cg);
		}
		// sort CabochaGroup
		sortCabochaGroup(cgArr);
		for (int i = 0; i < jsArr.size(); i++) {
			JapaneseSentence j = jsArr.get(i);
			ArrayList<CabochaGroup> tmpArr = new ArrayList<CabochaGroup>();
			for (int k = 0; k < cgArr.size(); k++) {
				CabochaGroup cg = cgArr.get(k);
				if (cg.getBegin() >= j.getBegin()
						&& cg.getEnd() <= j.getEnd()) {
					tmpArr.add(cg);
				} else if (cg.getBegin() >= j.getEnd()) {
					break;
				} // end if
			} // end for
			jcHm.put(j, tmpArr);
		} // end for

		// get all ExtraSegment
		FSIterator extraSegmentAllIndexedFS = jCas.getFSIndexRepository()
				.getAllIndexedFS(
						jCas.getTypeSystem().getType(
								ExtraSegment.class.getName()));
		ArrayList<ExtraSegment> nArr = new ArrayList<ExtraSegment>();
		while (extraSegmentAllIndexedFS.hasNext()) {
			ExtraSegment n = (ExtraSegment) extraSegmentAllIndexedFS.next();
			// Only segments labelled Nest are written as Nest lines.
			if (n.getLabel().equals("Nest")) {
				nArr.add(n);
			}
		}
		// sort ExtraSegment
		sortNest(nArr);
		for (int i = 0; i < jsArr.size(); i++) {
			JapaneseSentence j = jsArr.get(i);
			ArrayList<ExtraSegment> tmpArr = new ArrayList<ExtraSegment>();
			for (int k = 0; k < nArr.size(); k++) {
				ExtraSegment n = nArr.get(k);
				if (n.getBegin() >= j.getBegin() && n.getEnd() <= j.getEnd()) {
					tmpArr.add(n);
				} else if (n.getBegin() >= j.getEnd()) {
					break;
				} // end if
			} // end for
			jnHm.put(j, tmpArr);
		} // end for

		// get all CabochaLink
		FSIterator cabochaLinkAllIndexedFS = jCas.getFSIndexRepository()
				.getAllIndexedFS(
						jCas.getTypeSystem().getType(
								CabochaLink.class.getName()));
		// Links are bucketed like groups; their indices are resolved later against the SEGMENT_S
		// lines actually written.
		ArrayList<CabochaLink> clArr = new ArrayList<CabochaLink>();
		while (cabochaLinkAllIndexedFS.hasNext()) {
			CabochaLink cl = (CabochaLink) cabochaLinkAllIndexedFS.next();
			clArr.add(cl);
		}
		// sort CabochaLink
		sortCabochaLink(clArr);
		for (int i = 0; i < jsArr.size(); i++) {
			JapaneseSentence j = jsArr.get(i);
			ArrayList<CabochaLink> tmpArr = new ArrayList<CabochaLink>();
			for (int k = 0; k < clArr.size(); k++) {
				CabochaLink cl = clArr.get(k);
				if (cl.getBegin() >= j.getBegin()
						&& cl.getEnd() <= j.getEnd()) {
					tmpArr.add(cl);
				} else if (cl.getBegin() >= j.getEnd()) {
					break;
				} // end if
			} // end for
			jclHm.put(j, tmpArr);
		} // end for

		// Any failure while writing is reported as an AnalysisEngineProcessException. The document
		// then produces no complete file, yet currentDocId still advances.
		OutputStream os = null;
		try {
			// get output directory location
			File outputDirectoryLocation = new File(outputDirectory);
			// mkdir creates only the last directory level, and its result is not checked; when the
			// directory cannot be used, createTempFile throws and the error is wrapped below.
			outputDirectoryLocation.mkdir();
			// An output stream where we will write the Chaki file
			File temp = File.createTempFile("chaki", ".txt",
					outputDirectoryLocation);
			// createTempFile gives each document a distinct chaki*.txt name, so earlier outputs
			// are not overwritten; the chosen name is not recorded anywhere.
			os = new FileOutputStream(temp);
			// make a writer from the stream
			Writer writer = new OutputStreamWriter(os, "UTF-8");

			// format output of docid and doc id
			writer.write(new StringBuilder().append("#! DOCID\t").append(currentDocId).append("\t<Bib_ID>").append(uri).append("</Bib_ID>").append("\n").toString());
			// Example: for document 3 the header lines are "#! DOCID", a tab, "3", a tab and the
			// Bib_ID element, followed by "#! DOC 3".
			writer.write(new StringBuilder().append("#! DOC ").append(currentDocId).append("\n").toString());

			// One block per sentence in begin order: segment lines, then groups, Nest segments,
			// links and EOS.
			for (int i = 0; i < jsArr.size(); i++) {
				ArrayList<CabochaSegment> csArr2 = finalArr.get(jsArr.get(i));
				for (int n = 0; n < csArr2.size(); n++) {
					// Header line format is "* n dep head/function confidence"; n restarts at 0
					// per sentence, matching how dependency targets are counted. Example: segment
					// 1 pointing to segment 3, head at 0 and function at 2, gives "* 1 3D 0/2"
					// followed by the confidence.
					CabochaSegment cs = csArr2.get(n);
					// format output from each cs
					// 1 -0O headIndex/functionIndex 1.153124
					writer.write(new StringBuilder().append("* ").append(n).append(" ")
							.append(dependencyHm.get(cs) == null ? "-1O" : dependencyHm.get(cs))
							.append(" ").append(segmentHeadFunctionStringHm.get(cs))
							.append(" ").append(cs.getMetadata().getConfidence())
							.append("\n").toString());
					// Each morpheme row holds surface form, first reading, base form, detailed
					// POS, conjugate type, conjugate form and BIO tag, separated by tabs;
					// getReadings(0) needs at least one reading, and untagged morphemes get O.
					ArrayList<Morpheme> arr = segmentMorphemesHm.get(cs);
					for (int j = 0; j < arr.size(); j++) {
						Morpheme m = arr.get(j);
						String BIOString = "O";
						if (BIOHM.containsKey(m)) {
							BIOString = BIOHM.get(m);
						}
						String outputString = new StringBuilder().append(m.getSurfaceForm()).append("\t")
								.append(m.getReadings(0)).append("\t")
								.append(m.getBaseForm()).append("\t")
								.append(m.getDetailedPos()).append("\t")
								.append(m.getConjugateType().equals("") ? nullDefaultString
												: m.getConjugateType())
								.append("\t")
								.append(m.getConjugateForm().equals("") ? nullDefaultString
												: m.getConjugateForm())
								.append("\t").append(BIOString).toString();
						writer.write(new StringBuilder().append(outputString)
								.append("\n").toString());
					}// end for j
				}// end for n

				// The plain-Segment fallback applies per sentence, only when the sentence got no
				// CabochaSegment; its header lines carry no head/function or confidence columns
				// and end in a trailing space.
				if(csArr2.size() == 0){
					ArrayList<Segment> csArr3 = finalArrSegmentVersion.get(jsArr.get(i));
					for (int n = 0; n < csArr3.size(); n++) {
						Segment s = csArr3.get(n);
						
						writer.write(new StringBuilder()
								.append("* ")
								.append(n)
								.append(" ")
								.append(dependencyHmSegmentVersion.get(s) == null ? "-1O"
										: dependencyHmSegmentVersion.get(s))
								.append(" ").append("\n").toString());
						// Morpheme rows here use the same column layout and BIO lookup as in the
						// CabochaSegment branch.
						ArrayList<Morpheme> arr = segmentMHm.get(s);
						
						for (int j = 0; j < arr.size(); j++) {
							Morpheme m = arr.get(j);
							String BIOString = "O";
							if (BIOHM.containsKey(m)) {
								BIOString = BIOHM.get(m);
							}
							
							String outputString = new StringBuilder().append(m.getSurfaceForm()).append("\t")
									.append(m.getReadings(0)).append("\t")
									.append(m.getBaseForm()).append("\t")
									.append(m.getDetailedPos()).append("\t")
									.append(m.getConjugateType().equals("") ? nullDefaultString
													: m.getConjugateType())
									.append("\t")
									.append(m.getConjugateForm().equals("") ? nullDefaultString
													: m.getConjugateForm())
									.append("\t").append(BIOString).toString();
							
							
							writer.write(new StringBuilder().append(outputString)
									.append("\n").toString());
						}// end for j
					}// end for n
				}// end if csArr2 == 0
				

				// Output CabochaGroups
				// each group is written as two SEGMENT_S lines (label begin end)
				// followed by a GROUP_S line referring to both segments
				ArrayList<CabochaGroup> outputCgArr = jcHm
						.get(jsArr.get(i));
				// the SEGMENT_S lines of this sentence in written order, which LINK_S indices count
				ArrayList<ExtraSegment> writtenSegments = new ArrayList<ExtraSegment>();
				// Counts SEGMENT_S lines already written in this sentence; each group writes two,
				// so the third group refers to segments 4 and 5.
				int groupCnt = 0;
				for (int k = 0; k < outputCgArr.size(); k++) {
					CabochaGroup cg = outputCgArr.get(k);
					FSArray elements = cg.getElements();
					// A group's elements must hold at least two ExtraSegments; any further
					// elements are not written.
					ExtraSegment es1 = (ExtraSegment) elements.get(0);
					ExtraSegment es2 = (ExtraSegment) elements.get(1);
					// writtenSegments mirrors the SEGMENT_S line order so that LINK_S indices
					// point at the right lines.
					writtenSegments.add(es1);
					writtenSegments.add(es2);
					// Offsets are made sentence-relative by subtracting the summed lengths of
					// earlier sentences, e.g. begin 30 in a third sentence after sentences of 10
					// and 15 characters is written as 5.
					writer.write(new StringBuilder().append("#! SEGMENT_S ")
							.append(es1.getLabel()).append(" ")
							.append(es1.getBegin() - getExtendedCabochaDocOffsed(i, jsArr))
							.append(" ")
							.append(es1.getEnd() - getExtendedCabochaDocOffsed(i, jsArr))
							.append(" \"\"").append("\n").toString());
					writer.write(new StringBuilder().append("#! SEGMENT_S ")
							.append(es2.getLabel()).append(" ")
							.append(es2.getBegin() - getExtendedCabochaDocOffsed(i, jsArr))
							.append(" ")
							.append(es2.getEnd() - getExtendedCabochaDocOffsed(i, jsArr))
							.append(" \"\"").append("\n").toString());
					writer.write(new StringBuilder().append("#! GROUP_S ")
							.append(cg.getLabel()).append(" ").append(groupCnt)
							.append(" ").append(groupCnt + 1).append(" ")
							.append("\"\"").append("\n").toString());
					groupCnt += 2;
				}// end for k

				// output Nest ExtraSegments
				ArrayList<ExtraSegment> outputNArr = jnHm.get(jsArr.get(i));
				// Nest segments are numbered after the group segments, so with two groups the
				// first Nest line has index 4.
				writtenSegments.addAll(outputNArr);
				for (int w = 0; w < outputNArr.size(); w++) {
					ExtraSegment n = outputNArr.get(w);
					writer.write(new StringBuilder()
							.append("#! SEGMENT_S Nest ")
							.append(n.getBegin()
									- getExtendedCabochaDocOffsed(i, jsArr))
							.append(" ")
							.append(n.getEnd()
									- getExtendedCabochaDocOffsed(i, jsArr))
							.append(" \"\"").append("\n").toString());
				} // end for w

				// output LINK
				// #! LINK_S label sourceIndex targetIndex
				ArrayList<CabochaLink> outputLArr = jclHm.get(jsArr.get(i));
				for (int p = 0; p < outputLArr.size(); p++) {
					CabochaLink cl = outputLArr.get(p);
					// Link labels must be UnknownDependencyLabel instances, otherwise the cast
					// throws and the file is left incomplete.
					UnknownDependencyLabel udl = (UnknownDependencyLabel) cl
							.getLabel();
					// Written as "#! LINK_S label sourceIndex targetIndex" followed by an empty
					// quoted string, with indices taken from writtenSegments.
					writer.write(new StringBuilder()
							.append("#! LINK_S ")
							.append(udl.getLabel())
							.append(" ")
							.append(getCabochaLinkIndexString(writtenSegments,
									(ExtraSegment) cl.getSource(), (ExtraSegment) cl.getTarget()))
							.append(" \"\"")
							.append("\n")
							.toString());
				}// end for p

				// output sentence block
				if (i != jsArr.size() - 1) {
					// Only the last sentence's EOS has no trailing newline; a document with no
					// sentences gets just the two header lines.
					writer.write("EOS" + "\n");
				} else {
					writer.write("EOS");
				} // end if
			}// end for i
			// Closing the writer flushes its encoder buffer into os; closing only os in the
			// finally block would not flush pending characters.
			writer.close();
		} catch (Exception e) {
			throw new AnalysisEngineProcessException(e);
		} finally {
			// os is also closed when the writer was never created or an exception cut the writing
			// short; a second close after writer.close() has no further effect.
			if (os != null) {
				try {
					os.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			currentDocId++;
		}
	}

	// sort Cabocha Segment based on ascending order of begin
	private static void sortCabochaSegment(ArrayList<CabochaSegment> csArr) {
		// Ties return 0, and Collections.sort is stable, so annotations with equal begin offsets
		// keep their index order; the other sort helpers use the same comparison.
		Collections.sort(csArr, new Comparator() {
			@Override
			public int compare(Object o1, Object o2) {
				CabochaSegment data1 = (CabochaSegment) o1;
				CabochaSegment data2 = (CabochaSegment) o2;
				if (data1.getBegin() < data2.getBegin()) {
					return -1;
				} else if (data1.getBegin() > data2.getBegin()) {
					return 1;
				} else {
					return 0;
				}
			}
		});
	}

	/**
	 * Orders plain Segments by begin for the same early-stopping scan used with CabochaSegments.
	 */
	private static void sortSegment(ArrayList<Segment> segmentArr) {
		Collections.sort(segmentArr, new Comparator() {
			@Override
			public int compare(Object o1, Object o2) {
				Segment data1 = (Segment) o1;
				Segment data2 = (Segment) o2;
				if (data1.getBegin() < data2.getBegin()) {
					return -1;
				} else if (data1.getBegin() > data2.getBegin()) {
					return 1;
				} else {
					return 0;
				}
			}
		});
	}

	// this sort the (Japanese)sentences based on ascending order of begin
	private static void sortJapaneseSentences(ArrayList<JapaneseSentence> jsArr) {
		Collections.sort(jsArr, new Comparator() {
			@Override
			public int compare(Object o1, Object o2) {
				JapaneseSentence data1 = (JapaneseSentence) o1;
				JapaneseSentence data2 = (JapaneseSentence) o2;
				if (data1.getBegin() < data2.getBegin()) {
					return -1;
				} else if (data1.getBegin() > data2.getBegin()) {
					return 1;
				} else {
					return 0;
				}
			}
		});
	}

	// sort cabochagroup based on ascending order of begin
	private static void sortCabochaGroup(ArrayList<CabochaGroup> cgArr) {
		Collections.sort(cgArr, new Comparator() {
			@Override
			public int compare(Object o1, Object o2) {
				CabochaGroup data1 = (CabochaGroup) o1;
				CabochaGroup data2 = (CabochaGroup) o2;
				if (data1.getBegin() < data2.getBegin()) {
					return -1;
				} else if (data1.getBegin() > data2.getBegin()) {
					return 1;
				} else {
					return 0;
				}
			}
		});
	}

	// sort nest ExtraSegments based on ascending order of begin
	private static void sortNest(ArrayList<ExtraSegment> nArr) {
		Collections.sort(nArr, new Comparator() {
			@Override
			public int compare(Object o1, Object o2) {
				ExtraSegment data1 = (ExtraSegment) o1;
				ExtraSegment data2 = (ExtraSegment) o2;
				if (data1.getBegin() < data2.getBegin()) {
					return -1;
				} else if (data1.getBegin() > data2.getBegin()) {
					return 1;
				} else {
					return 0;
				}
			}
		});
	}

	// sort cabochalink based on ascending order of begin
	private static void sortCabochaLink(ArrayList<CabochaLink> clArr) {
		Collections.sort(clArr, new Comparator() {
			@Override
			public int compare(Object o1, Object o2) {
				CabochaLink data1 = (CabochaLink) o1;
				CabochaLink data2 = (CabochaLink) o2;
				if (data1.getBegin() < data2.getBegin()) {
					return -1;
				} else if (data1.getBegin() > data2.getBegin()) {
					return 1;
				} else {
					return 0;
				}
			}
		});
	}

	// get the cs's relative index in a japanese sentence
	private int getSegmentIndex(CabochaSegment cs,
			HashMap<JapaneseSentence, ArrayList<CabochaSegment>> finalArr,
			ArrayList<JapaneseSentence> jsArr) {
		// Scans sentences in order and returns the position of cs within the first sentence list
		// that contains it (by equals), or -1; the result does not say which sentence that was.
		for (int i = 0; i < jsArr.size(); i++) {
			ArrayList<CabochaSegment> csArr = finalArr.get(jsArr.get(i));
			for (int j = 0; j < csArr.size(); j++) {
				if (cs.equals(csArr.get(j))) {
					return j;
				} // end if
			} // end for j
		} // end for i
		return -1;

	}// end method

	/**
	 * Same lookup as getSegmentIndex, over plain Segment lists.
	 */
	private int getSegmentIndexS(Segment cs,
			HashMap<JapaneseSentence, ArrayList<Segment>> finalArr,
			ArrayList<JapaneseSentence> jsArr) {
		for (int i = 0; i < jsArr.size(); i++) {
			ArrayList<Segment> csArr = finalArr.get(jsArr.get(i));
			for (int j = 0; j < csArr.size(); j++) {
				if (cs.equals(csArr.get(j))) {
					return j;
				} // end if
			} // end for j
		} // end for i
		return -1;

	}// end method

	// get head function index string
	private String getHeadFunctionString(Morpheme head, Morpheme function,
			ArrayList<Morpheme> morphemeArr) {
		// Both indices default to 0, so a head or function not found among the segment's morphemes
		// prints the same as one at position 0. Example: morphemes [x, y, z] with head y and
		// function z give "1/2".
		int headIndex = 0;
		int functionIndex = 0;
		for (int i = 0; i < morphemeArr.size(); i++) {
			if (morphemeArr.get(i).equals(head)) {
				headIndex = i;
			} // end if
			if (morphemeArr.get(i).equals(function)) {
				functionIndex = i;
			} // end if
		} // end for i
		return new StringBuilder().append(String.valueOf(headIndex)).append("/").append(String.valueOf(functionIndex)).toString();
	}

	// iterate through all Morphemes and find all that are in range
	private ArrayList<Morpheme> getMorphemesFromBIOIndex(
			TreeSet<TOP> annotationSet, int begin, int end) {
		// Keeps only morphemes lying wholly inside [begin, end); a morpheme that only partly
		// overlaps an entity span gets no entity tag from it.
		ArrayList<Morpheme> mArr = new ArrayList<Morpheme>();

		Iterator<TOP> annotationIterator = annotationSet.iterator();
		while (annotationIterator.hasNext()) {

			Morpheme m = (Morpheme) annotationIterator.next();
			if (m.getBegin() >= begin && m.getEnd() <= end) {
				mArr.add(m);
			} else if (m.getBegin() >= end) {

				break;
			} // end if
		} // end while

		return mArr;
	} // end method

	// return the offset if CABOCHA doc is extended by sentences before
	private int getExtendedCabochaDocOffsed(int japaneseIndex,
			ArrayList<JapaneseSentence> jsArr) {
		// Sums the covered-text lengths of all earlier sentences; this equals the sentence's begin
		// offset when sentences follow one another with no uncovered characters between them.
		// Example: lengths 10 and 15 give 25 for index 2.
		int rtVal = 0;
		for (int i = 0; i < japaneseIndex; i++) {
			rtVal += jsArr.get(i).getCoveredText().length();
		} // end for i
		return rtVal;
	}

	// return the segment index of source and target
	private String getCabochaLinkIndexString(ArrayList<ExtraSegment> esArr,
			ExtraSegment source, ExtraSegment target) {
		// Indices default to 0 when a segment is not found, and the last match wins. Example:
		// writtenSegments [a, b, n] with source n and target a gives "2 0".
		int sourceIndex = 0;
		int targetIndex = 0;
		for (int i = 0; i < esArr.size(); i++) {
			if (esArr.get(i).equals(source)) {
				sourceIndex = i;
			} // end if
			if (esArr.get(i).equals(target)) {
				targetIndex = i;
			} // end if
		} // end for i
		return new StringBuilder().append(String.valueOf(sourceIndex)).append(" ").append(String.valueOf(targetIndex)).toString();
	}

	// index of s within the sentence containing d, or -1
	private int getDependencyStringSegment(Segment s, Dependency d,
			HashMap<JapaneseSentence, ArrayList<Segment>> finalArr,
			ArrayList<JapaneseSentence> jsArr) {
		// Finds the first sentence that wholly contains the dependency span, then the position of
		// s in that sentence's list. It returns -1 when s lies in another sentence or no sentence
		// contains the dependency, which the caller writes as "-1O".
		int rtVal = -1;
		for (int i = 0; i < jsArr.size(); i++) {
			if (d.getBegin() >= jsArr.get(i).getBegin()
					&& d.getEnd() <= jsArr.get(i).getEnd()) {
				JapaneseSentence curSentence = jsArr.get(i);
				ArrayList<Segment> segmentArr = finalArr.get(curSentence);
				for (int j = 0; j < segmentArr.size(); j++) {
					if (segmentArr.get(j).equals(s)) {
						return j;
					} // end if
				} // end for
				return rtVal;
			} // end if
		} // end for
		return rtVal;
	}

	// index of s within the sentence containing d, or -1
	private int getDependencyStringCabochaSegment(CabochaSegment s,
			Dependency d,
			HashMap<JapaneseSentence, ArrayList<CabochaSegment>> finalArr,
			ArrayList<JapaneseSentence> jsArr) {
		// Same lookup as getDependencyStringSegment, over the CabochaSegment lists used when the
		// document has any CabochaSegments.
		int rtVal = -1;
		for (int i = 0; i < jsArr.size(); i++) {
			if (d.getBegin() >= jsArr.get(i).getBegin()
					&& d.getEnd() <= jsArr.get(i).getEnd()) {
				JapaneseSentence curSentence = jsArr.get(i);
				ArrayList<CabochaSegment> segmentArr = finalArr
						.get(curSentence);
				for (int j = 0; j < segmentArr.size(); j++) {
					if (segmentArr.get(j).equals(s)) {
						return j;
					} // end if
				} // end for
				return rtVal;
			} // end if
		} // end for
		return rtVal;
	}
}// end class
