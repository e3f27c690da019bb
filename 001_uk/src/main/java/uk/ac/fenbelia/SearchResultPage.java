package uk.ac.fenbelia;

import java.util.List;

/**
 * One page of a literature search: the citations on it and the size of the whole result set.
 */
public class SearchResultPage {

	private List<Citation> pageContents;

	private int resultSetSize;

	public SearchResultPage(List<Citation> pageContents, int resultSetSize) {
		this.pageContents = pageContents;
		this.resultSetSize = resultSetSize;
	}

	public List getPageContents() {
		return pageContents;
	}

	public int getResultSetSize() {
		return resultSetSize;
	}
}
