/*
 * Stand-in for the UAIC Romanian NP chunking web service (SOAP, namespace http://webNpChunkerRo.uaic/),
 * published by JAX-WS under /WebNpChunkerRo/NpChunkerRoWS. chunkTaggedText takes the POS tagger's XML
 * (<DOCUMENT><S offset=".."><W offset=".." MSD=".." LEMMA="..">word</W>...</S>...</DOCUMENT>) and answers
 * it with every W numbered (ID, in document order) and, by a plain rule, each run of determiners,
 * adjectives and nouns (MSD starting with D, A or N) that holds a noun wrapped in <NP ID=".." HEADID="..">,
 * its head the first noun of the run.
 */
package stubs.services;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

@WebService(name = "NpChunkerRoWS", serviceName = "NpChunkerRoWS", portName = "NpChunkerRoWSPort", targetNamespace = "http://webNpChunkerRo.uaic/")
public class UaicNpChunkerService {

	@WebMethod
	@WebResult(targetNamespace = "")
	public String chunkTaggedText(@WebParam(name = "taggedXmlInput", targetNamespace = "") String taggedXml) throws Exception {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(taggedXml)));
		NodeList words = doc.getElementsByTagName("W");
		for (int i = 0; i < words.getLength(); i++) {
			((Element) words.item(i)).setAttribute("ID", Integer.toString(i));
		}
		int np = 0;
		NodeList sentences = doc.getElementsByTagName("S");
		for (int i = 0; i < sentences.getLength(); i++) {
			List<Element> run = new ArrayList<>();
			Node child = sentences.item(i).getFirstChild();
			while (true) {
				String msd = child instanceof Element ? ((Element) child).getAttribute("MSD") : "";
				if (msd.startsWith("D") || msd.startsWith("A") || msd.startsWith("N")) {
					run.add((Element) child);
				} else {
					String head = null;
					for (Element w : run) {
						if (head == null && w.getAttribute("MSD").startsWith("N")) {
							head = w.getAttribute("ID");
						}
					}
					if (head != null) {
						Element chunk = doc.createElement("NP");
						chunk.setAttribute("ID", Integer.toString(np++));
						chunk.setAttribute("HEADID", head);
						sentences.item(i).insertBefore(chunk, run.get(0));
						for (Element w : run) {
							chunk.appendChild(w);
						}
					}
					run.clear();
				}
				if (child == null) {
					break;
				}
				child = child.getNextSibling();
			}
		}
		StringWriter out = new StringWriter();
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(out));
		return out.toString();
	}
}
