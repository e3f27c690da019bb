/*
 * Stand-in for the LbjNer tagger library (not served): string helpers.
 */
package edu.illinois.cs.cogcomp.LbjNer.StringStatisticsUtils;

public class MyString {

	/** The string without its leading and trailing punctuation. */
	public static String cleanPunctuation(String s) {
		return s.replaceAll("^\\p{Punct}+|\\p{Punct}+$", "");
	}
}
