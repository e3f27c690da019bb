/*
 * Stand-in for the LbjNer tagger library (not served): the documents one tagging run works on.
 */
package edu.illinois.cs.cogcomp.LbjNer.LbjTagger;

import java.util.Vector;

public class Data {

	public Vector<NERDocument> documents = new Vector<NERDocument>();

	public Data(NERDocument document) {
		documents.add(document);
	}
}
