/*
 * Reads a directory of raw text files and, for each one, the annotation file of the same name in a
 * separate annotation directory, producing one CAS per document. initialize builds the list of raw
 * files once. hasNext, getNext, getProgress and the last-segment flag all share one index into
 * that list. getNext parses the annotations into relations with eldemex.EldeMexReader.readFile and
 * indexes each connective and argument as an annotation with a single fragment. It then builds one
 * DiscourseRelation for each relation that has a connective, linking the first connective to the
 * first Arg1 and the first Arg2 through two LinkedAnnotationSets, and records where the text came
 * from in a SourceDocumentInformation annotation.
 */
package uk.ac.fenbelia.readers;

import Causality.types.CausalityTerm;

import eldemex.Argument;
import eldemex.Connective;
import eldemex.Relation;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.apache.uima.cas.CAS;
import org.apache.uima.cas.CASException;
import org.apache.uima.collection.CollectionException;
import org.apache.uima.collection.CollectionReader_ImplBase;
import org.apache.uima.examples.SourceDocumentInformation;
import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.cas.FSArray;
import org.apache.uima.jcas.cas.StringArray;
import org.apache.uima.jcas.tcas.DocumentAnnotation;
import org.apache.uima.resource.ResourceInitializationException;
import org.apache.uima.util.FileUtils;
import org.apache.uima.util.Progress;
import org.apache.uima.util.ProgressImpl;
import org.ixnomex.shared.ExternalReference;
import org.ixnomex.shared.document.Fragment;
import org.ixnomex.shared.semantic.DiscourseElement;
import org.ixnomex.shared.semantic.LinkedAnnotationSet;

import uk.ac.fenbelia.CausalConnective;
import uk.ac.fenbelia.DiscourseArgument;
import uk.ac.fenbelia.DiscourseRelation;

/**
 * Collection reader that pairs each raw text file with a same-named EldeMex annotation file. It
 * emits one CAS per raw file, holding indexed connectives, arguments and discourse relations.
 */
public class EldeMexReader extends CollectionReader_ImplBase
{
	/**
	 * Name of configuration parameter that must be set to the path of a raw text
	 * directory.
	 */
	public static final String PARAM_RAW_TEXT_DIRECTORY = "rawTextDirectory";
	/**
	 * Name of the configuration parameter holding the annotation directory path; initialize trims
	 * it, and getNext looks up each annotation file there by the raw file's name.
	 */
	public static final String PARAM_ANN_DIRECTORY = "annotationDirectory";
	
	
	/**
	 * Name of optional configuration parameter that contains the character encoding
	 * used by the input files. If not specified, the default system encoding is used.
	 */
	public static final String PARAM_ENCODING = "Encoding";

	/**
	 * Name of optional configuration parameter that contains the language of the
	 * documents in the input directory. By default, this information is not set.
	 */
	public static final String PARAM_LANGUAGE = "Language";

	/**
	 * Name of optional configuration parameter that specifies whether or not the
	 * subdirectories of the input directory are scanned to find more input files.
	 * If this parameter is not specified, subdirectories are not browsed.
	 */
	
	public static final String PARAM_SUBDIR = "BrowseSubdirectories";

	/**
	 * Raw input files in the order addFilesFromDir met them, descending into subdirectories
	 * depth-first when browsing is enabled; mCurrentIndex walks this list.
	 */
	private ArrayList<File> rawFiles;
	/**
	 * One path per raw file, at the same position, naming the same-named file in the annotation
	 * directory; filled by initialize.
	 */
	private ArrayList<File> annotatedFiles;

	private String mEncoding;
	/**
	 * When null, getNext leaves the document language unset.
	 */
	private String mLanguage;

	
	/**
	 * Read from BrowseSubdirectories; a missing value becomes false, so only the top level of the
	 * raw text directory is read.
	 */
	private Boolean mRecursive;

	/**
	 * Position of the next raw file to hand out; getNext advances it before building the CAS, so
	 * after the last document it equals rawFiles.size().
	 */
	private int mCurrentIndex;
	
	/**
	 * Scratch fields reassigned for every relation in getNext; between calls they hold only the
	 * values of the relation processed last.
	 */
	LinkedAnnotationSet linkedAnnotationSetArg1;
	LinkedAnnotationSet linkedAnnotationSetArg2;
	
