/*
 * Describes how pairs of words fuse into one written word, and where each word's share lies inside
 * that fused word. Each instance holds the expanded two-word form, the contracted form and two
 * half-open character ranges (begin inclusive, end exclusive), measured from the start of the
 * contracted form. getMapContractions builds a lookup keyed by the expanded form.
 * LXSentence.setPositions finds the contracted form in the lower-cased input text and adds these
 * offsets to the match position to set the begin and end of the two tokens it covers.
 */
package pt.ul.fc.di.nlx.Tokenizer;

import java.util.HashMap;
import java.util.Map;

/**
 * Represents a contraction. It contains the
 * information about the contracted form and
 * the expanded form, as well as the indices
 * of each word in the expanded form within
 * the contracted form.
 *
 */
public class LXContraction {
	/**
	 * Expanded form of the contraction.
	 */
	private String expandedContractionForm;
	/**
	 * Contraction form.
	 */
	private String contractionForm;
	/**
	 * Begin character position in contraction form of first word.
	 */
	private int begin1word;
	/**
	 * End character position in contraction form of first word.
	 */
	private int end1word;
	/**
	 * Begin character position in contraction form of second word.
	 */
	private int begin2word;
	/**
	 * End character position in contraction form of second word.
	 */
	private int end2word;

	/**
	 * Stores the arguments as given, with no checks. The ranges must be relative to
	 * contractionForm, with each end no greater than its length, because LXSentence adds them
	 * straight to a text index.
	 */
	public LXContraction(String expandedContractionForm,
			String contractionForm, int begin1word, int end1word,
			int begin2word, int end2word) {
		this.expandedContractionForm = expandedContractionForm;
		this.contractionForm = contractionForm;
		this.begin1word = begin1word;
		this.end1word = end1word;
		this.begin2word = begin2word;
		this.end2word = end2word;
	}

	/**
	 * In every table entry the expanded form is the same string as its map key: two words joined
	 * by one space.
	 */
	protected String getExpandedContractionForm() {
		return expandedContractionForm;
	}

	protected void setExpandedContractionForm(String expandedContractionForm) {
		this.expandedContractionForm = expandedContractionForm;
	}

	protected String getContractionForm() {
		return contractionForm;
	}

	protected void setContractionForm(String contractionForm) {
		this.contractionForm = contractionForm;
	}

	/**
	 * Offset of the first word's first character from the start of the contracted form. It is 0 in
	 * every table entry, so the first token begins where the match begins.
	 */
	public int getBegin1word() {
		return begin1word;
	}

	/**
	 * Setters change only this instance. getMapContractions builds new instances on each call, so
	 * changes made here do not carry into later calls.
	 */
	protected void setBegin1word(int begin1word) {
		this.begin1word = begin1word;
	}

	/**
	 * Exclusive end of the first word's share. LXSentence adds a padding of one to this end, and
	 * to both second-word offsets, when the current token also contracts with the token before it.
	 */
	public int getEnd1word() {
		return end1word;
	}

	protected void setEnd1word(int end1word) {
		this.end1word = end1word;
	}

	/**
	 * Offset where the second word's share starts. It equals end1word in every entry except "a a",
	 * where both words share the single character at offset 0.
	 */
	public int getBegin2word() {
		return begin2word;
	}

	protected void setBegin2word(int begin2word) {
		this.begin2word = begin2word;
	}

	/**
	 * Exclusive end of the second word's share. In every table entry it equals the length of the
	 * contracted form, so the second token ends where the fused word ends.
	 */
	public int getEnd2word() {
		return end2word;
	}

	protected void setEnd2word(int end2word) {
		this.end2word = end2word;
	}

