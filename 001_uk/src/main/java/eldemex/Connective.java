/*
 * Holds a connective as start and end character offsets, its text and an id, with ordering and
 * equality based on the offsets alone. Three constructors set the span, the text, or both. Fields
 * a constructor leaves out keep their defaults, which are zero offsets or null text and id.
 */
package eldemex;

public class Connective implements Comparable<Connective>{
	
	private String id;
	private int startIndex;
	private int finishIndex;
	private String text; 
	static public int conID = 0;
	
	public Connective (int start, int finish, String text, String id) {
		this.setStartIndex(start);
		this.setFinishIndex(finish);
		this.setText(text);
		this.setId(id);
	}
	public Connective (int start, int finish, String id) {
		this.setStartIndex(start);
		this.setFinishIndex(finish);
		this.setId(id);
	}
	/**
	 * The offsets stay zero here, so all connectives built this way compare equal to one another.
	 */
	public Connective (String text, String id) {
		this.setText(text);
		this.setId(id);
	}
	public static void decreaseId() {
		conID--;
	}
	public void setId (String id) {
		this.id = id;
	}

	public String getId () {
		return this.id;
	}
	public void setStartIndex(int startIndex) {
		this.startIndex = startIndex;
	}
	public int getStartIndex() {
		return startIndex;
	}
	public void setFinishIndex(int finishIndex) {
		this.finishIndex = finishIndex;
	}
	public int getFinishIndex() {
		return finishIndex;
	}
	public void setText(String text) {
		this.text = text;
	}
	public String getText() {
		return text;
	}
	public String toString() {
		return "["+this.getId()+", "+this.getStartIndex()+"-"+this.getFinishIndex()+", "+this.getText()+"]";
	}
	
	@Override
	public int compareTo(Connective arg) {
		int sta = this.getStartIndex() - arg.getStartIndex();
		int fin = this.getFinishIndex() - arg.getFinishIndex();
		if (sta == 0) return fin;
		return sta;
	}
	@Override
	public boolean equals(Object con) {
		if (con instanceof Connective) {
			if (this.getStartIndex() == ((Connective) con).getStartIndex() && this.getFinishIndex() == ((Connective) con).getFinishIndex())
			return true;
			return false;
		} else 
			return false;
	}
}
