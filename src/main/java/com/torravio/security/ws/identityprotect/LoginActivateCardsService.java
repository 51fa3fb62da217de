package com.torravio.security.ws.identityprotect;

import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;
import javax.xml.ws.WebServiceException;
import javax.xml.ws.WebServiceFeature;

/**
 * Servicio web con el cliente proxy para conectarse al WsLoginActivateCards.
 * 
 */
@WebServiceClient(name = "WsLoginActivateCards",
				  targetNamespace = "http://tempuri.org/",
				  wsdlLocation = "WsLoginActivateCards.wsdl")
public class LoginActivateCardsService extends Service
{
    /**
     * Both the default and the one-argument constructors use this name, so it must match the
     * service name declared in the WSDL.
     */
    private static final QName WSLOGINACTIVATECARDS_QNAME = new QName("http://tempuri.org/", "WsLoginActivateCards");

    /**
     * Cliente del servicio con el archivo wsdl local.
     */
    public LoginActivateCardsService()
    {
        // The WSDL location is built in a static helper because a call to super must be the first
        // statement in a constructor.
        super(getWsdlLocation(), WSLOGINACTIVATECARDS_QNAME);
    }

    /**
     * Cliente del servicio.
     * 
     * @param wsdlLocation
     *            la URL del archivo wsdl.
     */
    public LoginActivateCardsService(URL wsdlLocation)
    {
        super(wsdlLocation, WSLOGINACTIVATECARDS_QNAME);
    }

    /**
     * Cliente del servicio.
     * 
     * @param wsdlLocation
     *            la URL del archivo wsdl.
     * @param serviceName
     *            el nombre del servicio.
     */
    public LoginActivateCardsService(URL wsdlLocation, QName serviceName)
    {
        super(wsdlLocation, serviceName);
    }

    /**
     * Obtiene el cliente del servicio web.
     * 
     * @return el cliente del servicio.
     */
    @WebEndpoint(name = "WsLoginActivateCardsSoap")
    public LoginActivateCardsClient getClientInstance()
    {
        // The port name must match the SOAP port in the WSDL, or getPort cannot bind the
        // LoginActivateCardsClient interface.
        return super.getPort(new QName("http://tempuri.org/", "WsLoginActivateCardsSoap"),
        					 LoginActivateCardsClient.class);
    }

    /**
     * Obtiene el cliente del servicio web incluyendo las características del servicio especificadas en el parámetro
     * correspondiente.
     * 
     * @param features
     *            la lista de características del servicio web a considerar en el cliente.
     * @return el cliente del servicio.
     */
    @WebEndpoint(name = "WsLoginActivateCardsSoap")
    public LoginActivateCardsClient getClientInstance(WebServiceFeature... features)
    {
        // Features such as addressing or MTOM are applied only to the returned port, not to the
        // whole service.
        return super.getPort(new QName("http://tempuri.org/", "WsLoginActivateCardsSoap"),
        					 LoginActivateCardsClient.class, features);
    }

    /*
     * Obtiene el objeto que representa la dirección del archivo WSDL del servicio web.
     */
    private static URL getWsdlLocation()
    {
        // The WSDL ships with the classes, next to this one.
        URL url = LoginActivateCardsService.class.getResource("WsLoginActivateCards.wsdl");
        if (url == null)
        {
            throw new WebServiceException("No se pudo encontrar el archivo wsdl en la ruta 'WsLoginActivateCards.wsdl'.");
        }
        return url;
    }
}