	/**
	 * Returns a Map containing all the possible contractions and
	 * their positions.
	 * 
	 * @return Map containing contractions.
	 */
	protected static Map<String, LXContraction> getMapContractions() {
		// Dictionary of contractions.
		Map<String, LXContraction> result = new HashMap<>();
		// Both words fold into the single character "à", so both ranges are [0,1). For a match at
		// text index 10 with no padding, LXSentence gives both tokens begin 10 and end 11.
		result.put("a a", new LXContraction("a a", "à", 0, 1, 0, 1));
		// "ao" splits as "a" at [0,1) and "o" at [1,2). The same pattern, with one leading
		// character for the first word, recurs through the "a", "em" and "de" entries that follow.
		result.put("a o", new LXContraction("a o", "ao", 0, 1, 1, 2));
		result.put("a as", new LXContraction("a as", "às", 0, 1, 1, 2));
		result.put("a os", new LXContraction("a os", "aos", 0, 1, 1, 3));
		result.put("a aquele", new LXContraction("a aquele", "àquele", 0, 1, 1, 6));
		result.put("a aquela", new LXContraction("a aquela", "àquela", 0, 1, 1, 6));
		result.put("a aqueles", new LXContraction("a aqueles", "àqueles", 0, 1, 1, 7));
		result.put("a aquelas", new LXContraction("a aquelas", "àquelas", 0, 1, 1, 7));
		result.put("a aquilo", new LXContraction("a aquilo", "àquilo", 0, 1, 1, 6));
		// The shared letters go to the first word: "aquel" at [0,5) and "outro" at [5,10), so the
		// first range does not spell its expanded word exactly.
		result.put("aquele outro", new LXContraction("aquele outro", "aqueloutro", 0, 5, 5, 10));
		result.put("aquela outra", new LXContraction("aquela outra", "aqueloutra", 0, 5, 5, 10));
		result.put("aqueles outros", new LXContraction("aqueles outros", "aqueloutros", 0, 5, 5, 11));
		result.put("aquelas outras", new LXContraction("aquelas outras", "aqueloutras", 0, 5, 5, 11));
		result.put("a onde", new LXContraction("a onde", "aonde", 0, 1, 1, 5));
		// Shares need not match the expanded words. "comigo" splits into "co" [0,2) and "migo"
		// [2,6), while the entries from "com ti" to "com vós" split after three characters, as in
		// "con" and "tigo".
		result.put("com mim", new LXContraction("com mim", "comigo", 0, 2, 2, 6));
		result.put("com ti", new LXContraction("com ti", "contigo", 0, 3, 3, 7));
		result.put("com si", new LXContraction("com si", "consigo", 0, 3, 3, 7));
		result.put("com nós", new LXContraction("com nós", "connosco", 0, 3, 3, 8));
		result.put("com vós", new LXContraction("com vós", "convosco", 0, 3, 3, 8));
		// The first word is reduced to the single letter "n", so "nalgum" gives [0,1) to "em" and
		// [1,6) to "algum". Every "em" entry follows this shape.
		result.put("em algum", new LXContraction("em algum", "nalgum", 0, 1, 1, 6));
		result.put("em alguma", new LXContraction("em alguma", "nalguma", 0, 1, 1, 7));
		result.put("em alguns", new LXContraction("em alguns", "nalguns", 0, 1, 1, 7));
		result.put("em algumas", new LXContraction("em algumas", "nalgumas", 0, 1, 1, 8));
		result.put("em alguém", new LXContraction("em alguém", "nalguém", 0, 1, 1, 7));
		result.put("em aquele", new LXContraction("em aquele", "naquele", 0, 1, 1, 7));
		result.put("em aquela", new LXContraction("em aquela", "naquela", 0, 1, 1, 7));
		result.put("em aqueles", new LXContraction("em aqueles", "naqueles", 0, 1, 1, 8));
		result.put("em aquelas", new LXContraction("em aquelas", "naquelas", 0, 1, 1, 8));
		result.put("em aquilo", new LXContraction("em aquilo", "naquilo", 0, 1, 1, 7));
		result.put("em este", new LXContraction("em este", "neste", 0, 1, 1, 5));
		result.put("em esta", new LXContraction("em esta", "nesta", 0, 1, 1, 5));
		result.put("em estes", new LXContraction("em estes", "nestes", 0, 1, 1, 6));
		result.put("em estas", new LXContraction("em estas", "nestas", 0, 1, 1, 6));
		result.put("em isto", new LXContraction("em isto", "nisto", 0, 1, 1, 5));
		result.put("em esse", new LXContraction("em esse", "nesse", 0, 1, 1, 5));
		result.put("em essa", new LXContraction("em essa", "nessa", 0, 1, 1, 5));
		result.put("em esses", new LXContraction("em esses", "nesses", 0, 1, 1, 6));
		result.put("em essas", new LXContraction("em essas", "nessas", 0, 1, 1, 6));
		result.put("em isso", new LXContraction("em isso", "nisso", 0, 1, 1, 5));
		result.put("em ele", new LXContraction("em ele", "nele", 0, 1, 1, 4));
		result.put("em ela", new LXContraction("em ela", "nela", 0, 1, 1, 4));
		result.put("em eles", new LXContraction("em eles", "neles", 0, 1, 1, 5));
		result.put("em elas", new LXContraction("em elas", "nelas", 0, 1, 1, 5));
		result.put("em outrem", new LXContraction("em outrem", "noutrem", 0, 1, 1, 7));
		result.put("em outro", new LXContraction("em outro", "noutro", 0, 1, 1, 6));
		result.put("em outra", new LXContraction("em outra", "noutra", 0, 1, 1, 6));
		result.put("em outros", new LXContraction("em outros", "noutros", 0, 1, 1, 7));
		result.put("em outras", new LXContraction("em outras", "noutras", 0, 1, 1, 7));
		result.put("em o", new LXContraction("em o", "no", 0, 1, 1, 2));
		result.put("em a", new LXContraction("em a", "na", 0, 1, 1, 2));
		result.put("em os", new LXContraction("em os", "nos", 0, 1, 1, 3));
		result.put("em as", new LXContraction("em as", "nas", 0, 1, 1, 3));
		result.put("em um", new LXContraction("em um", "num", 0, 1, 1, 3));
		result.put("em uma", new LXContraction("em uma", "numa", 0, 1, 1, 4));
		result.put("em uns", new LXContraction("em uns", "nuns", 0, 1, 1, 4));
		result.put("em umas", new LXContraction("em umas", "numas", 0, 1, 1, 5));
		// Each "de" entry keeps only "d" for the preposition; for example, "dalgum" splits as
		// [0,1) and [1,6). The same holds below for forms such as "deste", "disto" and "donde".
		result.put("de algum", new LXContraction("de algum", "dalgum", 0, 1, 1, 6));
		result.put("de alguma", new LXContraction("de alguma", "dalguma", 0, 1, 1, 7));
		result.put("de alguns", new LXContraction("de alguns", "dalguns", 0, 1, 1, 7));
		result.put("de algumas", new LXContraction("de algumas", "dalgumas", 0, 1, 1, 8));
		result.put("de alguém", new LXContraction("de alguém", "dalguém", 0, 1, 1, 7));
		result.put("de acolá", new LXContraction("de acolá", "dacolá", 0, 1, 1, 6));
		result.put("de aí", new LXContraction("de aí", "daí", 0, 1, 1, 3));
		result.put("de além", new LXContraction("de além", "dalém", 0, 1, 1, 5));
		result.put("de ali", new LXContraction("de ali", "dali", 0, 1, 1, 4));
		result.put("de aquém", new LXContraction("de aquém", "daquém", 0, 1, 1, 6));
		result.put("de aqui", new LXContraction("de aqui", "daqui", 0, 1, 1, 5));
		result.put("de aquele", new LXContraction("de aquele", "daquele", 0, 1, 1, 7));
		result.put("de aquela", new LXContraction("de aquela", "daquela", 0, 1, 1, 7));
		result.put("de aqueles", new LXContraction("de aqueles", "daqueles", 0, 1, 1, 8));
		result.put("de aquelas", new LXContraction("de aquelas", "daquelas", 0, 1, 1, 8));
		result.put("de aquilo", new LXContraction("de aquilo", "daquilo", 0, 1, 1, 7));
		result.put("de entre", new LXContraction("de entre", "dentre", 0, 1, 1, 6));
		result.put("de este", new LXContraction("de este", "deste", 0, 1, 1, 5));
		result.put("de esta", new LXContraction("de esta", "desta", 0, 1, 1, 5));
		result.put("de estes", new LXContraction("de estes", "destes", 0, 1, 1, 6));
		result.put("de estas", new LXContraction("de estas", "destas", 0, 1, 1, 6));
		result.put("de isto", new LXContraction("de isto", "disto", 0, 1, 1, 5));
		result.put("de esse", new LXContraction("de esse", "desse", 0, 1, 1, 5));
		result.put("de essa", new LXContraction("de essa", "dessa", 0, 1, 1, 5));
		result.put("de esses", new LXContraction("de esses", "desses", 0, 1, 1, 6));
		result.put("de essas", new LXContraction("de essas", "dessas", 0, 1, 1, 6));
		result.put("de isso", new LXContraction("de isso", "disso", 0, 1, 1, 5));
		result.put("de ele", new LXContraction("de ele", "dele", 0, 1, 1, 4));
		result.put("de ela", new LXContraction("de ela", "dela", 0, 1, 1, 4));
		result.put("de eles", new LXContraction("de eles", "deles", 0, 1, 1, 5));
		result.put("de elas", new LXContraction("de elas", "delas", 0, 1, 1, 5));
		result.put("de outrem", new LXContraction("de outrem", "doutrem", 0, 1, 1, 7));
		result.put("de outro", new LXContraction("de outro", "doutro", 0, 1, 1, 6));
		result.put("de outra", new LXContraction("de outra", "doutra", 0, 1, 1, 6));
		result.put("de outros", new LXContraction("de outros", "doutros", 0, 1, 1, 7));
		result.put("de outras", new LXContraction("de outras", "doutras", 0, 1, 1, 7));
		result.put("de o", new LXContraction("de o", "do", 0, 1, 1, 2));
		result.put("de a", new LXContraction("de a", "da", 0, 1, 1, 2));
		result.put("de os", new LXContraction("de os", "dos", 0, 1, 1, 3));
		result.put("de as", new LXContraction("de as", "das", 0, 1, 1, 3));
		result.put("de um", new LXContraction("de um", "dum", 0, 1, 1, 3));
		result.put("de uma", new LXContraction("de uma", "duma", 0, 1, 1, 4));
		result.put("de uns", new LXContraction("de uns", "duns", 0, 1, 1, 4));
		result.put("de umas", new LXContraction("de umas", "dumas", 0, 1, 1, 5));
		result.put("de onde", new LXContraction("de onde", "donde", 0, 1, 1, 5));
		// "por" becomes "pe" here, so "pelo" splits as [0,2) and [2,4). The plural entries end at
		// 5 because "pelos" and "pelas" are one character longer.
		result.put("por o", new LXContraction("por o", "pelo", 0, 2, 2, 4));
		result.put("por a", new LXContraction("por a", "pela", 0, 2, 2, 4));
		result.put("por os", new LXContraction("por os", "pelos", 0, 2, 2, 5));
		result.put("por as", new LXContraction("por as", "pelas", 0, 2, 2, 5));
		result.put("me o", new LXContraction("me o", "mo", 0, 1, 1, 2));
		result.put("me a", new LXContraction("me a", "ma", 0, 1, 1, 2));
		result.put("me os", new LXContraction("me os", "mos", 0, 1, 1, 3));
		result.put("me as", new LXContraction("me as", "mas", 0, 1, 1, 3));
		result.put("te o", new LXContraction("te o", "to", 0, 1, 1, 2));
		result.put("te a", new LXContraction("te a", "ta", 0, 1, 1, 2));
		result.put("te os", new LXContraction("te os", "tos", 0, 1, 1, 3));
		result.put("te as", new LXContraction("te as", "tas", 0, 1, 1, 3));
		// "lhe" keeps "lh" at [0,2) and the pronoun takes the rest, so "lhos" gives "os" the range
		// [2,4).
		result.put("lhe o", new LXContraction("lhe o", "lho", 0, 2, 2, 3));
		result.put("lhe a", new LXContraction("lhe a", "lha", 0, 2, 2, 3));
		result.put("lhe os", new LXContraction("lhe os", "lhos", 0, 2, 2, 4));
		result.put("lhe as", new LXContraction("lhe as", "lhas", 0, 2, 2, 4));
		// The "lhes" entries produce the same contracted forms and ranges as the "lhe" entries
		// above. A contracted form such as "lho" therefore does not tell which key it came from;
		// only the expanded key is unique.
		result.put("lhes o", new LXContraction("lhes o", "lho", 0, 2, 2, 3));
		result.put("lhes a", new LXContraction("lhes a", "lha", 0, 2, 2, 3));
		result.put("lhes os", new LXContraction("lhes os", "lhos", 0, 2, 2, 4));
		result.put("lhes as", new LXContraction("lhes as", "lhas", 0, 2, 2, 4));
		// Each call returns a newly built HashMap with one entry per put above, keyed by expanded
		// form.
		return result;
	}
}
