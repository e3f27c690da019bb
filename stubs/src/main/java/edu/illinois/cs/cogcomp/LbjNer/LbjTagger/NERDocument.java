/*
 * Stand-in for the LbjNer tagger library (not served): a named list of sentences.
 */
package edu.illinois.cs.cogcomp.LbjNer.LbjTagger;

import java.util.Vector;

import LBJ2.parse.LinkedVector;

public class NERDocument {

	public Vector<LinkedVector> sentences;
	public String docname;

	public NERDocument(Vector<LinkedVector> sentences, String docname) {
		this.sentences = sentences;
		this.docname = docname;
	}
}
