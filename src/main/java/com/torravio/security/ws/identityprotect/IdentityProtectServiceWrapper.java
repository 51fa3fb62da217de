/*
 * Wraps two remote SOAP clients behind typed methods that check input, call the service and turn
 * its replies into return values or OperationException. The constructor builds both client proxies
 * and points each at an endpoint URL read from the "identityprotect" configuration, so each
 * instance must be built before any call. Every public method follows the same path: an optional
 * blank-id check that throws IllegalArgumentException, the remote call, conversion of
 * SOAPFaultException into OperationException with UNEXPECTED_ERROR_CODE (0xFF, 255), then a
 * reading of the reply's message code. mostrarTarjetaString also reshapes the reply into a 5x10
 * table.
 */
package com.torravio.security.ws.identityprotect;

import static com.torravio.security.ws.identityprotect.IdentityProtectConstants.MSG_CODE_ACTIVATION_FAILED;
import static com.torravio.security.ws.identityprotect.IdentityProtectConstants.MSG_CODE_ACTIVATION_OK;
import static com.torravio.security.ws.identityprotect.IdentityProtectConstants.MSG_CODE_USER_NOT_EXISTS;
import static com.torravio.security.ws.identityprotect.IdentityProtectConstants.MSG_CODE_VALIDATE_TRANSACTION_FAILED;
import static com.torravio.security.ws.identityprotect.IdentityProtectConstants.MSG_CODE_VALIDATE_TRANSACTION_OK;
import static com.torravio.security.ws.identityprotect.IdentityProtectConstants.UNEXPECTED_ERROR_CODE;

import com.torravio.common.properties.PropertiesHandler;

import javax.xml.ws.BindingProvider;
import javax.xml.ws.soap.SOAPFaultException;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.lang.StringUtils;

public class IdentityProtectServiceWrapper {

	/**
	 * Proxy used only by buscarTokensCanal and verificaStatusCanal; it is set once in the
	 * constructor.
	 */
	private ChannelInfoClient channelClient;

	/**
	 * Proxy used by every other remote call; it is set once in the constructor and shared by all
	 * of them.
	 */
	private LoginActivateCardsClient validationClient;

	/**
	 * Constructor con inicialización de los clientes web service para realizar
	 * las llamadas. Las URLs a los servicios se obtienen de la
	 * configuración identityprotect.
	 */
	public IdentityProtectServiceWrapper() {
		Configuration config = PropertiesHandler.getConfig("identityprotect");
		String channelServiceUrl = config.getString("channelServiceUrl");
		String validationServiceUrl = config.getString("validationServiceUrl");
		ChannelInfoService channelService = new ChannelInfoService();
		// JAX-WS port proxies implement BindingProvider, which makes the cast below possible;
		// setting ENDPOINT_ADDRESS_PROPERTY replaces the address built into the service
		// description with the configured URL.
		channelClient = channelService.getWsClientSoap();
		((BindingProvider) channelClient).getRequestContext().put(
				BindingProvider.ENDPOINT_ADDRESS_PROPERTY, channelServiceUrl);

		LoginActivateCardsService validationService = new LoginActivateCardsService();
		validationClient = validationService.getClientInstance();
		((BindingProvider) validationClient).getRequestContext().put(
				BindingProvider.ENDPOINT_ADDRESS_PROPERTY, validationServiceUrl);
	}

	/**
	 * Returns the service's integer result for the client id and treats a result of zero as an
	 * unregistered client.
	 */
	public int buscarTokensCanal(String sClienteId) throws OperationException {
		if (StringUtils.isBlank(sClienteId)) {
			throw new IllegalArgumentException(
					"El código del cliente para buscar "
							+ "tokens canal no puede estar vacío.");
		}
		int res = 0;
		try {
			// Unlike most methods here, channel-client faults are wrapped with ex.getMessage()
			// rather than the fault string.
			res = channelClient.buscarTokensCanal(sClienteId);
		} catch (SOAPFaultException ex) {
			throw new OperationException(UNEXPECTED_ERROR_CODE,
					ex.getMessage(), ex);
		}
		// Zero is never returned; it becomes an OperationException with UNEXPECTED_ERROR_CODE, so
		// callers only see non-zero values.
		if (res == 0) {
			throw new OperationException(UNEXPECTED_ERROR_CODE,
					"El cliente ingresado no está registrado dentro"
							+ " del sistema IdentityProtect.");
		}
		return res;
	}

