package um.mt.sentenceSplitter;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Splits a text into the tokens that a pattern matches; what lies between matches is dropped.
 */
public class RegexTokeniser {

	private final Pattern pattern;

	public RegexTokeniser(String regex) {
		pattern = Pattern.compile(regex, Pattern.MULTILINE);
	}

	/**
	 * The tokens as {start, end} offsets into text, in text order.
	 */
	public List<int[]> tokenise(String text) {
		List<int[]> tokens = new ArrayList<>();
		Matcher matcher = pattern.matcher(text);
		while (matcher.find()) {
			tokens.add(new int[] { matcher.start(), matcher.end() });
		}
		return tokens;
	}
}
