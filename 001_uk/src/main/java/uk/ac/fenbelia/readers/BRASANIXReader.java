/*
 * Turns a directory of XML coreference annotation files into UIMA CAS documents, one file per
 * getNext call. initialize reads the configuration, collects the .xml files, descending into
 * subdirectories only when BrowseSubdirectories is true, and resets the cursor; it must run before
 * hasNext, getNext or getProgress, which all read the collected list. getNext hands each file to
 * BRASANIXCorefReader and sets the parsed text as the document text. For every anaphoric pair it
 * indexes two Mention annotations linked through a LinkedAnnotationSet, plus an AnaphoricPair
 * built from fresh copies of them. mCurrentIndex is the shared cursor that hasNext, getProgress
 * and the last-segment flag all compare against the file count.
 */
package uk.ac.fenbelia.readers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.uima.cas.CAS;
import org.apache.uima.cas.CASException;
import org.apache.uima.collection.CollectionException;
import org.apache.uima.collection.CollectionReader_ImplBase;
import org.apache.uima.examples.SourceDocumentInformation;
import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.cas.FSArray;
import org.apache.uima.resource.ResourceInitializationException;
import org.apache.uima.util.FileUtils;
import org.apache.uima.util.Progress;
import org.apache.uima.util.ProgressImpl;
import org.ixnomex.shared.ExternalReference;
import org.ixnomex.shared.semantic.LinkedAnnotationSet;

import uk.ac.calvidor.cs.batistar.annotation.coref.AnaphoricPair;
import uk.ac.calvidor.cs.batistar.annotation.coref.Document;
import uk.ac.calvidor.cs.batistar.annotation.coref.xml.BRASANIXCorefReader;
import uk.ac.fenbelia.Mention;

/**
 * This reader reads BRASANIX coreference annotations and generates a UIMA representation of them.
 *
 */
// TODO: this code is not robust to badly formed XML (e.g. anaphors without an antecedent)
public class BRASANIXReader extends CollectionReader_ImplBase
{
	public static final String PARAM_INPUTDIR = "baseDirectory";
	public static final String PARAM_COREF_ELEMENTS = "coreferenceElements";
	public static final String PARAM_ENCODING = "Encoding";
	public static final String PARAM_LANGUAGE = "Language";
	public static final String PARAM_SUBDIR = "BrowseSubdirectories";

	/**
	 * Files to read, in the order listFiles returns them and depth-first across subdirectories;
	 * built once in initialize.
	 */
	private ArrayList<File> mFiles;
	private String mEncoding;
	private String mLanguage;
	private Boolean mRecursive;
	/**
	 * Index of the next file for getNext, which is also the number of files already handed out.
	 */
	private int mCurrentIndex;
	private String configFile;
	private String corefRelationName;
	private File directory;
	private LinkedAnnotationSet linkedAnnotationSet1;
	private LinkedAnnotationSet linkedAnnotationSet2;
	/**
	 * Reused for each pair: every loop pass in getNext replaces array, fsArray1 and
	 * linkedAnnotationSet1 with new structures, so after the loop they refer only to the last
	 * pair's.
	 */
	private FSArray array; //NOTE: why not FSArrayList??
	private FSArray fsArray1;
	private FSArray fsArray2;
	private String[] coreferenceElements;
	private ArrayList<String> listOfCoreferenceElements;

	@Override
	public void initialize() throws ResourceInitializationException
	{
		directory = new File(((String) getConfigParameterValue(PARAM_INPUTDIR)).trim());
		mEncoding = (String) getConfigParameterValue(PARAM_ENCODING);
		mLanguage = (String) getConfigParameterValue(PARAM_LANGUAGE);
		mRecursive = (Boolean) getConfigParameterValue(PARAM_SUBDIR);
		// The names are copied into a list that is passed to each BRASANIXCorefReader as the
		// coreference element names it parses.
		coreferenceElements = (String[]) getConfigParameterValue(PARAM_COREF_ELEMENTS);
		listOfCoreferenceElements = new ArrayList<String>();
		for(int i=0; i<coreferenceElements.length; i++){
			listOfCoreferenceElements.add(coreferenceElements[i]);
		}


		// An unset BrowseSubdirectories parameter yields null; it is treated as false so that
		// addFilesFromDir can unbox it in its else-if.
		if (mRecursive == null) mRecursive = Boolean.FALSE;

		mCurrentIndex = 0;
		// A path that is missing or names a plain file fails initialization with the
		// directory_not_found message key.
		if (directory.exists() && directory.isDirectory())
		{
			mFiles = new ArrayList<File>();
			addFilesFromDir(directory);
		}
		else
		{
			throw new ResourceInitializationException("directory_not_found", new Object[] {
				PARAM_INPUTDIR, getMetaData().getName(), directory.getPath()});
		}
	}

