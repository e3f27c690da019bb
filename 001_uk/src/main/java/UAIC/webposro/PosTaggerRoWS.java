package uaic.webposro;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;

/**
 * The Romanian part-of-speech tagging web service: its port.
 */
@WebService(name = "PosTaggerRoWS", targetNamespace = "http://webPosRo.uaic/")
public interface PosTaggerRoWS {

	/**
	 * Returns the tagged text as XML: S elements (offset in the text) holding W elements (offset in
	 * the sentence, MSD, LEMMA, the word as text).
	 */
	@WebMethod
	@WebResult(targetNamespace = "")
	String parseTextXML(@WebParam(name = "text_input", targetNamespace = "") String textInput);
}
