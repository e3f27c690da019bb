/*
 * Part of the stand-in for the remote NLP services (see LocalServices): the plain rules they share to tokenise,
 * split sentences and tag a posted text. Tags are coarse EAGLES-style codes chosen by a token's shape and a few
 * closed-class words.
 */
package stubs.services;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class PlainTextRules {

	/** A number (with decimals), a word (with inner apostrophes or hyphens), or any other single character. */
	static final Pattern TOKEN = Pattern.compile("\\p{N}+(?:[.,]\\p{N}+)*|[\\p{L}\\p{N}]+(?:['-][\\p{L}\\p{N}]+)*|\\S");

	private static final Map<String, String> PUNCTUATION = Map.of(".", "Fp", ",", "Fc", ":", "Fd", ";", "Fx",
			"?", "Fit", "!", "Fat", "(", "Fpa", ")", "Fpt", "\"", "Fe");
	private static final Set<String> DETERMINERS = words("the a an this that these those el la los las un una unos unas");
	private static final Set<String> PREPOSITIONS = words("of in on at to for with by from de del en con por para sin sobre");
	private static final Set<String> CONJUNCTIONS = words("and or but nor y e o u pero ni");

	private PlainTextRules() {
	}

	private static Set<String> words(String list) {
		return new HashSet<String>(Arrays.asList(list.split(" ")));
	}

	/** The sentences of a text, each a list of token spans {begin, end}; a sentence ends after . ! ? or at a line break. */
	static List<List<int[]>> sentences(String text) {
		List<List<int[]>> sentences = new ArrayList<List<int[]>>();
		List<int[]> current = new ArrayList<int[]>();
		Matcher m = TOKEN.matcher(text);
		int last = 0;
		while (m.find()) {
			if (!current.isEmpty() && text.substring(last, m.start()).indexOf('\n') >= 0) {
				sentences.add(current);
				current = new ArrayList<int[]>();
			}
			current.add(new int[] { m.start(), m.end() });
			last = m.end();
			if (m.group().matches("[.!?]")) {
				sentences.add(current);
				current = new ArrayList<int[]>();
			}
		}
		if (!current.isEmpty()) {
			sentences.add(current);
		}
		return sentences;
	}

	/** The tag of a token; a capitalised word is a proper noun unless it opens its sentence. */
	static String tag(String token, boolean sentenceInitial) {
		String lower = token.toLowerCase();
		char first = token.charAt(0);
		if (PUNCTUATION.containsKey(token)) {
			return PUNCTUATION.get(token);
		} else if (!Character.isLetterOrDigit(first)) {
			return "Fz";
		} else if (Character.isDigit(first)) {
			return "Z";
		} else if (DETERMINERS.contains(lower)) {
			return "DA0000";
		} else if (PREPOSITIONS.contains(lower)) {
			return "SPS00";
		} else if (CONJUNCTIONS.contains(lower)) {
			return "CC";
		} else if (Character.isUpperCase(first) && !sentenceInitial) {
			return "NP00000";
		}
		return "NC00000";
	}

	/** The base form: proper nouns keep their form, other words are lower-cased. */
	static String base(String token, String tag) {
		return tag.startsWith("NP") ? token : token.toLowerCase();
	}
}
