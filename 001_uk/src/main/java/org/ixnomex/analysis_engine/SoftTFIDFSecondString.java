/*
 * Looks up every run of one to MaxTokenCombination neighbouring tokens in the SoftTFIDF
 * dictionary, so names several tokens long can match. process first copies all tokens into a list.
 * It then calls match for each start token and each end token within the limit, and match
 * annotates a hit as a DictionaryNamedEntity with an ExternalReference to the key and
 * AnnotationMetadata holding the score. Overlapping spans are matched on their own, so one stretch
 * of text can get several entities.
 */
package org.ixnomex.analysis_engine;

import com.wcohen.ss.lookup.SoftTFIDFDictionary;

import java.io.IOException;
import java.util.ArrayList;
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
import org.ixnomex.shared.semantic.DictionaryNamedEntity;
import org.ixnomex.shared.syntactic.Token;

public class SoftTFIDFSecondString extends JCasAnnotator_ImplBase {
	public static final String PARAM_INPUTFILE = "DictionaryFile";
	public static final String PARAM_MINVALUE = "MinMatchingScore";
	private float minMatchingScore;
	private String nameOfDictionaryFile;
	/**
	 * Loaded once in initialize and shared by all match calls across documents.
	 */
	private SoftTFIDFDictionary dict;	
	
	// specifies maximum number of tokens that can be combined into one term -
	// due to the fact that in dictionary gene names can be several terms long,
	// e.g. NF-kappa B p65 ...
	public static final String PARAM_MAXTOKEN = "MaxTokenCombination";		
	/**
	 * With a value of zero or less the inner loop never runs, so no span is queried and nothing is
	 * annotated.
	 */
	private int MAX_NUMBER_OF_COMBINED_TOKENS;

	@Override
	public void initialize(UimaContext aContext) throws ResourceInitializationException {
		super.initialize(aContext);
		
		// The cast and unboxing require an Integer parameter; when it is unset the unboxing throws
		// and initialization fails.
		MAX_NUMBER_OF_COMBINED_TOKENS = (Integer) aContext.getConfigParameterValue(PARAM_MAXTOKEN);
        nameOfDictionaryFile = ((String) aContext.getConfigParameterValue(PARAM_INPUTFILE)).trim();
        minMatchingScore = (Float) aContext.getConfigParameterValue(PARAM_MINVALUE);

		System.out.println("nameOfDictionaryFile = " + nameOfDictionaryFile);
		System.out.println("minMatchingScore = " + minMatchingScore);
		try {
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
		
		// Spans are built from list positions, so this iteration order decides which tokens count
		// as neighbours.
		FSIterator allIndexedFS = cas.getFSIndexRepository().getAllIndexedFS(tokenType);
		ArrayList<Token> singleTokenList = new ArrayList<Token>();
		
		//read in tokens
		while(allIndexedFS.hasNext()) {
			Token token = (Token) allIndexedFS.next();
			singleTokenList.add(token);
		}	
		System.out.println("Number of elementary token elements: " + singleTokenList.size());
		
		//combine tokens, check every combination of tokens against dictionary
		for(int i=0;i<singleTokenList.size();i++){
			// j starts at i, so every single token is also queried. With tokens NF-kappa, B, p65
			// and a limit of 3, start 0 queries 3 spans, start 1 queries 2 and start 2 queries 1,
			// which makes 6 lookups. Positions past the list end are skipped.
			for(int j=i;j<(i+MAX_NUMBER_OF_COMBINED_TOKENS);j++){
				//check that we do not exceed the max number of tokens available
				if(!(j<singleTokenList.size())) 
					continue;
				int begin = singleTokenList.get(i).getBegin();
				// The span runs from the first token's begin to the last token's end.
				int end = singleTokenList.get(j).getEnd();				
				//combined token
				match(cas,begin,end);				
			}
		}
		//clear singleTokenList
		singleTokenList.clear();		
	}
	
	
	/**
	 * Queries one character span and, on a hit, adds the entity, reference and metadata for that
	 * span.
	 */
	private void match(JCas cas, int begin, int end){
		// The query is cut from the document text, so the characters between tokens, such as
		// spaces, are kept exactly as written.
		String query = cas.getDocumentText().substring(begin,end);
							
		System.out.println("covered text by token: " + query);
		
		// A null result means no key was returned for this span, and nothing is added.
		Map.Entry<String,Double> output = SoftTFIDFDictionaryUtil.keyOfBestMatch(dict, minMatchingScore, query);
		if (output != null){
			String key = output.getKey();
			double score = output.getValue().doubleValue();
			System.out.println("Were able to match this text to entry with key: " + key);
			System.out.println("Score of this matching: " + score);
			
			//annotate NamedEntity
			DictionaryNamedEntity namedEntity = new DictionaryNamedEntity(cas);
			namedEntity.setBegin(begin);
			namedEntity.setEnd(end);
			// Each hit is indexed right away, so overlapping spans can each end up with their own
			// entity.
			namedEntity.addToIndexes();
			//set external reference
			ExternalReference externalReference = new ExternalReference(cas);
			externalReference.addToIndexes();
			externalReference.setID(key);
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
