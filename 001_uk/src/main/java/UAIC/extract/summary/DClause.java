/*
 * Holds one clause: its id, span, words and noun phrases, and turns the noun phrases into nested
 * DOM elements. setNpHeadid and setNpLevels fill in per-NP data from the shared np list. getNPS
 * starts from the NP named by a word's idBigestNP, and getNPSrec recurses into child NPs, removing
 * each ancestor from the list it passes down. Nesting is chosen by comparing word levels with NP
 * levels, so both must be set before elements are built.
 */
package uaic.extract.summary;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class DClause {
	private String id = "";
	private int start = 0;
	private int end = 0;
	private List<DWord> words = new ArrayList<DWord>();
	private List<DNp> np = new ArrayList<DNp>();

	public DClause() {

	}

	/**
	 * Copies the id and span but shares the source's word and NP lists, so adding to either clause
	 * changes both.
	 */
	public DClause(DClause s) {
		this.id = s.getId();
		this.start = s.getStart();
		this.end = s.getEnd();
		this.words = s.getWords();
		this.np = s.getNp();
	}

	public List<DWord> getWords() {
		return words;
	}

	public void setWords(List<DWord> words) {
		this.words = words;
	}

	public void addWord(DWord w) {
		this.words.add(w);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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

	/**
	 * DWord.toString ends each word with a newline, so every word sits on its own line under the
	 * opening tag.
	 */
	public String toString() {
		String ret = "";
		ret += "    <CLAUSE ID=\"" + this.id + "\">" + "start=" + this.start
				+ " end=" + this.end + "\n";
		for (DWord u : words) {
			ret += "      " + u;
		}
		ret += "    </CLAUSE>";
		return ret;
	}

	/**
	 * The head is the last word of the NP whose start and end equal the rToken's begin and end
	 * exactly; for example, an rToken of 4..9 picks a word with start 4 and end 9. With no such
	 * word, HEADID is the empty string.
	 */
	public void setNpHeadid() {
		for (DNp n : np) {
			String headid = "";
			int start = n.getrToken().getBegin();
			int end = n.getrToken().getEnd();
			for (DWord w : n.getWords()) {
				if (w.getStart() == start && w.getEnd() == end)
					headid = w.getId();
			}
			n.setHeadid(headid);
		}
	}

	public void setNpLevels() {
		// an NP's level is one more than the number of other NPs enclosing it
		for (DNp n1 : np) {
			int level = 1;
			int nrLevel = 0;
			for (DNp n2 : np) {
				// Ids are compared ignoring case, so an NP never counts itself, and two NPs with
				// the same span enclose each other. For example, A 0..20, B 5..10 and C 5..10 give
				// A level 1 and both B and C level 3.
				if (!n1.getId().equalsIgnoreCase(n2.getId()))
					if (n2.getStart() <= n1.getStart()
							&& n2.getEnd() >= n1.getEnd())
						nrLevel++;
			}
			n1.setLevel(level + nrLevel);
		}
	}

	/**
	 * If no NP id matches the word's idBigestNP, myNP stays a new DNp and its default values fill
	 * the attributes.
	 */
	public Element getNPS(Document doc, DWord word) {
		Element NP = doc.createElement("NP");
		DNp myNP = new DNp();
		for (DNp n : np) {
			if (n.getId().equalsIgnoreCase(word.getIdBigestNP()))
				myNP = new DNp(n);
		}

		Attr attrNP = doc.createAttribute("ID");
		attrNP.setValue(myNP.getId());
		NP.setAttributeNode(attrNP);

		attrNP = doc.createAttribute("HEADID");
		attrNP.setValue(myNP.getHeadid());
		NP.setAttributeNode(attrNP);

		attrNP = doc.createAttribute("ref");
		attrNP.setValue(myNP.getRef());
		NP.setAttributeNode(attrNP);

		// lastID collects every idNP already seen, so a nested NP is built at most once, from its
		// first word. If that first word's level is not exactly one more than this NP's level, the
		// nested NP is skipped for its later words too.
		List<String> lastID = new ArrayList<String>();
		for (DWord w : myNP.getWords()) {
			// Words whose own NP is this one become W children in list order; the rest belong to
			// nested NPs.
			if (w.getIdNP().equalsIgnoreCase(myNP.getId())) {
				Element wElem = doc.createElement("W");
				wElem = doc.createElement("W");

				Attr attrWord = doc.createAttribute("ID");
				attrWord.setValue(w.getId());
				wElem.setAttributeNode(attrWord);

				attrWord = doc.createAttribute("LEMMA");
				attrWord.setValue(w.getLemma());
				wElem.setAttributeNode(attrWord);

				attrWord = doc.createAttribute("POS");
				attrWord.setValue(w.getPos());
				wElem.setAttributeNode(attrWord);

				attrWord = doc.createAttribute("end");
				attrWord.setValue(Integer.toString(w.getEnd()));
				wElem.setAttributeNode(attrWord);

				attrWord = doc.createAttribute("start");
				attrWord.setValue(Integer.toString(w.getStart()));
				wElem.setAttributeNode(attrWord);

				wElem.appendChild(doc.createTextNode(w.getText()));
				NP.appendChild(wElem);

			} else {
				if (!lastID.contains(w.getIdNP())
						&& w.getLevel() - 1 == myNP.getLevel())
					NP.appendChild(getNPSrec(doc, w, myNP, np));

			}
			lastID.add(w.getIdNP());
		}

		return NP;
	}

	/**
	 * Works like getNPS but looks the child up by the word's idNP in npList with the parent
	 * removed. The shrunk list is passed down, so the ids of all ancestors drop out of the search
	 * at each depth.
	 */
	public Element getNPSrec(Document doc, DWord word, DNp np, List<DNp> npList) {
		Element NP = doc.createElement("NP");
		DNp myNP = new DNp();
		ArrayList<DNp> newList = removeNP(npList, np);
		for (DNp n : newList) {
			if (n.getId().equalsIgnoreCase(word.getIdNP()))
				myNP = new DNp(n);
		}

		Attr attrNP = doc.createAttribute("ID");
		attrNP.setValue(myNP.getId());
		NP.setAttributeNode(attrNP);

		attrNP = doc.createAttribute("HEADID");
		attrNP.setValue(myNP.getHeadid());
		NP.setAttributeNode(attrNP);

		attrNP = doc.createAttribute("ref");
		attrNP.setValue(myNP.getRef());
		NP.setAttributeNode(attrNP);

		List<String> lastID = new ArrayList<String>();
		for (DWord w : myNP.getWords()) {
			if (w.getIdNP().equalsIgnoreCase(myNP.getId())) {
				Element wElem = doc.createElement("W");
				wElem = doc.createElement("W");

				Attr attrWord = doc.createAttribute("ID");
				attrWord.setValue(w.getId());
				wElem.setAttributeNode(attrWord);

				attrWord = doc.createAttribute("LEMMA");
				attrWord.setValue(w.getLemma());
				wElem.setAttributeNode(attrWord);

				attrWord = doc.createAttribute("POS");
				attrWord.setValue(w.getPos());
				wElem.setAttributeNode(attrWord);

				attrWord = doc.createAttribute("end");
				attrWord.setValue(Integer.toString(w.getEnd()));
				wElem.setAttributeNode(attrWord);

				attrWord = doc.createAttribute("start");
				attrWord.setValue(Integer.toString(w.getStart()));
				wElem.setAttributeNode(attrWord);

				wElem.appendChild(doc.createTextNode(w.getText()));
				NP.appendChild(wElem);

			} else {
				if (!lastID.contains(w.getIdNP())
						&& w.getLevel() - 1 == myNP.getLevel())
					NP.appendChild(getNPSrec(doc, w, myNP, newList));

			}
			lastID.add(w.getIdNP());
		}

		return NP;
	}

	/**
	 * Returns a new list without every NP whose id equals np's id ignoring case; npList itself is
	 * not changed.
	 */
	public ArrayList<DNp> removeNP(List<DNp> npList, DNp np) {
		ArrayList<DNp> newList = new ArrayList<DNp>();
		for (DNp n : npList) {
			if (!n.getId().equalsIgnoreCase(np.getId()))
				newList.add(n);
		}
		return newList;
	}

	public List<DNp> getNp() {
		return np;
	}

	public void setNp(List<DNp> np) {
		this.np = np;
	}

	public void addNp(DNp np) {
		this.np.add(np);
	}
}
