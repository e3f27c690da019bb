package pt.ul.fc.di.nlx.Tokenizer;

import java.util.LinkedList;
import java.util.List;

/**
 * Represents a list of annotated tokens, analogous to a sentence.
 * 
 *
 */
public class LXSentence {
	/**
	 * Original sentence.
	 */
	private String inputText;
	/**
	 * Processed sentence.
	 */
	private String procText;
	/**
	 * List of annotated tokens.
	 */
	private List<LXAnnotatedToken> tokens;

	/**
	 * Input sentence to annotate.
	 * 
	 * @param inputText
	 *            Original sentence.
	 * @param procText
	 *            Processed sentence.
	 */
	public LXSentence(String inputText, String procText) {
		this.inputText = inputText;
		this.procText = procText;
		this.tokens = new LinkedList<>();
		processTokenizer();
	}

	public List<LXAnnotatedToken> getTokens() {
		return tokens;
	}

	/**
	 * Decomposes the sentence into annotated tokens.
	 */
	private void processTokenizer() {
		// Paragraph and sentence markers are removed before splitting, so they never become
		// tokens. The rest is split on runs of whitespace.
		procText = procText.replace("<p>", "").replace("<s>", "").replace("</s>", "").replace("</p>", "").trim();
		String[] lsToks = procText.split("\\s+");
		for (String annotatedToken : lsToks) {
			LXAnnotatedToken t = new LXAnnotatedToken(annotatedToken, false);
			tokens.add(t);
		}
		if (tokens.size() > 0)
			setPositions();
	}

	/**
	 * Finds and sets the begin and end character index of each token in the input
	 * text.
	 * 
	 */
	private void setPositions() {
		// Searching a lower-cased copy makes matching case-insensitive. The upper-case check below
		// reads inputText at the same offset, so it relies on the copy keeping the original
		// offsets.
		String txt = inputText.toLowerCase();

		// Last processed index.
		int index = 0;

		// index only moves forward, so a repeated word is matched to its next occurrence after the
		// previous token, not its first one.
		for (int i = 0; i < tokens.size(); i++) {
			LXAnnotatedToken currentToken = tokens.get(i);
			// If the token is contracted with a meso clitic.
			if (i < tokens.size() - 1 && currentToken.contractsWithNextMesoClitic()) {
				LXAnnotatedToken nextToken = tokens.get(i + 1);
				currentToken.contractMesoClitic(nextToken);
				// Find index of current word.
				int beginIndex = txt.indexOf(tokens.get(i).getBasicSurfaceForm().toLowerCase(), index);
				// If the whole surface form is not found, only its first character is searched,
				// starting from the same point.
				if (beginIndex == -1)
					beginIndex = txt.indexOf(tokens.get(i).getBasicSurfaceForm().toLowerCase().charAt(0), index);
				tokens.get(i).setBeginIndex(beginIndex);
				// Find index of next word.
				int beginIndexNext = txt.indexOf(nextToken.getBasicSurfaceForm().toLowerCase(), index);
				if (beginIndexNext == -1)
					beginIndexNext = txt.indexOf(nextToken.getBasicSurfaceForm().toLowerCase().charAt(0), index);
				nextToken.setBeginIndex(beginIndexNext);
				// Update the index.
				index = tokens.get(i).getEndIndex();
				// Both tokens of the pair are placed here, so the second one is skipped, even
				// though index above moved past the first token only.
				i++;
			}
			// If the token is contracted with other token.
			else if (i < tokens.size() - 1 && currentToken.contractsWithNext()) {
				LXAnnotatedToken nextToken = tokens.get(i + 1);
				String contractedForm = currentToken.getContractedForm(nextToken);
				// The contracted form is found once, and both tokens are placed by the table
				// offsets. For example, "do" found at 10 gives "de" [10,11) and "o" [11,12).
				LXContraction contraccao = currentToken.getLXContractedForm(nextToken);
				int padding = 0;
				// padding moves the first word's end and the whole second word one char to the
				// right.
				if (currentToken.contractsWithNextAndBefore())
					padding++;
				// Find index of contracted word.
				int beginIndex = txt.indexOf(contractedForm.toLowerCase(), index);
				// If the contracted form is absent, both tokens keep their positions unset and
				// index stays put, but the second token is still skipped below.
				if (beginIndex == -1 || contraccao == null) {
					// Do nothing.
				} else {
					currentToken.setBeginIndex(beginIndex + contraccao.getBegin1word());
					currentToken.setEndIndex(beginIndex + contraccao.getEnd1word() + padding);
					nextToken.setBeginIndex(beginIndex + contraccao.getBegin2word() + padding);
					nextToken.setEndIndex(beginIndex + contraccao.getEnd2word() + padding);
					// Update the index.
					index = nextToken.getEndIndex();
				}
				i++;
			}
			// If the token is not contracted.
			else {
				int beginIndex = txt.indexOf(tokens.get(i).getBasicSurfaceForm().toLowerCase(), index);
				if (beginIndex == -1)
					beginIndex = txt.indexOf(tokens.get(i).getBasicSurfaceForm().toLowerCase().charAt(0), index);
				// beginIndex is -1 when even the first character is missing; this check keeps
				// charAt from being called with -1.
				if (beginIndex != -1 && Character.isUpperCase(inputText.charAt(beginIndex)))
					tokens.get(i).setFirstLetterUpperCase();
				tokens.get(i).setBeginIndex(beginIndex);
				// Update the index.
				index = tokens.get(i).getEndIndex();
			}
		}
	}
}
