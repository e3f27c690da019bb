/*
 * Sends the CAS document text in a SOAP request to a remote tokenization service, reads output_url
 * from the XML reply and downloads that URL, one token per line. Each token's span comes from
 * searching the document text itself, not from service offsets, starting where the previous token
 * ended. initialize must run first to set the language and service address used by process.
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
import org.ixnomex.shared.syntactic.Token;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class FreelingTokenizer extends JCasAnnotator_ImplBase {

    private String opts[] = new String[2]; 
    private String options = null;
    private String probFile = null;
    private String v = null;
    private String base = null;
    private String morphString = null;
    private StringBuffer buf = null;
    private String morphology, tokenMorph, posString;
    private int begin = 0; 
    private int end = 0;
    private int currentIndex, pos_begin, pos_end;
    private String language = null;
    // the service address; the parameter serviceUrl points it elsewhere (e.g. at the local stand-in)
    private String serviceUrl = "http://ws04.iula.upf.edu/soaplab2-axis/typed/services/tokenization.freeling3_tokenizer?wsdl";
    

    @Override
    public void initialize(UimaContext aContext) throws ResourceInitializationException {
        super.initialize(aContext);
        // The default address is replaced only when serviceUrl is set.
        if (aContext.getConfigParameterValue("serviceUrl") != null) {
            serviceUrl = (String) aContext.getConfigParameterValue("serviceUrl");
        }
        language = (String) aContext.getConfigParameterValue("language");
         // Codes are checked ignoring case, and an unknown one such as "de" is sent as "en".
         if (!language.equalsIgnoreCase("es") && !language.equalsIgnoreCase("ca") && !language.equalsIgnoreCase("en")
            && !language.equalsIgnoreCase("ast") && !language.equalsIgnoreCase("cy") && !language.equalsIgnoreCase("gl")
	      && !language.equalsIgnoreCase("it") && !language.equalsIgnoreCase("ru") && !language.equalsIgnoreCase("pt") ) {
            language = "en";
        }
    }

    @Override
    public void process(JCas aJCas) throws AnalysisEngineProcessException {
        String text = aJCas.getDocumentText();
        // Escape XML markup so the document text cannot break the SOAP envelope
        String escapedText = text == null ? null
                : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");

        // language is the only other value in the envelope, and initialize limits it to the nine
        // codes or "en", so it needs no escaping.
        String soapMessage = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " xmlns:fre=\"http://soaplab.org/freeling3_tokenizer\">"
                + "<soapenv:Header/>"
                + "<soapenv:Body>"
                + "<fre:runAndWaitFor>"
                + "<input_direct_data>"
                + escapedText
                + "</input_direct_data>"
                + "<language>" + language + "</language>"
                + "</fre:runAndWaitFor>"
                + "</soapenv:Body>"
                + "</soapenv:Envelope>";

        System.out.println("Soap message:" + soapMessage);

        try {
            URL url = new URL(serviceUrl);
            URLConnection connection = url.openConnection();
            HttpURLConnection httpConn = (HttpURLConnection) connection;
            // The body is encoded once so Content-Length gives its byte count, not its character
            // count.
            byte[] b = soapMessage.getBytes("UTF-8");
            httpConn.setRequestProperty("Content-Length", String.valueOf(b.length));
            httpConn.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
            httpConn.setRequestProperty("Connection", "Keep-Alive");
            httpConn.setRequestProperty("Host", "ws04.iula.upf.edu");
            httpConn.setRequestProperty("SOAPAction", "runAndWaitFor");
            httpConn.setRequestProperty("User-Agent", "Apache-HttpClient/4.1.1 (java 1.6)");
            httpConn.setRequestMethod("POST");
            httpConn.setDoOutput(true);
            httpConn.setDoInput(true);
            OutputStream out = httpConn.getOutputStream();
            // The finally closes the request stream even if the write fails.
            try {
                out.write(b);
            } finally {
                out.close();
            }

            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // The parser throws on any reply carrying a DOCTYPE declaration, so no DTD is
            // processed.
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            DocumentBuilder db = dbf.newDocumentBuilder();
            org.w3c.dom.Document dom;
            try {
                // disconnect runs in finally, so the connection is released even when the reply is
                // not well-formed XML.
                dom = db.parse(httpConn.getInputStream());
            } finally {
                httpConn.disconnect();
            }
            Element docEle = dom.getDocumentElement();
            
            // Extract the output path
            String output = null;
            URL outputURL = null;
            
            NodeList nl = docEle.getElementsByTagName("output_url");

            System.out.println("Number of items: " + nl.getLength());

            // Only the first output_url is used; a reply without one gives null here and a
            // NullPointerException on the next line, wrapped by the catch below.
            Element el = (Element) nl.item(0);
            outputURL = new URL(el.getTextContent());
            String protocol = outputURL.getProtocol();
            // Only http and https results are fetched; any other protocol throws an IOException
            // before a connection is opened.
            if (!"http".equalsIgnoreCase(protocol) && !"https".equalsIgnoreCase(protocol)) {
                throw new IOException("Unsupported output URL protocol: " + protocol);
            }
            BufferedReader in = new BufferedReader(new InputStreamReader(outputURL.openStream(), "utf-8"));
            String line = null;
            // Search start in the document text; it only moves forward, so tokens are placed in
            // order.
            int currentPosition = 0;
            String docText = aJCas.getDocumentText();
          
            try {
            while ((line = in.readLine()) != null) { //Exit if it is the last line                     
                    String token = line.trim();
                    // The line, less surrounding whitespace, is matched exactly, so it must keep the
                    // document's characters. Each search starts after the previous token, so in
                    // "a a" the second "a" is placed at 2..3.
                    int found = docText.indexOf(token, currentPosition);
                    // A token not found after currentPosition is skipped and the search point
                    // stays put. A blank line trims to "", which indexOf finds at currentPosition
                    // itself, so it adds a zero-length Token there.
                    if (found == -1) continue;
                    currentPosition = found;
                    Token tok = new Token(aJCas);
                    tok.setBegin(currentPosition);
                    tok.setEnd(currentPosition + token.length());
                    tok.addToIndexes(aJCas);
                    // Moving past the token stops the next search from matching inside it.
                    currentPosition = currentPosition + token.length();                    
                }
            } finally {
                // The reader is closed even when adding a token throws.
                in.close();
            }
        } catch (Exception e) {
            // Every failure is printed and passed on as an AnalysisEngineProcessException. Tokens
            // added before the failure stay in the CAS.
            e.printStackTrace();
            throw new AnalysisEngineProcessException(e);
        }


    }

    /**
     * Copies 256-byte blocks until read returns -1 and closes neither stream; the nested locks on
     * in and out hold for the whole copy.
     */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        synchronized (in) {
            synchronized (out) {
                byte[] buffer = new byte[256];
                while (true) {
                    int bytesRead = in.read(buffer);
                    if (bytesRead == -1) {
                        break;
                    }
                    out.write(buffer, 0, bytesRead);
                }
            }
        }
    }
}
