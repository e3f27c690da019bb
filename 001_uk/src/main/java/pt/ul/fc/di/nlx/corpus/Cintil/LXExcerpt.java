package pt.ul.fc.di.nlx.corpus.Cintil;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import pt.ul.fc.di.nlx.Tokenizer.LXAnnotatedToken;

public class LXExcerpt {

	private String inputText;
	private String procText;
	private List<LXSentenceCorpus> sentences;

	/**
	 * @return the sentences
	 */
	protected List<LXSentenceCorpus> getSentences() {
		return sentences;
	}

	/**
	 * This class aligns the tokens and sentences with the corpus character positions
	 * from the gold standard. 
	 * @param inputText Original corpus excerpt text.
	 * @param procText Processed CINTIL corpus text of the excerpt.
	 */
	LXExcerpt(String inputText, String procText) {
		this.inputText = inputText;
		this.procText = procText;
		this.sentences = new ArrayList<LXSentenceCorpus>();
		processaChunker();
	}

	/**
	 * Splits the processed corpus on whitespace. The pieces of the <s ...> start tag are skipped,
	 * excerpt="N"> starts a new token list, and </s> closes the current sentence.
	 */
	private void processaChunker() {
		StringTokenizer st = new StringTokenizer(procText, " \n\t\r\f");
		int startSerchPos = 0;
		List<LXAnnotatedToken> tokens = new ArrayList<LXAnnotatedToken>();
		while (st.hasMoreTokens()) {
			String tk = st.nextToken();
			if (tk.equals("<s") || tk.matches("id=\"\\d+\"")
					|| tk.matches("paragraph=\"\\d+\"")) {
				continue;
			} else if (tk.matches("excerpt=\"\\d+\">")) {
				// end of the sentence start tag: begin a new token list
				tokens = new ArrayList<LXAnnotatedToken>();
				continue;
			} else if (tk.equals("</s>")) {
				LXSentenceCorpus sent = new LXSentenceCorpus(inputText, tokens,
						startSerchPos);
				sentences.add(sent);
				// The next sentence is searched only from where this one ends, so repeated words
				// match in text order.
				startSerchPos = sent.getEndIndex();
				continue;
			} else {
				LXAnnotatedToken tok = new LXAnnotatedToken(tk, true);
				tokens.add(tok);
			}
		}
	}
}