	/**
	 * Two-slot array of the Arg1 and Arg2 link sets, rebuilt for each relation and attached to
	 * that relation's first connective.
	 */
	FSArray linkedAnnotationSets;
	FSArray linkedAnnotationsArg1;
	FSArray linkedAnnotationsArg2;
	
	private File rawTextDirectory;
	private File annotationDirectory;

	/**
	 * Reads the parameters and builds both file lists once; both directory parameters must be set,
	 * since their values are cast and trimmed directly.
	 */
	public void initialize() throws ResourceInitializationException {
		rawTextDirectory = new File(((String) getConfigParameterValue(PARAM_RAW_TEXT_DIRECTORY)).trim());
		annotationDirectory = new File(((String) getConfigParameterValue(PARAM_ANN_DIRECTORY)).trim());

		mEncoding = (String) getConfigParameterValue(PARAM_ENCODING);
		mLanguage = (String) getConfigParameterValue(PARAM_LANGUAGE);
		
		mRecursive = (Boolean) getConfigParameterValue(PARAM_SUBDIR);
		if (mRecursive == null) {
			mRecursive = false;
		}

		mCurrentIndex = 0;
		
		rawFiles = new ArrayList<File>();
		annotatedFiles = new ArrayList<File>();
		
		addFilesFromDir(rawTextDirectory, rawFiles);
		// Pairs files by name only: a raw file sub/b.txt found while recursing maps to
		// annotationDirectory/b.txt, so subdirectory structure is not mirrored on the annotation
		// side.
		for(int i = 0; i < rawFiles.size();i++){
			annotatedFiles.add(new File(annotationDirectory.getAbsolutePath()+File.separatorChar + rawFiles.get(i).getName()));
		}
		
	}

	/**
	 * Appends each regular file under dir to listOfFiles, descending into subdirectories only when
	 * mRecursive is true. Files ending in .ann or .conf are left out, so annotation files kept
	 * beside the text are not taken as documents. dir must be an existing, readable directory,
	 * because the result of listFiles is used directly.
	 */
	private void addFilesFromDir(File dir, ArrayList<File> listOfFiles){
		File[] files = dir.listFiles();

		for (int i = 0; i < files.length; i++) {
			if (files[i].isDirectory()) {
				// if we're recursively looking for subdirectories, traverse it
				if (mRecursive) {
					addFilesFromDir(files[i], listOfFiles);
				}
			} else {
				// skip annotation and configuration files
				if (files[i].getName().endsWith(".ann") || files[i].getName().endsWith(".conf"))
					continue;
				listOfFiles.add(files[i]);
			}
		}
	}

