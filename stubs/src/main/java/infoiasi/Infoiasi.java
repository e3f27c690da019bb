/*
 * Stand-in for the RARE anaphora resolution engine (infoiasi.Infoiasi, not served). It reads the
 * engine's input XML (DOCUMENT/P/S with W and nested NP elements, NP@HEADID naming the head word)
 * and links noun phrases whose head words share a lemma that is not a stopword of the resource
 * folder's stopwords.txt: each such group of two or more NPs is one discourse entity.
 */
package infoiasi;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import rare.DE;
import rare.RE;

public class Infoiasi {

	public static ArrayList<DE> parse(String resDirUrl, String xml, Document out) throws Exception {
		Set<String> stopwords = new HashSet<>();
		try (BufferedReader reader = new BufferedReader(
				new InputStreamReader(new URL(resDirUrl + "/stopwords.txt").openStream(), StandardCharsets.UTF_8))) {
			for (String line = reader.readLine(); line != null; line = reader.readLine()) {
				stopwords.add(line.trim().toLowerCase());
			}
		}
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(xml)));
		Map<String, String> lemmaOfWord = new HashMap<>();
		NodeList words = doc.getElementsByTagName("W");
		for (int i = 0; i < words.getLength(); i++) {
			Element w = (Element) words.item(i);
			String lemma = w.getAttribute("LEMMA");
			lemmaOfWord.put(w.getAttribute("ID"), (lemma.isEmpty() ? w.getTextContent().trim() : lemma).toLowerCase());
		}
		Map<String, List<String>> npsByHead = new LinkedHashMap<>();
		NodeList nps = doc.getElementsByTagName("NP");
		for (int i = 0; i < nps.getLength(); i++) {
			Element np = (Element) nps.item(i);
			String head = lemmaOfWord.get(np.getAttribute("HEADID"));
			if (head != null && !head.isEmpty() && !stopwords.contains(head)) {
				npsByHead.computeIfAbsent(head, k -> new ArrayList<>()).add(np.getAttribute("ID"));
			}
		}
		ArrayList<DE> des = new ArrayList<>();
		for (List<String> chain : npsByHead.values()) {
			if (chain.size() > 1) {
				DE de = new DE();
				for (String id : chain) {
					RE re = new RE();
					re.np.ID = id;
					de.getREs().add(re);
				}
				des.add(de);
			}
		}
		return des;
	}
}
