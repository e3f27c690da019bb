/*
 * Tags raw text through the LXClient, then finds where each returned token sits in that text. tags
 * strips paragraph and sentence markers from the reply and builds one tagged LXAnnotatedToken per
 * whitespace-separated piece. setPositions then searches for each token only from the end of the
 * previous one.
 */
package pt.ul.fc.di.nlx.Tagger;

import java.util.LinkedList;
import java.util.List;

import pt.ul.fc.di.nlx.Tokenizer.LXAnnotatedToken;
import pt.ul.fc.di.nlx.Tokenizer.LXContraction;
import pt.ul.fc.di.nlx.lxServiceClient.LXClient;
import pt.ul.fc.di.nlx.lxServiceClient.exceptions.LXException;

public class LXTagger {

	private String inputText = null;

	private String procText = null;

	private LXClient client;
	
	/**
	 * Never cleared, so repeated calls to tags append to the same list.
	 */
	private List<LXAnnotatedToken> tokens=new LinkedList<LXAnnotatedToken>();

	/**
	 * Construtor da classe.
	 * 
	 */
	public LXTagger() {
		client = new LXClient("uCompare");
	}
	
	public List<LXAnnotatedToken> getTokens(){
		return this.tokens;
	}

	/**
	 * Método que invoca o POS Tagger, não utilizando tokens de input,
	 * chamando-o diretamente com o texto. Guarda os tokens e as suas tags numa lista de LXAnnotatedToken tokens.
	 * 
	 * @param text
	 * 
	 */
	public void tags(String text) {
		String posTaggedText = null;
		inputText = text;
		if (inputText.equals("") || inputText == null)
			return;

		try {
			posTaggedText = client.posTags(inputText);
		} catch (LXException e) {
			throw new RuntimeException(e);
		}
		this.procText = posTaggedText;

		if (procText == null)
			return;
		procText = procText.replace("<p>", "").replace("<s>", "").replace("</s>", "").replace("</p>","").trim();
		for (String annotatedToken : procText.split("\\s+")) {
			LXAnnotatedToken t = new LXAnnotatedToken(annotatedToken,true);
			tokens.add(t);
		}
		if (tokens.size() > 0){
			setPositions();
        }
	}

	/**
	 * Método auxiliar que define as posições dos tokens no texto associado
	 * ao Document.
	 * 
	 */
	private void setPositions() {
		// Searches run on lowercased text; setBeginIndex derives the end from the surface length,
		// except on tokens marked to contract.
		String txt = inputText.toLowerCase();

		int index = 0;
		for (int i = 0; i < tokens.size(); i++) {

			LXAnnotatedToken currentToken = tokens.get(i), nextToken;

			if (i < tokens.size() - 1 && currentToken.contractsWithNextMesoClitic()) {
				nextToken = tokens.get(i + 1);
				// The CL mark in the current surface is replaced by the next surface without
				// hyphens, e.g. dar-CL-ei and -lhe give dar-lhe-ei, so the current span covers the
				// whole word.
				currentToken.contractMesoClitic(nextToken);
				int beginIndex = txt.indexOf(tokens.get(i).getBasicSurfaceForm().toLowerCase(), index);
				if (beginIndex == -1)
					beginIndex = txt.indexOf(tokens.get(i).getBasicSurfaceForm().toLowerCase().charAt(0), index);
				tokens.get(i).setBeginIndex(beginIndex);

				// The clitic is searched from the same start and lands inside that word; index
				// then jumps to the word's end and the clitic is skipped.
				int beginIndexNext = txt.indexOf(nextToken.getBasicSurfaceForm().toLowerCase(), index);
				if (beginIndexNext == -1)
					beginIndexNext = txt.indexOf(nextToken.getBasicSurfaceForm().toLowerCase().charAt(0), index);
				nextToken.setBeginIndex(beginIndexNext);

				index = tokens.get(i).getEndIndex();
				i = i + 1;
			} 
			// ir buscar ocorrencias de contraccoes
    		else if (i < tokens.size() - 1 && currentToken.contractsWithNext()) {
				nextToken = tokens.get(i + 1);		
				String contractedForm = currentToken.getContractedForm(nextToken);
				LXContraction contraccao = currentToken.getLXContractedForm(nextToken);
				// A token that both starts with a hyphen and ends with an underscore shifts its
				// end and the next token's span by one character.
				int padding = 0;
				if (currentToken.contractsWithNextAndBefore())
					padding = padding + 1;
	            int beginIndex = txt.indexOf(contractedForm.toLowerCase(), index);
				// If the contracted form isn't found or isn't in the contraction map, neither
				// token gets offsets and index doesn't move, yet the next token is still skipped.
				if (beginIndex != -1 && contraccao != null) {
					currentToken.setBeginIndex(beginIndex+contraccao.getBegin1word());
					currentToken.setEndIndex(beginIndex + contraccao.getEnd1word() + padding);
					nextToken.setBeginIndex(beginIndex + contraccao.getBegin2word() + padding);
					nextToken.setEndIndex(beginIndex + contraccao.getEnd2word()+padding);
					index = nextToken.getEndIndex();
				}
				i = i + 1;
			} else {
				// Obter Begin e End da String que representa o token,
				// procurando a partir do fim do token anterior.
				int beginIndex = txt.indexOf(tokens.get(i).getBasicSurfaceForm().toLowerCase(), index);
				
				if (beginIndex == -1)
					beginIndex = txt.indexOf(tokens.get(i).getBasicSurfaceForm().toLowerCase().charAt(0), index);
					
				// For input "O gato": O is found at 0 and is uppercase in the input, so the token
				// is capitalized and ends at 1; gato is then found from 1 at 2, ending at 6.
				if (beginIndex != -1 && Character.isUpperCase(inputText.charAt(beginIndex)))
					tokens.get(i).setFirstLetterUpperCase();
				tokens.get(i).setBeginIndex(beginIndex);
				index = tokens.get(i).getEndIndex();
            }
		} 

	}

}
