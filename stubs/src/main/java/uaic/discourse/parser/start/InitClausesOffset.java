/*
 * Stand-in for the UAIC discourse parser engine (not served): the character offsets of the
 * clauses of the last document given to Start.start, from the start/end of their words.
 */
package uaic.discourse.parser.start;

import java.util.HashMap;
import java.util.Map;

public class InitClausesOffset {

	static final Map<String, int[]> offsets = new HashMap<>();

	public static int getStart(String clauseId) {
		return offsets.get(clauseId)[0];
	}

	public static int getEnd(String clauseId) {
		return offsets.get(clauseId)[1];
	}
}
