/*
 * Holds one token's text, id, part of speech, lemma and span, plus the noun phrase fields DClause
 * reads when building NP elements. idBigestNP picks the NP that getNPS starts from, and idNP
 * decides which NP the word is emitted under. level is compared with an NP's level to find nested
 * NPs one step down.
 */
package uaic.extract.summary;

public class DWord {
	private String text;
	private String id;
	private String pos;
	private String lemma;
	private int start = 0;
	private int end = 0;
	private boolean inNP = false;

	private int level;
	private String idNP;
	private String idBigestNP;

	public DWord() {

	}

	/**
	 * Package-private copy that takes over every field, including the NP membership data.
	 */
	DWord(DWord u) {
		this.text = u.getText();
		this.id = u.getId();
		this.pos = u.getPos();
		this.lemma = u.getLemma();
		this.start = u.getStart();
		this.end = u.getEnd();
		this.inNP = u.isInNP();
		this.level = u.getLevel();
		this.idNP = u.getIdNP();
		this.idBigestNP = u.getIdBigestNP();
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public String getIdNP() {
		return idNP;
	}

	public void setIdNP(String idNP) {
		this.idNP = idNP;
	}

	public String getIdBigestNP() {
		return idBigestNP;
	}

	public void setIdBigestNP(String idBigestNP) {
		this.idBigestNP = idBigestNP;
	}

	public String getPos() {
		return pos;
	}

	public void setPos(String pos) {
		this.pos = pos;
	}

	public int getStart() {
		return start;
	}

	public void setStart(int start) {
		this.start = start;
	}

	public int getEnd() {
		return end;
	}

	public void setEnd(int end) {
		this.end = end;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLemma() {
		return lemma;
	}

	public void setLemma(String lemma) {
		this.lemma = lemma;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	/**
	 * Prints a W tag matching the element DClause builds, then the NP fields as plain text after
	 * it, and ends with a newline.
	 */
	public String toString() {
		String ret = "";
		ret += "<W ID=\"" + this.id + "\" LEMMA=\"" + this.lemma + "\" POS=\""
				+ this.pos + "\" end=\"" + this.end + "\" start=\"" + this.start
				+ "\">" + this.text + "</W>" + " inNP=" + this.inNP + " level="
				+ this.level + " idNP=" + this.idNP + " idBiggestNP="
				+ this.idBigestNP + "\n";
		return ret;
	}

	public boolean isInNP() {
		return inNP;
	}

	public void setInNP(boolean inNP) {
		this.inNP = inNP;
	}
}
