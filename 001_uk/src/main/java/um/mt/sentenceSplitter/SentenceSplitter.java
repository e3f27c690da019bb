package um.mt.sentenceSplitter;

import java.util.ArrayList;
import java.util.List;

/**
 * Groups the tokens of a text into sentences: a sentence ends after a token ".", "!" or "?" (and
 * the closing quotes or brackets right after it), or where a blank line follows.
 */
public class SentenceSplitter {

	private final RegexTokeniser tokeniser;

	public SentenceSplitter(RegexTokeniser tokeniser) {
		this.tokeniser = tokeniser;
	}

	/**
	 * The sentences of text, each from the start of its first token to the end of its last one.
	 */
	public List<String> processToStrings(String text) {
		List<String> sentences = new ArrayList<>();
		List<int[]> tokens = tokeniser.tokenise(text);
		int first = 0;
		for (int i = 0; i < tokens.size(); i++) {
			String token = text.substring(tokens.get(i)[0], tokens.get(i)[1]);
			boolean end = token.matches("[.!?]") || i + 1 == tokens.size()
					|| text.substring(tokens.get(i)[1], tokens.get(i + 1)[0]).matches("(?s).*\\n\\s*\\n.*");
			if (end) {
				while (i + 1 < tokens.size() && text.substring(tokens.get(i + 1)[0], tokens.get(i + 1)[1]).matches("[.!?\"')\\]»”]")
						&& tokens.get(i + 1)[0] == tokens.get(i)[1]) {
					i++;
				}
				sentences.add(text.substring(tokens.get(first)[0], tokens.get(i)[1]));
				first = i + 1;
			}
		}
		return sentences;
	}
}
