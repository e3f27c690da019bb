/*
 * Stand-in for the outside sentence detector library that SentenceDetectorUimaWrpUcom wraps (it is not served):
 * plain rule-based sentence marking with java.text.BreakIterator, leading and trailing white space left out.
 */
package uk.ac.fenbelia.tools;

import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.Locale;

public class SentenceDetector {

	/** One {number, length, begin, end} entry a sentence, in text order; begin and end are character offsets. */
	public ArrayList<int[]> markupRawText(String text) {
		ArrayList<int[]> sentences = new ArrayList<int[]>();
		BreakIterator iterator = BreakIterator.getSentenceInstance(Locale.ENGLISH);
		iterator.setText(text);
		int begin = iterator.first();
		for (int end = iterator.next(); end != BreakIterator.DONE; begin = end, end = iterator.next()) {
			int b = begin, e = end;
			while (b < e && Character.isWhitespace(text.charAt(b))) {
				b++;
			}
			while (e > b && Character.isWhitespace(text.charAt(e - 1))) {
				e--;
			}
			if (b < e) {
				sentences.add(new int[] { sentences.size(), e - b, b, e });
			}
		}
		return sentences;
	}
}
