/*
 * Writes the tokens of each CAS as a BIO-labelled ".bio" file. initialize reads the output
 * directory, the sentence-per-line flag and a list of "type, suffix" entries that map annotation
 * types to label suffixes. processCas sorts the tokens, and the annotations of each mapped type,
 * by begin and then by longest span. It then walks each Sentence and labels each token inside it:
 * O when no mapped annotation covers it, B-suffix when the covering annotation differs from the
 * one that last opened a label in that sentence, and I-suffix otherwise. The file name comes from
 * the document URI, or from a per-instance counter when the CAS has none.
 */
package org.ixnomex.cas_consumer;

import d.D;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.AbstractMap;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import org.apache.uima.cas.CAS;
import org.apache.uima.cas.CASException;
import org.apache.uima.cas.FSIterator;
import org.apache.uima.cas.Type;
import org.apache.uima.cas.TypeSystem;
import org.apache.uima.collection.CasConsumer_ImplBase;
import org.apache.uima.examples.SourceDocumentInformation;
import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.tcas.Annotation;
import org.apache.uima.resource.ResourceInitializationException;
import org.apache.uima.resource.ResourceProcessException;
import org.ixnomex.shared.syntactic.Sentence;
import org.ixnomex.shared.syntactic.Token;

public class BIOWriterCasConsumer extends CasConsumer_ImplBase {
	public final static String PARAM_TYPE_TO_BIO_SUFFIX_MAP = "TypeToBioSuffixMap";
	public final static String PARAM_OUTPUT_DIR = "outputDir";
	public static final String PARAM_SENTENCE_PER_LINE = "SentencePerLine";
	
	private File outputDir;
	/**
	 * Advanced only when a CAS has no SourceDocumentInformation, which gives cas0.bio, cas1.bio
	 * and so on for this instance.
	 */
	private int mDocNum = 0;
	private HashMap<String, String> classToSuffixMap = new HashMap<String, String>();	
	/**
	 * The parameter must be set, because the value is unboxed for every labelled token.
	 */
	private Boolean sentencePerLine;
	
