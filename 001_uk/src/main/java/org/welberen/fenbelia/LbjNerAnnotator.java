/*
 * Finds named entities in a UIMA document with a two-level LBJ tagger and records them as
 * NamedEntity annotations in the CAS. initialize reads the configuration, loads both tagger models
 * and fills the library's static feature resources: Brown clusters, title normalizer data, word
 * embeddings and gazetteers. Those resources are static, so every instance in the JVM shares them
 * and the last initialize wins. For each document, process has parseText group the sorted Token
 * annotations under their Sentence annotations. tagData then extracts features, decodes BIO labels
 * and turns each B/I run of tokens into one NamedEntity.
 */
package org.welberen.fenbelia;

import LBJ2.parse.LinkedVector;

import edu.illinois.cs.cogcomp.LbjNer.ExpressiveFeatures.BrownClusters;
import edu.illinois.cs.cogcomp.LbjNer.ExpressiveFeatures.ExpressiveFeaturesAnnotator;
import edu.illinois.cs.cogcomp.LbjNer.ExpressiveFeatures.Gazzetteers;
import edu.illinois.cs.cogcomp.LbjNer.ExpressiveFeatures.TitleTextNormalizer;
import edu.illinois.cs.cogcomp.LbjNer.ExpressiveFeatures.WordEmbeddings;
import edu.illinois.cs.cogcomp.LbjNer.IO.InFile;
import edu.illinois.cs.cogcomp.LbjNer.InferenceMethods.Decoder;
import edu.illinois.cs.cogcomp.LbjNer.LbjFeatures.NETaggerLevel1;
import edu.illinois.cs.cogcomp.LbjNer.LbjFeatures.NETaggerLevel2;
import edu.illinois.cs.cogcomp.LbjNer.LbjTagger.Data;
import edu.illinois.cs.cogcomp.LbjNer.LbjTagger.NEWord;
import edu.illinois.cs.cogcomp.LbjNer.LbjTagger.ParametersForLbjCode;
import edu.illinois.cs.cogcomp.LbjNer.StringStatisticsUtils.MyString;

import java.io.File;
import java.net.URI;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.uima.UimaContext;
import org.apache.uima.analysis_component.JCasAnnotator_ImplBase;
import org.apache.uima.analysis_engine.AnalysisEngineProcessException;
import org.apache.uima.cas.text.AnnotationIndex;
import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.tcas.Annotation;
import org.apache.uima.resource.ResourceInitializationException;
import org.ixnomex.shared.ExternalReference;
import org.ixnomex.shared.semantic.NamedEntity;
import org.ixnomex.shared.syntactic.Sentence;
import org.ixnomex.shared.syntactic.Token;

import uk.ac.fenbelia.uima.utils.AnnotationSorter;

/**
 * UIMA annotator that tags named entities using the LBJ NER taggers.
 */
public class LbjNerAnnotator extends JCasAnnotator_ImplBase {

	/**
	 * Namespace on every ExternalReference that addEntity creates; the reference ID is the entity
	 * type taken from the label.
	 */
	private static final String LBJ_NAMESPACE = "lbj.Ontonotes";
	/**
	 * Both taggers are loaded in initialize and passed to tagData for each document; process needs
	 * initialize to have run first.
	 */
	NETaggerLevel1 tagger1 = null;
	NETaggerLevel2 tagger2 = null;
	static final boolean debug = false;

	/**
	 * Static, so every instance shares it and each call to initialize replaces it; the feature
	 * checks later in initialize read featuresToUse from it.
	 */
	static ParametersForLbjCode PARAMETERS;

