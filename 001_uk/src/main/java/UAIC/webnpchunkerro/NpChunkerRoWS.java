/*
 * Declares the JAX-WS port for noun-phrase chunking; its one operation takes and returns XML as
 * plain strings.
 */
package uaic.webnpchunkerro;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;

/**
 * The Romanian noun-phrase chunking web service: its port.
 */
@WebService(name = "NpChunkerRoWS", targetNamespace = "http://webNpChunkerRo.uaic/")
public interface NpChunkerRoWS {

	/**
	 * Empty namespaces leave the parameter and result elements unqualified.
	 */
	@WebMethod
	@WebResult(targetNamespace = "")
	String chunkTaggedText(@WebParam(name = "taggedXmlInput", targetNamespace = "") String taggedXmlInput);
}
