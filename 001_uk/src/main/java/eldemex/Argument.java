/*
 * Represents one argument span of a relation by its start and end character offsets, with an id
 * and the text it covers. Instances are ordered and compared by span only, so a sorted set keeps
 * one entry per span.
 */
package eldemex;

public class Argument implements Comparable<Argument>{
	
	private String id;
	private String text;
	static public int argID = 0; 
	private int startIndex;
	private int finishIndex;

	public Argument (int start, int finish, String id) {
		this.setStartIndex(start);
		this.setFinishIndex(finish);
		this.setId(id);
	}
	public static void decreaseId() {
		argID--;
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
		return "["+this.getId()+", "+this.getStartIndex()+"-"+this.getFinishIndex()+"]";
	}
	@Override
	public int compareTo(Argument arg) {
		int sta = this.getStartIndex() - arg.getStartIndex();
		int fin = this.getFinishIndex() - arg.getFinishIndex();
		if (sta == 0) return fin;
		return sta;
	}
	@Override
	public boolean equals(Object arg) {
		if (arg instanceof Argument) {
			if (this.getStartIndex() == ((Argument) arg).getStartIndex() 
					&&	this.getFinishIndex() == ((Argument) arg).getFinishIndex())
			return true;
			return false;
		} else 
			return false;
	}
}
