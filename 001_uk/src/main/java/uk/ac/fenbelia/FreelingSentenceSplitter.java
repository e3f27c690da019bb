/*
 * Splits the CAS document text into sentences through a remote sentence-splitting service reached
 * over SOAP. initialize sets the service address and language. process posts the escaped text,
 * follows the output_url in the XML reply and reads the result one token per line, with blank
 * lines between sentences. Tokens are matched back to the document text to recover character
 * offsets, and each blank line adds a Sentence covering the tokens matched since the last one.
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
import org.ixnomex.shared.syntactic.Sentence;
import org.ixnomex.shared.syntactic.Token;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Parsing state lives in local variables of process; only serviceUrl and language carry over
 * between documents, both set in initialize.
 */
public class FreelingSentenceSplitter extends JCasAnnotator_ImplBase {

    private String[] opts = new String[2];

    private String options = null;

    private String probFile = null;

    private String v = null;

    private String base = null;

    private String morphString = null;

    private StringBuffer buf = null;

    private String morphology;

    private String tokenMorph;

    private String posString;

    private int begin = 0;

    private int end = 0;

    private int currentIndex;

    private int pos_begin;

    private int pos_end;

    private String language = null;

    // the service address; the parameter serviceUrl points it elsewhere (e.g. at the local stand-in)
    private String serviceUrl = "http://ws04.iula.upf.edu/soaplab2-axis/typed/services/segmentation.freeling_sentence_splitter?wsdl";

    @Override
    public void initialize(UimaContext aContext)
            throws ResourceInitializationException {
        super.initialize(aContext);
        // The parameter is optional; without it the address in the field declaration is used.
        if (aContext.getConfigParameterValue("serviceUrl") != null) {
            serviceUrl = (String) aContext.getConfigParameterValue("serviceUrl");
        }
        this.language = (String) aContext.getConfigParameterValue("language");
        // Codes outside the nine listed, compared case-insensitively, fall back to "en"; accepted
        // codes are sent with their original case.
        if (!this.language.equalsIgnoreCase("es")
                && !this.language.equalsIgnoreCase("ca")
                && !this.language.equalsIgnoreCase("en")
                && !this.language.equalsIgnoreCase("ast")
                && !this.language.equalsIgnoreCase("cy")
                && !this.language.equalsIgnoreCase("gl")
                && !this.language.equalsIgnoreCase("it")
                && !this.language.equalsIgnoreCase("ru")
                && !this.language.equalsIgnoreCase("pt")) {
            this.language = "en";

        }
    }

