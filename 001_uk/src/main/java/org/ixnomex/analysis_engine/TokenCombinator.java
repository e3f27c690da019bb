package org.ixnomex.analysis_engine;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.uima.UimaContext;
import org.apache.uima.analysis_component.JCasAnnotator_ImplBase;
import org.apache.uima.analysis_engine.AnalysisEngineProcessException;
import org.apache.uima.cas.FSIterator;
import org.apache.uima.cas.Type;
import org.apache.uima.jcas.JCas;
import org.apache.uima.resource.ResourceInitializationException;
import org.ixnomex.shared.syntactic.Token;

/**
 * Adds extra Token annotations that each span 2 to MaxTokenCombination neighbouring tokens.
 */
public class TokenCombinator extends JCasAnnotator_ImplBase {

	// specifies maximum number of tokens that can be combined into one term -
	// due to the fact that in dictionary gene names can be several terms long,
	// e.g. NF-kappa B p65 ...
	public static final String PARAM_MAXTOKEN = "MaxTokenCombination";		
	private int MAX_NUMBER_OF_COMBINED_TOKENS;

	@Override
	public void initialize(UimaContext aContext) throws ResourceInitializationException {
		super.initialize(aContext);
		
		// The parameter must be set, or unboxing throws. A value of 1 or less adds no tokens.
		MAX_NUMBER_OF_COMBINED_TOKENS = (Integer) aContext.getConfigParameterValue(PARAM_MAXTOKEN);
	}		
	
	@Override
	public void process(JCas cas) throws AnalysisEngineProcessException {
		//add tokens spanning several neighbouring tokens
		Type tokenType = cas.getTypeSystem().getType(Token.class.getName());
		
		FSIterator allIndexedFS = cas.getFSIndexRepository().getAllIndexedFS(tokenType);
		ArrayList<Token> singleTokenList = new ArrayList<Token>();
		
		//read in tokens
		while(allIndexedFS.hasNext()) {
			Token token = (Token) allIndexedFS.next();
			singleTokenList.add(token);
		}	
		System.out.println("Number of elementary token elements: " + singleTokenList.size());
		
		//combine tokens
		List<Token> combinedTokenList = new LinkedList<Token>(); 
		for(int i=0;i<singleTokenList.size();i++){
			// j starts at i+1, so single tokens are not duplicated. With a maximum of 3, token i
			// gives spans i..i+1 and i..i+2.
			for(int j=i+1;j<(i+MAX_NUMBER_OF_COMBINED_TOKENS);j++){
				//check that we do not exceed the max number of tokens available
				if(!(j<singleTokenList.size())) 
					continue;
				int begin = singleTokenList.get(i).getBegin();
				int end = singleTokenList.get(j).getEnd();				
				//combine token
				Token token = new Token(cas);
				token.setBegin(begin);
				token.setEnd(end);
				combinedTokenList.add(token);
			}
		}
		System.out.println("Number of combined token elements: " + combinedTokenList.size());
		
		// Combined tokens are indexed only after all spans are built. Later annotators that read
		// Token see both the original and the combined tokens.
		for(Token t:combinedTokenList) {
			t.addToIndexes();
		}
	}
}
