/*
 * Declares the SOAP operations of the card and coordinate service as a JAX-WS endpoint interface;
 * the runtime builds a proxy that turns each Java call into one SOAP request. Each method names
 * its wire operation, SOAP action, request wrapper and response wrapper classes in annotations, so
 * the runtime packs the arguments into the request wrapper and returns only the named result
 * element from the response wrapper. Callers get an instance from
 * LoginActivateCardsService.getClientInstance and may cast it to BindingProvider to change the
 * endpoint address. Operations that report a status return nested Result objects, while the string
 * and byte operations return plain values.
 */
package com.torravio.security.ws.identityprotect;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.xml.ws.RequestWrapper;
import javax.xml.ws.ResponseWrapper;

/**
 * The wire name comes from operationName and the WebParam names, not from the Java identifiers. A
 * Java method can therefore be renamed without changing the request, but editing an annotation
 * changes the XML that is sent. For example, the Java parameter ipClient is sent as the element
 * "IpClient". Parameter names and order must stay in step with the request wrapper class named in
 * each RequestWrapper, and each className must point to an existing class, or the runtime cannot
 * build the request.
 */
@WebService(name = "WsLoginActivateCardsSoap", targetNamespace = "http://tempuri.org/")
public interface LoginActivateCardsClient {

	/**
	 *
	 * @param sClienteId
	 * @param iCanal
	 * @param sIdioma
	 * @return returns
	 * com.torravio.security.ws.identityprotect.BuscarCoordenadasActivacionResponse.
	 *         BuscarCoordenadasActivacionResult
	 */
	@WebMethod(operationName = "Buscar_Coordenadas_Activacion", action = "http://tempuri.org/Buscar_Coordenadas_Activacion")
	@WebResult(name = "Buscar_Coordenadas_ActivacionResult", targetNamespace = "http://tempuri.org/")
	@RequestWrapper(localName = "Buscar_Coordenadas_Activacion", targetNamespace = "http://tempuri.org/", className = "com.torravio.security.ws.identityprotect.BuscarCoordenadasActivacion")
	@ResponseWrapper(localName = "Buscar_Coordenadas_ActivacionResponse", targetNamespace = "http://tempuri.org/", className = "com.torravio.security.ws.identityprotect.BuscarCoordenadasActivacionResponse")
	public BuscarCoordenadasActivacionResponse.BuscarCoordenadasActivacionResult buscarCoordenadasActivacion(
			@WebParam(name = "sClienteId", targetNamespace = "http://tempuri.org/") String sClienteId,
			@WebParam(name = "iCanal", targetNamespace = "http://tempuri.org/") int iCanal,
			@WebParam(name = "sIdioma", targetNamespace = "http://tempuri.org/") String sIdioma);

	/**
	 *
	 * @param sClienteId
	 * @param iCanal
	 * @param sIdioma
	 * @return returns
	 * com.torravio.security.ws.identityprotect.BuscarCoordenadasTransaccionResponse.BuscarCoordenadasTransaccionResult
	 */
	@WebMethod(operationName = "Buscar_Coordenadas_Transaccion", action = "http://tempuri.org/Buscar_Coordenadas_Transaccion")
	@WebResult(name = "Buscar_Coordenadas_TransaccionResult", targetNamespace = "http://tempuri.org/")
	@RequestWrapper(localName = "Buscar_Coordenadas_Transaccion", targetNamespace = "http://tempuri.org/", className = "com.torravio.security.ws.identityprotect.BuscarCoordenadasTransaccion")
	@ResponseWrapper(localName = "Buscar_Coordenadas_TransaccionResponse", targetNamespace = "http://tempuri.org/", className = "com.torravio.security.ws.identityprotect.BuscarCoordenadasTransaccionResponse")
	public BuscarCoordenadasTransaccionResponse.BuscarCoordenadasTransaccionResult buscarCoordenadasTransaccion(
			@WebParam(name = "sClienteId", targetNamespace = "http://tempuri.org/") String sClienteId,
			@WebParam(name = "iCanal", targetNamespace = "http://tempuri.org/") int iCanal,
			@WebParam(name = "sIdioma", targetNamespace = "http://tempuri.org/") String sIdioma);

