/*
 * Holds, for one processed document, the number of annotations of each kind, their total and the
 * document's length, in a form Java serialization can write.
 */
package org.ixnomex.workflowui.session;

import java.io.Serializable;
import java.util.HashMap;

import calbezo.Int;

/**
 * Annotation counts of one document, saved beside its XMI file (X.xmi.srl).
 */
public class CasStatistics implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * The caller's map is stored as given and returned as is by its getter, so changes made
	 * through any of these references are seen by all of them.
	 */
	private final HashMap<String, Int> annotationCountMap;
	private final long documentLength;
	private final int totalAnnotations;

	public CasStatistics(HashMap<String, Int> annotationCountMap, int documentLength, int totalAnnotations) {
		this.annotationCountMap = annotationCountMap;
		this.documentLength = documentLength;
		this.totalAnnotations = totalAnnotations;
	}

	public long getDocumentLength() {
		return documentLength;
	}

	public int getTotalAnnotations() {
		return totalAnnotations;
	}

	public HashMap<String, Int> getAnnotationCountMap() {
		return annotationCountMap;
	}
}