	/**
	 * Returns the remote status code as is, with no interpretation; only a SOAP fault becomes an
	 * exception.
	 */
	public int verificaStatusCanal(VerificaStatusCanal params)
			throws OperationException {
		if (StringUtils.isBlank(params.getSClienteId())) {
			throw new IllegalArgumentException(
					"El código del usuario para verificar el "
							+ "estatus del canal no puede estar vacío.");
		}

		int res = 0;
		try {
			res = channelClient.verificaStatusCanal(params.getSClienteId(),
					params.getICanal());
		} catch (SOAPFaultException ex) {
			throw new OperationException(UNEXPECTED_ERROR_CODE,
					ex.getMessage(), ex);
		}
		return res;
	}

	public BuscarCoordenadasActivacionResponse.BuscarCoordenadasActivacionResult buscarCoordenadasActivacion(
			BuscarCoordenadasActivacion params) throws OperationException {
		if (StringUtils.isBlank(params.getSClienteId())) {
			throw new IllegalArgumentException(
					"El código del cliente para buscar "
							+ "coordenadas de activación no puede estar vacío.");
		}
		BuscarCoordenadasActivacionResponse.BuscarCoordenadasActivacionResult res;
		try {
			res = validationClient.buscarCoordenadasActivacion(
					params.getSClienteId(), params.getICanal(),
					params.getSIdioma());
			// fillMissingFields is called before getMessageCode is read; every result type below
			// follows the same order.
			res.fillMissingFields();
			// Any non-zero code is an error, and it is rethrown with the server's own code and
			// message.
			if (res.getMessageCode() != 0) {
				throw new OperationException(res.getMessageCode(),
						res.getMessage());
			}
		} catch (SOAPFaultException ex) {
			throw new OperationException(UNEXPECTED_ERROR_CODE, ex.getFault()
					.getFaultString(), ex);
		}

		return res;
	}

	public BuscarCoordenadasTransaccionResponse.BuscarCoordenadasTransaccionResult buscarCoordenadasTransaccion(
			BuscarCoordenadasTransaccion params) throws OperationException {
		if (StringUtils.isBlank(params.getSClienteId())) {
			throw new IllegalArgumentException(
					"El nombre de usuario para buscar "
							+ "coordenadas de transacción no puede estar vacío.");
		}
		BuscarCoordenadasTransaccionResponse.BuscarCoordenadasTransaccionResult res;
		try {
			res = validationClient.buscarCoordenadasTransaccion(
					params.getSClienteId(), params.getICanal(),
					params.getSIdioma());
			res.fillMissingFields();
			// Here a non-zero server code is replaced by UNEXPECTED_ERROR_CODE, so callers see 255
			// and only the server message, not its code.
			if (res.getMessageCode() != 0) {
				throw new OperationException(UNEXPECTED_ERROR_CODE,
						res.getMessage());
			}
		} catch (SOAPFaultException ex) {
			throw new OperationException(UNEXPECTED_ERROR_CODE, ex.getFault()
					.getFaultString(), ex);
		}
		return res;
	}

	/**
	 * This method and encriptarCadenaConexion do no input check; the string goes straight to the
	 * service.
	 */
	public String desEncriptarCadenaConexion(String sCadena)
			throws OperationException {
		try {
			return validationClient.desEncriptarCadenaConexion(sCadena);
		} catch (SOAPFaultException ex) {
			throw new OperationException(UNEXPECTED_ERROR_CODE, ex.getFault()
					.getFaultString(), ex);
		}
	}

