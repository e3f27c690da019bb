package uaic.extract.summary;

import java.util.ArrayList;
import java.util.List;

/**
 * A discourse entity: its span and the noun phrases that refer to it.
 */
public class DCoreference {
	private String id = "";
	private int start = 0;
	private int end = 0;
	private List<DNp> np = new ArrayList<>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setStart(int start) {
		this.start = start;
	}

	public void setEnd(int end) {
		this.end = end;
	}

	public void addNP(DNp n) {
		np.add(n);
	}

	public List<DNp> getNp() {
		return np;
	}
}
