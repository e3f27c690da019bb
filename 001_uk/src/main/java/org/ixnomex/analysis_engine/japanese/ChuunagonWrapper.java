/*
 * Writes the morphemes of each CAS as comma-separated rows into a new UTF-8 temporary ".csv" file
 * in the directory read by initialize, so initialize must run first. process takes the URI of the
 * first SourceDocumentInformation for the first column. It orders every Morpheme in a TreeSet with
 * AbstractStdioWrapper.annotationComparator and writes one row per morpheme in that order.
 * getBoundaryType labels each row from the morpheme written just before it, and getWType takes the
 * word-type column from the semantic information string.
 */
package org.ixnomex.analysis_engine.japanese;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.ac.symefen.s.is.www_tsujii.analysis_engine.AbstractStdioWrapper;

import org.apache.uima.UimaContext;
import org.apache.uima.analysis_component.JCasAnnotator_ImplBase;
import org.apache.uima.analysis_engine.AnalysisEngineProcessException;
import org.apache.uima.cas.FSIterator;
import org.apache.uima.examples.SourceDocumentInformation;
import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.cas.TOP;
import org.apache.uima.resource.ResourceInitializationException;
import org.ixnomex.shared.japanese.syntactic.JapaneseSentence;
import org.ixnomex.shared.japanese.syntactic.morpheme.Morpheme;

/**
 * AE that writes the Japanese morphemes of a CAS, sorted by their
 * boundaries, as comma-separated lines to a temporary ".csv" file in the
 * configured output directory.
 *
 */
public class ChuunagonWrapper extends JCasAnnotator_ImplBase {
	private String outputDirectory;
	public static final String PARAM_OUTPUTPATH = "OutputDirectory";
	/**
	 * Never cleared, so it holds the sentence texts of every CAS this instance has processed, and
	 * it is read only by isSentenceInitial.
	 */
	private ArrayList<String> japaneseSentences = new ArrayList<String>();

	@Override