    public void process(JCas aJCas) throws AnalysisEngineProcessException {
        String text = aJCas.getDocumentText();

        // the document text is escaped so it cannot break the SOAP envelope
        String soapMessage = new StringBuilder(
                "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" ")
                .append(
                        "xmlns:fre=\"http://soaplab.org/freeling_sentence_splitter\"><soapenv:Header/>")
                .append(
                        "<soapenv:Body><fre:runAndWaitFor><input_direct_data>").append(
                        text == null ? null : text.replace("&", "&amp;")
                                .replace("<", "&lt;").replace(">", "&gt;")).append(
                        "</input_direct_data><language>").append(language)
                .append("</language>").append("</fre:runAndWaitFor>").append(
                        "</soapenv:Body>").append("</soapenv:Envelope>")
                .toString();
        System.out.println(new StringBuilder("Soap message:").append(
                soapMessage).toString());

        try {
            URL url = new URL(serviceUrl);

            URLConnection connection = url.openConnection();
            HttpURLConnection httpConn = (HttpURLConnection) connection;

            // Content-Length is the UTF-8 byte count of the envelope, which is larger than the
            // character count for non-ASCII text.
            byte[] b = soapMessage.getBytes("UTF-8");
            httpConn.setRequestProperty("Content-Length", String.valueOf(b.length));
            httpConn.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
            httpConn.setRequestProperty("Connection", "Keep-Alive");
            httpConn.setRequestProperty("Host","ws04.iula.upf.edu");
            httpConn.setRequestProperty("SOAPAction", "runAndWaitFor");
            httpConn.setRequestProperty("User-Agent",
                    "Apache-HttpClient/4.1.1 (java 1.6)");
            // The method and stream flags are set before getOutputStream opens the connection.
            httpConn.setRequestMethod("POST");
            httpConn.setDoOutput(true);
            httpConn.setDoInput(true);

            OutputStream out = httpConn.getOutputStream();

            // Closing the output stream ends the request; the reply is then parsed in full before
            // disconnect.
            out.write(b);
            out.close();
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // the response comes from a remote host: no external entities
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            DocumentBuilder db = dbf.newDocumentBuilder();
            org.w3c.dom.Document dom = db.parse(httpConn.getInputStream());
            httpConn.disconnect();
            Element docEle = dom.getDocumentElement();
            String output = null;

            URL outputURL = null;

            // The reply names a result file through output_url, and only the first such element is
            // read; if none exists, the null element makes a following line throw, which the catch
            // block wraps.
            NodeList nl = docEle.getElementsByTagName("output_url");
            System.out.println(new StringBuilder("Number of items: ").append(
                    nl.getLength()).toString());
            Element el = (Element) nl.item(0);
            outputURL = new URL(el.getTextContent());
            // Only http and https links from the reply are opened; other schemes stop processing
            // with an IOException.
            String protocol = outputURL.getProtocol();
            if (!"http".equalsIgnoreCase(protocol)
                    && !"https".equalsIgnoreCase(protocol)) {
                throw new IOException(new StringBuilder(
                        "Unsupported output URL: ").append(outputURL)
                        .toString());
            }

            // The result is read as UTF-8, and the reader is closed in the finally block.
            BufferedReader in = new BufferedReader(new InputStreamReader(
                    outputURL.openStream(), "utf-8"));
            String line = null;

            // currentPosition is the document offset just past the last matched token, and it only
            // moves forward.
            int currentPosition = 0;

            int sentenceStart = 0;
            String docText = aJCas.getDocumentText();
            // inSent tells whether sentenceStart already holds the start of the current sentence.
            boolean inSent = false;
            try {
            while ((line = in.readLine()) != null) {
                if (line.length() > 0) {
                    String token = line.trim();

                    // Tokens, less surrounding whitespace, are located by searching the document
                    // text from the end of the previous token, so they must appear verbatim and in
                    // order.
                    int found = docText.indexOf(token, currentPosition);
                    // A token missing from the rest of the text is skipped without moving
                    // currentPosition, so it neither opens a sentence nor shifts later matches.
                    if (found == -1) continue;
                    currentPosition = found;
                    // The first matched token in the document or after a blank line fixes the
                    // sentence start.
                    if (inSent == false) {
                        sentenceStart = currentPosition;
                        inSent = true;
                    }
                    Token tok = new Token(aJCas);
                    // Example: in "Hi there." the tokens Hi, there and . are found at 0, 3 and 8,
                    // which leaves currentPosition at 2, 8 and 9.
                    currentPosition += token.length();

                } else {
                    // A blank line closes a Sentence from sentenceStart to currentPosition, so the
                    // example above gives the span 0 to 9. A second blank line in a row adds
                    // another Sentence with the same span, and tokens after the last blank line
                    // get none.
                    Sentence sent = new Sentence(aJCas);
                    sent.setBegin(sentenceStart);
                    sent.setEnd(currentPosition);
                    sent.addToIndexes(aJCas);
                    inSent = false;
                }
            }
            } finally {
                in.close();
            }


        } catch (Exception e) {
            // Errors are printed and passed on as an AnalysisEngineProcessException. Sentences
            // added before a failure remain in the CAS.
            e.printStackTrace();
            throw new AnalysisEngineProcessException(e);
        }
    }

    /**
     * Copies in to out in 256-byte chunks until read returns -1. It holds the input's monitor,
     * then the output's, and closes neither stream.
     */
    public static void copy(InputStream in, OutputStream out)
            throws IOException {
        synchronized (in) {
            synchronized (out) {
                byte[] buffer = new byte[256];
                while (true) {
                    int bytesRead = in.read(buffer);
                    if (bytesRead == -1)
                        break;
                    out.write(buffer, 0, bytesRead);
                }
            }
        }
    }

}