	/**
	 *
	 * @param sCadena
	 * @return returns java.lang.String
	 */
	@WebMethod(operationName = "DesEncriptarCadenaConexion", action = "http://tempuri.org/DesEncriptarCadenaConexion")
	@WebResult(name = "DesEncriptarCadenaConexionResult", targetNamespace = "http://tempuri.org/")
	@RequestWrapper(localName = "DesEncriptarCadenaConexion", targetNamespace = "http://tempuri.org/", className = "com.torravio.security.ws.identityprotect.DesEncriptarCadenaConexion")
	@ResponseWrapper(localName = "DesEncriptarCadenaConexionResponse", targetNamespace = "http://tempuri.org/", className = "com.torravio.security.ws.identityprotect.DesEncriptarCadenaConexionResponse")
	public String desEncriptarCadenaConexion(
			@WebParam(name = "sCadena", targetNamespace = "http://tempuri.org/") String sCadena);

	/**
	 *
	 * @param sCadena
	 * @return returns java.lang.String
	 */
	@WebMethod(operationName = "EncriptarCadenaConexion", action = "http://tempuri.org/EncriptarCadenaConexion")
	@WebResult(name = "EncriptarCadenaConexionResult", targetNamespace = "http://tempuri.org/")
	@RequestWrapper(localName = "EncriptarCadenaConexion", targetNamespace = "http://tempuri.org/", className = "com.torravio.security.ws.identityprotect.EncriptarCadenaConexion")
	@ResponseWrapper(localName = "EncriptarCadenaConexionResponse", targetNamespace = "http://tempuri.org/", className = "com.torravio.security.ws.identityprotect.EncriptarCadenaConexionResponse")
	public String encriptarCadenaConexion(
			@WebParam(name = "sCadena", targetNamespace = "http://tempuri.org/") String sCadena);

	/**
	 *
	 * @param sClienteId
	 * @param iSerial
	 * @return returns byte[]
	 */
	@WebMethod(operationName = "Mostrar_Tarjeta", action = "http://tempuri.org/Mostrar_Tarjeta")
	@WebResult(name = "Mostrar_TarjetaResult", targetNamespace = "http://tempuri.org/")
	@RequestWrapper(localName = "Mostrar_Tarjeta", targetNamespace = "http://tempuri.org/", className = "com.torravio.security.ws.identityprotect.MostrarTarjeta")
	@ResponseWrapper(localName = "Mostrar_TarjetaResponse", targetNamespace = "http://tempuri.org/", className = "com.torravio.security.ws.identityprotect.MostrarTarjetaResponse")
	public byte[] mostrarTarjeta(
			@WebParam(name = "sClienteId", targetNamespace = "http://tempuri.org/") String sClienteId,
			@WebParam(name = "iSerial", targetNamespace = "http://tempuri.org/") int iSerial);

	/**
	 *
	 * @param sClienteId
	 * @param iSerial
	 * @return returns java.lang.String
	 */
	@WebMethod(operationName = "Mostrar_TarjetaString", action = "http://tempuri.org/Mostrar_TarjetaString")
	@WebResult(name = "Mostrar_TarjetaStringResult", targetNamespace = "http://tempuri.org/")
	@RequestWrapper(localName = "Mostrar_TarjetaString", targetNamespace = "http://tempuri.org/", className = "com.torravio.security.ws.identityprotect.MostrarTarjetaString")
	@ResponseWrapper(localName = "Mostrar_TarjetaStringResponse", targetNamespace = "http://tempuri.org/", className = "com.torravio.security.ws.identityprotect.MostrarTarjetaStringResponse")
	public String mostrarTarjetaString(
			@WebParam(name = "sClienteId", targetNamespace = "http://tempuri.org/") String sClienteId,
			@WebParam(name = "iSerial", targetNamespace = "http://tempuri.org/") int iSerial);

