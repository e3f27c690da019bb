/*
 * Stand-in for the LbjNer tagger library (not served): the chunk label encodings.
 */
package edu.illinois.cs.cogcomp.LbjNer.LbjTagger;

public class TextChunkRepresentationManager {

	public enum EncodingScheme { BIO, BILOU }
}
