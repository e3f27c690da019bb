/*
 * Sends the CAS document text to a remote morphosyntactic tagging service over SOAP and turns its
 * tab-separated reply into annotations. initialize fixes the service address and language before
 * process runs. process posts the escaped text, reads the first output_url from the XML reply and
 * streams the result file found there. Each group of five fields on a result line yields one
 * FreelingRichToken with base, tag, confidence and shifted offsets, and each blank line closes a
 * Sentence spanning the tokens read since the previous one.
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
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * process keeps its parsing state in local variables, so only serviceUrl and language, both set in
 * initialize, carry over between documents.
 */
public class FreelingMorpho extends JCasAnnotator_ImplBase {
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
    private String serviceUrl = "http://ws04.iula.upf.edu/soaplab2-axis/typed/services/morphosintactic_tagging.freeling_morpho?wsdl";

    @Override
    public void initialize(UimaContext aContext)
            throws ResourceInitializationException {
        super.initialize(aContext);
        // The parameter is optional; when it is absent the address given in the field declaration
        // stays in use.
        if (aContext.getConfigParameterValue("serviceUrl") != null) {
            serviceUrl = (String) aContext.getConfigParameterValue("serviceUrl");
        }
        this.language = (String) aContext.getConfigParameterValue("language");
        // The language parameter is compared case-insensitively with nine accepted codes, and a
        // matched value keeps its case, so "ES" is sent as "ES"; any other value, for example
        // "fr", is replaced by "en".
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
                        "xmlns:fre=\"http://soaplab.org/freeling_morpho\"><soapenv:Header/>")
                .append(
                        "<soapenv:Body><fre:runAndWaitFor><input_direct_data>")
                .append(text == null ? null : text.replace("&", "&amp;")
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

            // The envelope is encoded once, and its byte count rather than its character count
            // goes into Content-Length; a text holding "é" adds two bytes for that one character.
            byte[] b = soapMessage.getBytes("UTF-8");
            httpConn.setRequestProperty("Content-Length", String.valueOf(b.length));
            httpConn.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
            httpConn.setRequestProperty("Connection", "Keep-Alive");
            httpConn.setRequestProperty("Host",	"ws04.iula.upf.edu");
            httpConn.setRequestProperty("SOAPAction", "runAndWaitFor");
            httpConn.setRequestProperty("User-Agent",
                    "Apache-HttpClient/4.1.1 (java 1.6)");
            // The method and the output and input flags are set before getOutputStream, since the
            // connection takes request settings only until it is opened.
            httpConn.setRequestMethod("POST");
            httpConn.setDoOutput(true);
            httpConn.setDoInput(true);
            
            OutputStream out = httpConn.getOutputStream();

            // Closing the stream ends the request body; the reply is read afterwards through
            // getInputStream.
            out.write(b);
            out.close();
            
                DocumentBuilderFactory dbf = DocumentBuilderFactory
                        .newInstance();
                // the response comes from a remote host: no external entities
                dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                DocumentBuilder db = dbf.newDocumentBuilder();
                // The SOAP reply is parsed in full into a DOM before the connection is released
                // with disconnect.
                org.w3c.dom.Document dom = db.parse(httpConn.getInputStream());
                httpConn.disconnect();
                Element docEle = dom.getDocumentElement();
                String output = null;

                URL outputURL = null;

                // The reply carries a link to the result rather than the result itself, and only
                // the first output_url element is used; a reply without one makes the next lines
                // throw a NullPointerException, which the catch block wraps.
                NodeList nl = docEle.getElementsByTagName("output_url");
                System.out.println(new StringBuilder("Number of items: ")
                        .append(nl.getLength()).toString());
                Element el = (Element) nl.item(0);
                outputURL = new URL(el.getTextContent());
                // The link comes from the reply, so only http and https links are opened; any
                // other scheme, such as file, ends processing with an IOException.
                String protocol = outputURL.getProtocol();
                if (!"http".equalsIgnoreCase(protocol)
                        && !"https".equalsIgnoreCase(protocol)) {
                    throw new IOException(new StringBuilder(
                            "Unsupported output URL: ").append(outputURL)
                            .toString());
                }

                // The result file is read as UTF-8 line by line and is closed in the finally block
                // even when parsing fails.
                BufferedReader in = new BufferedReader(new InputStreamReader(
                        outputURL.openStream(), "utf-8"));
                try {
                String line = null;

                // currentPosition is the document offset just past the last token, offset is the
                // running count of newline characters found at sentence boundaries, and sentStart
                // is where the current sentence begins.
                int currentPosition = 0;

                String docText = aJCas.getDocumentText();
                int start = 0;
                int end = 0;
                int offset = 0;
                int sentStart = 0;

                // newSent starts false, so the first sentence keeps sentStart 0 and adds nothing
                // to offset.
                boolean newSent = false;
                while ((line = in.readLine()) != null) {
                    System.out.println(new StringBuilder("Line: ").append(line)
                            .toString());
                    if (line.length() > 0) {
                        // A result line is tab-separated: the word form comes first, then for each
                        // analysis a group of base, tag, confidence, start and end.
                        String[] parts = line.split("\t");

                        // After a blank line, the first token of the next line marks the new
                        // sentence: its first character is searched for from currentPosition, and
                        // each newline up to sentStart is added to offset.
                        if (newSent == true) {
                            System.out.println("Starting a new sentence");
                            String token = parts[0];
                            sentStart = docText.indexOf(token.charAt(0),
                                    currentPosition);
                            System.out.println(new StringBuilder("Snt start")
                                    .append(sentStart).toString());
                            System.out.println(new StringBuilder(
                                    "Current position: ").append(
                                    currentPosition).toString());
                            // Example: with currentPosition 20 and sentStart 23, where characters
                            // 21 and 22 are newlines, offset grows by 2, and later service offsets
                            // move two places right.
                            for (int i = currentPosition; i <= sentStart; i++) {
                                if (docText.charAt(i) == '\n') {
                                    offset++;
                                }
                            }
                            newSent = false;
                        }

                        // i advances only through the pre-increments in the body, five per pass;
                        // for the six fields casas, casa, NCFP000, 0.99, 0, 5, i goes from 0 to 5
                        // and one token is made, while a trailing partial group makes parts[++i]
                        // throw.
                        for (int i = 0; i < parts.length - 1;) {

                            String base = parts[++i];
                            System.out.println(new StringBuilder("Base: ")
                                    .append(base).toString());
                            String tag = parts[++i];
                            System.out.println(new StringBuilder("Tag: ")
                                    .append(tag).toString());
                            FreelingRichToken tok = new FreelingRichToken(aJCas);
                            // Confidence and offsets are parsed as numbers; a malformed value
                            // throws and ends processing through the catch block.
                            double confidence = Double.parseDouble(parts[++i]);
                            start = Integer.parseInt(parts[++i]);
                            end = Integer.parseInt(parts[++i]);
                            // currentPosition stays in document coordinates, just past this token,
                            // so the next sentence search starts after it.
                            currentPosition = end + offset;
                            // Service offsets are shifted by offset: a reported start of 10 with
                            // offset 2 gives a begin of 12.
                            tok.setBegin(start + offset);
                            tok.setEnd(end + offset);
                            tok.setPosString(tag);
                            tok.setBase(base);
                            tok.setConfidence(confidence);

                            tok.addToIndexes(aJCas);
                        }
                    } else {
                        // A blank line closes the sentence from sentStart to the end of the last
                        // token and sets newSent so the next line opens a new one; tokens after
                        // the final blank line get no Sentence.
                        newSent = true;
                        Sentence sent = new Sentence(aJCas);
                        sent.setBegin(sentStart);
                        sent.setEnd(currentPosition);
                        sent.addToIndexes(aJCas);
                    }
                }
                } finally {
                    in.close();
                }


        } catch (Exception e) {
            // Errors are printed and passed on as an AnalysisEngineProcessException. Annotations
            // added before the failure stay in the CAS.
            e.printStackTrace();
            throw new AnalysisEngineProcessException(e);
        }
    }

    /**
     * Copies in to out in 256-byte chunks until read returns -1. It holds both stream monitors,
     * the input's first, and closes neither stream.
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
