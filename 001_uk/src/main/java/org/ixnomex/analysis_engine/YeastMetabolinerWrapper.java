/*
 * Posts each document's text to a web service and turns the METABOLITE elements in its XML reply
 * into Metabolite annotations. initialize builds the service URL once, and process opens a new
 * connection for every document. The reply is streamed through a StAX reader. On each matching
 * element, sid and eid set the offsets, and prob becomes AnnotationMetadata confidence. I/O and
 * XML errors are rethrown as AnalysisEngineProcessException, so a failed call fails the document.
 */
package org.ixnomex.analysis_engine;

import d.D;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.apache.uima.UimaContext;
import org.apache.uima.analysis_component.JCasAnnotator_ImplBase;
import org.apache.uima.analysis_engine.AnalysisEngineProcessException;
import org.apache.uima.jcas.JCas;
import org.apache.uima.resource.ResourceInitializationException;
import org.ixnomex.shared.AnnotationMetadata;
import org.ixnomex.shared.semantic.NamedEntity;
import org.ixnomex.shared.semantic.bio.Metabolite;

public class YeastMetabolinerWrapper extends JCasAnnotator_ImplBase {
	public static final String PARAM_SERVICE_URL = "ServiceURL";
	/**
	 * Built once in initialize and reused; each process call opens its own connection from it.
	 */
	private URL url;

	@Override
	public void initialize(UimaContext aContext) throws ResourceInitializationException {
		super.initialize(aContext);
		try {
			// The service address is a parameter; unset, it keeps the old address.
			String serviceUrl = (String) aContext.getConfigParameterValue(PARAM_SERVICE_URL);
			url = new URL(serviceUrl != null ? serviceUrl
					: "http://metaboliner.example/metaboliner/yeast_metaboliner_demo.cgi");
		} catch (MalformedURLException e) {
			throw new ResourceInitializationException(e);
		}
	}

	@Override
	public void process(JCas aJCas) throws AnalysisEngineProcessException {
		try {
			URLConnection con = url.openConnection();
			// Enabling output turns the request into a POST whose body is the form data written
			// next.
			con.setDoOutput(true);
			PrintStream out = new PrintStream(con.getOutputStream());
			// the document text is form-encoded so that '&', '=', '+' and '%' survive the request
			String params = "SubscriptionID=test&Input=" + URLEncoder.encode(String.valueOf(aJCas.getDocumentText()), "UTF-8");
			out.print(params);
			// The request body is closed before the reply is read.
			out.close();
			XMLInputFactory factory = XMLInputFactory.newInstance();
			// Turning off external entities keeps the parser from resolving entity references in
			// the reply against outside sources.
			factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
			StringBuilder sb = new StringBuilder();
			InputStream in = con.getInputStream();
			// The inner try closes the reply stream even when parsing throws.
			try {
			XMLStreamReader rdr = factory.createXMLStreamReader(in);
			// Realizar la lectura del IOSTREAM con el rdr
			while (rdr.hasNext()) {
				// The current event is examined before next advances it, so the first event is
				// checked and the final one, returned by the last next, is not.
				int ev = rdr.getEventType();
				if (ev == XMLStreamConstants.START_ELEMENT) {
					// Por cada elemento que se lea, se verifica si es necesario
					// para el filtro en cuestion
					QName name = rdr.getName();
					System.out.println("Name: " + name);
					// The QName string includes any namespace in braces, so the suffix test
					// matches METABOLITE elements in any namespace.
					if (name.toString().endsWith("METABOLITE")) {
						// create annotation
						NamedEntity ne = new Metabolite(aJCas);
						// The entity is indexed once its offsets are set, and only if it spans
						// text. A non-numeric value throws
						// NumberFormatException, which is not caught here.
						// set begin-end
						for (int i = 0; i < rdr.getAttributeCount(); i++) {
							String attributeLocalName = rdr.getAttributeLocalName(i);
							if(D.d) System.out.println("attributeLocalName = " + attributeLocalName + " " + Thread.currentThread().getStackTrace()[1]);
							if(D.d) System.out.println("reader.getAttributeValue(i) = " + rdr.getAttributeValue(i) + " " + Thread.currentThread().getStackTrace()[1]);
							if (attributeLocalName != null) {
								if (attributeLocalName.equals("sid")) {
									// sid and eid are used unchanged as character offsets into the
									// document text.
									int begin = Integer.parseInt(rdr.getAttributeValue(i));
									ne.setBegin(begin);
								} else if (attributeLocalName.equals("eid")) {
									int end = Integer.parseInt(rdr.getAttributeValue(i));
									ne.setEnd(end);
								} else if (attributeLocalName.equals("prob")) {
									float prob = Float.parseFloat(rdr.getAttributeValue(i));
									AnnotationMetadata am = new AnnotationMetadata(aJCas);
									// The metadata is indexed when it is created, before the span
									// check below decides whether the entity is indexed.
									am.addToIndexes();
									am.setConfidence(prob);
									ne.setMetadata(am);
								}
							}
						}
						// An element with no sid or eid leaves begin and end at 0, so it fails
						// this test and is not indexed.
						if (ne.getEnd() > ne.getBegin()) {
							ne.addToIndexes();
						}
					}

				}
				rdr.next();
			}
			rdr.close();
			} finally {
				in.close();
			}
		} catch (IOException e) {
			// Connection, write and read failures all surface here with the cause attached.
			throw new AnalysisEngineProcessException(e);
		} catch (XMLStreamException e) {
			throw new AnalysisEngineProcessException(e);
		}
	}
}
