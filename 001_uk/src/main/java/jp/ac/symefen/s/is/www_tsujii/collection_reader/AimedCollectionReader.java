/*
 * Serves an annotated abstract corpus as a UIMA collection, one CAS per PubMed article. When the
 * class loads, a static block reads a bundled raw text file and a stand-off file. It splits the
 * text per article and builds, per PubMed id, a list of sentence, protein and pair records with
 * article-relative offsets; all instances share these static maps and one static id iterator.
 * hasNext picks the next id, applying the configured id list, skip count or test-set filter, and
 * stores it in nextPubmedId; getNext, which must follow it, turns that article's records into CAS
 * annotations. When hasNext finds nothing more, it reloads configuration and rewinds the iterator.
 */
package jp.ac.symefen.s.is.www_tsujii.collection_reader;

import d.D;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.ac.symefen.s.is.www_tsujii.corpus.aimed.AimedPPI;
import jp.ac.symefen.s.is.www_tsujii.corpus.aimed.AimedProtein;
import jp.ac.symefen.s.is.www_tsujii.corpus.aimed.AimedSentence;

import calbezo.PairedArrayList;

import org.apache.uima.cas.CAS;
import org.apache.uima.cas.CASException;
import org.apache.uima.collection.CollectionException;
import org.apache.uima.collection.CollectionReader_ImplBase;
import org.apache.uima.examples.SourceDocumentInformation;
import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.cas.FSArray;
import org.apache.uima.jcas.cas.TOP;
import org.apache.uima.jcas.tcas.DocumentAnnotation;
import org.apache.uima.resource.ResourceConfigurationException;
import org.apache.uima.resource.ResourceInitializationException;
import org.apache.uima.util.Progress;
import org.apache.uima.util.ProgressImpl;
import org.ixnomex.shared.semantic.LinkedAnnotationSet;

public class AimedCollectionReader extends CollectionReader_ImplBase {

	/**
	 * Names of the configuration parameters read in initInternal: PubmedIds is cast to an Integer
	 * array, the two article counts to Integer, and the rest to Boolean.
	 */
	public final static String PUBMED_IDS = "PubmedIds";
	public final static String TRAINED_ARTICLES_ONLY = "trainedArticlesOnly";
	public final static String UNKNOWN_ARTICLES_ONLY = "unknownArticlesOnly";
	public final static String GENERATE_PPI = "GeneratePpiAnnotations";
	public final static String GENERATE_PROTEIN = "GenerateProteinAnnotations";
	public final static String GENERATE_SENTENCE = "GenerateSentenceAnnotations";
	public final static String SKIP_ARTICLES = "StartingFromArticle";
	public final static String TOTAL_ARTICLES = "NumberOfArticles";
	
	private static URL aimedRawTextFile = AimedCollectionReader.class.getResource("/jp/ac/symefen/s/is/www_tsujii/resources/aimed/aimed.txt");
	private static URL aimedStandOffAnnotaionsFile = AimedCollectionReader.class.getResource("/jp/ac/symefen/s/is/www_tsujii/resources/aimed/aimed.so");
	/**
	 * Matches keys made of "p" and exactly one digit, such as "p1" or "p2"; the digit picks the
	 * slot that the next protein fills.
	 */
	private static Pattern proteinPairPattern = Pattern.compile("p(\\d)");
	/**
	 * Both maps are keyed by PubMed id; the raw text map is linked, so the id iterator visits
	 * articles in stand-off file order.
	 */
	private static HashMap<Integer, List<StandOffAnnotation>> pubmedidToAnnotationsMap = new HashMap<Integer, List<StandOffAnnotation>>();
	private static LinkedHashMap<Integer, CharSequence> pubmedidToRawTextMap = new LinkedHashMap<Integer, CharSequence>();
	private static final String pubmedUrlPrefix = "http://www.ncbi.nlm.nih.gov/sites/entrez?cmd=retrieve&db=pubmed&dopt=citation&list_uids=";
	
