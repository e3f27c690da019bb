/*
 * Builds a SOAP 1.1 IdentifyLanguage request around the given text, posts it to LangIdEndPoint and
 * turns the reply into a language string. getLanguage runs its steps in order (connection,
 * endpoint URL, request body, call, parse), and each step catches its own exceptions, prints the
 * stack trace and carries on with whatever it produced. printSoapMessage serializes the response
 * so it can be reparsed as a plain DOM document, where two XPath queries read the Confidence and
 * Language fields. The result stays "unknown" when the call yields no response, the reply fails to
 * parse, or the confidence is not numeric.
 */
package ro.veldelix.LangID;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPConnection;
import javax.xml.soap.SOAPConnectionFactory;
import javax.xml.soap.SOAPConstants;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFactory;
import javax.xml.soap.SOAPMessage;
import javax.xml.soap.SOAPPart;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Client for a SOAP 1.1 language-identification service at LangIdEndPoint (system property langid.endpoint).
 */
public class LangIDWSRun {
	/**
	 * Read once when the class loads, so setting the langid.endpoint property after that has no
	 * effect here.
	 */
	public static final String LangIdEndPoint = System.getProperty("langid.endpoint", "http://www.langid-service.example/webservices/LangId.asmx");

	public String getLanguage(final String text)
	{
		SOAPConnectionFactory factory = null;

		try 
		{
			factory = SOAPConnectionFactory.newInstance();
		} 
		catch (final UnsupportedOperationException e) 
		{
			e.printStackTrace();
		} 
		catch (final SOAPException e) 
		{
			e.printStackTrace();
		}

		SOAPConnection soapcon = null;

		try 
		{
			soapcon = factory.createConnection();
		} 
		catch (final SOAPException e) 
		{
			e.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		URL endpoint = null;

		try 
		{
			endpoint = new URL(LangIdEndPoint);
		} 
		catch (final MalformedURLException e) 
		{
			e.printStackTrace();
		}

		SOAPMessage request = null;

		try 
		{
			final MessageFactory mfact = MessageFactory.newInstance(SOAPConstants.SOAP_1_1_PROTOCOL);

			request = mfact.createMessage();

			final MimeHeaders reqheads = request.getMimeHeaders();

			// SOAP 1.1 routes the operation by this header, whose value is a quoted URI, hence the
			// escaped quotes.
			reqheads.addHeader("SOAPAction", "\"http://tempuri.org/IdentifyLanguage\"");

			final SOAPPart reqPart = request.getSOAPPart();

			final SOAPEnvelope reqEnv = reqPart.getEnvelope();

			// The xsi and xsd prefixes declared on the envelope let the xsi:type attributes and
			// their xsd:string and xsd:boolean values below resolve.
			reqEnv.addNamespaceDeclaration("xsi", "http://www.w3.org/2001/XMLSchema-instance");
			reqEnv.addNamespaceDeclaration("xsd", "http://www.w3.org/2001/XMLSchema");
			reqEnv.addNamespaceDeclaration("soapenc", "http://schemas.xmlsoap.org/soap/encoding/");
			reqEnv.addNamespaceDeclaration("soap", "http://schemas.xmlsoap.org/soap/envelope/");

			final SOAPBody reqBody = reqEnv.getBody();

			final SOAPFactory fact = SOAPFactory.newInstance(SOAPConstants.SOAP_1_1_PROTOCOL);

			// An empty prefix with a namespace URI places each element, unprefixed, in that
			// namespace.
			final SOAPElement idlangelem = fact.createElement(fact.createName("IdentifyLanguage", "", "http://tempuri.org/"));
			final SOAPElement txtelem = fact.createElement(fact.createName("text", "", "http://tempuri.org/"));
			final SOAPElement modlang = fact.createElement(fact.createName("modern_languages", "", "http://tempuri.org/"));
			final SOAPElement rarelang = fact.createElement(fact.createName("rare_languages", "", "http://tempuri.org/"));

			txtelem.addAttribute(fact.createName("type", "xsi", ""), "xsd:string");
			modlang.addAttribute(fact.createName("type", "xsi", ""), "xsd:boolean");
			rarelang.addAttribute(fact.createName("type", "xsi", ""), "xsd:boolean");

			txtelem.addTextNode(text);
			// Both flags are the same for every call: modern_languages true, rare_languages false.
			modlang.addTextNode("true");
			rarelang.addTextNode("false");

			idlangelem.addChildElement(txtelem);
			idlangelem.addChildElement(modlang);
			idlangelem.addChildElement(rarelang);

			reqBody.addChildElement(idlangelem);
		} 
		catch (final SOAPException e) 
		{
			e.printStackTrace();
		}

		SOAPMessage response = null;

		try 
		{
			response = soapcon.call(request, endpoint);
		}
		catch (final SOAPException e) 
		{
			e.printStackTrace();
		}

		// Kept when the call produced no response or any parsing step below throws.
		String language = "unknown";

		if(response != null)
		{
			// The reply is serialized to text and parsed again so standard XPath can run over a
			// DOM Document.
			final String xmlSoapResponse = printSoapMessage(response);

			try 
			{
				final DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance(); 
				// SOAP responses carry no DTD; refuse them to keep external entities out
				docBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				final DocumentBuilder builder = docBuilderFactory.newDocumentBuilder(); 
				final Document doc = builder.parse(new ByteArrayInputStream(xmlSoapResponse.getBytes())); 

				final XPathFactory xPathfactory = XPathFactory.newInstance();
				final XPath xpath = xPathfactory.newXPath();

				final XPathExpression langexpr = xpath.compile("/Envelope/Body/IdentifyLanguageResponse/IdentifyLanguageResult/Language");
				final XPathExpression confexpr = xpath.compile("/Envelope/Body/IdentifyLanguageResponse/IdentifyLanguageResult/Confidence");

				final String langidconf = confexpr.evaluate(doc);

				// The comparison is strictly greater than 70.0. A confidence of 85.5 returns the
				// Language field, while 70 or 40 returns "uncertain". An empty or non-numeric
				// Confidence throws NumberFormatException and leaves "unknown".
				if(Double.parseDouble(langidconf) > 70.0)
					language = langexpr.evaluate(doc);
				else
					language = "uncertain";
			} 
			catch (final SAXException e) 
			{
				e.printStackTrace();
			} 
			catch (final IOException e) 
			{
				e.printStackTrace();
			} 
			catch (final ParserConfigurationException e) 
			{
				e.printStackTrace();
			} 
			catch (final XPathExpressionException e) 
			{
				e.printStackTrace();
			}
			catch (final NumberFormatException e) 
			{
				e.printStackTrace();
			}
		}

		return language;
	}

	/**
	 * Writes the whole SOAP message into an in-memory buffer, echoes it to standard output and
	 * returns it decoded with the platform default charset. If writing fails, whatever reached the
	 * buffer is returned, possibly an empty string, which then fails to parse in getLanguage and
	 * leaves the result "unknown".
	 */
	private String printSoapMessage(final SOAPMessage message)
	{
		String mXMLString = "";
		final ByteArrayOutputStream out = new ByteArrayOutputStream();

		try 
		{
			message.writeTo(out);
		}
		catch (final SOAPException e) 
		{
			e.printStackTrace();
		} 
		catch (final IOException e) 
		{
			e.printStackTrace();
		}

		mXMLString = new String(out.toByteArray());

		System.out.println(mXMLString);

		return mXMLString;
	}
}
