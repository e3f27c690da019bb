/*
 * Sends the CAS document text to a remote SOAP tagging service and turns its answer into
 * paragraph, sentence, named-entity and RichToken annotations. initialize fixes the address and
 * language once. Each process call posts an envelope, finds the item keyed output_url in the XML
 * reply, and reads the file at that address line by line. Tag lines open and close spans, and
 * tab-separated lines give a word, its tag and its base form. Each word's offset is found by
 * searching the document text forward from a running position, so annotations follow document
 * order.
 */
package uk.ac.fenbelia;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.uima.UimaContext;
import org.apache.uima.analysis_component.JCasAnnotator_ImplBase;
import org.apache.uima.analysis_engine.AnalysisEngineProcessException;
import org.apache.uima.jcas.JCas;
import org.apache.uima.resource.ResourceInitializationException;
import org.ixnomex.shared.document.text.Paragraph;
import org.ixnomex.shared.syntactic.RichToken;
import org.ixnomex.shared.syntactic.Sentence;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Wrapper for the IULA tagger SOAP service.
 */
public class IULATagger
		extends JCasAnnotator_ImplBase {

	private String[] opts = new String[2];

	private String options = null;

	private String probFile = null;

	private String v = null;

	private String base = null;

	/**
	 * string representation of morphology
	 */
	private String morphString = null;

	private StringBuffer buf = null;

	/**
	 * morphology
	 */
	private String morphology;

	/**
	 * tokenMorph
	 */
	private String tokenMorph;

	/**
	 * posString
	 */
	private String posString;

	/**
	 * begin
	 */
	private int begin = 0;

	/**
	 * end
	 */
	private int end = 0;

	/**
	 * currentIndex
	 */
	private int currentIndex;

	/**
	 * pos_begin
	 */
	private int pos_begin;

	/**
	 * pos_end
	 */
	private int pos_end;

	/**
	 * Language
	 */
	private String language = null;
	// the service address; the parameter serviceUrl points it elsewhere (e.g. at the local stand-in)
	private String serviceUrl = "http://kurwenal.upf.edu/soaplab2-axis/services/morphosintactic_tagging.iula_tagger?wsdl";

	/**
	 * init
	 */
	@Override
	public void initialize(UimaContext aContext) throws ResourceInitializationException {
		super.initialize(aContext);
		// The default address is replaced only when the serviceUrl parameter is set.
		if (aContext.getConfigParameterValue("serviceUrl") != null) {
			serviceUrl = (String) aContext.getConfigParameterValue("serviceUrl");
		}
		this.language = (String) aContext.getConfigParameterValue("language");
		// Any language other than es or ca, compared without case, falls back to es, so a setting
		// of EN sends es.
		if (!this.language.equalsIgnoreCase("es")
				&& !this.language.equalsIgnoreCase("ca")) {
			this.language = "es";
		}

	}

	/**
	 * process document
	 */
	@Override
	public void process(JCas aJCas)
			throws AnalysisEngineProcessException {

		// The raw text is escaped for XML before it goes into the input_direct_data value, and it
		// is read again below as docText for the offset searches.
		String text = aJCas.getDocumentText();
		
		//create soap message 
		String soapMessage = 
		"<soapenv:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:axis=\"http://axis1.protocol.services.soaplab.org\">"+ 
		"<soapenv:Header/>"+ 
		"<soapenv:Body>"+ 
		"<axis:runAndWaitFor soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">"+ 
		"<inputs xsi:type=\"x-:Map\" xs:type=\"type:Map\" xmlns:x-=\"http://xml.apache.org/xml-soap\" xmlns:xs=\"http://www.w3.org/2000/XMLSchema-instance\">"+ 
		"<item xsi:type=\"x-:mapItem\">"+ 
		"<key xsi:type=\"xsd:string\">input_direct_data</key>"+ 
		"<value xsi:type=\"xsd:string\">"+ escapeXml(text) + "</value>"+ 
		"</item>"+ 
		"<item xsi:type=\"x-:mapItem\">"+ 
		"<key xsi:type=\"xsd:string\">language</key>"+ 
		"<value xsi:type=\"xsd:string\">" + this.language + "</value>"+ 
		"</item>"+ 
		"<item xsi:type=\"x-:mapItem\">"+ 
		"<key xsi:type=\"xsd:string\">inputEncoding</key>"+ 
		"<value xsi:type=\"xsd:string\">iso-8859-1</value>"+ 
		"</item>"+ 
		"<item xsi:type=\"x-:mapItem\">"+ 
		"<key xsi:type=\"xsd:string\">outputEncoding</key>"+ 
		"<value xsi:type=\"xsd:string\">iso-8859-1</value>"+ 
		"</item>"+ 
		"</inputs>"+ 
		"</axis:runAndWaitFor>"+ 
		"</soapenv:Body>"+ 
		"</soapenv:Envelope>";
		System.out.println("Soap message:"+soapMessage);

		//send soap message to iulatools. 
		//Parse result for the element with the key output_url. 
		//open the url and read the content. 
		//Split content in tokens and create for each token an annotation. 
		//Split content also in sentences, named entities and paragraphs 
		try {
			//create connection with AXIS
			URL url = new URL(serviceUrl);
			URLConnection connection = url.openConnection();
			HttpURLConnection httpConn = (HttpURLConnection)connection;

			// The body is encoded once so that Content-Length counts bytes, not characters: café
			// is four characters but five bytes.
			byte[] b = soapMessage.getBytes("UTF-8");

			//set correct headers
			httpConn.setRequestProperty( "Content-Length", String.valueOf( b.length ) );
			httpConn.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
			httpConn.setRequestProperty("Connection", "Keep-Alive");
			httpConn.setRequestProperty("Host", "kurwenal.upf.edu");
			httpConn.setRequestProperty("SOAPAction", "runAndWaitFor");
			httpConn.setRequestProperty("User-Agent", "Apache-HttpClient/4.1.1 (java 1.6)");

			httpConn.setRequestMethod("POST" );
			httpConn.setDoOutput(true);
			httpConn.setDoInput(true);

			OutputStream out = httpConn.getOutputStream();
			// The finally block closes the request stream even when the write fails, and closing
			// it ends the body before the reply is read.
			try {
				out.write( b );
			} finally {
				out.close();
			}


			//read response (get URL of output file).
			//create a DOM representation
			DocumentBuilderFactory dbf =
			DocumentBuilderFactory.newInstance();
			// A reply that carries a DOCTYPE declaration makes parse throw, and the catch below
			// reports that as a processing failure.
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			
			DocumentBuilder db = dbf.newDocumentBuilder();
			// getInputStream completes the exchange; an HTTP error status makes it throw
			// IOException.
			org.w3c.dom.Document dom = db.parse(httpConn.getInputStream());

			//get the url of the output file 
			Element docEle = dom.getDocumentElement();
			String output = null;
			URL outputURL =null;
			{
				// Item elements are found at any depth, and only the first key and first value of
				// each item are read; if several items carry output_url, the last one wins.
				NodeList nl = docEle.getElementsByTagName("item");
				System.out.println("Number of items: "+nl.getLength());
				for (int i = 0; i < nl.getLength();i++) {
					Element el = (Element) nl.item(i);
					NodeList keys = el.getElementsByTagName("key");
					Element key = (Element) keys.item(0);
					String keyType = key.getTextContent();
					if(keyType.equals("output_url")) {
						NodeList values = el.getElementsByTagName("value");
						Element value = (Element) values.item(0);
						outputURL = new URL(value.getTextContent());
						// Only http and https addresses are opened, so a reply pointing at a file
						// URL ends in an IOException.
						if (!"http".equalsIgnoreCase(outputURL.getProtocol()) && !"https".equalsIgnoreCase(outputURL.getProtocol())) {
							throw new IOException("Unsupported output URL protocol: " + outputURL.getProtocol());
						}
					}
				}
			}

			//read the url and get the tokens 
			BufferedReader in = new BufferedReader(new InputStreamReader(outputURL.openStream(),"iso-8859-1"));
			try {

			String line= null;

			Paragraph p = null;
			Sentence s = null;
			TypedNamedEntity ne = null;
			// Searches start here, and the position then moves just past the last matched word, so
			// a word that occurs twice in the text maps to its next occurrence.
			int currentPosition = 0;
			String docText = aJCas.getDocumentText();
			boolean newParagraph = false;
			boolean newSentence = false;
			boolean inName = false;
			while ((line = in.readLine()) != null) {
				System.out.println("Line:"+line);
				//handle start and end tags
				if(line.equals("<p>")) {
					// This begin is provisional: newParagraph lets the first matched word move it
					// to where that word starts, past any whitespace; sentences follow the same
					// rule.
					p = new Paragraph(aJCas);
					p.setBegin(currentPosition);
					newParagraph = true;			
				} else if(line.equals("</p>")) {
					// The end lies just past the last matched word, so trailing whitespace stays
					// outside the paragraph.
					p.setEnd(currentPosition);
					p.addToIndexes(aJCas);
				} else if(line.equals("<s>")) {
					s = new Sentence(aJCas);
					s.setBegin(currentPosition);
					newSentence = true;
				} else if(line.equals("</s>")) {
					s.setEnd(currentPosition);
					s.addToIndexes(aJCas);
				} else if(line.startsWith("<name")) {
					ne = new TypedNamedEntity(aJCas);
					inName = true;
					if(!line.equals("<name>")) {
						String [] typeparts = line.split("=");
						// For a line <name type="person">, the part after = is "person">, and
						// dropping its first character and last two leaves person.
						String type = typeparts[1].substring(1,typeparts[1].length()-2);
						ne.setNetype(type);
					}
				} else if(line.equals("</name>")) {
					inName = false;					
					ne.setEnd(currentPosition);
					System.out.println("NE start: "+ne.getBegin());
					System.out.println("NE end:"+ne.getEnd());
					ne.addToIndexes(aJCas);
				} else if(!line.startsWith("<")) {
					// Other lines that start with < match no branch and are ignored.
					String[] parts = line.split("\t");
					
					String token = parts[0];
					// Only the text before the first underscore is searched, so a unit written a_b
					// is matched as a.
					if(token.indexOf("_")!=-1) token = token.substring(0,token.indexOf("_"));
					String tag = parts[1];
					String base = parts[2];
					int found = docText.indexOf(token,currentPosition);
					// A word that is missing from the rest of the text is skipped, does not move
					// the position and gets no token.
					if (found == -1) continue;
					currentPosition = found;
					if(newParagraph) {
						p.setBegin(currentPosition);
						newParagraph=false;
					}
					if(newSentence) {
						s.setBegin(currentPosition);
						newSentence=false;
					}
					if(inName) {
						// only the first token of the name sets its begin
						ne.setBegin(currentPosition);
						inName=false;
					}
					// With the position at 10 and casa found at 12, the token spans 12 to 16 and
					// the next search starts at 16.
					RichToken tok = new RichToken(aJCas);
					tok.setBegin(currentPosition);
					tok.setEnd(currentPosition+token.length());
					tok.setPosString(tag);
					tok.setBase(base);
					tok.addToIndexes(aJCas);

					currentPosition = currentPosition+token.length();
				}
			}
			} finally {
				in.close();
			}

		} catch(Exception e) {
			// Every failure is printed and passed on as an AnalysisEngineProcessException. The CAS
			// keeps whatever annotations were added before the failure.
			e.printStackTrace();
			throw new AnalysisEngineProcessException(e);
		}
	}

	/**
	 * & is replaced first so that the entities made for < and > are not escaped again; a<b becomes
	 * a&lt;b.
	 */
	private static String escapeXml(String value) {
		if (value == null) return null;
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/**
	 * Copies bytes in 256-byte chunks until read returns -1, holding the monitor of in and then of
	 * out; neither stream is closed.
	 */
	public static void copy(InputStream in, OutputStream out)
			throws IOException {

		synchronized (in) {
			synchronized (out) {
				byte[] buffer = new byte[256];
				while (true) {
					int bytesRead = in.read(buffer);
					if (bytesRead == -1) break;
					out.write(buffer, 0, bytesRead);
				}
			}
		}
	}
}