	static {
		try {
			URLConnection connection = aimedRawTextFile.openConnection();
			InputStream is = connection.getInputStream();
			ReadableByteChannel readableByteChannel = Channels.newChannel(is);
			// The whole raw text file must fit in these 400000 bytes, since stand-off offsets
			// index into this one buffer.
			ByteBuffer binBuf = ByteBuffer.allocate(400000); //400K
			while (-1 != readableByteChannel.read(binBuf));
			// clear moves the position back to zero and the limit to capacity, so the decoder
			// reads the buffer from its first byte.
			binBuf.clear();
			readableByteChannel.close();
			
			CharsetDecoder asciiDecoder = Charset.forName("ASCII").newDecoder();
			CharBuffer charBuffer = asciiDecoder.decode(binBuf);
			// Sets the position to zero, so the subSequence offsets below count from the start of
			// the decoded text.
			charBuffer.clear();
			
			BufferedReader sousr = new BufferedReader(new InputStreamReader(aimedStandOffAnnotaionsFile.openStream()) );
			try {
			String sou ;
			
			int articleOffset = 0;
			
			ArrayList<StandOffAnnotation> arrayList = null;
			
			Map<Integer, StandOffAnnotation[]> protPairs = new HashMap<Integer, StandOffAnnotation[]>();
			PairedArrayList<StandOffAnnotation[], Integer> waitingOnFillingPairsToProtXMap = new PairedArrayList<StandOffAnnotation[], Integer>();
			
			// Each stand-off line is whitespace-separated: begin offset, end offset and a key,
			// plus, for article and pair lines, an attribute of the form name=number.
			while ((sou = sousr.readLine()) != null ) {
				String[] souw = sou.split("\\s+");
				int begin = Integer.parseInt(souw[0]);
				int end = Integer.parseInt(souw[1]);
				String key = souw[2];
				
				if (key.equals("collection")) {
					continue;
					
				} else if(key.equals("article")){
					// Finishes the previous article's pairs before starting a new one; at the
					// first article protPairs is empty, so the still-null list is never touched.
					createPPIs(arrayList, protPairs);
					protPairs.clear();
					articleOffset = begin;
					int pubmedid = Integer.parseInt(souw[3].split("=")[1]);
					if(D.d) System.out.println("pubmedid = " + pubmedid + " " + Thread.currentThread().getStackTrace()[1]);
					// Each article's text is a view on the one shared decoded buffer, stored under
					// the PubMed id found after the "=".
					CharSequence text = charBuffer.subSequence(begin, end);
					arrayList = new ArrayList<StandOffAnnotation>(); 
					pubmedidToAnnotationsMap.put(pubmedid, arrayList);
					pubmedidToRawTextMap.put(pubmedid, text);
					continue;
				}
				Class kind = null;
				HashMap<String, Object> hashMap = new HashMap<String, Object>();
				// Offsets are stored relative to the article start. For example, a protein at
				// 1250-1260 in an article beginning at 1200 becomes 50-60, matching the
				// per-article document text that getNext sets.
				hashMap.put("begin", Integer.toString((begin - articleOffset)));
				hashMap.put("end", Integer.toString((end - articleOffset)));
				if (key.equals("sentence")) {
					kind = AimedSentence.class;
					StandOffAnnotation standoff = new StandOffAnnotation(kind, hashMap);
					arrayList.add(standoff);
				} else if(key.equals("prot")){
					kind = AimedProtein.class;
					StandOffAnnotation newStandoffProtein = new StandOffAnnotation(kind, hashMap);
					arrayList.add(newStandoffProtein);
					// Every pair slot registered since the last protein is filled with this
					// protein at index x-1. So a "p2" line with number 7 followed by a prot line
					// puts the protein in slot 1 of pair 7. The pending list is then emptied so
					// that later proteins do not overwrite it.
					for (int i = 0; i < waitingOnFillingPairsToProtXMap.size(); i++) {
						StandOffAnnotation[] standOffAnnotations = waitingOnFillingPairsToProtXMap.getKey(i);
						standOffAnnotations[waitingOnFillingPairsToProtXMap.getValue(i)-1] = newStandoffProtein;
					}
					waitingOnFillingPairsToProtXMap.clear();
				} else{
					Matcher matcher = proteinPairPattern.matcher(key);
					if(matcher.matches()){
						int x = Integer.parseInt(matcher.group(1));
						// The number after "=" identifies the pair; lines with the same number
						// share one four-slot array, created the first time that number appears.
						int ppi = Integer.parseInt(souw[3].split("=")[1]);
						StandOffAnnotation[] standOffProteins = protPairs.get(ppi);
						if(standOffProteins == null){
							standOffProteins = new StandOffAnnotation[4];   // protein pair
							protPairs.put(ppi, standOffProteins);
						}
						waitingOnFillingPairsToProtXMap.put(standOffProteins, x);
					}
				}
			}
			// Flushes the pairs of the last article, since no later article line triggers it.
			createPPIs(arrayList, protPairs);
			} finally {
				sousr.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// The shared iterator starts at the first article; hasNext rewinds it when it is
		// exhausted.
		pubmedIdIterator = pubmedidToRawTextMap.keySet().iterator();
	}

	/**
	 * Turns each collected pair into an AimedPPI record whose values entity1 to entityN are the
	 * slots of its array, null where no protein filled a slot. The records are appended after the
	 * article's sentences and proteins, in the hash order of the pair numbers.
	 */
	private static void createPPIs(ArrayList<StandOffAnnotation> arrayList, Map<Integer, StandOffAnnotation[]> protPairs) {
		Set<Integer> ppiSet = protPairs.keySet();
		for (Iterator<Integer> iterator = ppiSet.iterator(); iterator.hasNext();) {
			Integer nb = iterator.next();
			StandOffAnnotation[] standOffAnnotations = protPairs.get(nb);
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			for (int i = 0; i < standOffAnnotations.length; i++) {
				StandOffAnnotation standOffProtein = standOffAnnotations[i];
				hashMap.put("entity" + (i+1), standOffProtein);
			}
			StandOffAnnotation e = new StandOffAnnotation(AimedPPI.class, hashMap);
			arrayList.add(e);
		}
	}

	/**
	 * Re-reads configuration and resets the CAS counter through initialize; an initialization
	 * failure is only printed.
	 */
	@Override
	public void reconfigure() throws ResourceConfigurationException {
		super.reconfigure();
		try {
			initialize();
		} catch (ResourceInitializationException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Linear search of the configured ids. A hit is set to null in the cloned array, so each
	 * configured id yields at most one article even when hasNext runs again.
	 */
	private boolean specifiedIDContains(Integer i) {
		for (int j = 0; j < specifiedPubmedIDs.length; j++) {
			Integer integer = specifiedPubmedIDs[j];
			if (integer != null && integer.equals(i)) {
				specifiedPubmedIDs[j] = null;  // avoid consume same pubmedid twice by HasNext.
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Set by hasNextInternal and reset to null here in getNext, so every getNext needs a preceding
	 * hasNext that returned true.
	 */
	private Integer nextPubmedId = null;
	/**
	 * One-based number of the CAS that getNext fills next; getProgress subtracts one to report how
	 * many are done.
	 */
	private int totalCASes = 1;
	
	
	@Override
	public void getNext(CAS cas) throws IOException, CollectionException {
		try {
			JCas jcas = cas.getJCas();
			Integer pubmedId = nextPubmedId;
			nextPubmedId = null;
			if(D.d) System.out.println("pubmedId = " + pubmedId + " " + testIDContains(pubmedId) + " " + Thread.currentThread().getStackTrace()[1]);
			CharSequence rawTextSequence = pubmedidToRawTextMap.get(pubmedId);
			List<StandOffAnnotation> list = pubmedidToAnnotationsMap.get(pubmedId);
			String rawText = rawTextSequence.toString();
			cas.setDocumentText(rawText );
			// Maps each stand-off record to the structure built from it. The map is passed to
			// createAnnotation and is used below to resolve PPI members, which come after their
			// proteins in the list.
			HashMap<StandOffAnnotation, TOP> map = new HashMap<StandOffAnnotation, TOP>();
			for (int i = 0; i < list.size(); i++) {
				StandOffAnnotation soa = list.get(i);
				TOP annotation = soa.createAnnotation(jcas, map);
				// Every record becomes a feature structure, but only the kinds enabled by the
				// Generate parameters are added to the indexes.
				if( (generateSentence == true && annotation instanceof AimedSentence) ||
					(generateProtein  == true && annotation instanceof AimedProtein) ||
					(generatePPI      == true && annotation instanceof AimedPPI) ){
					annotation.addToIndexes();
				}
				// Linked sets are built for every PPI, indexed or not. Each value of the record's
				// feature map gets its own LinkedAnnotationSet holding a one-element array with
				// the structure built for that value, or null where the map has none.
				if(annotation instanceof AimedPPI){
					AimedPPI aimedPPI = (AimedPPI) annotation;
					int k = 0;
					HashMap<String, Object> featureValueMap = soa.getFeatureValueMap();
					FSArray fsa = new FSArray(jcas, featureValueMap.size());
					fsa.addToIndexes();
					aimedPPI.setLinkedAnnotationSets(fsa);
					for (Iterator<Object> iterator = featureValueMap.values().iterator(); iterator.hasNext();) {
						Object object = iterator.next();
						LinkedAnnotationSet linkedAnnotationSet = new LinkedAnnotationSet(jcas);
						linkedAnnotationSet.addToIndexes();
						fsa.set(k, linkedAnnotationSet);
						FSArray arrayOfLinkedTo = new FSArray(jcas, 1);
						arrayOfLinkedTo.addToIndexes();
						linkedAnnotationSet.setLinkedAnnotations(arrayOfLinkedTo);
						arrayOfLinkedTo.set(0, map.get(object));
						k++;
					}
				}
				map.put(soa, annotation);
			}
			SourceDocumentInformation srcDocInfo = new SourceDocumentInformation(jcas);
			srcDocInfo.setUri("pubmed abstract " + pubmedId.toString());
			srcDocInfo.setOffsetInSource(0);
			srcDocInfo.setEnd(rawText.length());
			srcDocInfo.setDocumentSize(rawText.length());
			// The CAS is marked as the last segment when its one-based number equals the article
			// total, e.g. the third CAS when the total is 3.
			if(totalArticles != -1)
				srcDocInfo.setLastSegment(totalArticles == totalCASes);
			srcDocInfo.addToIndexes();
			
			// The document annotation spans the full article text.
			DocumentAnnotation documentAnnotation = new DocumentAnnotation(jcas);
			documentAnnotation.setBegin(0);
			documentAnnotation.setEnd(rawText.length());
			documentAnnotation.addToIndexes();
			
			if (D.d) System.out.println("pubmedId = " + pubmedId + " " + Thread.currentThread().getStackTrace()[1]);
			if (D.d) System.out.println("srcDocInfo = " + srcDocInfo + " " + Thread.currentThread().getStackTrace()[1]);
			totalCASes ++;
		} catch (CASException e) {
			e.printStackTrace();
		} 
	}

	private boolean generateSentence = false;
	private boolean generateProtein = false;
	private boolean generatePPI  = false;
	private Boolean unknownArticlesOnly  = false;
	private Boolean trainedArticlesOnly = false;
	/**
	 * Linear check against the fixed testIDs list, used by both article filters.
	 */
	private boolean testIDContains(int pubmedId) {
		for (int i = 0; i < testIDs.length; i++) {
			int j = testIDs[i];
			if(j == pubmedId)
				return true;
		}
		return false;
	}

	/**
	 * Fixed PubMed ids: unknownArticlesOnly keeps only these articles, and trainedArticlesOnly
	 * skips them.
	 */
	private int[] testIDs = { 10488147, 11787815,  7915282,  9144171,  1833068,  8621427,  7630397,  7644510, 
									  1326789,  9168117,  9054408,  7984244,  8918891, 11780382,  8119416,  9062194, 
									  8921390,  8599116,  1860836,  9079809,  1396586,  8776728 };
	private int skipArticles = 0;
	/**
	 * Upper bound used by hasNextInternal: the configured count, else the number of loaded
	 * articles, replaced by the id list length when a list is given.
	 */
	private Integer totalArticles = -1; 
	private Integer[] specifiedPubmedIDs;
		
	
	/**
	 * Static, so all reader instances advance and rewind the same iterator.
	 */
	private static Iterator<Integer> pubmedIdIterator;

	@Override
	public void initialize() throws ResourceInitializationException {
		// Resets the counter after configuration is read, so progress and the article limit start
		// over.
		initInternal();
		totalCASes = 1;
	}
	
	/**
	 * Missing counts fall back to defaults, and missing filter flags to false.
	 */
	private void initInternal() {
		totalArticles   = (Integer) getConfigParameterValue(TOTAL_ARTICLES);
		if(totalArticles == null)	
			totalArticles = pubmedidToAnnotationsMap.size();
		skipArticles = 0;
		Object value = getConfigParameterValue(SKIP_ARTICLES);
		if (value != null)
			skipArticles = (Integer) value ;
		generateSentence = (Boolean) getConfigParameterValue(GENERATE_SENTENCE);
		generateProtein  = (Boolean) getConfigParameterValue(GENERATE_PROTEIN);
		generatePPI      = (Boolean) getConfigParameterValue(GENERATE_PPI);
		unknownArticlesOnly = (Boolean) getConfigParameterValue(UNKNOWN_ARTICLES_ONLY);
		trainedArticlesOnly = (Boolean) getConfigParameterValue(TRAINED_ARTICLES_ONLY);
		specifiedPubmedIDs = (Integer[]) getConfigParameterValue(PUBMED_IDS);
		if(D.d) System.out.println("Specified pubmedIDs: " + Arrays.deepToString(specifiedPubmedIDs));
		// With an id list, the limit becomes its length, and the array is cloned because
		// specifiedIDContains nulls entries as they are used.
		if(isSpecifiedPubmedIDsNotEmpty()){
			if(D.d) System.out.println("Specified pubmedIDs: " + Arrays.deepToString(specifiedPubmedIDs));
			totalArticles = specifiedPubmedIDs.length;
			specifiedPubmedIDs = specifiedPubmedIDs.clone();
		} else{
			specifiedPubmedIDs = null;
			if(D.d) System.out.println("Specified pubmedIDs: " + "null");
		}
		if (unknownArticlesOnly == null) 
			unknownArticlesOnly = false;
		if (trainedArticlesOnly == null) 
			trainedArticlesOnly = false;
		if(D.d) System.out.println("unknownArticlesOnly = " + unknownArticlesOnly + " " +  Thread.currentThread().getStackTrace()[1]);
		if(D.d) System.out.println("trainedArticlesOnly = " + trainedArticlesOnly + " " +  Thread.currentThread().getStackTrace()[1]);

		if (D.d) System.out.println("skipArticles = " + skipArticles + " " + Thread.currentThread().getStackTrace()[1]);
		if (D.d) System.out.println("generatePPI = " + generatePPI + " " + Thread.currentThread().getStackTrace()[1]);
		if (D.d) System.out.println("generateProtein = " + generateProtein + " " + Thread.currentThread().getStackTrace()[1]);
		if (D.d) System.out.println("generateSentence = " + generateSentence + " " + Thread.currentThread().getStackTrace()[1]);
		if (D.d) System.out.println("totalArticles: " + totalArticles);
	}
	
	/**
	 * Null, length zero or a single null element all count as empty.
	 */
	private boolean isSpecifiedPubmedIDsNotEmpty() {
		if( specifiedPubmedIDs == null ||
			specifiedPubmedIDs.length == 0 ||	
			(specifiedPubmedIDs.length == 1 && specifiedPubmedIDs[0] == null)
		  ){	return false;
		}
		return true;
	}

	@Override
	public void close() throws IOException {
	}

	@Override
	public Progress[] getProgress() {
		return new Progress[] { new ProgressImpl(totalCASes-1, totalArticles, "entities") };
	}

	@Override
	public boolean hasNext() throws IOException, CollectionException {
		// On exhaustion, configuration is reloaded and the iterator rewound; totalCASes is reset
		// only by initialize, not here.
		boolean hasNext = hasNextInternal();
		if(!hasNext){
			initInternal();
			if(D.d) System.out.println("initialized again. " + Thread.currentThread().getStackTrace()[1]);
			pubmedIdIterator = pubmedidToRawTextMap.keySet().iterator();
		}
		return hasNext;
	}
	
	private boolean hasNextInternal(){
		// Stops once the limit is reached: with a limit of 3, totalCASes is 4 after three getNext
		// calls.
		if(totalArticles < totalCASes){
			return false;
		}else
			if(pubmedIdIterator.hasNext() == false){
			return false;
		}else
			if(isSpecifiedPubmedIDsNotEmpty()){
			// Walks the iterator in file order until an id is in the configured list, returning
			// false if it runs out without a match.
			nextPubmedId = pubmedIdIterator.next();
			boolean b = false;
			
			while( ! (b = specifiedIDContains(nextPubmedId)) && pubmedIdIterator.hasNext() ){
				nextPubmedId = pubmedIdIterator.next();
			}
			return b;
		} else {
			// Reads skipArticles+1 ids and keeps the last one; e.g. skipArticles 2 reads three ids
			// and serves the third. Each read also applies the active test-set filter.
			for (int i = 0; i <= skipArticles && pubmedIdIterator.hasNext(); i++) {
				nextPubmedId = pubmedIdIterator.next();
				
				{
					if ( i == skipArticles) {
					   if(D.d) System.out.println("generating: " + nextPubmedId);
					   else if(D.d) System.out.println("skipping: " + nextPubmedId);
				    }
				}
				if (unknownArticlesOnly) {
					if(D.d) System.out.println("searching next test article... " + Thread.currentThread().getStackTrace()[1]);
					// Advances to the next test-set id; if the iterator ends on a non-test id,
					// there is no next article.
					while (testIDContains(nextPubmedId) == false && pubmedIdIterator.hasNext()) {
						nextPubmedId = pubmedIdIterator.next();
					}
					if (testIDContains(nextPubmedId) == false)
						return false;
					
				} else  if (trainedArticlesOnly) {
					if(D.d) System.out.println("searching next gold article... " + Thread.currentThread().getStackTrace()[1]);
					// The mirror case: advances past test-set ids and fails if only test-set ids
					// remain.
					while (testIDContains(nextPubmedId) && pubmedIdIterator.hasNext()) {
						nextPubmedId = pubmedIdIterator.next();
					}
					if (testIDContains(nextPubmedId))
						return false;
				}else {
					if(D.d) System.out.println("iterating article... " + Thread.currentThread().getStackTrace()[1]);
				}
			}
			// Skipping applies only to the first article served after configuration is read.
			skipArticles = 0;
			if (nextPubmedId != null) {
				return true;
			}
			return false;
		}
	}
}