	public String encriptarCadenaConexion(String sCadena)
			throws OperationException {
		try {
			return validationClient.encriptarCadenaConexion(sCadena);
		} catch (SOAPFaultException ex) {
			throw new OperationException(UNEXPECTED_ERROR_CODE, ex.getFault()
					.getFaultString(), ex);
		}
	}

	/**
	 * Returns the raw bytes from the service; only the client id is checked, not iSerial.
	 */
	public byte[] mostrarTarjeta(String sClienteId, int iSerial)
			throws OperationException {
		if (StringUtils.isBlank(sClienteId)) {
			throw new IllegalArgumentException(
					"El nombre de usuario para consultar la tarjeta"
							+ " de coordenadas no puede estar vacío.");
		}
		try {
			return validationClient.mostrarTarjeta(sClienteId, iSerial);
		} catch (SOAPFaultException ex) {
			throw new OperationException(UNEXPECTED_ERROR_CODE, ex.getFault()
					.getFaultString(), ex);
		}
	}

	public String[][] mostrarTarjetaString(MostrarTarjetaString params)
			throws OperationException {
		if (StringUtils.isBlank(params.getSClienteId())) {
			throw new IllegalArgumentException(
					"El nombre de usuario para consultar la tarjeta"
							+ " de coordenadas no puede estar vacío.");
		}
		String cardString;
		try {
			cardString = validationClient.mostrarTarjetaString(
					params.getSClienteId(), params.getISerial());
		} catch (SOAPFaultException ex) {
			throw new OperationException(UNEXPECTED_ERROR_CODE, ex.getFault()
					.getFaultString(), ex);
		}
		// The reply is reshaped only after the call succeeds; an empty reply or one whose length
		// is not 100 ends in IllegalArgumentException, not OperationException.
		return processCardString(cardString);
	}

	public boolean realizarActivacion(RealizarActivacion params)
			throws OperationException {
		if (StringUtils.isBlank(params.getSCliente())) {
			throw new IllegalArgumentException(
					"El nombre de usuario para realizar la "
							+ "activación de la tarjeta de coordenadas no puede estar vacío.");
		}
		RealizarActivacionResponse.RealizarActivacionResult res;
		try {
			res = validationClient.realizarActivacion(params.getSCliente(),
					params.getSIdioma(), params.getSToken1(),
					params.getSValorToken1(), params.getSToken2(),
					params.getSValorToken2(), params.getSToken3(),
					params.getSValorToken3(), params.getICanal(),
					params.getIpClient());
			res.fillMissingFields();
			// Three outcomes: code 1011 means activated (true), 1012 means rejected tokens
			// (false), and any other code, including 0, throws with the server's code.
			if (res.getMessageCode() == MSG_CODE_ACTIVATION_OK) {
				return true;
			}
			if (res.getMessageCode() == MSG_CODE_ACTIVATION_FAILED) {
				return false;
			} else {
				throw new OperationException(res.getMessageCode(),
						res.getMessage());	
			}
			
		} catch (SOAPFaultException ex) {
			throw new OperationException(UNEXPECTED_ERROR_CODE, ex.getFault()
					.getFaultString(), ex);
		}
	}

	public int solicitarTarjeta(SolicitarTarjeta params)
			throws OperationException {
		if (StringUtils.isBlank(params.getSClienteId())) {
			throw new IllegalArgumentException(
					"El nombre de usuario no puede estar vacío.");
		}
		// A successful request yields the card serial, which can then be passed to mostrarTarjeta
		// or mostrarTarjetaString.
		SolicitarTarjetaResponse.SolicitarTarjetaResult res;
		try {
			res = validationClient.solicitarTarjeta(params.getSClienteId(),
					params.getSAutoCreacion(), params.getSAutoActivacion(),
					params.getICanal(), params.getSIdioma(), params.getIToken(),
					params.getIpClient());
			res.fillMissingFields();
			if (res.getMessageCode() != 0) {
				throw new OperationException(res.getMessageCode(),
						res.getMessage());
			}
		} catch (SOAPFaultException ex) {
			throw new OperationException(UNEXPECTED_ERROR_CODE, ex.getFault()
					.getFaultString(), ex);
		}
		return res.getSerial();
	}

