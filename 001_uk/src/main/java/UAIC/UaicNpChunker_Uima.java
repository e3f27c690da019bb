package uaic;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.uima.analysis_component.JCasAnnotator_ImplBase;
import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.tcas.Annotation;
import org.ixnomex.shared.syntactic.RichToken;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import uaic.uimatypes.NpChunkWithHead;

/**
 * Tags the document's text through the POS tagger service, chunks it through the NP chunker
 * service and adds one NpChunkWithHead per NP, its head the RichToken of the NP's HEADID word.
 */
public class UaicNpChunker_Uima extends JCasAnnotator_ImplBase {

	/**
	 * chunkTaggedText
	 * 
	 * Perform NP Chunking of a given text already tagged using the Romanian Part of
	 * Speech Tagger.
	 * 
	 * @param taggedXmlInput
	 *            The text which will have the NPs chunked. This has to be a result
	 *            of the PosTaggerRoWS.parseTextXML() method call.
	 * @return A String containing the XML structure of the resulting NPs.
	 **/
	private static String chunkTaggedText(java.lang.String taggedXmlInput) {
		uaic.webnpchunkerro.NpChunkerRoWS_Service service = new uaic.webnpchunkerro.NpChunkerRoWS_Service();
		uaic.webnpchunkerro.NpChunkerRoWS port = service.getNpChunkerRoWSPort();
		return port.chunkTaggedText(taggedXmlInput);
	}

	@Override
	public void process(JCas jCas) {
		String rezXml;
		try {
			rezXml = chunkTaggedText(UaicPosTagger_Uima.parseTextXML(jCas.getDocumentText()));
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(rezXml));
			Document doc = dBuilder.parse(is);

			// As in the tagged XML, W offsets are added to the begin of their S.
			NodeList l = doc.getElementsByTagName("S");
			for (int i=0 ; i<l.getLength();i++)
			{
				int sentBegin = Integer.parseInt(((Element)l.item(i)).getAttribute("offset"));
				NodeList nps = ((Element)l.item(i)).getElementsByTagName("NP");
				for (int j=0; j <nps.getLength();j++) {
					NodeList words = ((Element)nps.item(j)).getElementsByTagName("W");
					Element last = (Element)words.item(words.getLength() - 1);
					NpChunkWithHead np = new NpChunkWithHead(jCas);
					np.setBegin(sentBegin + Integer.parseInt(((Element)words.item(0)).getAttribute("offset")));
					np.setEnd(sentBegin + Integer.parseInt(last.getAttribute("offset")) + last.getTextContent().length());
					for (int k=0; k <words.getLength();k++) {
						Element w = (Element)words.item(k);
						if (w.getAttribute("ID").equals(((Element)nps.item(j)).getAttribute("HEADID"))) {
							int begin = sentBegin + Integer.parseInt(w.getAttribute("offset"));
							for (Annotation rt : jCas.getAnnotationIndex(RichToken.type)) {
								if (rt.getBegin() == begin && rt.getEnd() == begin + w.getTextContent().length()) {
									np.setHeadToken((RichToken)rt);
								}
							}
						}
					}
					np.addToIndexes();
				}
			}
		} catch (ParserConfigurationException e) {
			throw new IllegalStateException(e);
		} catch (SAXException e) {
			throw new IllegalStateException(e);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
