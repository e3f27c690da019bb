package uaic.extract.summary.start;

/**
 * A clause of the summary candidates with the score that orders it.
 */
public class SummaryClause {
	private String id;
	private double score;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public double getScore() {
		return score;
	}

	public void setScore(double score) {
		this.score = score;
	}
}
