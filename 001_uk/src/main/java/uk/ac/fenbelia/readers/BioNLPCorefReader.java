package uk.ac.fenbelia.readers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import org.apache.uima.cas.CAS;
import org.apache.uima.cas.CASException;
import org.apache.uima.collection.CollectionException;
import org.apache.uima.collection.CollectionReader_ImplBase;
import org.apache.uima.examples.SourceDocumentInformation;
import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.cas.FSArray;
import org.apache.uima.jcas.tcas.DocumentAnnotation;
import org.apache.uima.resource.ResourceConfigurationException;
import org.apache.uima.resource.ResourceInitializationException;
import org.apache.uima.util.FileUtils;
import org.apache.uima.util.Progress;
import org.apache.uima.util.ProgressImpl;
import org.ixnomex.shared.ExternalReference;
import org.ixnomex.shared.semantic.LinkedAnnotationSet;

import uk.ac.calvidor.cs.batistar.annotation.coref.AnaphoricPair;
import uk.ac.calvidor.cs.batistar.annotation.coref.Document;
import uk.ac.calvidor.cs.batistar.annotation.coref.so.ConfigurationFileReader;
import uk.ac.calvidor.cs.batistar.annotation.coref.so.CorefAnnotationReader;
import uk.ac.calvidor.cs.batistar.annotation.coref.so.RelationConfiguration;
import uk.ac.fenbelia.Mention;

/**
 * This UIMA collection reader is intended to read in text documents written in coref-author/brat
 * annotation format in a given input directory (all files except .ann and .conf files).<br>
 * The source view created by this collection reader is the default (first/only) view returned by the
 * getCAS() method.
 * 
 */

public class BioNLPCorefReader extends CollectionReader_ImplBase {

	/**
	 * input directory parameter
	 */
	public static final String PARAM_INPUTDIR = "directory";

	/**
	 * configuration file parameter
	 */
	public static final String PARAM_CONFIG_FILE = "configFile";

	/**
	 * coref relation name parameter
	 */
	public static final String PARAM_COREF_RELATION_NAME = "corefRelationName";

	/**
	 * encoding parameter
	 */
	public static final String PARAM_ENCODING = "Encoding";

	/**
	 * language parameter
	 */
	public static final String PARAM_LANGUAGE = "Language";

	/**
	 * subdir parameter
	 */
	public static final String PARAM_SUBDIR = "BrowseSubdirectories";

	/**
	 * ArrayList of Files containing the documents
	 */
	private ArrayList<File> mFiles;

	/**
	 * Encoding of the loaded documents
	 */
	private String mEncoding;

	/**
	 * Language of the documents
	 */
	private String mLanguage;

	/**
	 * boolean if browse subdirectories
	 */
	private Boolean mRecursive;

	/**
	 * the current index
	 */
	private int mCurrentIndex;

	/**
	 * configuration file
	 */
	private String configFile;

	/**
	 * coref relation name
	 */
	private String corefRelationName;

	/**
	 * the input directory
	 */
	private File directory;

	/**
	 * An instance of linked annotation set
	 */
	private LinkedAnnotationSet linkedAnnotationSet1;

	/**
	 * An instance of linked annotation set
	 */
	private LinkedAnnotationSet linkedAnnotationSet2;

	/**
	 * An instance of FS array
	 */
	private FSArray array;

	/**
	 * An instance of FS array
	 */
	private FSArray fsArray1;

	/**
	 * An instance of FS array
	 */
	private FSArray fsArray2;

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.apache.uima.collection.CollectionReader_ImplBase#initialize()
	 */
	public void initialize() throws ResourceInitializationException {
		/* input directory */
		directory = new File(((String) getConfigParameterValue(PARAM_INPUTDIR)).trim());

		/* encoding */
		mEncoding = (String) getConfigParameterValue(PARAM_ENCODING);

		/* language */
		mLanguage = (String) getConfigParameterValue(PARAM_LANGUAGE);

		/* browse subdirectories */
		mRecursive = (Boolean) getConfigParameterValue(PARAM_SUBDIR);

		/* configuration file */
		configFile = (String) getConfigParameterValue(PARAM_CONFIG_FILE);

		/* coref relation name */
		corefRelationName = (String) getConfigParameterValue(PARAM_COREF_RELATION_NAME);

		// The subdirectory flag is optional; a null value is read as false so that the unboxing of
		// mRecursive in addFilesFromDir never meets null.
		if (this.mRecursive == null) {
			this.mRecursive = Boolean.FALSE;
		}

		mCurrentIndex = 0;

		/* check if input directory is valid */
		if ((directory == null) || (!directory.exists()) || (!directory.isDirectory())) {
			throw new ResourceInitializationException(ResourceConfigurationException.DIRECTORY_NOT_FOUND,
					new Object[] { PARAM_INPUTDIR, this.getMetaData().getName(), directory.getPath() });
		}

		mFiles = new ArrayList<File>();

		/* load files from directory into a list */
		addFilesFromDir(directory);

	}

