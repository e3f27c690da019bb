/*
 * Creates JAX-WS client proxies for the NpChunkerRoWS service. A static initializer resolves the
 * WSDL URL once, from the uaic.npchunker.wsdl system property or a built-in default, and stores
 * either the URL or the parse failure. Constructors without a URL use that stored location, while
 * the others take the caller's URL and, optionally, the service name. getNpChunkerRoWSPort then
 * returns a typed NpChunkerRoWS proxy for the NpChunkerRoWSPort port.
 */
package uaic.webnpchunkerro;

import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;
import javax.xml.ws.WebServiceException;
import javax.xml.ws.WebServiceFeature;

@WebServiceClient(name = "NpChunkerRoWS", targetNamespace = "http://webNpChunkerRo.uaic/", wsdlLocation = "http://nlptools.infoiasi.ro/WebNpChunkerRo/NpChunkerRoWS?wsdl")
public class NpChunkerRoWS_Service
    extends Service
{

    private final static URL NPCHUNKERROWS_WSDL_LOCATION;
    /**
     * Holds the URL parse failure so that class initialization still succeeds and the error
     * surfaces only when a default-location constructor runs.
     */
    private final static WebServiceException NPCHUNKERROWS_EXCEPTION;
    private final static QName NPCHUNKERROWS_QNAME = new QName("http://webNpChunkerRo.uaic/", "NpChunkerRoWS");

    static {
        URL url = null;
        WebServiceException e = null;
        try {
            // A malformed property value, such as one with no protocol, falls into the catch, so
            // exactly one of url and e ends up non-null.
            url = new URL(System.getProperty("uaic.npchunker.wsdl", "http://nlptools.infoiasi.ro/WebNpChunkerRo/NpChunkerRoWS?wsdl"));
        } catch (MalformedURLException ex) {
            e = new WebServiceException(ex);
        }
        NPCHUNKERROWS_WSDL_LOCATION = url;
        NPCHUNKERROWS_EXCEPTION = e;
    }

    public NpChunkerRoWS_Service() {
        // Throws the stored WebServiceException at this point if the WSDL URL could not be parsed.
        super(__getWsdlLocation(), NPCHUNKERROWS_QNAME);
    }

    public NpChunkerRoWS_Service(WebServiceFeature... features) {
        super(__getWsdlLocation(), NPCHUNKERROWS_QNAME, features);
    }

    /**
     * Never reads the static URL or its stored error, so this still works when the system property
     * is malformed.
     */
    public NpChunkerRoWS_Service(URL wsdlLocation) {
        super(wsdlLocation, NPCHUNKERROWS_QNAME);
    }

    public NpChunkerRoWS_Service(URL wsdlLocation, WebServiceFeature... features) {
        super(wsdlLocation, NPCHUNKERROWS_QNAME, features);
    }

    public NpChunkerRoWS_Service(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    public NpChunkerRoWS_Service(URL wsdlLocation, QName serviceName, WebServiceFeature... features) {
        super(wsdlLocation, serviceName, features);
    }

    /**
     * 
     * @return
     *     returns NpChunkerRoWS
     */
    @WebEndpoint(name = "NpChunkerRoWSPort")
    public NpChunkerRoWS getNpChunkerRoWSPort() {
        // Each call asks Service.getPort for a new proxy, and the port QName must match a port
        // declared in the WSDL.
        return super.getPort(new QName("http://webNpChunkerRo.uaic/", "NpChunkerRoWSPort"), NpChunkerRoWS.class);
    }

    /**
     * 
     * @param features
     *     A list of {@link javax.xml.ws.WebServiceFeature} to configure on the proxy.  Supported features not in the <code>features</code> parameter will have their default values.
     * @return
     *     returns NpChunkerRoWS
     */
    @WebEndpoint(name = "NpChunkerRoWSPort")
    public NpChunkerRoWS getNpChunkerRoWSPort(WebServiceFeature... features) {
        return super.getPort(new QName("http://webNpChunkerRo.uaic/", "NpChunkerRoWSPort"), NpChunkerRoWS.class, features);
    }

    /**
     * Returns the resolved WSDL URL, or throws the error saved by the static initializer.
     */
    private static URL __getWsdlLocation() {
        if (NPCHUNKERROWS_EXCEPTION!= null) {
            throw NPCHUNKERROWS_EXCEPTION;
        }
        return NPCHUNKERROWS_WSDL_LOCATION;
    }


}
