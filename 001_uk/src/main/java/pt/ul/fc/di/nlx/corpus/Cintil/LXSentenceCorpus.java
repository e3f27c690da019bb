/*
 * Finds each token of one corpus sentence in the excerpt's raw text and sets the token's begin and
 * end offsets once, at construction. The search runs over a lowercased copy and always moves
 * forward from a start position, so repeated words map to successive occurrences. A contraction
 * pair is placed together and skips the second token. The sentence span runs from the first
 * token's begin to the last token's end, which LXExcerpt also uses as the next sentence's search
 * start.
 */
package pt.ul.fc.di.nlx.corpus.Cintil;

import java.util.List;

import pt.ul.fc.di.nlx.Tokenizer.LXAnnotatedToken;
import pt.ul.fc.di.nlx.Tokenizer.LXContraction;

public class LXSentenceCorpus {

	private String inputText;
	/**
	 * The caller's list itself, so the offsets set here are visible to LXExcerpt and getNext.
	 */
	private List<LXAnnotatedToken> tokens;

	/**
	 * @return the beginIndex
	 */
	protected int getBeginIndex() {
		// -1 is returned only when no list was given.
		if (tokens == null) {
			return -1;
		} else {
			return tokens.get(0).getBeginIndex();
		}
	}

	/**
	 * @return the endIndex
	 */
	protected int getEndIndex() {
		if (tokens == null) {
			return -1;
		} else {
			return tokens.get(tokens.size() - 1).getEndIndex();

		}
	}

	/**
	 * Aligns the tokens and set the character relative positions on the text.
	 * 
	 * @param inputText original text
	 * @param tokens tokens of the sentence
	 * @param searchPos position in the text where the search starts
	 */
	public LXSentenceCorpus(String inputText, final List<LXAnnotatedToken> tokens,
			final int searchPos) {
		this.inputText = inputText;
		this.tokens = tokens;
		setPositions(searchPos);
	}

	/**
	 * Returns the annotated tokens of this sentence.
	 * 
	 * @return the tokens
	 */
	public List<LXAnnotatedToken> getTokens() {
		return tokens;
	}

	/*
	 * Sets the begin and end indices of each token. Take into consideration
	 * contractions.
	 */
	private void setPositions(final int searchPos) {
		String txt = inputText.toLowerCase();
		int index = searchPos;
		if(tokens == null){
			System.out.println("NULLLL");
		}
		for (int i = 0; i < tokens.size(); i++) {
			LXAnnotatedToken currentToken = tokens.get(i);
			int beginIndex;

			// Mesoclitic pair: after contractMesoClitic both tokens are searched from the same
			// index, and i++ consumes the second token.
			if (i < tokens.size() - 1
					&& currentToken.contractsWithNextMesoClitic()) {
				LXAnnotatedToken nextToken = tokens.get(i + 1);
				currentToken.contractMesoClitic(nextToken);

				beginIndex = txt.indexOf(tokens.get(i).getBasicSurfaceForm()
						.toLowerCase(), index);
				// If the full form is absent, the first occurrence of its first character is used;
				// if that also fails, the begin stays -1.
				if (beginIndex == -1) {
					beginIndex = txt.indexOf(tokens.get(i).getBasicSurfaceForm()
							.toLowerCase().charAt(0), index);
				}
				tokens.get(i).setBeginIndex(beginIndex);

				int beginIndexNext = txt.indexOf(nextToken
						.getBasicSurfaceForm().toLowerCase(), index);
				if (beginIndexNext == -1) {
					beginIndexNext = txt.indexOf(nextToken
							.getBasicSurfaceForm().toLowerCase().charAt(0), index);
				}
				nextToken.setBeginIndex(beginIndexNext);
				// The search resumes after the current token, not after the next one.
				index = tokens.get(i).getEndIndex();
				i++;
			} else if (i < tokens.size() - 1 && currentToken.contractsWithNext()) {
				LXAnnotatedToken nextToken = tokens.get(i + 1);
				String contractedForm = currentToken
						.getContractedForm(nextToken);

				LXContraction contraccao = currentToken
						.getLXContractedForm(nextToken);
				int padding = 0;
				if (currentToken.contractsWithNextAndBefore()) {
					padding++;
				}

				beginIndex = txt.indexOf(contractedForm.toLowerCase(), index);
				// If the form is not found or there is no LXContraction, neither token gets
				// offsets and index stays put, yet both are still skipped.
				if (beginIndex != -1 && contraccao != null) {
					currentToken.setBeginIndex(beginIndex
							+ contraccao.getBegin1word());
					currentToken.setEndIndex(beginIndex
							+ contraccao.getEnd1word() + padding);
					nextToken.setBeginIndex(beginIndex
							+ contraccao.getBegin2word() + padding);
					nextToken
							.setEndIndex(beginIndex + contraccao.getEnd2word()
									+ padding);
					index = nextToken.getEndIndex();
				}
				i++;
			} else {
				beginIndex = txt.indexOf(tokens.get(i).getBasicSurfaceForm()
						.toLowerCase(), index);
				if (beginIndex == -1) {
					beginIndex = txt.indexOf(tokens.get(i).getBasicSurfaceForm()
							.toLowerCase().charAt(0), index);
				}
				// Capitalisation is read from the original text at the found position, since txt
				// is lowercased.
				if (beginIndex != -1
						&& Character.isUpperCase(inputText.charAt(beginIndex))) {
					tokens.get(i).setFirstLetterUpperCase();
				}
				tokens.get(i).setBeginIndex(beginIndex);
				index = tokens.get(i).getEndIndex();
			}
		}
	}
}