	@Override
	public void initialize(UimaContext aContext) throws ResourceInitializationException {

		super.initialize(aContext);

		try {

			// Every value is cast or unboxed directly, so a missing Integer or Boolean parameter
			// raises NullPointerException; the catch at the end wraps it in
			// ResourceInitializationException.
			String chunkScheme = (String) aContext.getConfigParameterValue("ChunkScheme");
			String tokenizationScheme = (String) aContext.getConfigParameterValue("TokenizationScheme");
			String[] features = (String[]) aContext.getConfigParameterValue("Features");
			String[] labels = (String[]) aContext.getConfigParameterValue("Labels");
			String[] clusterFiles = (String[]) aContext.getConfigParameterValue("BrownClusterFiles");
			Integer[] clusterThresholds = (Integer[]) aContext.getConfigParameterValue("BrownClusterThresholds");
			String[] brownClusterLowercases = (String[]) aContext.getConfigParameterValue("BrownIsLowercase");
			String inferenceMethod = (String) aContext.getConfigParameterValue("InferenceMethod");
			int beamSize = (Integer) aContext.getConfigParameterValue("BeamSize");
			boolean thresholdPrediction = (Boolean) aContext.getConfigParameterValue("ThresholdPrediction");
			int predictionConfidenceThreshold = (Integer) aContext.getConfigParameterValue("PredictionConfidenceThreshold");
			boolean forceNewSentenceOnLineBreaks = (Boolean) aContext.getConfigParameterValue("ForceNewSentenceOnLineBreaks");
			boolean normalizeTitleText = (Boolean) aContext.getConfigParameterValue("NormalizeTitleText");
			boolean keepOriginalFileTokenizationAndSentenceSplitting = (Boolean) aContext.getConfigParameterValue("KeepOriginalFileTokenizationAndSentenceSplitting");




			// Built first because the WordEmbeddings and GazetteersFeatures checks below read
			// PARAMETERS.featuresToUse.
			PARAMETERS = new Parameters(chunkScheme, tokenizationScheme, features, labels, inferenceMethod, beamSize, thresholdPrediction, predictionConfidenceThreshold,
					forceNewSentenceOnLineBreaks, normalizeTitleText, keepOriginalFileTokenizationAndSentenceSplitting);

			// locate model resources
			URI level1ModelUri = getContext().getResourceURI("Level1Model");



			String lev1ModPath = level1ModelUri.getPath();

			URI level1ModelLexiconUri = getContext().getResourceURI("Level1ModelLexicon");
			String lev1LexiconModPath = level1ModelLexiconUri.getPath();

			// load models
			System.out.println("Reading model file : " + lev1ModPath);
			tagger1 = new NETaggerLevel1(lev1ModPath, lev1LexiconModPath);

			// locate model resources
			URI level2ModelUri = getContext().getResourceURI("Level2Model");

			String lev2ModPath = level2ModelUri.getPath();

			URI level2ModelLexiconUri = getContext().getResourceURI("Level2ModelLexicon");
			String lev2LexiconModPath = level2ModelLexiconUri.getPath();

			// load models
			System.out.println("Reading model file : " + lev2ModPath);
			tagger2 = new NETaggerLevel2(lev2ModPath, lev2LexiconModPath);

			// The cluster file names in BrownClusterFiles are resolved against this directory.
			URI brownClustersUri = getContext().getResourceURI("BrownClustersPath");
			String brownClustersPath = brownClustersUri.getPath();







			// Initialize Word Clusters
			Vector<String> brownClustersResources = new Vector<String>();
			Vector<Integer> thres = new Vector<Integer>();
			Vector<Boolean> lowercase = new Vector<Boolean>();
			// The three arrays are indexed together, so BrownClusterThresholds and
			// BrownIsLowercase need at least as many entries as BrownClusterFiles. Boolean.valueOf
			// gives true only for "true" in any case; any other string, such as "yes", gives
			// false.
			for (int i = 0; i < clusterFiles.length; i++) {
				brownClustersResources.add(brownClustersPath + "/" + clusterFiles[i]);
				thres.add(clusterThresholds[i]);
				lowercase.add(Boolean.valueOf(brownClusterLowercases[i]));
			}
			// This fills library-wide static state, so it must run before any document is tagged.
			BrownClusters.init(brownClustersResources, thres, lowercase);

			URI tokenNormalizationDataUri = getContext().getResourceURI("TokenNormalizationData");
			// A static field, set even when title normalization is turned off.
			TitleTextNormalizer.pathToBrownClusterForWordFrequencies = tokenNormalizationDataUri.getPath();


			// Initialize Word Embeddings
			Vector<String> pathsToWordEmbeddings = new Vector<String>();
			URI wordEmbeddingsUri = getContext().getResourceURI("WordEmbeddings");
			pathsToWordEmbeddings.addElement(wordEmbeddingsUri.getPath());
			
			// One embeddings file is supported, so each setting is a one-element vector whose
			// index matches pathsToWordEmbeddings.
			Vector<Integer> dimensionality = new Vector<Integer>();
			dimensionality.add((Integer) super.getContext().getConfigParameterValue("embeddingDimensionalities"));
			
			Vector<Integer> wordAppThresEmbeddings = new Vector<Integer>();
			wordAppThresEmbeddings.add((Integer) super.getContext().getConfigParameterValue("MinWordAppThresholdsForEmbeddings"));
			
			Vector<Double> normalizationConstantsForEmbeddings = new Vector<Double>();
			// The parameter arrives as a Float and is widened to double, because the library takes
			// Double constants.
			normalizationConstantsForEmbeddings.add(Double.valueOf(((Float) super.getContext().getConfigParameterValue("NormalizationConstantsForEmbeddings")).doubleValue()));
			
			Vector<WordEmbeddings.NormalizationMethod> normalizationMethodsForEmbeddings = new Vector<WordEmbeddings.NormalizationMethod>();
			normalizationMethodsForEmbeddings.add(WordEmbeddings.NormalizationMethod.valueOf((String) super.getContext().getConfigParameterValue("NormalizationMethodsForEmbeddings")));
			
			Vector<Boolean> isLowercaseWordEmbeddings = new Vector<Boolean>();
			isLowercaseWordEmbeddings.add((Boolean)super.getContext().getConfigParameterValue("IsLowercaseWordEmbeddings"));
			
			
			// The embedding parameters above are read whether or not this feature is on. A missing
			// NormalizationConstantsForEmbeddings or NormalizationMethodsForEmbeddings value
			// therefore fails initialization even when embeddings are unused.
			if (PARAMETERS.featuresToUse.containsKey("WordEmbeddings")) WordEmbeddings.init(pathsToWordEmbeddings, dimensionality, wordAppThresEmbeddings, isLowercaseWordEmbeddings, normalizationConstantsForEmbeddings,normalizationMethodsForEmbeddings);


			// The static gazetteer tables are reset before loading, so a second initialize
			// replaces earlier tables instead of adding to them.
			if (PARAMETERS.featuresToUse.containsKey("GazetteersFeatures")) {
				URI gazetteersUri = getContext().getResourceURI("Gazetteers");
				String gazetteersPath = gazetteersUri.getPath();

				Gazzetteers.dictNames = new Vector<String>();

				Gazzetteers.dictionaries = null;
				Gazzetteers.dictionariesIgnoreCase = null;
				Gazzetteers.dictionariesOneWordIgnorePunctuation = null;

				System.out.println("loading gazzetteers....");

				Vector<String> filenames;
				filenames = new Vector<String>();
				// Only regular files in the directory become gazetteers; subdirectories are
				// skipped. File.list gives no guaranteed order, so a gazetteer's index may differ
				// between platforms.
				String[] allfiles = new File(gazetteersPath).list();
				for (int i = 0; i < allfiles.length; i++)
					if (new File(gazetteersPath + "/" + allfiles[i]).isFile()) {
						filenames.addElement(gazetteersPath + "/" + allfiles[i]);
						Gazzetteers.dictNames.addElement(allfiles[i]);
					}

				// Each file gets one table in each of the three vectors at the same index i, and
				// its name sits at index i of dictNames.
				Gazzetteers.dictionaries = new Vector<Hashtable<String, Boolean>>(filenames.size());
				Gazzetteers.dictionariesIgnoreCase = new Vector<Hashtable<String, Boolean>>(filenames.size());
				Gazzetteers.dictionariesOneWordIgnorePunctuation = new Vector<Hashtable<String, Boolean>>(filenames.size());

				for (int i = 0; i < filenames.size(); i++) {
					System.out.println("\tloading gazzetteer:...." + filenames.elementAt(i));

					Gazzetteers.dictionaries.addElement(new Hashtable<String, Boolean>());
					Gazzetteers.dictionariesIgnoreCase.addElement(new Hashtable<String, Boolean>());
					Gazzetteers.dictionariesOneWordIgnorePunctuation.addElement(new Hashtable<String, Boolean>());
					InFile in = new InFile(filenames.elementAt(i));

					for (String line = in.readLine(); line != null; line = in.readLine()) {

						// The exact-match table takes every line as it stands, including blank
						// lines.
						Gazzetteers.dictionaries.elementAt(i).put(line, true);

						// skip short common words in the case-insensitive dictionary
						if (!line.equalsIgnoreCase("in") && !line.equalsIgnoreCase("on") && !line.equalsIgnoreCase("us") && !line.equalsIgnoreCase("or") && !line.equalsIgnoreCase("am")) {
							Gazzetteers.dictionariesIgnoreCase.elementAt(i).put(line.toLowerCase(), true);
						}

						// For the one-word table, each space-separated word is passed through
						// cleanPunctuation and kept only if it is at least 5 characters long and
						// starts uppercase. For the line "Los Angeles", "Angeles" is stored and
						// "Los" is not.
						StringTokenizer st = new StringTokenizer(line, " ");
						while (st.hasMoreTokens()) {
							String s = MyString.cleanPunctuation(st.nextToken());
							if (s.length() >= 5)
								if (Character.isUpperCase(s.charAt(0)))
									Gazzetteers.dictionariesOneWordIgnorePunctuation.elementAt(i).put(s, true);
						}
					}
					in.close();
				}

				System.out.println("found " + Gazzetteers.dictionaries.size() + " gazetteers");
			}

		} catch (Exception e) {
			// Any failure, including bad casts, null unboxing or unreadable files, surfaces as a
			// single ResourceInitializationException.
			throw new ResourceInitializationException(e);
		}

	}

