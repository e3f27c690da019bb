/*
 * Posts the CAS document text to a SOAP tokenization service, follows the output_url in its XML
 * reply and builds paragraph, sentence, named-entity and Token annotations from the file found
 * there. initialize sets the address and language, and process relies on both. Only the first
 * tab-separated column of each word line is used. Each word is located by a forward search in the
 * document text from a running offset that only grows, so spans stay in document order and never
 * overlap.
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
import org.ixnomex.shared.syntactic.Sentence;
import org.ixnomex.shared.syntactic.Token;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Wrapper for the IULA tokenizer SOAP service.
 */
public class IULATokenizer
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
	private String serviceUrl = "http://kurwenal.upf.edu/soaplab2-axis/services/tokenization.iula_tokenizer?wsdl";

	/**
	 * init
	 */
	@Override
	public void initialize(UimaContext aContext) throws ResourceInitializationException {
		super.initialize(aContext);
		// The serviceUrl parameter, when present, takes the place of the built-in address.
		if (aContext.getConfigParameterValue("serviceUrl") != null) {
			serviceUrl = (String) aContext.getConfigParameterValue("serviceUrl");
		}
		this.language = (String) aContext.getConfigParameterValue("language");
		// The language setting is case-insensitive; values other than es and ca become es, so fr
		// is sent as es.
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

		// This text is escaped into the request and later searched unescaped, so token offsets
		// refer to the original characters.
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

			// The envelope is turned into UTF-8 bytes before the headers are set, because
			// Content-Length must give the byte count.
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
			// The whole body is written in one call, and close finishes the request.
			out.write( b );
			out.close();


			//read response (get URL of output file).
			//create a DOM representation
			DocumentBuilderFactory dbf =
			DocumentBuilderFactory.newInstance();
			// Parsing stops with an exception on any DOCTYPE in the reply, and that exception
			// becomes an AnalysisEngineProcessException.
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			
			DocumentBuilder db = dbf.newDocumentBuilder();
			// Reading the input stream sends the request; a 4xx or 5xx status throws IOException.
			org.w3c.dom.Document dom = db.parse(httpConn.getInputStream());

			//get the url of the output file 
			Element docEle = dom.getDocumentElement();
			String output = null;
			URL outputURL =null;
			{
				// Each item's first key is compared with output_url, and its first value becomes
				// the result address; a later matching item overwrites an earlier one.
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
						// A result address with any protocol other than http or https is refused
						// with an IOException.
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
			// This offset marks the end of the last matched word; each new word is searched from
			// here.
			int currentPosition = 0;
			String docText = aJCas.getDocumentText();
			boolean newParagraph = false;
			boolean newSentence = false;
			boolean inName = false;
			while ((line = in.readLine()) != null) {
				//handle start and end tags
				if(line.equals("<p>")) {
					p = new Paragraph(aJCas);
					// The begin is corrected by the first word matched after this tag, which the
					// newParagraph flag tracks; sentences use newSentence the same way.
					p.setBegin(currentPosition);
					newParagraph = true;			
				} else if(line.equals("</p>")) {
					// A closing tag ends the span at the current offset, just after the preceding
					// word.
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
						// The type is the text after =, minus its leading quote and trailing quote
						// and bracket: <name type="org"> gives org.
						String type = typeparts[1].substring(1,typeparts[1].length()-2);
						ne.setNetype(type);
					}
				} else if(line.equals("</name>")) {
					inName = false;					
					ne.setEnd(currentPosition);
					ne.addToIndexes(aJCas);
				} else if(!line.startsWith("<")) {
					String[] parts = line.split("\t");
					
					String token = parts[0];
					// A word that contains an underscore is cut at it, so only its first piece is
					// located and annotated.
					if(token.indexOf("_")!=-1) token = token.substring(0,token.indexOf("_"));
					int found = docText.indexOf(token,currentPosition);
					// Unmatched words add no token and leave the offset unchanged, so later words
					// are still found.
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
					// A word matched at 5 with length 3 covers 5 to 8, and the search goes on from
					// 8.
					Token tok = new Token(aJCas);
					tok.setBegin(currentPosition);
					tok.setEnd(currentPosition+token.length());
					tok.addToIndexes(aJCas);

					currentPosition = currentPosition+token.length();
				}
			}
			} finally {
				in.close();
			}

		} catch(Exception e) {
			// All failures are printed and passed on as an AnalysisEngineProcessException.
			// Annotations added before a failure stay in the CAS.
			e.printStackTrace();
			throw new AnalysisEngineProcessException(e);
		}
	}

	/**
	 * Ampersands are escaped before angle brackets so that the &lt; and &gt; produced afterwards
	 * stay intact.
	 */
	private static String escapeXml(String value) {
		if (value == null) return null;
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/**
	 * Reads in into a 256-byte buffer and writes each filled part to out until the end of input,
	 * synchronized on both streams and leaving them open.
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