	@Override
	public void initialize() throws ResourceInitializationException {
		super.initialize();
		sentencePerLine = (Boolean) super.getUimaContext().getConfigParameterValue(PARAM_SENTENCE_PER_LINE);
		String outputDirName = (String) super.getUimaContext().getConfigParameterValue(PARAM_OUTPUT_DIR);
		outputDir = new File(outputDirName);
		
		String[] typeToBioSuffixMapArray = (String[]) super.getUimaContext().getConfigParameterValue(PARAM_TYPE_TO_BIO_SUFFIX_MAP);
		for (int i = 0; i < typeToBioSuffixMapArray.length; i++) {
			String map = typeToBioSuffixMapArray[i];
			// example: 
			// org.ixnomex.shared.Protein, Protein
			String[] split = map.split("\\,");
			String typeName = split[0].trim();
			try {
				// Only entries whose class can be loaded are registered; the others are printed
				// and skipped.
				Class.forName(typeName);
				String suffix = split[1].trim();
				this.classToSuffixMap.put(typeName, suffix);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	// if inside covered by outside
	public static boolean inside(Annotation outside, Annotation inside) {
		// Both ends are inclusive, so equal spans count as inside: 0..10 is inside 0..10.
		if(outside.getBegin() <= inside.getBegin() && inside.getEnd() <= outside.getEnd()) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Scans the types in the HashMap's order, and each set from its first element, and returns the
	 * first covering annotation. Within one type this is the earliest-starting annotation and, for
	 * equal begins, the longest one. Because the HashMap order is not fixed, the code does not
	 * define which of two mapped types wins when both cover a token. No match gives null.
	 */
	public static AbstractMap.SimpleEntry<Type, Annotation> getCoveringAnnotation(Annotation annotation,
			HashMap<Type, TreeSet<Annotation>> typeToAnnotationSetMap) {
		Set<Type> keySet = typeToAnnotationSetMap.keySet();
		for (Type type : keySet) {
			TreeSet<Annotation> annotationSet = typeToAnnotationSetMap.get(type);
			for (Annotation coveringAnnotation : annotationSet) {
				if (inside(coveringAnnotation, annotation)) {
					return new AbstractMap.SimpleEntry<Type, Annotation>(type, coveringAnnotation);
				}
			}
		}
		return null;
	}

	@Override
	public void processCas(CAS acas) throws ResourceProcessException {
		try {
			JCas jcas = acas.getJCas();
			TypeSystem typeSystem = jcas.getTypeSystem();

			Comparator<Annotation> comparator = new Comparator<Annotation>() {

				@Override
				public int compare(Annotation o1, Annotation o2) {
					// Orders by begin, then longer span first: comparing (3,8) with (3,5) gives a
					// begin difference of 0, then 5-8 = -3, so (3,8) comes first. Equal spans
					// compare as 0, so a TreeSet keeps only the first annotation added for each
					// span.
					int beginDiff = o1.getBegin() - o2.getBegin();
					if (beginDiff != 0) {
						return beginDiff;
					}
					return o2.getEnd() - o1.getEnd();
				}
			};
			
			// add all tokens into token set
			Type tokenType = typeSystem.getType(Token.class.getName());
			TreeSet<Annotation> tokenSet = createAnnotationSet(jcas, comparator, tokenType);
			
			HashMap<Type, TreeSet<Annotation>> typeToAnnotationSetMap = new HashMap<Type, TreeSet<Annotation>>();
			Set<String> keySet = classToSuffixMap.keySet();
			for (String clazz : keySet) {
				Type type = typeSystem.getType(clazz);
				// Mapped types absent from this type system are skipped, which leaves their tokens
				// labelled O.
				if (type != null) {
					TreeSet<Annotation> annotationSet = createAnnotationSet(jcas, comparator, type);
					typeToAnnotationSetMap.put(type, annotationSet);
				}
			}

			StringBuilder stringBuilder = new StringBuilder();
			Type sentenceType = typeSystem.getType(Sentence.class.getName());
			FSIterator sentenceIt = jcas.getFSIndexRepository().getAllIndexedFS(sentenceType);
			
			while (sentenceIt.hasNext()) {
				Sentence sentence = (Sentence) sentenceIt.next();
				// Reset for each sentence, so an entity that crosses a sentence break starts again
				// with B.
				Annotation namedEntity = null;
				// Each sentence rescans the token set from its start, and the inside test passes
				// over tokens that come before the sentence.
				Iterator<Annotation> tokens = tokenSet.iterator();
				while (tokens.hasNext()) {
					Annotation token = tokens.next();
					if (inside(sentence, token)) {
						// find covering annotation
						AbstractMap.SimpleEntry<Type, Annotation> entry;
						entry = getCoveringAnnotation(token, typeToAnnotationSetMap);
						if (entry == null) {
							// print non-covered token
							if(sentencePerLine){
								stringBuilder.append(token.getCoveredText() + "\t" + "O\n");	
							}else{
								stringBuilder.append(token.getCoveredText() + "|" + "O ");
							}
							
						} else {
							Type type = entry.getKey();
							Annotation coveringAnnotation = entry.getValue();
							String suffix = classToSuffixMap.get(type.getName());
							// A token covered by the same annotation that opened the previous
							// label continues it. In the space-separated mode, tokens "p53" and
							// "protein" under one Protein annotation give "p53|B-Protein
							// protein|I-Protein ".
							if (namedEntity != null && namedEntity.equals(coveringAnnotation)) {
								if(sentencePerLine){
									stringBuilder.append(token.getCoveredText() + "\t" + "I-" + suffix + "\n");
								}else{
									stringBuilder.append(token.getCoveredText() + "|" + "I-" + suffix + " ");	
								}								
							} else {
								if(sentencePerLine){
									stringBuilder.append(token.getCoveredText() + "\t" + "B-" + suffix + "\n");
								}else{
									stringBuilder.append(token.getCoveredText() + "|" + "B-" + suffix + " ");
								}
								namedEntity = coveringAnnotation;
							}
						}
					} else if (sentence.getBegin() <= token.getBegin()) {
						stringBuilder.append("\n");
						break;
					}
				}
			}
			// if ended not with new line
			if (stringBuilder.length() != 0 &&
					stringBuilder.charAt(stringBuilder.length() - 1) != '\n') {
				stringBuilder.append("\n");
			}
			
			tokenSet.clear();
			
			// write file of result
			FSIterator it = jcas.getAnnotationIndex(SourceDocumentInformation.type).iterator();
			File outFile = null;
			if (it.hasNext()) {
				SourceDocumentInformation fileLoc = (SourceDocumentInformation) it.next();
				if (D.d) System.out.println("fileLoc = " + fileLoc + " " + Thread.currentThread().getStackTrace()[1]);
				String outFileName = fileLoc.getUri();
				// Keeps the part after the last colon, turns backslashes into slashes, and then
				// keeps the part after the last slash, so a value ending in ":dir\doc1.txt"
				// becomes "doc1.txt". A URI with no colon is used whole.
				if (outFileName.contains(":")) {
					outFileName =  outFileName.substring(outFileName.lastIndexOf(':') + 1);
					outFileName = outFileName.replace('\\', '/');
					outFileName = outFileName.substring(outFileName.lastIndexOf('/') + 1);
					if (D.d) System.out.println("outFileName = " + outFileName + " " + Thread.currentThread().getStackTrace()[1]);
					if (D.d) System.out.println("File.separator = " + File.separator + " " + Thread.currentThread().getStackTrace()[1]);
				}
				// A positive offset gives each part of one source its own file; for example,
				// offset 120 yields "doc1.txt_120.bio".
				if (fileLoc.getOffsetInSource() > 0) {
					outFileName += "_" + fileLoc.getOffsetInSource();
				}
				outFileName += ".bio";
				outFile = new File(outputDir, outFileName);
			}
			if (outFile == null) {
				outFile = new File(outputDir, "cas" + (mDocNum++) + ".bio");	
			}
			// FileWriter replaces any existing file and uses the platform default encoding.
			BufferedWriter writer = new BufferedWriter(new FileWriter(outFile));
			try {
				writer.write(stringBuilder.toString());
			} finally {
				writer.close();
			}
		} catch (CASException e) {
			e.printStackTrace();
		} catch (IOException e) {
			throw new ResourceProcessException(e);
		}
	}
	
	/**
	 * Collects every indexed annotation of the given type, not only tokens, into a set ordered by
	 * comparator. Annotations the comparator ranks equal collapse to one.
	 */
	public static TreeSet<Annotation> createAnnotationSet(JCas jcas, Comparator<Annotation> comparator, Type tokenType) {
		TreeSet<Annotation> tokenSet;
		FSIterator tokenIt;
		Annotation token;
		tokenSet = new TreeSet<Annotation>(comparator);
		tokenIt = jcas.getFSIndexRepository().getAllIndexedFS(tokenType);
		while (tokenIt.hasNext()) {
			token = (Annotation) tokenIt.next();
			tokenSet.add(token);
		}
		return tokenSet;
	}
}
