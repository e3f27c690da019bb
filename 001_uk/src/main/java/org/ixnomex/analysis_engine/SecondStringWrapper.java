/*
 * Annotates each single token whose covered text the loaded SoftTFIDF dictionary matches as a
 * NamedEntity tied to the matched dictionary key. initialize reads the dictionary file name and
 * the minimum score and loads the dictionary once, and process then reuses it for every document.
 * Each match adds three indexed feature structures: the entity over the token's span, an
 * ExternalReference with the key, and AnnotationMetadata with the match score.
 */
package org.ixnomex.analysis_engine;

import com.wcohen.ss.lookup.SoftTFIDFDictionary;

import java.io.IOException;
import java.util.Map;

import org.apache.uima.UimaContext;
import org.apache.uima.analysis_component.JCasAnnotator_ImplBase;
import org.apache.uima.analysis_engine.AnalysisEngineProcessException;
import org.apache.uima.cas.FSIterator;
import org.apache.uima.cas.Type;
import org.apache.uima.jcas.JCas;
import org.apache.uima.resource.ResourceInitializationException;
import org.ixnomex.shared.AnnotationMetadata;
import org.ixnomex.shared.ExternalReference;
import org.ixnomex.shared.semantic.NamedEntity;
import org.ixnomex.shared.syntactic.Token;

public class SecondStringWrapper extends JCasAnnotator_ImplBase {
	public static final String PARAM_INPUTFILE = "DictionaryFile";
	public static final String PARAM_MINVALUE = "MinMatchingScore";
	/**
	 * Threshold handed to every lookup; it stays fixed after initialize.
	 */
	private float minMatchingScore;
	private String nameOfDictionaryFile;
	/**
	 * Loaded once in initialize and only read in process, so every document is matched against the
	 * same dictionary.
	 */
	private SoftTFIDFDictionary dict;

	@Override
	public void initialize(UimaContext aContext) throws ResourceInitializationException {
		super.initialize(aContext);

        // When the parameter is unset, getConfigParameterValue returns null and trim throws, so
        // initialization fails before any loading.
        nameOfDictionaryFile = ((String) aContext.getConfigParameterValue(PARAM_INPUTFILE)).trim();
        // The cast and unboxing require the parameter to be declared as a Float; any other type
        // fails here with a ClassCastException.
        minMatchingScore = (Float) aContext.getConfigParameterValue(PARAM_MINVALUE);

		System.out.println("nameOfDictionaryFile = " + nameOfDictionaryFile);
		System.out.println("minMatchingScore = " + minMatchingScore);
		try {
			// If loading fails, initialization fails with the cause attached.
			dict = SoftTFIDFDictionaryUtil.loadSomehow(nameOfDictionaryFile);
		} catch (IOException e) {
			throw new ResourceInitializationException(e);
		} catch (ClassNotFoundException e) {
			throw new ResourceInitializationException(e);
		}
	}
		
	
	@Override
	public void process(JCas cas) throws AnalysisEngineProcessException {
		//do annotation for all matches of tokens in Dict
		Type tokenType = cas.getTypeSystem().getType(Token.class.getName());
		
		FSIterator allIndexedFS = cas.getFSIndexRepository().getAllIndexedFS(tokenType);
		while(allIndexedFS.hasNext()) {
			Token token = (Token) allIndexedFS.next();
			String query = token.getCoveredText();		
			
			System.out.println("covered text by token: " + query); 
			
			// A null result is treated as no match; otherwise the entry pairs the dictionary key
			// with its score.
			Map.Entry<String,Double> output = SoftTFIDFDictionaryUtil.keyOfBestMatch(dict, minMatchingScore, query);
			if (output != null){
				String key = output.getKey();
				double score = output.getValue().doubleValue();
				System.out.println("Were able to match this text to entry with key: " + key);
				System.out.println("Score of this matching: " + score);
				
				//annotate NamedEntity
				NamedEntity namedEntity = new NamedEntity(cas);
				// The entity spans exactly one token, so a multi-token name can match only if one
				// token covers it.
				namedEntity.setBegin(token.getBegin());
				namedEntity.setEnd(token.getEnd());
				namedEntity.addToIndexes();
				//set external reference
				ExternalReference externalReference = new ExternalReference(cas);
				externalReference.addToIndexes();
				externalReference.setID(key);
				// The namespace is the trimmed dictionary file name, so the reference records
				// which dictionary the key belongs to.
				externalReference.setNamespace(nameOfDictionaryFile);					
				namedEntity.setExternalReference(externalReference);	
				//set metadata
				AnnotationMetadata metadata = new AnnotationMetadata(cas);
				// The double score is narrowed to float to fit the confidence feature.
				metadata.setConfidence((float) score);
				metadata.addToIndexes();
				namedEntity.setMetadata(metadata);
			}
		}		
	}
}