	public void process(JCas jcas) throws AnalysisEngineProcessException {

		FSIterator allIndexedFS = jcas.getFSIndexRepository().getAllIndexedFS(
				jcas.getTypeSystem().getType(
						SourceDocumentInformation.class.getName()));
		// Only the first document information entry is used, and the CAS must contain one because
		// the iterator is advanced without a hasNext check.
		SourceDocumentInformation documentInformation = (SourceDocumentInformation) allIndexedFS
				.next();
		String uri = documentInformation.getUri();
		
		
		FSIterator japanesesAllIndexedFS = jcas.getFSIndexRepository().getAllIndexedFS(
				jcas.getTypeSystem().getType(JapaneseSentence.class.getName()));
		
		while(japanesesAllIndexedFS.hasNext()){
			JapaneseSentence sentence = (JapaneseSentence) japanesesAllIndexedFS.next();
			japaneseSentences.add(sentence.getCoveredText());
		}		

		FSIterator morphemeAllIndexedFS = jcas.getFSIndexRepository().getAllIndexedFS(jcas.getTypeSystem().getType(Morpheme.class.getName()));		
		Writer w = null;
		try {
			
			File outputDirectoryLocation = new File(outputDirectory);
			outputDirectoryLocation.mkdir();
			// createTempFile puts a generated part between the prefix and the suffix, so each CAS
			// gets its own file even when the URI repeats. The URI is written into every row
			// instead.
			File temp = File.createTempFile("chuunagon", ".csv",
					outputDirectoryLocation);
			OutputStream os = new FileOutputStream(temp);
			w = new OutputStreamWriter(os, "UTF-8");
			
			// Morphemes need to be sorted based on their start and end boundary.
			// The TreeSet uses the comparator from AbstractStdioWrapper to
			// enforce this ordering.
			TreeSet<TOP> annotationSet = new TreeSet<TOP>(
					AbstractStdioWrapper.annotationComparator);
			// A TreeSet keeps only one of any two elements the comparator ranks equal, so such a
			// morpheme is not written.
			while (morphemeAllIndexedFS.hasNext()) {
				Morpheme m = (Morpheme) morphemeAllIndexedFS.next();
				annotationSet.add(m);
			}

			int begin = 0;
			int end = 0;
			String boundary = "";
			String orthToken = "";
			String pronToken = "";
			String reading = "";
			String lemma = "";
			String originalText = "";
			String pos = "";
			String sysCType = "";
			String cForm = "";
			String wType = "";
			String fix = "0";
			String variable = "1";
			String core = "0";
			String writeString;
			Morpheme previous_m = null;

			Iterator<TOP> i = annotationSet.iterator();
			while (i.hasNext()) {
				Morpheme m = (Morpheme) i.next();
				
				begin = m.getBegin();
				end = m.getEnd();
				boundary = getBoundaryType(m, previous_m);
				orthToken = m.getSurfaceForm();
				pronToken = m.getReadings(0);
				// A null pronunciations array gives an empty field instead of an exception.
				reading = m.getPronunciations() == null ? "" : m.getPronunciations(0);
				lemma = m.getBaseForm();
				originalText = orthToken;
				pos = m.getPos();				
				// The placeholder "x" in the detailed POS or the conjugation type is written as an
				// empty field.
				sysCType = m.getDetailedPos().equals("x") ? "" : m.getDetailedPos();
				cForm = m.getConjugateType().equals("x") ? "" : m
						.getConjugateType();
				wType = getWType(m.getSemanticInformation());

				// Offsets are multiplied by ten, so a morpheme from 3 to 5 is written as 30,50.
				// The last three fields are always the constants fix, variable and core.
				writeString = uri + "," + String.valueOf(begin * 10) + ","
						+ String.valueOf(end * 10) + "," + boundary + ","
						+ orthToken + "," + pronToken + "," + reading + ","
						+ lemma + "," + originalText + "," + pos + "," + sysCType
						+ "," + cForm + "," + wType + "," + fix + "," + variable
						+ "," + core;

				// Newlines go only between rows, so the file has no trailing newline.
				if (i.hasNext()) {
					w.write(writeString + "\n");
				}else{
					w.write(writeString);
				}
				
				previous_m = m;

			}
			w.close();
		} catch (Exception e) {
			// Any failure is printed and not rethrown, so the CAS still counts as processed and a
			// partly written file may remain.
			e.printStackTrace();
		} finally {
			if (w != null) {
				try {
					w.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void initialize(UimaContext aContext) throws ResourceInitializationException {
		super.initialize(aContext);
		outputDirectory = (String) aContext.getConfigParameterValue(PARAM_OUTPUTPATH);
	}

	/*
	 * Assigns BOUNDARY label (I or B) to a morpheme
	 */
	
	private String getBoundaryType(Morpheme m, Morpheme previous_m) {
		
		// A morpheme at offset 0 always starts a chunk, whatever came before it.
		if (m.getBegin() == 0) {
			return "B";
		}
		
		// Otherwise a chunk starts right after a morpheme that JapanesePOSandConjugateMapper
		// classes as a sentence delimiter.
		if (JapanesePOSandConjugateMapper.isSentenceDelimiter(previous_m)) {
			return "B";
		}
		
		return "I";
	}
	
	/**
	 * Returns true when orthToken occurs at index 0 of any collected sentence. It prints each
	 * indexOf result it checks, and a token found later in a sentence does not count.
	 */
	private boolean isSentenceInitial(String orthToken){
		for(int i=0; i<this.japaneseSentences.size();i++){
			int index = japaneseSentences.get(i).indexOf(orthToken);
			System.out.println("#########################"+index);
			if(index == 0){
				return true;
			}			
		}
		return false;
	}
	
	/**
	 * Returns the first goshu="..." value, stopping at the first closing quote: goshu="a" x="b"
	 * gives a. Returns an empty string when there is no match or no semantic information.
	 */
	private static String getWType(String semanticInformation) {
		if (semanticInformation == null) {
			return "";
		}
		Pattern pattern = Pattern.compile("goshu=\"(.*?)\"");
		Matcher matcher = pattern.matcher(semanticInformation);
		if (matcher.find()) {
			return matcher.group(1);
		}
		return "";
	}
}
