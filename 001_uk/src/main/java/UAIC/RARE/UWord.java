package uaic.RARE;

import java.util.HashMap;
import java.util.Map;

/**
 * A token of the RARE input: its text, lemma, part of speech, character span and noun-phrase
 * membership. rez holds further attributes written onto the token's W element.
 */
public class UWord {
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

	public Map<String, String> rez = new HashMap<>();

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

	public boolean isInNP() {
		return inNP;
	}

	public void setInNP(boolean inNP) {
		this.inNP = inNP;
	}

	public String toString() {
		return "<W ID=\"" + this.id + "\" LEMMA=\"" + this.lemma + "\" POS=\"" + this.pos + "\" end=\"" + this.end
				+ "\" start=\"" + this.start + "\">" + this.text + "</W>\n";
	}
}
