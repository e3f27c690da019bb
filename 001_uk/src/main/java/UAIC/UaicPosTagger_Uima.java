/*
 * UIMA annotator that sends the document text to the POS tagger web service and turns the XML
 * reply into Sentence and RichToken annotations. parseTextXML is static and package-visible, so
 * the NP chunker annotator reuses it to get tagged input.
 */
package uaic;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.uima.analysis_component.JCasAnnotator_ImplBase;
import org.apache.uima.jcas.JCas;
import org.ixnomex.shared.syntactic.RichToken;
import org.ixnomex.shared.syntactic.Sentence;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class UaicPosTagger_Uima extends JCasAnnotator_ImplBase {

	/**
	 * parseTextXML
	 * 
	 * Perform Part of Speech Tagging on the given text input.
	 * 
	 * @param text_input
	 *            The input text which will be tagged.
	 * @return A String containing the XML structure of the tagged text.
	 **/
	static String parseTextXML(java.lang.String text_input) {
		uaic.webposro.PosTaggerRoWS_Service service = new uaic.webposro.PosTaggerRoWS_Service();
		uaic.webposro.PosTaggerRoWS port = service.getPosTaggerRoWSPort();
		return port.parseTextXML(text_input);
	}

	@Override
	public void process(JCas jCas) {
		String rezXml;
		try {
			rezXml = parseTextXML(jCas.getDocumentText());
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			// External entities are switched off before the service reply is parsed.
			dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder dBuilder;
			dBuilder = dbFactory.newDocumentBuilder();
			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(rezXml));
			Document doc = dBuilder.parse(is);
			
			Element root = doc.getDocumentElement();
			root.normalize();
			
			NodeList l = doc.getElementsByTagName("S");
			for (int i=0 ; i<l.getLength();i++)
			{
				Sentence sent = new Sentence(jCas);
				// The S offset attribute gives the sentence's absolute start in the document text.
				sent.setBegin(Integer.parseInt(l.item(i).getAttributes().getNamedItem("offset").getNodeValue()));
				NodeList children = ((Element)l.item(i)).getElementsByTagName("W");
				int lastEnd = sent.getBegin();
				for (int j=0; j <children.getLength();j++) {
					RichToken rt = new RichToken(jCas);
					// W offsets are relative to their sentence. For example, S offset 100 and W
					// offset 4 with text of length 4 give a token from 104 to 108.
					rt.setBegin(sent.getBegin() + Integer.parseInt(children.item(j).getAttributes().getNamedItem("offset").getNodeValue()));
					rt.setPosString(children.item(j).getAttributes().getNamedItem("MSD").getNodeValue());
					rt.setBase(children.item(j).getAttributes().getNamedItem("LEMMA").getNodeValue());
					rt.setEnd(rt.getBegin() + children.item(j).getTextContent().length());
					lastEnd = rt.getEnd();
					rt.addToIndexes();
				}
				// The sentence ends where its last token ends, or at its own begin when it has no
				// W.
				sent.setEnd(lastEnd);
				sent.addToIndexes();
			}
		} catch (ParserConfigurationException e) {
			// Parse and I/O failures are rethrown unchecked, so process fails.
			throw new RuntimeException(e);
		} catch (SAXException e) {
			throw new RuntimeException(e);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

}
