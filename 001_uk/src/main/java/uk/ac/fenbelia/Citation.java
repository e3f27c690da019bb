package uk.ac.fenbelia;

/**
 * A citation found by the literature search service: its PubMed id and its abstract.
 */
public class Citation {

	private String pmid;

	String abstractText;

	public Citation(String pmid, String abstractText) {
		this.pmid = pmid;
		this.abstractText = abstractText;
	}

	public String getPmid() {
		return pmid;
	}
}