	public boolean validarTransaccion(ValidarTransaccion params)
			throws OperationException {
		if (StringUtils.isBlank(params.getSCliente())) {
			throw new IllegalArgumentException(
					"El código del usuario para validar transacción no puede estar vacío.");
		}
		ValidarTransaccionResponse.ValidarTransaccionResult res;
		try {
			res = validationClient.validarTransaccion(params.getSCliente(),
					params.getSIdioma(), params.getSToken1(),
					params.getSValorToken1(), params.getSToken2(),
					params.getSValorToken2(), params.getSToken3(),
					params.getSValorToken3(), params.getICanal(),
					params.getIpClient());
			res.fillMissingFields();
			// Same three-way mapping as realizarActivacion: 1016 gives true, 1017 gives false, and
			// anything else throws with the server's code.
			if (res.getMessageCode() == MSG_CODE_VALIDATE_TRANSACTION_OK) {
				return true;
			}
			if (res.getMessageCode() == MSG_CODE_VALIDATE_TRANSACTION_FAILED) {
				return false;
			} else {
				throw new OperationException(res.getMessageCode(),
						res.getMessage());
			}
		} catch (SOAPFaultException ex) {
			throw new OperationException(UNEXPECTED_ERROR_CODE, ex.getFault()
					.getFaultString(), ex);
		}
	}

	public boolean validarUsuario(ValidarUsuario params)
			throws OperationException {
		if (StringUtils.isBlank(params.getSClienteId())) {
			throw new IllegalArgumentException(
					"El nombre de usuario no puede estar vacío");
		}
		ValidarUsuarioResponse.ValidarUsuarioResult res;
		try {
			// Only the remote call is inside the try; the reply is read after it.
			res = validationClient.validarUsuario(params.getSClienteId(),
					params.getICanal(), params.getSTipoValidacion(),
					params.getSIdioma());
		} catch (SOAPFaultException ex) {
			throw new OperationException(UNEXPECTED_ERROR_CODE, ex.getFault()
					.getFaultString(), ex);
		}
		res.fillMissingFields();
		int responseCode = res.getMessageCode();
		// Code 0 means the user is valid, and 1002 (user does not exist) gives false instead of an
		// error. Other codes, such as 1003 or 1019, throw with the server's code.
		if (responseCode == 0) {
			return true;
		}
		if (responseCode == MSG_CODE_USER_NOT_EXISTS) {
			return false;
		} else {
			throw new OperationException(responseCode, res.getMessage());
		}
	}

	/**
	 * Splits a 100-character string into 50 two-character cells laid out as 5 rows of 10. Cell n
	 * comes from characters 2n and 2n+1 and goes to row n/10, column n%10. For example, counter 23
	 * reads characters 46 and 47 into row 2, column 3.
	 */
	private String[][] processCardString(String cardCoords) {
		if (StringUtils.isEmpty(cardCoords)) {
			throw new IllegalArgumentException(
					"No se enviaron coordenadas de tarjeta");
		}
		// The exact length of 100 keeps substring(i, i + 2) in range and fills every one of the 50
		// cells; any other length is rejected before the loop.
		if (cardCoords.length() != 100) {
			throw new IllegalArgumentException("Se esperaban 100 caracteres "
					+ "para procesar las coordenadas de la tarjeta.");
		}

		String[][] coordTable = new String[5][10];
		String valToken;
		int i = 0;
		int counter = 0;
		while (i < cardCoords.length()) {
			valToken = cardCoords.substring(i, i + 2);
			coordTable[counter / 10][counter % 10] = valToken;
			i += 2;
			counter++;
		}
		return coordTable;
	}

}
