/*
 * Holds one sentence's span, words and noun phrases, and renders its NPs as nested NP and W DOM
 * elements. createXMLFile fills the lists, calls setNpLevels and setNpHeadid, and sets each word's
 * NP fields before getNPS is used. getNPS renders an outermost NP and passes each directly nested
 * NP to getNPSrec. getNPSrec recurses, dropping each enclosing NP from the list it searches.
 */
package uaic.RARE;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class USentence {
	
	private String id = "";
	private int start = 0;
	private int end = 0;
	private List<UWord> words = new ArrayList<>();
	private List<UNp> np = new ArrayList<>();

	public List<UWord> getWords() {
		return words;
	}

	public void setWords(List<UWord> words) {
		this.words = words;
	}
	
	public void addWord(UWord w){
		words.add(w);
	}

	USentence()
	{
		
	}
	
	/**
	 * Copies by reference: the new sentence shares this sentence's word and NP lists.
	 */
	USentence(USentence s) {
		this.id=s.getId();
		this.start=s.getStart();
		this.end=s.getEnd();
		this.words=s.getWords();
		this.np=s.getNp();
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
	 * Builds an indented S tag with ID, end and start attributes around each word's own string
	 * form.
	 */
	public String toString() {
		String ret = "";
		ret += "    <S ID=\"" + this.id + "\" end=\"" + this.end + "\" start=\"" + this.start + "\">\n";
		for(UWord u : words) {
			ret += "      " + u;
		}
		ret += "    </S>";
		return ret;
	}
	
	/**
	 * The head ID is the ID of the NP's word whose span equals the head token's span. With several
	 * matches the last wins, and with none it stays empty. Each NP needs its head token set.
	 */
	public void setNpHeadid() {
		for(UNp n : np) {
			String headid = "";
			int start = n.getrToken().getBegin();
			int end = n.getrToken().getEnd();
			for(UWord w : n.getWords()) {
				if(w.getStart() == start && w.getEnd() == end) {
					headid = w.getId();
				}
			}
			n.setHeadid(headid);
		}
	}
	
	/**
	 * Level is 1 plus the number of other NPs (IDs compared ignoring case) whose span covers this
	 * one. For example, A at 0-20 and B at 5-15 give A level 1 and B level 2.
	 */
	public void setNpLevels() {
		for(UNp n1 : this.np) {
			int level = 1;
			int nrLevel = 0;
			for(UNp n2 : this.np) {
				if(!n1.getId().equalsIgnoreCase(n2.getId())) {
					if(n2.getStart() <= n1.getStart() && n2.getEnd() >= n1.getEnd()) {
						nrLevel++;
					}
				}
			}
			n1.setLevel(level + nrLevel);
		}
	}
	
	/**
	 * Renders the outermost NP holding the word; if several NPs match its ID, the last wins. Words
	 * whose innermost NP is this one become W children, with their rez map as extra attributes.
	 */
	public Element getNPS(Document doc, UWord word) {
		Element NP = doc.createElement("NP");
		UNp myNP = new UNp();
		for(UNp n : this.np)
		{
			if(n.getId().equalsIgnoreCase(word.getIdBigestNP())) {
				myNP = new UNp(n);
			}
		}
		Attr attrNP = doc.createAttribute("ID");
			attrNP.setValue(myNP.getId());
			NP.setAttributeNode(attrNP);
			attrNP = doc.createAttribute("HEADID");
			attrNP.setValue(myNP.getHeadid());
			NP.setAttributeNode(attrNP);
		// Innermost-NP IDs already seen, so each nested NP is tried only at its first word.
		List<String> lastID = new ArrayList<>();
		for(UWord w : myNP.getWords()) {
			
			if(w.getIdNP().equalsIgnoreCase(myNP.getId())) {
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
				Set set = w.rez.keySet();
				Iterator ii = set.iterator();
				String key;
				while(ii.hasNext()) {
					key = (String) ii.next(); 
					attrWord = doc.createAttribute(key.toString());
					attrWord.setValue(w.rez.get(key));
					wElem.setAttributeNode(attrWord);
				}
				NP.appendChild(wElem);
			} else {
				if(!lastID.contains(w.getIdNP())) {
					// Word levels count the NPs holding the word, so this test picks words one
					// nesting step below this NP.
					if(w.getLevel()-1 == myNP.getLevel()) {
						NP.appendChild(this.getNPSrec(doc, w, myNP, this.np));
					}
				}
			}
			
			lastID.add(w.getIdNP());
		}
		return NP;
	}
	
	/**
	 * Works like getNPS, but looks the NP up by the word's innermost NP ID, adds no rez
	 * attributes, and searches a list without the parent NP. That list is passed down, so deeper
	 * calls also skip every ancestor.
	 */
	public Element getNPSrec(Document doc, UWord word, UNp np, List<UNp> npList) {
		Element NP = doc.createElement("NP");
		UNp myNP = new UNp();
		ArrayList<UNp> newList = removeNP(npList, np);
		for(UNp n : newList)
		{
			if(n.getId().equalsIgnoreCase(word.getIdNP())) {
				myNP = new UNp(n);
			}
		}
		Attr attrNP = doc.createAttribute("ID");
			attrNP.setValue(myNP.getId());
			NP.setAttributeNode(attrNP);
			attrNP = doc.createAttribute("HEADID");
			attrNP.setValue(myNP.getHeadid());
			NP.setAttributeNode(attrNP);
		List<String> lastID = new ArrayList<>();
		for(UWord w : myNP.getWords()) {
			
			if(w.getIdNP().equalsIgnoreCase(myNP.getId())) {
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
				if(!lastID.contains(w.getIdNP())) {
					if(w.getLevel()-1 == myNP.getLevel()) {
						NP.appendChild(this.getNPSrec(doc, w, myNP, newList));
					}
				}
			}
			lastID.add(w.getIdNP());
		}
		return NP;
	}
	
	/**
	 * Returns a new list without the NPs whose ID matches ignoring case; the input list is left
	 * unchanged.
	 */
	public ArrayList<UNp> removeNP(List<UNp> npList, UNp np) {
		ArrayList<UNp> newList = new ArrayList<>();
		for(UNp n: npList) {
			if(!n.getId().equalsIgnoreCase(np.getId())) {
				newList.add(n);
			}
		}
		return newList;
	}

	public List<UNp> getNp() {
		return np;
	}

	public void setNp(List<UNp> np) {
		this.np = np;
	}
	
	public void addNp(UNp np) {
		this.np.add(np);
	}


}
