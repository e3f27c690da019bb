package uaic;

import org.apache.uima.analysis_component.JCasAnnotator_ImplBase;
import org.apache.uima.jcas.JCas;

/**
 * Registered as a UIMA annotator, but process leaves the CAS unchanged, so a pipeline gets no NP
 * chunk annotations from this class.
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
		// No annotations are added here.
	}
}
