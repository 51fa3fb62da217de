/*
 * Gives a JAX-WS client for the WsClient SOAP service. A constructor fixes the WSDL and service
 * name, and getWsClientSoap returns a proxy implementing ChannelInfoClient whose calls go to the
 * WsClientSoap port. The no-argument constructor loads the bundled WSDL and fails at construction
 * if the file cannot be found.
 */
package com.torravio.security.ws.identityprotect;

import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;
import javax.xml.ws.WebServiceException;
import javax.xml.ws.WebServiceFeature;

@WebServiceClient(name = "WsClient",
                  targetNamespace = "http://tempuri.org/",
                  wsdlLocation = "WsClient.wsdl")
public class ChannelInfoService extends Service {

    private final static QName WSCLIENT_QNAME
        = new QName("http://tempuri.org/", "WsClient");

    public ChannelInfoService() {
        super(getWsdlLocation(), WSCLIENT_QNAME);
    }

    public ChannelInfoService(URL wsdlLocation) {
        super(wsdlLocation, WSCLIENT_QNAME);
    }

    /**
     * Lets callers supply another WSDL or service name. The port name requested below stays
     * WsClientSoap.
     */
    public ChannelInfoService(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    @WebEndpoint(name = "WsClientSoap")
    public ChannelInfoClient getWsClientSoap() {
        return super.getPort(new QName("http://tempuri.org/", "WsClientSoap"), ChannelInfoClient.class);
    }

    @WebEndpoint(name = "WsClientSoap")
    public ChannelInfoClient getWsClientSoap(WebServiceFeature ... features) {
        return super.getPort(new QName("http://tempuri.org/", "WsClientSoap"), ChannelInfoClient.class, features);
    }

    private static URL getWsdlLocation() {
        // The WSDL ships with the classes, next to this one.
        URL url = ChannelInfoService.class.getResource("WsClient.wsdl");
        // getResource returns null when the file is absent. Throwing here gives a clear message
        // instead of passing null to the Service constructor.
        if (url == null) {
            throw new WebServiceException("No se pudo encontrar el archivo wsdl en la ruta 'WsClient.wsdl'.");
        }
        return url;
    }
}