	@Override
	public void process(JCas jcas) throws AnalysisEngineProcessException {


		try {

			// extract for output the data of the document
			String docBody = jcas.getDocumentText();

			// An empty or missing text is logged and skipped, and no annotations are added.
			if (docBody == null || "".equals(docBody)) {
				System.err.println("LbjNerAnnotator called to analyze empty document.");
				return;
			}

			System.out.println("Processing doc body:\n" + docBody);

			// The bracketed string that tagData returns is not used here; its output is the
			// NamedEntity annotations it adds to the CAS.
			LocalDocument doc = parseText(jcas);

			tagData(doc, jcas, tagger1, tagger2);

		} catch (Exception e) {
			System.err.println("LBJ Annotation failed on this document.");
			e.printStackTrace();
			// The failure is logged and then rethrown, so the pipeline still sees the error.
			throw new AnalysisEngineProcessException(e);
		}
	}

	// Adds a named entity annotation for the span and closes its bracket in the output
	private static void addEntity(JCas jcas, StringBuffer output, Map<String, ExternalReference> references, String neType, int neStart, int neEnd) {
		// The map is local to one tagData call, so every entity of the same type in a document
		// shares one ExternalReference.
		ExternalReference reference = references.get(neType);
		if (reference == null) {
			reference = new ExternalReference(jcas);
			reference.setNamespace(LBJ_NAMESPACE);
			reference.setID(neType);
			references.put(neType, reference);
		}

		NamedEntity entity = new NamedEntity(jcas);
		entity.setBegin(neStart);
		entity.setEnd(neEnd);
		entity.setExternalReference(reference);
		entity.addToIndexes();

		// This closes the bracket that tagData opened at the B token.
		output.append(']');
	}

