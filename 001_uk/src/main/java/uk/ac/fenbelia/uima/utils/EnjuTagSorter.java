/*
 * Orders annotations by start offset. At equal starts a sentence comes before anything else, then
 * constituents, longest first with ties broken by id number, then other annotations. Two
 * sentences, or two non-constituents, at one start throw a RuntimeException.
 */
package uk.ac.fenbelia.uima.utils;

import java.util.Comparator;

import jp.ac.symefen.s.is.www_tsujii.tools.enju.EnjuConstituent;
import jp.ac.symefen.s.is.www_tsujii.tools.enju.EnjuSentence;

import org.apache.uima.jcas.tcas.Annotation;

/**
 * The Class EnjuTagSorter.
 */
public class EnjuTagSorter implements Comparator<Annotation> {
	
	/* (non-Javadoc)
	 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
	 */
	public int compare(Annotation a1, Annotation a2) {
		if (a1.getBegin() == a2.getBegin()) {
			// Handle collision
			if (a1 instanceof EnjuSentence && a2 instanceof EnjuSentence) {
				throw new RuntimeException("Two sentences start in the same place: " + a1 + ", " + a2);
			} else if (a1 instanceof EnjuSentence) {
				return -1;
			} else if (a2 instanceof EnjuSentence) {
				return 1;
			} else if (a1 instanceof EnjuConstituent && a2 instanceof EnjuConstituent) {
				if (a1.getEnd() == a2.getEnd()) {
					EnjuConstituent cons1 = (EnjuConstituent)a1, cons2 = (EnjuConstituent)a2;
					// The id's text after its first character must parse as an int, or
					// NumberFormatException is thrown; the lower number sorts first.
					int id1 = Integer.parseInt(cons1.getId().substring(1));
					int id2 = Integer.parseInt(cons2.getId().substring(1));
					return id1 - id2;
				}
				return a2.getEnd() - a1.getEnd();
			} else if (a1 instanceof EnjuConstituent) {
				return -1;
			} else if (a2 instanceof EnjuConstituent) {
				return 1;
			} else {
				throw new RuntimeException("Tokens cannot start at the same place: " + a1 + ", " + a2);
			}
		} else {
			return a1.getBegin() - a2.getBegin();
		}
	}
}
