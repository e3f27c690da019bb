package uaic.extract.summary.comparator;

import java.util.Comparator;

import uaic.extract.summary.start.SummaryClause;

/**
 * Orders summary clauses by score, highest first; equal scores keep their text order.
 */
public class ClauseComparator implements Comparator<SummaryClause> {
	public int compare(SummaryClause c1, SummaryClause c2) {
		return Double.compare(c2.getScore(), c1.getScore());
	}
}
