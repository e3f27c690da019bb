/*
 * Loads one corpus of raw text and matching standoff annotations into static maps when the class
 * loads, then hands out one article per CAS through the UIMA collection reader calls. The static
 * block cuts the raw text into articles by their standoff offsets. It turns each sentence, protein
 * and protein-pair line into StandOffAnnotation records whose offsets are relative to the article.
 * Each instance walks the shared article map in file order with its own iterator. initialize must
 * run before hasNext and getNext, since it sets the article limit and skips the starting articles.
 */
package jp.ac.symefen.s.is.www_tsujii.collection_reader;

import d.Debug;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.ac.symefen.s.is.www_tsujii.corpus.aimed.AimedPPI;
import jp.ac.symefen.s.is.www_tsujii.corpus.aimed.AimedProtein;
import jp.ac.symefen.s.is.www_tsujii.corpus.aimed.AimedSentence;

import org.apache.uima.cas.CAS;
import org.apache.uima.cas.CASException;
import org.apache.uima.collection.CollectionException;
import org.apache.uima.collection.CollectionReader_ImplBase;
import org.apache.uima.examples.SourceDocumentInformation;
import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.cas.TOP;
import org.apache.uima.jcas.tcas.DocumentAnnotation;
import org.apache.uima.resource.ResourceConfigurationException;
import org.apache.uima.resource.ResourceInitializationException;
import org.apache.uima.util.Progress;
import org.apache.uima.util.ProgressImpl;

/**
 * UIMA CollectionReader対応のAIMEDコレクションリーダ。
 *
 */
public class AimedCollectionReaderForDebug extends CollectionReader_ImplBase {
	/**
	 * Both paths are fixed unless the system properties aimedRawTextFile and
	 * aimedStandOffAnnotationsFile name other files; the block below swaps in the Windows paths when the OS name contains
	 * "Windows".
	 */
	private static File aimedRawTextFile = new File(System.getProperty("aimedRawTextFile", "/home/users/researcher/corpus/aimed/aimed.txt"));
	/**
	 * The static block just below may replace both files after these property lookups have run, so
	 * on Windows the property values are not used.
	 */
	private static File aimedStandOffAnnotaionsFile = new File(System.getProperty("aimedStandOffAnnotationsFile", "/home/users/researcher/corpus/aimed/aimed.ner.so"));
	static {
		//for Windows
		String os = System.getProperty("os.name");
		if (os.contains("Windows")) {
			aimedRawTextFile = new File("c:/corpus/aimed/aimed.txt");
			aimedStandOffAnnotaionsFile = new File("c:/corpus/aimed/aimed.ner.so");
		}
	}
	/**
	 * Matches labels made of "p" and exactly one digit, such as "p1" or "p2"; a label like "p12"
	 * does not match, and its line is skipped.
	 */
	private static Pattern proteinPairPattern = Pattern.compile("p(\\d)");
	
	/**
	 * Both maps are static, filled once at class load and shared by every reader instance; the
	 * linked map keeps articles in the order they appear in the standoff file.
	 */
	private static HashMap<Integer, List<StandOffAnnotation>>	pubmedidToAnnotationsMap = new HashMap<Integer, List<StandOffAnnotation>>();
	private static LinkedHashMap<Integer, CharSequence> pubmedidToRawTextMap = new LinkedHashMap<Integer, CharSequence>();

