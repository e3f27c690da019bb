/*
 * Creates JAX-WS client proxies for the PosTaggerRoWS service. When the class loads, the static
 * block reads the WSDL URL from the uaic.postagger.wsdl system property, or uses a built-in
 * default, and keeps either the parsed URL or the error. The no-URL constructors pass that stored
 * location to Service, and the other constructors take the caller's location instead.
 * getPosTaggerRoWSPort then binds a typed PosTaggerRoWS proxy to the PosTaggerRoWSPort port.
 */
package uaic.webposro;

import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;
import javax.xml.ws.WebServiceException;
import javax.xml.ws.WebServiceFeature;

@WebServiceClient(name = "PosTaggerRoWS", targetNamespace = "http://webPosRo.uaic/", wsdlLocation = "http://nlptools.info.uaic.ro/WebPosRo/PosTaggerRoWS?wsdl")
public class PosTaggerRoWS_Service
    extends Service
{

    private final static URL POSTAGGERROWS_WSDL_LOCATION;
    /**
     * Non-null only when the configured URL failed to parse, and rethrown later by
     * __getWsdlLocation instead of breaking class loading.
     */
    private final static WebServiceException POSTAGGERROWS_EXCEPTION;
    private final static QName POSTAGGERROWS_QNAME = new QName("http://webPosRo.uaic/", "PosTaggerRoWS");

    static {
        URL url = null;
        WebServiceException e = null;
        try {
            // If the property holds text such as a bare host name without a scheme, the URL
            // constructor throws, and the catch records the error while url stays null.
            url = new URL(System.getProperty("uaic.postagger.wsdl", "http://nlptools.info.uaic.ro/WebPosRo/PosTaggerRoWS?wsdl"));
        } catch (MalformedURLException ex) {
            e = new WebServiceException(ex);
        }
        POSTAGGERROWS_WSDL_LOCATION = url;
        POSTAGGERROWS_EXCEPTION = e;
    }

    public PosTaggerRoWS_Service() {
        // Fails here with the stored exception when the static URL could not be built.
        super(__getWsdlLocation(), POSTAGGERROWS_QNAME);
    }

    public PosTaggerRoWS_Service(WebServiceFeature... features) {
        super(__getWsdlLocation(), POSTAGGERROWS_QNAME, features);
    }

    /**
     * Uses the caller's location directly and bypasses any error stored for the default URL.
     */
    public PosTaggerRoWS_Service(URL wsdlLocation) {
        super(wsdlLocation, POSTAGGERROWS_QNAME);
    }

    public PosTaggerRoWS_Service(URL wsdlLocation, WebServiceFeature... features) {
        super(wsdlLocation, POSTAGGERROWS_QNAME, features);
    }

    public PosTaggerRoWS_Service(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    public PosTaggerRoWS_Service(URL wsdlLocation, QName serviceName, WebServiceFeature... features) {
        super(wsdlLocation, serviceName, features);
    }

    /**
     * 
     * @return
     *     returns PosTaggerRoWS
     */
    @WebEndpoint(name = "PosTaggerRoWSPort")
    public PosTaggerRoWS getPosTaggerRoWSPort() {
        return super.getPort(new QName("http://webPosRo.uaic/", "PosTaggerRoWSPort"), PosTaggerRoWS.class);
    }

    /**
     * 
     * @param features
     *     A list of {@link javax.xml.ws.WebServiceFeature} to configure on the proxy.  Supported features not in the <code>features</code> parameter will have their default values.
     * @return
     *     returns PosTaggerRoWS
     */
    @WebEndpoint(name = "PosTaggerRoWSPort")
    public PosTaggerRoWS getPosTaggerRoWSPort(WebServiceFeature... features) {
        // The given features configure only this proxy, and features that are not passed keep
        // their defaults.
        return super.getPort(new QName("http://webPosRo.uaic/", "PosTaggerRoWSPort"), PosTaggerRoWS.class, features);
    }

    /**
     * Rethrows the stored WebServiceException if there is one, and otherwise returns the static
     * WSDL URL.
     */
    private static URL __getWsdlLocation() {
        if (POSTAGGERROWS_EXCEPTION!= null) {
            throw POSTAGGERROWS_EXCEPTION;
        }
        return POSTAGGERROWS_WSDL_LOCATION;
    }


}
