package uaic.RARE;

import java.util.HashMap;
import java.util.Map;

import uaic.extract.summary.DWord;

/**
 * A token of the RARE input: the summary's word (text, lemma, part of speech, character span and
 * noun-phrase membership). rez holds further attributes written onto the token's W element.
 */
public class UWord extends DWord {
	public Map<String, String> rez = new HashMap<>();

	public String toString() {
		return "<W ID=\"" + getId() + "\" LEMMA=\"" + getLemma() + "\" POS=\"" + getPos() + "\" end=\"" + getEnd()
				+ "\" start=\"" + getStart() + "\">" + getText() + "</W>\n";
	}
}
