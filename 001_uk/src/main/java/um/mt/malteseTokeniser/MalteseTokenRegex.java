package um.mt.malteseTokeniser;

/**
 * The pattern of one Maltese token: an article or preposition joined by a hyphen ("il-", "fil-",
 * "ta'"), a word (with the letters ċ, ġ, ħ, ż and inner apostrophes), a number, or any other single
 * character that is not white space.
 */
public class MalteseTokenRegex {

	public static String getTokenRegex() {
		return "\\p{L}+-(?=\\p{L})"
				+ "|\\p{L}+'(?!\\p{L})"
				+ "|\\p{L}+(?:'\\p{L}+)*"
				+ "|\\p{N}+(?:[.,]\\p{N}+)*"
				+ "|[^\\s\\p{L}\\p{N}]";
	}
}