	/**
	 * add all files except .ann and .conf files from directory and subdirs (if requested) dir The directory to get the
	 * files from
	 */
	private void addFilesFromDir(File dir) {
		File[] files = dir.listFiles();
		for (int i = 0; i < files.length; i++) {
			// The name test matches the file extension, so only real .ann and .conf files are
			// skipped.
			if (!files[i].isDirectory()) {
				/* add file */
				if (files[i].getName().endsWith(".ann") || files[i].getName().endsWith(".conf")) {
					
				} else {
					mFiles.add(files[i]);
				}
			} else if (mRecursive) {
				addFilesFromDir(files[i]);
			}
		}
		// This counts every entry of this directory, including subdirectories and skipped files,
		// and it prints once per directory visited.
		System.out.println("number of documents: " + files.length);
	}

	public boolean hasNext() {
		if (mCurrentIndex < mFiles.size()) {
			return true;
		}
		return false;
	}

	public void getNext(CAS aCAS) throws IOException, CollectionException {
		JCas jcas;
		try {
			jcas = aCAS.getJCas();
		} catch (CASException e) {
			throw new CollectionException(e);
		}

		/* read the next file */
		File file = mFiles.get(mCurrentIndex++);
		String text = FileUtils.file2String(file, mEncoding);
		/* put document in CAS */
		jcas.setDocumentText(text);
		if (mLanguage != null) {
			((DocumentAnnotation) jcas.getDocumentAnnotationFs()).setLanguage(mLanguage);
		}

		// Load configuration file
		ConfigurationFileReader configReader = new ConfigurationFileReader(configFile);
		// The configuration file is read again for every document.
		configReader.loadRelationConfigurations();
		
		ArrayList<RelationConfiguration> configs = configReader.getRelationConfiguration(corefRelationName);
		
		/* load annotations */
		CorefAnnotationReader corefAnnotationReader = new CorefAnnotationReader(file.getParentFile().getAbsolutePath(), configs);
		int numberOfSourceMentions = 0;
		int numberOfTargetMentions = 0;
		Document document = new Document();
		// The annotations are looked up by the bare file name, with the file's own parent folder
		// given to the reader.
		corefAnnotationReader.parseAnnotations(file.getName(), document);
		/* create annotations for FENBELIA Mention class and for AnaphoricPairs (which are fenbelia.AnaphoricPair) */
		HashMap<String, Mention> documentIDVsMentions = new HashMap<String, Mention>();
		Vector<Mention> listOfUIMASourceMentions = new Vector<Mention>();
		HashMap<String, Mention> mapOfUIMAAnaphorsWithIds = new HashMap<String, Mention>();
		HashMap<String, Mention> mapOfUIMAAntecedentsWithIds = new HashMap<String, Mention>();
		
		/* looping through the anaphoric pairs of the document.. we are interested in antecedents
		 * and anaphors.. */
		for (AnaphoricPair anaphoricPair : document.getPairs()) {
			uk.ac.calvidor.cs.batistar.annotation.coref.Mention antecedent = anaphoricPair.getAntecedent();
			uk.ac.calvidor.cs.batistar.annotation.coref.Mention anaphor = anaphoricPair.getAnaphor();
			/* UIMA Source mention */
			Mention sourceUIMAMention = new Mention(jcas);
			sourceUIMAMention.setBegin(anaphor.getStart());
			sourceUIMAMention.setEnd(anaphor.getEnd());
			sourceUIMAMention.setId(anaphor.getId());
			sourceUIMAMention.setCoveredText(anaphor.getText());
			sourceUIMAMention.setSemanticLabel(anaphor.getSem());
			// Only the first anaphor with a given id is added to the indexes. Later pairs with the
			// same id reuse that indexed Mention and link it below. Anaphors and
			// antecedents are keyed in separate maps, so an id that occurs in both roles is
			// indexed twice.
			if(mapOfUIMAAnaphorsWithIds.get(anaphor.getId()) == null){
				sourceUIMAMention.addToIndexes();
				mapOfUIMAAnaphorsWithIds.put(anaphor.getId(), sourceUIMAMention);
			} else {
				sourceUIMAMention = mapOfUIMAAnaphorsWithIds.get(anaphor.getId());
			}
			/* Target mention */
			Mention targetUIMAMention = new Mention(jcas);
			targetUIMAMention.setBegin(antecedent.getStart());
			targetUIMAMention.setEnd(antecedent.getEnd());
			targetUIMAMention.setId(antecedent.getId());
			targetUIMAMention.setCoveredText(antecedent.getText());
			targetUIMAMention.setSemanticLabel(antecedent.getSem());
			if(mapOfUIMAAntecedentsWithIds.get(antecedent.getId()) == null){
				targetUIMAMention.addToIndexes();
				mapOfUIMAAntecedentsWithIds.put(antecedent.getId(), targetUIMAMention);
			}
			
			
			// A new array is made for each pair; it also keeps the linked sets the source mention
			// already refers to from earlier pairs.
			FSArray previousSets = sourceUIMAMention.getLinkedAnnotationSets();
			array = new FSArray(jcas, previousSets == null ? 2 : previousSets.size() + 1);
			linkedAnnotationSet1 = new LinkedAnnotationSet(jcas);
			linkedAnnotationSet1.addToIndexes();

			fsArray1 = new FSArray(jcas, 2);
			fsArray1.addToIndexes();
			linkedAnnotationSet1.setLinkedAnnotations(fsArray1);

			ExternalReference linkingRelation1 = new ExternalReference(jcas);
			linkingRelation1.addToIndexes();
			linkingRelation1.setNamespace("Coreference");
			// The relation id is the configured coref relation name.
			linkingRelation1.setID(corefRelationName);
			linkedAnnotationSet1.setLinkingRelation(linkingRelation1);

			// Slot 0 holds the anaphor and slot 1 the antecedent; readers of the linked set rely
			// on this order.
			fsArray1.set(0, sourceUIMAMention);
			fsArray1.set(1, targetUIMAMention);

			if (previousSets == null) {
				array.set(0, linkedAnnotationSet1);
			} else {
				array.copyFromArray(previousSets.toArray(), 0, 0, previousSets.size());
				array.set(previousSets.size(), linkedAnnotationSet1);
			}
			sourceUIMAMention.setLinkedAnnotationSets(array);
			
			/* Add anaphoric pair */
			/* create uima anaphor */
			Mention uimaAnaphorInAnaphoricPair = new Mention(jcas);
			// The pair gets its own copies of both mentions. These copies are not indexed and
			// carry no semantic label.
			uimaAnaphorInAnaphoricPair.setBegin(sourceUIMAMention.getBegin());
			uimaAnaphorInAnaphoricPair.setEnd(sourceUIMAMention.getEnd());
			uimaAnaphorInAnaphoricPair.setId(sourceUIMAMention.getId());
			uimaAnaphorInAnaphoricPair.setCoveredText(sourceUIMAMention.getCoveredText());
			/* create antecedent uima mention */
			Mention uimaAntecedentInAnaphoricPair = new Mention(jcas);
			uimaAntecedentInAnaphoricPair.setBegin(targetUIMAMention.getBegin());
			uimaAntecedentInAnaphoricPair.setEnd(targetUIMAMention.getEnd());
			uimaAntecedentInAnaphoricPair.setId(targetUIMAMention.getId());
			uimaAntecedentInAnaphoricPair.setCoveredText(targetUIMAMention.getCoveredText());
			/* create uima anaphoric pair */
			uk.ac.fenbelia.AnaphoricPair uimaAnaphoricPair = new uk.ac.fenbelia.AnaphoricPair(jcas);
			uimaAnaphoricPair.setAnaphor(uimaAnaphorInAnaphoricPair);
			uimaAnaphoricPair.setAntecedent(uimaAntecedentInAnaphoricPair);
			uimaAnaphoricPair.addToIndexes();
		}

		/* Register it with UIMA */
		SourceDocumentInformation srcDocInfo = new SourceDocumentInformation(jcas);
		srcDocInfo.setUri(file.getAbsoluteFile().toURL().toString());
		srcDocInfo.setOffsetInSource(0);
		// This is the file length in bytes, cast to int; a file over Integer.MAX_VALUE bytes
		// wraps.
		srcDocInfo.setDocumentSize((int) file.length());
		// mCurrentIndex was already advanced when the file was taken, so it equals the list size
		// exactly on the last file.
		srcDocInfo.setLastSegment(mCurrentIndex == mFiles.size());
		srcDocInfo.addToIndexes();
	}

	/**
	 * Nothing to release.
	 */
	public void close() throws IOException {
	}

	public Progress[] getProgress() {
		// Progress counts files handed out so far against the total found at initialization.
		return new Progress[] { new ProgressImpl(mCurrentIndex, mFiles.size(), Progress.ENTITIES) };
	}

	/**
	 * Returns the number of documents in the collection.
	 * 
	 * @return The total number of documents in the collection.
	 */
	public int getNumberOfDocuments() {
		return mFiles.size();
	}

}
