package pt.ul.fc.di.nlx.Tokenizer;

import java.util.ArrayList;
import java.util.List;

import pt.ul.fc.di.nlx.lxServiceClient.LXClient;
import pt.ul.fc.di.nlx.lxServiceClient.exceptions.LXException;

/**
 * Tokenizes text with the LX tokenizer service. The text holds sentences separated by four line
 * breaks; each gives one LXSentence, whose token offsets are relative to that sentence.
 */
public class LXTokenizer {

	private final LXClient client = new LXClient("uCompare");
	private List<LXSentence> sentences;

	public void tokenizes(String text) {
		sentences = new ArrayList<>();
		for (String sentence : text.split("\n\n\n\n")) {
			if (sentence.trim().isEmpty()) {
				continue;
			}
			try {
				sentences.add(new LXSentence(sentence, client.tokenize(sentence)));
			} catch (LXException e) {
				e.printStackTrace();
				sentences = null;
				return;
			}
		}
	}

	/**
	 * The sentences of the last text, in order; null if the service failed.
	 */
	public List<LXSentence> getSentences() {
		return sentences;
	}
}