	/**
	 * True while mCurrentIndex has not passed the last raw file; an empty directory gives false at
	 * once.
	 */
	public boolean hasNext() {
		if (mCurrentIndex < rawFiles.size()) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Turns each term whose type is exactly "Causality" into a CausalConnective in jcas, copying
	 * offsets, id and text. Terms of other types are passed over, and the results are not added to
	 * the indexes.
	 */
	public Vector<CausalConnective> getListOfDiscourseConnectives(ArrayList<CausalityTerm> listOfTerms, JCas jcas){
		Vector<CausalConnective> listOfUIMACausalityTerms;
		listOfUIMACausalityTerms = new Vector<CausalConnective>();
		CausalConnective uimaCausalityTerm;
		CausalityTerm causalityTerm;
	
		for(int i = 0; i< listOfTerms.size(); i++){
			if(listOfTerms.get(i).getType().equals("Causality")){
				causalityTerm = listOfTerms.get(i);
				uimaCausalityTerm = new CausalConnective(jcas);
				// set basis type properties
				uimaCausalityTerm.setBegin(causalityTerm.getStart());
				uimaCausalityTerm.setEnd(causalityTerm.getFinish());
				uimaCausalityTerm.setId(causalityTerm.getId());
				uimaCausalityTerm.setCoveredText(causalityTerm.getText());
				listOfUIMACausalityTerms.add(uimaCausalityTerm);
			}
		}
		return listOfUIMACausalityTerms;
	}

	/**
	 * Works like the connective version, but keeps terms of type "Span" or "Fact" and wraps them
	 * as DiscourseArgument, also without indexing them.
	 */
	public Vector<DiscourseArgument> getListOfDiscourseArguments(ArrayList<CausalityTerm> listOfTerms, JCas jcas){
		Vector<DiscourseArgument> listOfUIMACausalityTerms;
		listOfUIMACausalityTerms = new Vector<DiscourseArgument>();
		DiscourseArgument uimaCausalityTerm;
		CausalityTerm causalityTerm;
	
		for(int i = 0; i< listOfTerms.size(); i++){
			if(listOfTerms.get(i).getType().equals("Span") || listOfTerms.get(i).getType().equals("Fact")){
				causalityTerm = listOfTerms.get(i);
				uimaCausalityTerm = new DiscourseArgument(jcas);
				// set basis type properties
				uimaCausalityTerm.setBegin(causalityTerm.getStart());
				uimaCausalityTerm.setEnd(causalityTerm.getFinish());
				uimaCausalityTerm.setId(causalityTerm.getId());
				uimaCausalityTerm.setCoveredText(causalityTerm.getText());
				listOfUIMACausalityTerms.add(uimaCausalityTerm);
			}
		}
		return listOfUIMACausalityTerms;
	}
	
	/**
	 * Builds a fresh CausalConnective for each connective of the relation, in order, into an
	 * FSArray of the same size. These copies are not added to the indexes and are separate objects
	 * from the indexed connectives made in getNext's first pass; an empty connective list gives a
	 * zero-length array.
	 */
	public FSArray getFSArrayOfDiscourseConnectives(Relation eldeMexRelation, JCas jcas){
		FSArray fsArrayOfDiscourseConnectives;
		CausalConnective discourseConnective;
		List<Connective> listOfDiscourseConnectives = eldeMexRelation.getConn();
		
		fsArrayOfDiscourseConnectives = new FSArray(jcas, listOfDiscourseConnectives.size());			
		for(int i = 0; i < listOfDiscourseConnectives.size();i++){
			discourseConnective = new CausalConnective(jcas);
			discourseConnective.setBegin(listOfDiscourseConnectives.get(i).getStartIndex());
			discourseConnective.setEnd(listOfDiscourseConnectives.get(i).getFinishIndex());
			discourseConnective.setId(listOfDiscourseConnectives.get(i).getId());
			discourseConnective.setCoveredText(listOfDiscourseConnectives.get(i).getText());

			fsArrayOfDiscourseConnectives.set(i,discourseConnective);
		}
		return fsArrayOfDiscourseConnectives;
	}
	
	
	/**
	 * Same as the connective version, for the relation's Arg1 list.
	 */
	public FSArray getFSArrayOfDiscourseArguments1(Relation eldeMexRelation, JCas jcas){
		FSArray fsArrayOfDiscourseArguments1;
		DiscourseArgument discourseArgument1;
		
		List<Argument> listOfDiscourseArguments1 = eldeMexRelation.getArg1();
		fsArrayOfDiscourseArguments1 = new FSArray(jcas, listOfDiscourseArguments1.size());			
		for(int i = 0; i < listOfDiscourseArguments1.size();i++){
			discourseArgument1 = new DiscourseArgument(jcas);
			discourseArgument1.setBegin(listOfDiscourseArguments1.get(i).getStartIndex());
			discourseArgument1.setEnd(listOfDiscourseArguments1.get(i).getFinishIndex());
			discourseArgument1.setId(listOfDiscourseArguments1.get(i).getId());
			discourseArgument1.setCoveredText(listOfDiscourseArguments1.get(i).getText());
			fsArrayOfDiscourseArguments1.set(i,discourseArgument1);
		}
		return fsArrayOfDiscourseArguments1;

	}
	
	/**
	 * Same as the connective version, for the relation's Arg2 list.
	 */
	public FSArray getFSArrayOfDiscourseArguments2(Relation eldeMexRelation, JCas jcas){
		FSArray fsArrayOfDiscourseArguments2;
		DiscourseArgument discourseArgument2;
		
		List<Argument> listOfDiscourseArguments2 = eldeMexRelation.getArg2();
		fsArrayOfDiscourseArguments2 = new FSArray(jcas, listOfDiscourseArguments2.size());			
		for(int i = 0; i < listOfDiscourseArguments2.size();i++){
			discourseArgument2 = new DiscourseArgument(jcas);
			discourseArgument2.setBegin(listOfDiscourseArguments2.get(i).getStartIndex());
			discourseArgument2.setEnd(listOfDiscourseArguments2.get(i).getFinishIndex());
			discourseArgument2.setId(listOfDiscourseArguments2.get(i).getId());
			discourseArgument2.setCoveredText(listOfDiscourseArguments2.get(i).getText());
			fsArrayOfDiscourseArguments2.set(i,discourseArgument2);
		}
		return fsArrayOfDiscourseArguments2;

	}
	

	/**
	 * Fills aCAS with the next raw file and its annotations. hasNext must have returned true
	 * first, since the index is used without a bound check.
	 */
	public void getNext(CAS aCAS) throws IOException, CollectionException {
		JCas jcas;
		try {
			jcas = aCAS.getJCas();
		} catch (CASException e) {
			throw new CollectionException(e);
		}

		// Post-increment: the file at the old index is read, and the counter already points at the
		// next file for the rest of this call.
		File rawFile = rawFiles.get(mCurrentIndex++);
		String text = FileUtils.file2String(rawFile, mEncoding);
		jcas.setDocumentText(text);
		if (mLanguage != null) {
			((DocumentAnnotation) jcas.getDocumentAnnotationFs())
					.setLanguage(mLanguage);
		}
		List<Relation> listOfEldeMexRelations = null;

		try {
			// Parsing receives both the raw file and its annotation counterpart; any failure,
			// checked or unchecked, is wrapped in CollectionException, so the document fails as a
			// whole.
			listOfEldeMexRelations = eldemex.EldeMexReader.readFile(rawFile, new File(annotationDirectory.getAbsolutePath()
					+ File.separatorChar + rawFile.getName()));
		} catch (Exception e) {
			throw new CollectionException(e);

		}
		
		CausalConnective uimaDiscourseConnective;
		DiscourseArgument uimaDiscourseArgument1;
		DiscourseArgument uimaDiscourseArgument2;
		// Maps each element id to the indexed annotation made for it, so the second pass links
		// relations to those same objects; if two elements share an id, the one put last wins.
		HashMap<String, DiscourseElement> mapOfUIMADiscourseElementsWithIDS = new HashMap<String, DiscourseElement>();
		
		// First pass: indexes each connective, Arg1 and Arg2 of each relation. Each gets a
		// one-element fragment list spanning its offsets, and the annotation's begin and end are
		// copied from that fragment.
		for(int i =0; i < listOfEldeMexRelations.size(); i++){
			Relation eldeMexRelation = listOfEldeMexRelations.get(i);
			List<Argument> eldeMexArgument1 = eldeMexRelation.getArg1();
			List<Argument> eldeMexArgument2 = eldeMexRelation.getArg2();
			List<Connective> eldeMexConnectives = eldeMexRelation.getConn();
			int j;
			for (j = 0; j < eldeMexConnectives.size(); j++){
				// Exactly one fragment per element, covering the element's start to finish index
				// as a single span.
				FSArray listOfFragments = new FSArray(jcas, 1);
				Fragment fragment = new Fragment(jcas);
				fragment.setBegin(eldeMexConnectives.get(j).getStartIndex());
				fragment.setEnd(eldeMexConnectives.get(j).getFinishIndex());
				listOfFragments.set(0,fragment);
				uimaDiscourseConnective = new CausalConnective(jcas);
				uimaDiscourseConnective.setListOfFragments(listOfFragments);
				uimaDiscourseConnective.setBegin(fragment.getBegin());
				uimaDiscourseConnective.setEnd(fragment.getEnd());
				uimaDiscourseConnective.setId(eldeMexConnectives.get(j).getId());
				uimaDiscourseConnective.setCoveredText(eldeMexConnectives.get(j).getText());
				uimaDiscourseConnective.addToIndexes();
				mapOfUIMADiscourseElementsWithIDS.put(eldeMexConnectives.get(j).getId(),uimaDiscourseConnective);
			}

			
			for (j = 0; j < eldeMexArgument1.size(); j++){
				FSArray listOfFragments = new FSArray(jcas, 1);
				Fragment fragment = new Fragment(jcas);
				fragment.setBegin(eldeMexArgument1.get(j).getStartIndex());
				fragment.setEnd(eldeMexArgument1.get(j).getFinishIndex());
				listOfFragments.set(0,fragment);
				uimaDiscourseArgument1= new DiscourseArgument(jcas);
				uimaDiscourseArgument1.setListOfFragments(listOfFragments);
				uimaDiscourseArgument1.setBegin(fragment.getBegin());
				uimaDiscourseArgument1.setEnd(fragment.getEnd());
				uimaDiscourseArgument1.setId(eldeMexArgument1.get(j).getId());
				uimaDiscourseArgument1.setCoveredText(eldeMexArgument1.get(j).getText());
				uimaDiscourseArgument1.addToIndexes();
				mapOfUIMADiscourseElementsWithIDS.put(eldeMexArgument1.get(j).getId(),uimaDiscourseArgument1);
			}

			for (j = 0; j < eldeMexArgument2.size(); j++){
				FSArray listOfFragments = new FSArray(jcas, 1);
				Fragment fragment = new Fragment(jcas);
				fragment.setBegin(eldeMexArgument2.get(j).getStartIndex());
				fragment.setEnd(eldeMexArgument2.get(j).getFinishIndex());
				listOfFragments.set(0,fragment);
				uimaDiscourseArgument2= new DiscourseArgument(jcas);
				uimaDiscourseArgument2.setListOfFragments(listOfFragments);
				uimaDiscourseArgument2.setBegin(fragment.getBegin());
				uimaDiscourseArgument2.setEnd(fragment.getEnd());
				uimaDiscourseArgument2.setId(eldeMexArgument2.get(j).getId());
				uimaDiscourseArgument2.setCoveredText(eldeMexArgument2.get(j).getText());
				uimaDiscourseArgument2.addToIndexes();
				mapOfUIMADiscourseElementsWithIDS.put(eldeMexArgument2.get(j).getId(),uimaDiscourseArgument2);
			}

		}
		int i;

		// Second pass: builds one DiscourseRelation per EldeMex relation and links it through the
		// elements registered above.
		for (i = 0; i < listOfEldeMexRelations.size(); i++){
			Relation eldeMexRelation = listOfEldeMexRelations.get(i);
			
			List<Argument> eldeMexArgument1 = eldeMexRelation.getArg1();
			List<Argument> eldeMexArgument2 = eldeMexRelation.getArg2();
			List<Connective> eldeMexConnectives = eldeMexRelation.getConn();
			DiscourseRelation discourseRelation = new DiscourseRelation(jcas);
			
			// These arrays hold new unindexed copies rather than the annotations in the map; only
			// the first connective, Arg1 and Arg2 used below come from the map.
			FSArray fsArrayOfDiscourseConnectives = getFSArrayOfDiscourseConnectives(eldeMexRelation, jcas);
			FSArray fsArrayOfDiscourseArguments1 = getFSArrayOfDiscourseArguments1(eldeMexRelation, jcas);
			FSArray fsArrayOfDiscourseArguments2 = getFSArrayOfDiscourseArguments2(eldeMexRelation, jcas);
			
			// Slot 0 receives the Arg1 link set and slot 1 the Arg2 link set.
			linkedAnnotationSets = new FSArray(jcas, 2);

			// Triggers are the connectives, causes are Arg1 and effects are Arg2.
			List<Connective> listOfTriggers 	= eldeMexRelation.getConn();		
			List<Argument> listOfEffects 		= eldeMexRelation.getArg2();
			List<Argument> listOfCauses 		= eldeMexRelation.getArg1();

			// The links below are anchored on a connective, so a relation without one is printed
			// to standard output with its effects and skipped; no DiscourseRelation is added for
			// it.
			if(listOfTriggers.size() == 0){
				System.out.println("a : " + rawFile + "||"+ eldeMexRelation.getId());
				for(int j=0;j<listOfEffects.size();j++){	
					System.out.println(listOfEffects.get(j));
				}
				continue;

			}
			
			// Only the first element of each list is linked: a relation with two connectives and
			// three Arg1 spans links just connective 0 with Arg1 0 and Arg2 0. Arg1 and Arg2 must
			// both be non-empty here, since get(0) is called on them.
			uimaDiscourseConnective = (CausalConnective) mapOfUIMADiscourseElementsWithIDS.get(listOfTriggers.get(0).getId());
			uimaDiscourseArgument1 = (DiscourseArgument) mapOfUIMADiscourseElementsWithIDS.get(listOfCauses.get(0).getId());
			uimaDiscourseArgument2 = (DiscourseArgument) mapOfUIMADiscourseElementsWithIDS.get(listOfEffects.get(0).getId());

			// The link from the connective to Arg1 is named by the external reference
			// "EldeMex"/"Argument 1".
			linkedAnnotationSetArg1 = new LinkedAnnotationSet(jcas);
			// The set, its array and its reference are each added to the indexes as they are
			// created, and then filled in.
			linkedAnnotationSetArg1.addToIndexes();
			linkedAnnotationsArg1 = new FSArray(jcas, 2);
			linkedAnnotationsArg1.addToIndexes();
			linkedAnnotationSetArg1.setLinkedAnnotations(linkedAnnotationsArg1);
			ExternalReference externalReference = new ExternalReference(jcas);
			externalReference.addToIndexes();
			externalReference.setNamespace("EldeMex");
			externalReference.setID("Argument 1");
			linkedAnnotationSetArg1.setLinkingRelation(externalReference);
			linkedAnnotationsArg1.set(0, uimaDiscourseConnective);
			linkedAnnotationsArg1.set(1, uimaDiscourseArgument1);		
			
			linkedAnnotationSets.set(0, linkedAnnotationSetArg1);

			// The link from the connective to Arg2 is named by the external reference
			// "EldeMex"/"Argument 2".
			linkedAnnotationSetArg2 = new LinkedAnnotationSet(jcas);
			linkedAnnotationSetArg2.addToIndexes();
			linkedAnnotationsArg2 = new FSArray(jcas, 2);
			linkedAnnotationsArg2.addToIndexes();
			linkedAnnotationSetArg2.setLinkedAnnotations(linkedAnnotationsArg2);
			ExternalReference externalReference2 = new ExternalReference(jcas);
			externalReference2.addToIndexes();
			externalReference2.setNamespace("EldeMex");
			externalReference2.setID("Argument 2");
			linkedAnnotationSetArg2.setLinkingRelation(externalReference2);
			linkedAnnotationsArg2.set(0, uimaDiscourseConnective);
			linkedAnnotationsArg2.set(1, uimaDiscourseArgument2);		
			
			linkedAnnotationSets.set(1, linkedAnnotationSetArg2);
			// This overwrites the connective's link sets, so if two relations share a connective
			// id, that connective keeps only the sets of the relation processed last.
			uimaDiscourseConnective.setLinkedAnnotationSets(linkedAnnotationSets);

			discourseRelation.setConnectiveList(fsArrayOfDiscourseConnectives);
			discourseRelation.setArgument1List(fsArrayOfDiscourseArguments1);
			discourseRelation.setArgument2List(fsArrayOfDiscourseArguments2);
			discourseRelation.setId(eldeMexRelation.getId());

			// Copies the relation's class labels in order; an empty class list gives an empty
			// StringArray.
			StringArray relationTypes 			= new StringArray(jcas, eldeMexRelation.getRelationClass().size());
			List<String> listOfRelationTypes 	= eldeMexRelation.getRelationClass();

			for(int j = 0; j < listOfRelationTypes.size(); j++){
				relationTypes.set(j,listOfRelationTypes.get(j));
			}
			discourseRelation.setRelationTypes(relationTypes);
			// Only relations that passed the connective check reach the index.
			discourseRelation.addToIndexes();
			
		}
				
		// Also store location of source document in CAS.
		SourceDocumentInformation srcDocInfo = new SourceDocumentInformation(jcas);
		// The URI is the absolute file URL, and the whole file is treated as one segment starting
		// at offset 0.
		srcDocInfo.setUri(rawFile.getAbsoluteFile().toURL().toString());
		srcDocInfo.setOffsetInSource(0);
		// Size is the file length in bytes cast to int, which can differ from the text length in
		// characters under a multi-byte encoding.
		srcDocInfo.setDocumentSize((int) rawFile.length());
		// mCurrentIndex was already advanced, so this is true only for the last file; with 3 files
		// it reaches 3 on the third call.
		srcDocInfo.setLastSegment(mCurrentIndex == rawFiles.size());
		srcDocInfo.addToIndexes();
	}

	public void close() throws IOException {
		// nothing to do
	}

	/**
	 * Reports files handed out so far against the total, such as 2 of 5 after two getNext calls.
	 */
	public Progress[] getProgress() {
		return new Progress[] { new ProgressImpl(mCurrentIndex, rawFiles.size(),
				Progress.ENTITIES) };
	}

	/**
	 * The count is fixed when initialize runs; files added to the directory later are not seen.
	 */
	public int getNumberOfDocuments() {
		return rawFiles.size();
	}
}
