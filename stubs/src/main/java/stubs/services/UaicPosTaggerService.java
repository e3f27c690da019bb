/*
 * Stand-in for the UAIC Romanian part-of-speech tagging web service (SOAP, namespace
 * http://webPosRo.uaic/), published by JAX-WS under /WebPosRo/PosTaggerRoWS. parseTextXML splits
 * the text into sentences and words with plain rules and answers
 * <DOCUMENT><S offset=".."><W offset=".." MSD=".." LEMMA="..">word</W>...</S>...</DOCUMENT>, S offsets
 * in the text, W offsets in the sentence; MSD and lemma come from the TTL stand-in's rules.
 */
package stubs.services;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;

@WebService(name = "PosTaggerRoWS", serviceName = "PosTaggerRoWS", portName = "PosTaggerRoWSPort", targetNamespace = "http://webPosRo.uaic/")
public class UaicPosTaggerService {

	private static final Pattern SENTENCE = Pattern.compile("[^.!?\\s][^.!?]*[.!?]*");
	private static final Pattern WORD = Pattern.compile("[\\p{L}\\p{N}]+(?:-[\\p{L}\\p{N}]+)*|\\S");

	@WebMethod
	@WebResult(targetNamespace = "")
	public String parseTextXML(@WebParam(name = "text_input", targetNamespace = "") String text) {
		StringBuilder xml = new StringBuilder("<DOCUMENT>");
		Matcher sentence = SENTENCE.matcher(text);
		while (sentence.find()) {
			xml.append("<S offset=\"").append(sentence.start()).append("\">");
			Matcher word = WORD.matcher(sentence.group());
			while (word.find()) {
				String tag = TtlHandler.tag(word.group());
				xml.append("<W offset=\"").append(word.start()).append("\" MSD=\"").append(tag).append("\" LEMMA=\"")
						.append(escape(TtlHandler.lemma(word.group(), tag))).append("\">").append(escape(word.group()))
						.append("</W>");
			}
			xml.append("</S>");
		}
		return xml.append("</DOCUMENT>").toString();
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
