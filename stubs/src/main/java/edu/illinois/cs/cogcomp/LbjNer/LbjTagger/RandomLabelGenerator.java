/*
 * Stand-in for the LbjNer tagger library (not served): draws random chunk labels (the noise the library adds
 * to training features) from the labels of the given types in the given encoding.
 */
package edu.illinois.cs.cogcomp.LbjNer.LbjTagger;

import java.util.ArrayList;
import java.util.List;

public class RandomLabelGenerator {

	final List<String> labels = new ArrayList<String>();

	public RandomLabelGenerator(String[] labelTypes, TextChunkRepresentationManager.EncodingScheme scheme) {
		labels.add("O");
		String prefixes = scheme == TextChunkRepresentationManager.EncodingScheme.BIO ? "BI" : "BILU";
		for (String type : labelTypes) {
			for (char prefix : prefixes.toCharArray()) {
				labels.add(prefix + "-" + type);
			}
		}
	}
}