	/**
	 *
	 * @param sCliente
	 * @param sIdioma
	 * @param sToken1
	 * @param sValorToken1
	 * @param sToken2
	 * @param sValorToken2
	 * @param sToken3
	 * @param sValorToken3
	 * @param iCanal
	 * @param ipClient
	 * @return returns
	 * com.torravio.security.ws.identityprotect.RealizarActivacionResponse
	 *         .RealizarActivacionResult
	 */
	@WebMethod(operationName = "Realizar_Activacion", action = "http://tempuri.org/Realizar_Activacion")
	@WebResult(name = "Realizar_ActivacionResult", targetNamespace = "http://tempuri.org/")
	@RequestWrapper(localName = "Realizar_Activacion", targetNamespace = "http://tempuri.org/", className = "com.torravio.security.ws.identityprotect.RealizarActivacion")
	@ResponseWrapper(localName = "Realizar_ActivacionResponse", targetNamespace = "http://tempuri.org/", className = "com.torravio.security.ws.identityprotect.RealizarActivacionResponse")
	public RealizarActivacionResponse.RealizarActivacionResult realizarActivacion(
			@WebParam(name = "sCliente", targetNamespace = "http://tempuri.org/") String sCliente,
			@WebParam(name = "sIdioma", targetNamespace = "http://tempuri.org/") String sIdioma,
			@WebParam(name = "sToken1", targetNamespace = "http://tempuri.org/") String sToken1,
			@WebParam(name = "sValorToken1", targetNamespace = "http://tempuri.org/") String sValorToken1,
			@WebParam(name = "sToken2", targetNamespace = "http://tempuri.org/") String sToken2,
			@WebParam(name = "sValorToken2", targetNamespace = "http://tempuri.org/") String sValorToken2,
			@WebParam(name = "sToken3", targetNamespace = "http://tempuri.org/") String sToken3,
			@WebParam(name = "sValorToken3", targetNamespace = "http://tempuri.org/") String sValorToken3,
			@WebParam(name = "iCanal", targetNamespace = "http://tempuri.org/") int iCanal,
			@WebParam(name = "IpClient", targetNamespace = "http://tempuri.org/") String ipClient);

	/**
	 *
	 * @param sClienteId
	 * @param sAutoCreacion
	 * @param sAutoActivacion
	 * @param iCanal
	 * @param sIdioma
	 * @param iToken
	 * @param ipClient
	 * @return returns
	 * com.torravio.security.ws.identityprotect.SolicitarTarjetaResponse
	 *         .SolicitarTarjetaResult
	 */
	@WebMethod(operationName = "Solicitar_Tarjeta", action = "http://tempuri.org/Solicitar_Tarjeta")
	@WebResult(name = "Solicitar_TarjetaResult", targetNamespace = "http://tempuri.org/")
	@RequestWrapper(localName = "Solicitar_Tarjeta", targetNamespace = "http://tempuri.org/", className = "com.torravio.security.ws.identityprotect.SolicitarTarjeta")
	@ResponseWrapper(localName = "Solicitar_TarjetaResponse", targetNamespace = "http://tempuri.org/", className = "com.torravio.security.ws.identityprotect.SolicitarTarjetaResponse")
	public SolicitarTarjetaResponse.SolicitarTarjetaResult solicitarTarjeta(
			@WebParam(name = "sClienteId", targetNamespace = "http://tempuri.org/") String sClienteId,
			@WebParam(name = "sAutoCreacion", targetNamespace = "http://tempuri.org/") String sAutoCreacion,
			@WebParam(name = "sAutoActivacion", targetNamespace = "http://tempuri.org/") String sAutoActivacion,
			@WebParam(name = "iCanal", targetNamespace = "http://tempuri.org/") int iCanal,
			@WebParam(name = "sIdioma", targetNamespace = "http://tempuri.org/") String sIdioma,
			@WebParam(name = "iToken", targetNamespace = "http://tempuri.org/") int iToken,
			@WebParam(name = "IpClient", targetNamespace = "http://tempuri.org/") String ipClient);