	/**
	 * Labels each token, adds a NamedEntity for every B/I run and returns a bracketed text of the
	 * document. For example, John/B-PER Smith/I-PER said/O gives "[PER John Smith] said".
	 */
	public static String tagData(LocalDocument doc, JCas jcas, NETaggerLevel1 tagger1, NETaggerLevel2 tagger2) throws Exception {

		Data data = new Data(doc.getDoc());
		// Features must be annotated before the two-level decoding, which needs them to label the
		// words.
		ExpressiveFeaturesAnnotator.annotate(data);


		Decoder.annotateDataBIO(data, tagger1, tagger2);

		Map<String, ExternalReference> references = new HashMap<String, ExternalReference>();

		StringBuffer output = new StringBuffer();

		// The loop reads labels back through each LocalSentence vector, using the same index as
		// its token annotations. That works because LocalSentence.addToken adds to both lists
		// together.
		for (LocalSentence sentence : doc.getSentences()) {
			List<Annotation> tokens = sentence.getTokens();
			LinkedVector neTokens = sentence.getSentence();
			String neType = null;
			int neStart = -1;
			// neStart and neEnd only mean something while neType is non-null.
			int neEnd = -1;

			for (int i = 0; i < tokens.size(); i++) {
				NEWord neWord = ((NEWord) neTokens.get(i));
				Annotation token = tokens.get(i);

				// The label is expected to have the form "X-TYPE", for example "B-ORG", so
				// charAt(0) gives the tag and substring(2) gives the type.
				String prediction = neWord.neTypeLevel2;
				char code = prediction.charAt(0);

				if (code == 'B' || code == 'O') {
					if (neType != null)
						addEntity(jcas, output, references, neType, neStart, neEnd);

					neType = null;

					if (code == 'B') {
						neType = prediction.substring(2);
						neStart = token.getBegin();
						neEnd = token.getEnd();
						output.append('[');
						output.append(neType);
					}
				} else if (code == 'I')
					neEnd = token.getEnd();

				// Tokens are separated by single spaces, including across sentence boundaries; the
				// first token gets no leading space.
				if (output.length() > 0)
					output.append(' ');

				output.append(token.getCoveredText());
			}

			// An entity still open at the end of a sentence is closed here, so entities never span
			// two sentences.
			if (neType != null)
				addEntity(jcas, output, references, neType, neStart, neEnd);
		}

		return output.toString();

	}



