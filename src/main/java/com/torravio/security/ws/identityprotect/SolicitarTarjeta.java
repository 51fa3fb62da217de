package com.torravio.security.ws.identityprotect;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import org.apache.commons.lang.StringUtils;

/**
 * Solicitud de creación de una tarjeta de coordenadas (método Solicitar_Tarjeta del servicio).
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "sClienteId", "sAutoCreacion", "sAutoActivacion", "iCanal", "sIdioma", "iToken",
		"ipClient" })
@XmlRootElement(name = "Solicitar_Tarjeta")
public class SolicitarTarjeta
{
	protected String sClienteId;
	// "S"/"N" flags: the setters accept only these two exact upper-case strings.
	protected String sAutoCreacion = IdentityProtectConstants.YES;
	protected String sAutoActivacion = IdentityProtectConstants.NO;
	protected int iCanal = IdentityProtectConstants.INTERNET_BANKING_CHANNEL;
	protected String sIdioma = "es";
	// 3 tokens by default; the setter allows only 1-3.
	protected int iToken = 3;

	@XmlElement(name = "IpClient")
	protected String ipClient;

	/**
	 * Constructor por defecto del objeto de solicitud de tarjeta de coordenadas. Todos los campos descritos en la
	 * configuración del servicio utilizan los valores por defecto que el sistema utilizaría en caso de no
	 * proporcionarlos. El nombre del cliente deberá ser establecido vía {@link #setSClienteId(String)}.
	 */
	public SolicitarTarjeta()
	{
		// Dejar valores por defecto.
	}

	/**
	 * Constructor del objeto que permite definir el nombre del usuario para el cual se genera la tarjeta de
	 * coordenadas. Todos los demás campos descritos en la configuración del servicio utilizan los valores por defecto
	 * que el sistema utilizaría en caso de no proporcionarlos.
	 * 
	 * @param idCliente
	 *            el nombre del usuario para el cual se generará la tarjeta de coordenadas.
	 */
	public SolicitarTarjeta(String idCliente)
	{
		// A blank id throws IllegalArgumentException, so the object is never created with an
		// invalid name this way.
		setSClienteId(idCliente);
	}

	/**
	 * Constructor del objeto que permite definir el nombre del usuario para el cual se genera la tarjeta de
	 * coordenadas asi como el numero de tokens a asignar al usuario. Todos los demás campos descritos en la
	 * configuración del servicio utilizan los valores por defecto que el sistema utilizaría en caso de no
	 * proporcionarlos.
	 */
	public SolicitarTarjeta(String idCliente, int numTokens)
	{
		// The id is set first, so a blank id throws before the token count is checked.
		setSClienteId(idCliente);
		setIToken(numTokens);
	}
	
	/**
	 * Devuelve el nombre del usuario para el cual se desea generar la tarjeta de coordenadas.
	 * 
	 * @return el nombre del usuario para el cual se desea generar la tarjeta de coordenadas.
	 * 
	 * @see #setSClienteId(String)
	 */
	public String getSClienteId()
	{
		return sClienteId;
	}

	/**
	 * Establece el nombre del usuario para el cual se desea generar la tarjeta de coordenadas.
	 * 
	 * @param idCliente
	 *            el nombre del usuario para el cual se desea generar la tarjeta de coordenadas.
	 * 
	 * @see #getSClienteId()
	 */
	public void setSClienteId(String idCliente)
	{
		if (StringUtils.isBlank(idCliente))
			throw new IllegalArgumentException("El nombre de usuario no puede estar vacío.");
		this.sClienteId = idCliente;
	}

	/**
	 * Devuelve el indicador que determina si el usuario será creado automáticamente en IdentityProtect si aún no ha
	 * sido asignado el sistema (valor por defecto = S).
	 * 
	 * @return el indicador que determina si el usuario será creado automáticamente en IdentityProtect si aún no ha sido
	 *         asignado el sistema (valor por defecto = S).
	 * 
	 * @see #setSAutoCreacion(String)
	 */
	public String getSAutoCreacion()
	{
		return sAutoCreacion;
	}

	/**
	 * Establece el indicador que determina si el usuario será creado automáticamente en IdentityProtect si aún no ha
	 * sido asignado el sistema (valor por defecto = S).
	 * 
	 * @param autoCrear
	 *            el indicador que determina si el usuario será creado automáticamente en IdentityProtect si aún no ha
	 *            sido asignado el sistema (valor por defecto = S).
	 * 
	 * @see #getSAutoCreacion()
	 * 
	 * @throws IllegalArgumentException
	 *             Si no se proporciona "S" ó "N" (indicadores válidos).
	 */
	public void setSAutoCreacion(String autoCrear)
	{
		// The check is case sensitive, and null is rejected too: "s" throws.
		if (!IdentityProtectConstants.YES.equals(autoCrear) && !IdentityProtectConstants.NO.equals(autoCrear))
			throw new IllegalArgumentException("El parámetro para auto-crear usuarios en el sistema IdentityProtect debe ser S o N.");
		this.sAutoCreacion = autoCrear;
	}

	/**
	 * Devuelve el indicador que determina si la tarjeta se activará automáticamente al solicitarse (por defecto = "N").
	 * 
	 * @return el indicador que determina si la tarjeta se activará automáticamente al solicitarse (por defecto = "N").
	 * 
	 * @see #setSAutoActivacion(String)
	 */
	public String getSAutoActivacion()
	{
		return sAutoActivacion;
	}

	/**
	 * Establece el indicador que determina si la tarjeta se activará automáticamente al solicitarse (por defecto = "N").
	 * 
	 * @param autoActivar
	 *            el indicador que determina si la tarjeta se activará automáticamente al solicitarse.
	 * 
	 * @see #getSAutoActivacion()
	 * 
	 * @throws IllegalArgumentException
	 *             Si no se proporciona "S" ó "N" (indicadores válidos).
	 */
	public void setSAutoActivacion(String autoActivar)
	{
		if (!IdentityProtectConstants.YES.equals(autoActivar) && !IdentityProtectConstants.NO.equals(autoActivar))
			throw new IllegalArgumentException("El parámetro para auto-activar la tarjeta de coordenadas en el sistema IdentityProtect debe ser S o N.");
		this.sAutoActivacion = autoActivar;
	}

	/**
	 * Devuelve el canal de seguridad que procesará las consultas de validación de tokens del usuario cuya tarjeta de
	 * coordenadas será generada mediante la solicitud. El valor por defecto es el Canal de Internet (valor = 1).
	 * 
	 * @return el canal de seguridad que procesará las consultas de validación de tokens del usuario cuya tarjeta de
	 *         coordenadas será generada mediante la solicitud.
	 * 
	 * @see #setICanal(int)
	 */
	public int getICanal()
	{
		return iCanal;
	}

	/**
	 * Establece el canal de seguridad que procesará las consultas de validación de tokens del usuario cuya tarjeta de
	 * coordenadas será generada mediante la solicitud. El valor por defecto es el Canal de Internet (valor = 1).
	 * 
	 * @param value
	 *            el canal de seguridad que procesará las consultas de validación de tokens del usuario cuya tarjeta de
	 *            coordenadas será generada mediante la solicitud.
	 * 
	 * @see #getICanal()
	 */
	public void setICanal(int value)
	{
		this.iCanal = value;
	}

	/**
	 * Devuelve el código de idioma ISO del reporte de creación de la tarjeta de coordenadas (por defecto: es).
	 * 
	 * @return el código de idioma ISO del reporte de creación de la tarjeta de coordenadas (por defecto: es).
	 * 
	 * @see #setSIdioma(String)
	 */
	public String getSIdioma()
	{
		return sIdioma;
	}

	/**
	 * Establece el código de idioma ISO del reporte de creación de la tarjeta de coordenadas (por defecto: es).
	 * 
	 * @param idioma
	 *            el código de idioma ISO del reporte de creación de la tarjeta de coordenadas (por defecto: es).
	 * 
	 * @see #getSIdioma()
	 */
	public void setSIdioma(String idioma)
	{
		// Null becomes "" and is not replaced by "es", and the value is lower-cased ("ES" becomes
		// "es"), unlike the defaultIfEmpty used by the other requests.
		this.sIdioma = StringUtils.defaultString(idioma).toLowerCase();
	}

	/**
	 * Devuelve la cantidad de tokens que se asociarán a la tarjeta de coordenadas (por defecto: 3). Los tokens son
	 * llaves con las que los usuarios deben autenticarse si se requiere para aprobar una transacción dada.
	 * 
	 * @return la cantidad de tokens que se asociarán a la tarjeta de coordenadas (por defecto: 3).
	 * 
	 * @see #setIToken(int)
	 */
	public int getIToken()
	{
		return iToken;
	}

	/**
	 * Establece la cantidad de tokens que se asociarán a la tarjeta de coordenadas (por defecto: 3). Los tokens son
	 * llaves con las que los usuarios deben autenticarse si se requiere para aprobar una transacción dada.
	 * 
	 * @param numTokens
	 *            la cantidad de tokens que se asociarán a la tarjeta de coordenadas (por defecto: 3).
	 * 
	 * @see #getIToken()
	 * 
	 * @throws IllegalArgumentException
	 *             si el valor proporcionado está fuera del rango 1-3 (valores válidos).
	 */
	public void setIToken(int numTokens)
	{
		// Only 1, 2 or 3 are accepted; for example 0 or 4 throws and the previous value is kept.
		if (numTokens < 1 || numTokens > 3)
			throw new IllegalArgumentException("El número de tokens a asignar debe ser 1, 2 o 3.");
		this.iToken = numTokens;
	}

	public String getIpClient()
	{
		return ipClient;
	}

	public void setIpClient(String ip)
	{
		this.ipClient = ip;
	}
}
