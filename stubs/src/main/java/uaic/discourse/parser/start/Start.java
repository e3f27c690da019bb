/*
 * Stand-in for the UAIC discourse parser engine (not served). It reads the parser's input XML
 * (DOCUMENT/P/S/CLAUSE with W and NP elements, W@start/@end) and builds a right-branching discourse
 * tree over the clauses in text order, each earlier clause the nucleus of the rest.
 */
package uaic.discourse.parser.start;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class Start {

	/** The tree of the last document parsed; null when it had no clause. */
	public static Coverage root;

	public void start(String xml, String dirUrl) {
		root = null;
		InitClausesOffset.offsets.clear();
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(xml)));
			NodeList clauses = doc.getElementsByTagName("CLAUSE");
			List<Coverage> leaves = new ArrayList<>();
			for (int i = 0; i < clauses.getLength(); i++) {
				Element clause = (Element) clauses.item(i);
				NodeList words = clause.getElementsByTagName("W");
				if (words.getLength() == 0) {
					continue;
				}
				int start = Integer.MAX_VALUE;
				int end = Integer.MIN_VALUE;
				for (int j = 0; j < words.getLength(); j++) {
					Element w = (Element) words.item(j);
					start = Math.min(start, Integer.parseInt(w.getAttribute("start")));
					end = Math.max(end, Integer.parseInt(w.getAttribute("end")));
				}
				String id = clause.getAttribute("ID");
				InitClausesOffset.offsets.put(id, new int[] { start, end });
				leaves.add(new Coverage(id));
			}
			for (int i = leaves.size() - 1; i >= 0; i--) {
				root = root == null ? leaves.get(i) : new Coverage(leaves.get(i), root);
			}
			if (root != null) {
				root.computeVeins(root.getHead(), false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