	/**
	 * Groups tokens into LocalSentences in text order, using Sentence and Token annotations that
	 * earlier components must have added.
	 */
	public static LocalDocument parseText(JCas cas) {

		// break text into sentences first
		AnnotationIndex<Annotation> sentenceAnnotations = cas.getAnnotationIndex(Sentence.type);
		AnnotationIndex<Annotation> tokenAnnotations = cas.getAnnotationIndex(Token.type);

		// Both lists are sorted by AnnotationSorter so that one forward pass can pair each token
		// with its sentence.
		List<Annotation> sentences = AnnotationSorter.sort(sentenceAnnotations);
		List<Annotation> tokens = AnnotationSorter.sort(tokenAnnotations);

		LocalDocument localDocument = new LocalDocument();
		Iterator<Annotation> sentenceIterator = sentences.iterator();
		// At least one Sentence annotation is required; with none, next() throws
		// NoSuchElementException.
		LocalSentence currentSentence = new LocalSentence(sentenceIterator.next());

		for (Annotation token : tokens) {
			// A token stays in the current sentence while its begin is before the sentence end,
			// so a token starting exactly at the end (10 for span 0–10) moves to the next one. The
			// token's begin is never checked against the sentence begin, and only one sentence is
			// advanced per token.
			if (token.getBegin() >= currentSentence.getEnd()) {
				// Sentences that got no tokens are left out of the document.
				if (currentSentence.size() > 0) {
					localDocument.addSentence(currentSentence);
				}

				// When the sentences run out, the loop stops, so tokens after the last sentence
				// are not tagged.
				if (sentenceIterator.hasNext())
					currentSentence = new LocalSentence(sentenceIterator.next());
				else
					break;
			}

			currentSentence.addToken(token);
		}

		// The last sentence is added only here, because the loop adds a sentence only when a later
		// token moves past it.
		if (currentSentence.size() > 0)
			localDocument.addSentence(currentSentence);

		return localDocument;
	}

}