	/**
	 * Recursive walk: plain files ending in .xml are appended to mFiles, and subdirectories are
	 * walked only when mRecursive is true, otherwise ignored.
	 */
	private void addFilesFromDir(File dir)
	{
		File[] files = dir.listFiles();
		for (int i = 0; i < files.length; i++)
		{
			if (!files[i].isDirectory())
			{
				// Only names ending in ".xml" are taken, so a name like "a.xml.bak" is skipped.
				if (files[i].getName().endsWith(".xml"))
					mFiles.add(files[i]);
			}
			else if (mRecursive)
			{
				addFilesFromDir(files[i]);
			}
		}
		// Counts every entry of this one directory, including subdirectories and skipped files, so
		// it can differ from the number of files collected.
		System.out.println("number of documents: "+files.length);
	}
	
	public boolean hasNext()
	{
		if (mCurrentIndex < mFiles.size())
			return true;
		return false;
	}

	@SuppressWarnings("deprecation")
	public void getNext(CAS aCAS) throws IOException, CollectionException
	{

		// get a JCas
		JCas jcas;
		try
		{
			jcas = aCAS.getJCas();
		} catch (CASException e)
		{
			throw new CollectionException(e);
		}

		// Post-increment: the cursor moves on even if parsing below fails, so the next call goes
		// on to the following file.
		File file = mFiles.get(mCurrentIndex++);

		FileUtils.file2String(file, mEncoding);

		// The reader gets the file's directory and the element names, and parseAnnotations gets
		// the bare file name, filling pinligDocument with its text and pairs.
		BRASANIXCorefReader corefReader = new BRASANIXCorefReader(file.getAbsoluteFile().getParentFile().getAbsolutePath(), listOfCoreferenceElements);
		/*
		 * Each coreference annotation consists of a pair of coreference mentions
		 */
		Document pinligDocument = new Document();
		try
		{
			corefReader.parseAnnotations(file.getName(),pinligDocument);
		} catch (RuntimeException e)
		{
			throw new CollectionException(e);
		}

		// Mention offsets from the parser are used directly as begin and end, so they must index
		// into this text.
		jcas.setDocumentText(pinligDocument.getText());
		
		HashMap<String,Mention> mapOfUIMAAnaphorsWithIds = new HashMap<String, Mention>();
		HashMap<String,Mention> mapOfUIMAAntecedentsWithIds = new HashMap<String, Mention>();

		/*
		 * Get the mentions from the list of CorefAnnotations
		 */

		for(AnaphoricPair anaphoricPair : pinligDocument.getPairs()){

			uk.ac.calvidor.cs.batistar.annotation.coref.Mention sourcePINMention = anaphoricPair.getAntecedent();
			uk.ac.calvidor.cs.batistar.annotation.coref.Mention targetPINMention = anaphoricPair.getAnaphor();
			
			/*
			 *  Instantiate UIMA mentions, one for the anaphor and one for the antecedent.
			 */

			Mention sourceUIMAMention = new Mention(jcas);
			// Despite the names, sourceUIMAMention is built from the anaphor and targetUIMAMention
			// below from the antecedent.
			sourceUIMAMention.setBegin(targetPINMention.getStart());
			sourceUIMAMention.setEnd(targetPINMention.getEnd());
			sourceUIMAMention.setId(targetPINMention.getId());
			sourceUIMAMention.setCoveredText(targetPINMention.getText());
			sourceUIMAMention.setSemanticLabel(targetPINMention.getSem());

			sourceUIMAMention.addToIndexes();

			// Keyed by mention id, so a mention appearing in several pairs keeps only the last
			// Mention created for it.
			mapOfUIMAAnaphorsWithIds.put(targetPINMention.getId(), sourceUIMAMention);

			Mention targetUIMAMention = new Mention(jcas);
			targetUIMAMention.setBegin(sourcePINMention.getStart());
			targetUIMAMention.setEnd(sourcePINMention.getEnd());
			targetUIMAMention.setId(sourcePINMention.getId());
			targetUIMAMention.setCoveredText(sourcePINMention.getText());
			targetUIMAMention.setSemanticLabel(sourcePINMention.getSem());

			targetUIMAMention.addToIndexes();

			mapOfUIMAAntecedentsWithIds.put(sourcePINMention.getId(), targetUIMAMention);



			// Sized for two linked-annotation sets, but only slot 0 is filled, leaving slot 1
			// null.
			array = new FSArray(jcas, 2);
			linkedAnnotationSet1 = new LinkedAnnotationSet(jcas);
			linkedAnnotationSet1.addToIndexes();
			fsArray1 = new FSArray(jcas, 2);
			fsArray1.addToIndexes();

			linkedAnnotationSet1.setLinkedAnnotations(fsArray1);
			ExternalReference extRef = new ExternalReference(jcas);
			extRef.addToIndexes();
			extRef.setNamespace("Coreference");
			extRef.setID("Coref");

			// Each set is tagged with a new ExternalReference of namespace Coreference and ID
			// Coref, marking the pair as a coreference link.
			linkedAnnotationSet1.setLinkingRelation(extRef);


			// Order inside the set is anaphor at 0 and antecedent at 1; only the anaphor mention
			// gets the set attached.
			fsArray1.set(0, sourceUIMAMention);
			fsArray1.set(1, targetUIMAMention);

			array.set(0,linkedAnnotationSet1);

			sourceUIMAMention.setLinkedAnnotationSets(array);

			/*
			 * We now create copies of the anaphor and the antecedent for an AnaphoricPair,
			 * which is added to the JCas.
			 */

			// First let's add one for the anaphor
			Mention uimaAnaphorInAnaphoricPair = new Mention(jcas);
			// The copies carry begin, end, id and covered text but no semantic label, and they are
			// not added to the indexes themselves; only the pair is indexed.
			uimaAnaphorInAnaphoricPair.setBegin(sourceUIMAMention.getBegin());
			uimaAnaphorInAnaphoricPair.setEnd(sourceUIMAMention.getEnd());
			uimaAnaphorInAnaphoricPair.setId(sourceUIMAMention.getId());
			uimaAnaphorInAnaphoricPair.setCoveredText(sourceUIMAMention.getCoveredText());

			// Then for the antecedent
			Mention uimaAntecedentInAnaphoricPair = new Mention(jcas);
			uimaAntecedentInAnaphoricPair.setBegin(targetUIMAMention.getBegin());
			uimaAntecedentInAnaphoricPair.setEnd(targetUIMAMention.getEnd());
			uimaAntecedentInAnaphoricPair.setId(targetUIMAMention.getId());
			uimaAntecedentInAnaphoricPair.setCoveredText(targetUIMAMention.getCoveredText());

			// Once the anaphor and the antecedent have been instantiated, we create
			// an instance of the AnaphoricPair data structure to be stored in the JCas
			uk.ac.fenbelia.AnaphoricPair uimaAnaphoricPair = new uk.ac.fenbelia.AnaphoricPair(jcas);
			uimaAnaphoricPair.setAnaphor(uimaAnaphorInAnaphoricPair);
			uimaAnaphoricPair.setAntecedent(uimaAntecedentInAnaphoricPair);
			
			uimaAnaphoricPair.addToIndexes();

		}
		
		SourceDocumentInformation srcDocInfo = new SourceDocumentInformation(jcas);
		// File.toURL is deprecated, which is why getNext suppresses deprecation warnings.
		srcDocInfo.setUri(file.getAbsoluteFile().toURL().toString());
		srcDocInfo.setOffsetInSource(0);
		srcDocInfo.setDocumentSize((int) file.length());
		// True only for the final file: after reading the third of three files the cursor is 3,
		// equal to the list size.
		srcDocInfo.setLastSegment(mCurrentIndex == mFiles.size());
		srcDocInfo.addToIndexes();

	}

	public void close() throws IOException
	{
	}

	public Progress[] getProgress()
	{
		// Reports files handed out so far against the total, e.g. 2 of 5 after two getNext calls.
		return new Progress[] { new ProgressImpl(mCurrentIndex, mFiles.size(), Progress.ENTITIES) };
	}

	/**
	 * returns the total number of documents to be processed by this
	 * reader.
	 */
	public int getNumberOfDocuments() {
	    return mFiles.size();
	}

}
