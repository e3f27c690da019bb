package edu.uchsc.ccp.util.nlp;

/**
 * Stand-in for the CCP text utility class (its library is not available here), with the member
 * the project calls.
 */
public class GenericTextUtils {
	/**
	 * @return the text with every regular-expression metacharacter escaped; spaces are kept
	 */
	public static String escapeCharacterForRegEx(String text) {
		return text.replaceAll("([\\\\\\[\\]{}()*+?.^$|])", "\\\\$1");
	}
}
