package com.torravio.security.ws.identityprotect;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.xml.ws.RequestWrapper;
import javax.xml.ws.ResponseWrapper;

/**
 * JAX-WS port; operation names, actions and the request and response wrapper classes must match
 * the service contract exactly.
 */
@WebService(name = "WsClientSoap", targetNamespace = "http://tempuri.org/")
public interface ChannelInfoClient {

    /**
     * Verifica el estado del canal identificado por <code>iCanal</code> para el cliente
     * <code>sClienteId</code>.
     *
     * @param cliente nombre de usuario del cliente
     * @param canal canal a verificar
     * @return código de estado del canal
     */
    @WebMethod(operationName = "Verifica_Status_Canal", action = "http://tempuri.org/Verifica_Status_Canal")
    @WebResult(name = "Verifica_Status_CanalResult", targetNamespace="http://tempuri.org/")
    @RequestWrapper(localName = "Verifica_Status_Canal", targetNamespace = "http://tempuri.org/",
                    className = "com.torravio.security.ws.identityprotect.VerificaStatusCanal")
    @ResponseWrapper(localName = "Verifica_Status_CanalResponse", targetNamespace = "http://tempuri.org/",
                     className = "com.torravio.security.ws.identityprotect.VerificaStatusCanalResponse")
    int verificaStatusCanal(
            @WebParam(name="sClienteId", targetNamespace="http://tempuri.org/") String cliente,
            @WebParam(name="iCanal", targetNamespace = "http://tempuri.org/") int canal
            );

    /**
     * Busca el número de tokens configurados para el cliente.
     *
     * @param cliente nombre de usuario del cliente
     * @return número de tokens para el cliente
     */
    @WebMethod(operationName = "Buscar_Tokens_Canal", action = "http://tempuri.org/Buscar_Tokens_Canal")
    @WebResult(name = "Buscar_Tokens_CanalResult", targetNamespace="http://tempuri.org/")
    @RequestWrapper(localName = "Buscar_Tokens_Canal", targetNamespace = "http://tempuri.org/",
                    className = "com.torravio.security.ws.identityprotect.BuscarTokensCanal")
    @ResponseWrapper(localName = "Buscar_Tokens_CanalResponse", targetNamespace = "http://tempuri.org/",
                     className = "com.torravio.security.ws.identityprotect.BuscarTokensCanalResponse")
    int buscarTokensCanal(@WebParam(name="sClienteId", targetNamespace="http://tempuri.org/") String cliente);


}