	static {
		BufferedReader soBR = null;
		try {
			// *** テキストファイルの読み込み ***
			FileInputStream ins = new FileInputStream(aimedRawTextFile);
			FileChannel f_ch = ins.getChannel();
			// Reads the whole file into one buffer sized from the channel, so the cast to int
			// limits this to files that fit in an int length.
			ByteBuffer bbuf = ByteBuffer.allocate((int) f_ch.size());
			f_ch.read(bbuf);
			// The read leaves the position at the end; clear resets it to 0 so decode sees the
			// whole buffer and not an empty remainder.
			bbuf.clear();
			f_ch.close();
			
			Charset cs = Charset.forName("ASCII");
			CharBuffer fileContents = cs.decode(bbuf);
			// subSequence counts from the current position, so resetting it to 0 keeps the
			// standoff offsets absolute into the file.
			fileContents.clear();
			
			// 自分でbufferedfilereaderを使う方法
			soBR = new BufferedReader(new FileReader(aimedStandOffAnnotaionsFile));
			String soLine;
			int articleBegin = 0;
			ArrayList<StandOffAnnotation> annotations = null;
			Map<Integer, StandOffAnnotation[]> proteinPairs = new HashMap<Integer, StandOffAnnotation[]>();
			HashMap<StandOffAnnotation[], Integer> waitingPairsToCardinalMap = new HashMap<StandOffAnnotation[], Integer>();
			
			while ((soLine = soBR.readLine()) != null) {
				// Each line is split into begin, end and label, with an optional fourth key=value
				// field that holds the PubMed id or the pair id.
				String[] split = soLine.split("\\s+");
				int begin = Integer.parseInt(split[0]);
				int end = Integer.parseInt(split[1]);
				String label = split[2];
				
				// Offsets at or past 195512 are shifted down by 13, each one checked on its own,
				// so a span can have only its end shifted.
				if (end >= 195512) {
					end -= 13; //not understandable magic number
				}
				if (begin >= 195512) {
					begin -= 13;
				}
				
				if (label.equals("collection")) {
					//do nothing
				} else if (label.equals("article")) {

					// Closes the previous article's pairs into PPI annotations; on the first
					// article, annotations is still null, but proteinPairs is empty then, so
					// nothing is added.
					createPPIs(annotations, proteinPairs);
					proteinPairs.clear();
					
					articleBegin = begin;
					int pubmedid = Integer.parseInt(split[3].split("=")[1]);
					annotations = new ArrayList();
					pubmedidToAnnotationsMap.put(pubmedid, annotations);

					CharSequence articleText = fileContents.subSequence(begin, end);
					pubmedidToRawTextMap.put(pubmedid, articleText);
					
				} else {
					// filter types
					Class clazz = null;
					HashMap<String, Object> map = new HashMap<String, Object>();
					// Child offsets are stored as strings relative to the article start, e.g.
					// article begin 1000 and sentence 1010-1050 give "10" and "50".
					map.put("begin", Integer.toString(begin - articleBegin));
					map.put("end", Integer.toString(end - articleBegin));
					
					if (label.equals("sentence")) {
						clazz = AimedSentence.class;
						StandOffAnnotation annotation = new StandOffAnnotation(clazz, map);
						annotations.add(annotation);
					} else if (label.equals("prot")) {
						clazz = AimedProtein.class;
						StandOffAnnotation annotation = new StandOffAnnotation(clazz, map);
						annotations.add(annotation);

						// Every pair array waiting for its next protein gets this protein in slot
						// cardinal-1; so a "pN" line must come before the protein it names.
						for (StandOffAnnotation[] key : waitingPairsToCardinalMap.keySet()) {
							key[waitingPairsToCardinalMap.get(key) - 1] = annotation;
						}
						waitingPairsToCardinalMap.clear();
						
					} else {
						Matcher m = proteinPairPattern.matcher(label);
						if (!m.matches()) {
							continue;
						}
						int pairCardinal = Integer.parseInt(m.group(1));
						int pairId = Integer.parseInt(split[3].split("=")[1]);
					
						// Lines with the same pair id share one four-slot array within an article,
						// and slots that no pair line fills stay null.
						StandOffAnnotation[] preliminaryArray = proteinPairs.get(pairId);
						if (preliminaryArray == null) {
							preliminaryArray = new StandOffAnnotation[4];
							proteinPairs.put(pairId, preliminaryArray);
						}
						// Keyed by array identity, so each distinct pair waits at most once, with
						// the last cardinal seen for it.
						waitingPairsToCardinalMap.put(preliminaryArray, pairCardinal);
					}
				} // else
			} // while
			
			// Flushes the last article's pairs, which no later article line would trigger.
			createPPIs(annotations, proteinPairs);

		} // try
		catch (FileNotFoundException e) {
			// On a read failure the error is only printed, and the maps stay empty or partly
			// filled.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (soBR != null) {
				try {
					soBR.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	} // static

	private static void createPPIs(ArrayList<StandOffAnnotation> annotations, Map<Integer, StandOffAnnotation[]> proteinPairs) {
		// Adds one AimedPPI record per pair, with keys entity1 to entity4 pointing at the protein
		// records, null where a slot was never filled.
		for (StandOffAnnotation[] pair : proteinPairs.values()) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			for (int i = 0; i < pair.length; i++) {
				StandOffAnnotation protein = pair[i];
				map.put("entity" + (i + 1), protein);
				//StandOffAnnotationのmapは、
				//　String：Interactionクラスのフィールドの名前（entity1など）
				//　それ以外：上記フィールドの値になるはずのオブジェクト
			}
			StandOffAnnotation ppiAnnotation = new StandOffAnnotation(AimedPPI.class, map);
			annotations.add(ppiAnnotation);
		}
	}

	/*
	 * 以下update
	 * COllectionReaderのinitialize/getNext関数
	 */
	@Override
	public void reconfigure() throws ResourceConfigurationException {
		super.reconfigure();
	}
	/**
	 * Each instance iterates the shared static article map from its first article.
	 */
	private Iterator<Integer> pubmedIdIterator = pubmedidToRawTextMap.keySet().iterator();;
	private static final String pubmedUrlPrefix = "http://www.ncbi.nlm.nih.gov/sites/entrez?cmd=retrieve&db=pubmed&dopt=citation&list_uids=";
	/**
	 * Counts the CAS now being filled, starting at 1, so it is one past the number already
	 * produced.
	 */
	private  int totalCASes = 1;
	@Override
	public void getNext(CAS aCAS) throws IOException, CollectionException {
		try {
			JCas jcas = null;
			jcas = aCAS.getJCas();
			Integer pubmedId = pubmedIdIterator.next();
			CharSequence text = pubmedidToRawTextMap.get(pubmedId);
			List<StandOffAnnotation> annotations = pubmedidToAnnotationsMap.get(pubmedId);
			
			String textString = text.toString();
			aCAS.setDocumentText(textString);

			HashMap<StandOffAnnotation, TOP> standoffAnnotationMap = new HashMap<StandOffAnnotation, TOP>();
			for (int i = 0; i < annotations.size(); i++) {
				StandOffAnnotation annotation = annotations.get(i);
				// Passes the annotations already converted, so a PPI can look up its proteins;
				// PPIs come after their article's sentences and proteins in the list because
				// createPPIs runs only when the next article starts or the file ends.
				TOP uimaful = annotation.createAnnotation(jcas, standoffAnnotationMap);
				uimaful.addToIndexes();
				standoffAnnotationMap.put(annotation, uimaful);
			}
			SourceDocumentInformation srcDocInfo = new SourceDocumentInformation(jcas);
			// A temp file named after the PubMed id gives each document a distinct URI.
			File tempFile = File.createTempFile(pubmedId.toString(), "");
			tempFile.deleteOnExit();
			srcDocInfo.setUri(tempFile.toURI().toString());
			srcDocInfo.setOffsetInSource(0);
			srcDocInfo.setEnd(textString.length());
			srcDocInfo.setDocumentSize(textString.length());
			if (totalArticles != -1) {
			// With totalArticles 3, the third call sees totalCASes 3 and marks the last segment,
			// then the count moves to 4.
			srcDocInfo.setLastSegment(totalArticles == totalCASes);
			}
			srcDocInfo.addToIndexes();
			DocumentAnnotation docAnnotation = new DocumentAnnotation(jcas);
			docAnnotation.setBegin(0);
			docAnnotation.setEnd(textString.length());
			docAnnotation.addToIndexes();
			
			if (Debug.enabled) System.out.println("pubmedId = " + pubmedId + " " + Thread.currentThread().getStackTrace()[1]);
			if (Debug.enabled) System.out.println("srcDocInfo = " + srcDocInfo + " " + Thread.currentThread().getStackTrace()[1]);
			totalCASes++;
			return;
		} catch (CASException e) {
			e.printStackTrace();
		}

	}
	private int totalArticles = -1;
	private int fromArticleIndex = 1;
	
	@Override
	public void initialize() throws ResourceInitializationException {
		totalArticles = (Integer) this.getConfigParameterValue("totalArticles");
		fromArticleIndex = (Integer) this.getConfigParameterValue("fromArticleIndex");
		if (totalArticles != -1) {
			// Skips fromArticleIndex articles when a limit is given, e.g. a value of 2 skips the
			// first two, so the first article returned is the third.
			for (int i = 0; i < fromArticleIndex && pubmedIdIterator.hasNext(); i++) {
				pubmedIdIterator.next();
			}
		}
		if (totalArticles == -1) {
			// Without a limit, every loaded article is allowed.
			totalArticles = pubmedidToAnnotationsMap.size();  //pubmedid==article数（の上限）
		}
		totalCASes = 1;
		if (Debug.enabled) System.out.println("totalArticles: " + totalArticles);
	}
	@Override
	public void close() throws IOException {
	}

	@Override
	public Progress[] getProgress() {
		// Reports the running count from totalCASes against totalArticles, counted as entities.
		return new Progress[] { new ProgressImpl(totalCASes, totalArticles, "entities") };
	}

	@Override
	public boolean hasNext() throws IOException, CollectionException {
		// Stops after totalArticles CASes, or earlier when the articles run out.
		if (totalArticles < totalCASes) { //totalCASes: 現在までで処理したcas数
			return false;
		}
		return pubmedIdIterator.hasNext();
	}

}