	/**
	 *
	 * @param sCliente
	 * @param sIdioma
	 * @param sToken1
	 * @param sValorToken1
	 * @param sToken2
	 * @param sValorToken2
	 * @param sToken3
	 * @param sValorToken3
	 * @param iCanal
	 * @param ipClient
	 * @return returns
	 * com.torravio.security.ws.identityprotect.ValidarTransaccionResponse
	 *         .ValidarTransaccionResult
	 */
	@WebMethod(operationName = "Validar_Transaccion", action = "http://tempuri.org/Validar_Transaccion")
	@WebResult(name = "Validar_TransaccionResult", targetNamespace = "http://tempuri.org/")
	@RequestWrapper(localName = "Validar_Transaccion", targetNamespace = "http://tempuri.org/", className = "com.torravio.security.ws.identityprotect.ValidarTransaccion")
	@ResponseWrapper(localName = "Validar_TransaccionResponse", targetNamespace = "http://tempuri.org/", className = "com.torravio.security.ws.identityprotect.ValidarTransaccionResponse")
	public ValidarTransaccionResponse.ValidarTransaccionResult validarTransaccion(
			@WebParam(name = "sCliente", targetNamespace = "http://tempuri.org/") String sCliente,
			@WebParam(name = "sIdioma", targetNamespace = "http://tempuri.org/") String sIdioma,
			@WebParam(name = "sToken1", targetNamespace = "http://tempuri.org/") String sToken1,
			@WebParam(name = "sValorToken1", targetNamespace = "http://tempuri.org/") String sValorToken1,
			@WebParam(name = "sToken2", targetNamespace = "http://tempuri.org/") String sToken2,
			@WebParam(name = "sValorToken2", targetNamespace = "http://tempuri.org/") String sValorToken2,
			@WebParam(name = "sToken3", targetNamespace = "http://tempuri.org/") String sToken3,
			@WebParam(name = "sValorToken3", targetNamespace = "http://tempuri.org/") String sValorToken3,
			@WebParam(name = "iCanal", targetNamespace = "http://tempuri.org/") int iCanal,
			@WebParam(name = "IpClient", targetNamespace = "http://tempuri.org/") String ipClient);

	/**
	 *
	 * @param sClienteId
	 * @param iCanal
	 * @param sTipoValidacion
	 * @param sIdioma
	 * @return returns com.torravio.security.ws.identityprotect.ValidarUsuarioResponse
	 *         .ValidarUsuarioResult
	 */
	@WebMethod(operationName = "Validar_Usuario", action = "http://tempuri.org/Validar_Usuario")
	@WebResult(name = "Validar_UsuarioResult", targetNamespace = "http://tempuri.org/")
	@RequestWrapper(localName = "Validar_Usuario", targetNamespace = "http://tempuri.org/", className = "com.torravio.security.ws.identityprotect.ValidarUsuario")
	@ResponseWrapper(localName = "Validar_UsuarioResponse", targetNamespace = "http://tempuri.org/", className = "com.torravio.security.ws.identityprotect.ValidarUsuarioResponse")
	public ValidarUsuarioResponse.ValidarUsuarioResult validarUsuario(
			@WebParam(name = "sClienteId", targetNamespace = "http://tempuri.org/") String sClienteId,
			@WebParam(name = "iCanal", targetNamespace = "http://tempuri.org/") int iCanal,
			@WebParam(name = "sTipoValidacion", targetNamespace = "http://tempuri.org/") String sTipoValidacion,
			@WebParam(name = "sIdioma", targetNamespace = "http://tempuri.org/") String sIdioma);

}
