// Stand-in for the Identity Protect web services: the channel service (WsClient).
package com.torravio.standin.identityprotect;

import javax.jws.WebService;
import javax.xml.ws.WebServiceException;

import com.torravio.security.ws.identityprotect.ChannelInfoClient;

@WebService(endpointInterface = "com.torravio.security.ws.identityprotect.ChannelInfoClient",
        serviceName = "WsClient", portName = "WsClientSoap", targetNamespace = "http://tempuri.org/")
public class ChannelInfoStandIn implements ChannelInfoClient {

    /** 1 when the card was requested on that channel, 0 otherwise; a fault for an unknown client. */
    @Override
    public int verificaStatusCanal(String cliente, int canal) {
        Cliente registrado = Cliente.buscar(cliente);
        if (registrado == null) {
            throw new WebServiceException("El cliente " + cliente + " no está registrado.");
        }
        return registrado.canales.contains(canal) ? 1 : 0;
    }

    /** The client's number of tokens, 0 for an unknown client. */
    @Override
    public int buscarTokensCanal(String cliente) {
        Cliente registrado = Cliente.buscar(cliente);
        return registrado == null ? 0 : registrado.tokens;
    }
}
