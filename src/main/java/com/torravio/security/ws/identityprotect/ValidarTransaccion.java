package com.torravio.security.ws.identityprotect;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import org.apache.commons.lang.StringUtils;

/**
 * Solicitud de validación de una transacción de seguridad (método Validar_Transaccion del servicio). Los atributos y
 * patrón de acceso tienen el mismo nombre utilizado en el manual de uso del servicio IdentityProtect para consistencia
 * y fácil referencia.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "sCliente", "sIdioma", "sToken1", "sValorToken1", "sToken2", "sValorToken2", "sToken3", "sValorToken3", "iCanal", "ipClient" })
@XmlRootElement(name = "Validar_Transaccion")
public class ValidarTransaccion
{
	// Same field layout and propOrder as RealizarActivacion; only the root element and the
	// messages differ.
	protected String sCliente;
	protected String sIdioma = "es";
	protected String sToken1 = "";
	protected String sValorToken1 = "";
	protected String sToken2 = "";
	protected String sValorToken2 = "";
	protected String sToken3 = "";
	protected String sValorToken3 = "";
	protected int iCanal = IdentityProtectConstants.INTERNET_BANKING_CHANNEL;
	
	@XmlElement(name = "IpClient")
	protected String ipClient;

	/**
	 * Constructor por defecto de la solicitud de validación de transacción de seguridad. Idioma, canal y campos de
	 * tokens tendrán los valores establecidos por defecto por el servicio IdentityProtect.
	 */
	public ValidarTransaccion()
	{
		// Vacío.
	}

	/**
	 * Constructor de la solicitud de validación de transacción de seguridad que establece el identificador del cliente
	 * para el cual se desea validar la transacción. Idioma, canal y campos de tokens tendrán los valores establecidos
	 * por defecto por el servicio IdentityProtect.
	 * 
	 * @param idCliente
	 *            el identificador del usuario para el cual se desea validar la transacción.
	 */
	public ValidarTransaccion(String idCliente)
	{
		// The no-argument constructor leaves sCliente null, so a request built that way sends no
		// client until setSCliente is called.
		setSCliente(idCliente);
	}

	/**
	 * Devuelve el documento de identificación del usuario para el cual se desea validar la transacción.
	 * 
	 * @return el documento de identificación del usuario para el cual se desea validar la transacción.
	 * 
	 * @see #setSCliente(String)
	 */
	public String getSCliente()
	{
		return sCliente;
	}

	/**
	 * Establece el documento de identificación del usuario para el cual se desea validar la transacción.
	 * 
	 * @param idCliente
	 *            el documento de identificación del usuario para el cual se desea validar la transacción.
	 * 
	 * @see #getSCliente()
	 * 
	 * @throw {@link IllegalArgumentException} Si la identificación del cliente es vacía o no es proporcionada.
	 */
	public void setSCliente(String idCliente)
	{
		// The blank check rejects null, "" and whitespace-only ids before the field is assigned.
		if (StringUtils.isBlank(idCliente))
			throw new IllegalArgumentException("El código del usuario para validar transacción no puede estar vacío.");
		this.sCliente = idCliente;
	}

	/**
	 * Devuelve el código de idioma asociado al formato y codificación del reporte pdf de la tarjeta.
	 * 
	 * @return el código de idioma asociado al formato y codificación del reporte pdf de la tarjeta.
	 * 
	 * @see #setSIdioma(String)
	 */
	public String getSIdioma()
	{
		return sIdioma;
	}

	/**
	 * Establece el código de idioma asociado al formato y codificación del reporte pdf de la tarjeta. Si el valor
	 * proporcionado es vacío, se establece por defecto en español (es).
	 * 
	 * @param idioma
	 *            el código de idioma asociado al formato y codificación del reporte pdf de la tarjeta.
	 * 
	 * @see #getSIdioma()
	 */
	public void setSIdioma(String idioma)
	{
		// Only null or "" become "es"; other values are not checked or lower-cased here.
		this.sIdioma = StringUtils.defaultIfEmpty(idioma, "es");
	}

	/**
	 * Devuelve la clave del primer token de tarjeta de coordenadas.
	 * 
	 * @return la clave del primer token de tarjeta de coordenadas.
	 * 
	 * @see #setSToken1(String)
	 */
	public String getSToken1()
	{
		return sToken1;
	}

	/**
	 * Establece la clave del primer token de la tarjeta de coordenadas.
	 * 
	 * @param token1
	 *            la clave del primer token de la tarjeta de coordenadas.
	 * 
	 * @see #getSToken1()
	 */
	public void setSToken1(String token1)
	{
		// Token setters map null to "", so every token element is always present in the request.
		this.sToken1 = StringUtils.defaultString(token1);
	}

	/**
	 * Devuelve el valor del primer token de tarjeta de coordenadas.
	 * 
	 * @return el valor del primer token de tarjeta de coordenadas.
	 * 
	 * @see #setSValorToken1(String)
	 */
	public String getSValorToken1()
	{
		return sValorToken1;
	}

	/**
	 * Establece el valor del primer token de la tarjeta de coordenadas.
	 * 
	 * @param valToken1
	 *            el valor del primer token de la tarjeta de coordenadas.
	 * 
	 * @see #getSValorToken1()
	 */
	public void setSValorToken1(String valToken1)
	{
		this.sValorToken1 = StringUtils.defaultString(valToken1);
	}

	/**
	 * Devuelve la clave del segundo token de tarjeta de coordenadas.
	 * 
	 * @return la clave del segundo token de tarjeta de coordenadas.
	 * 
	 * @see #setSToken2(String)
	 */
	public String getSToken2()
	{
		return sToken2;
	}

	/**
	 * Establece la clave del segundo token de la tarjeta de coordenadas.
	 * 
	 * @param token2
	 *            la clave del segundo token de la tarjeta de coordenadas.
	 * 
	 * @see #getSToken2()
	 */
	public void setSToken2(String token2)
	{
		this.sToken2 = StringUtils.defaultString(token2);
	}

	/**
	 * Devuelve el valor del segundo token de tarjeta de coordenadas.
	 * 
	 * @return el valor del segundo token de tarjeta de coordenadas.
	 * 
	 * @see #setSValorToken2(String)
	 */
	public String getSValorToken2()
	{
		return sValorToken2;
	}

	/**
	 * Establece el valor del segundo token de la tarjeta de coordenadas.
	 * 
	 * @param valToken2
	 *            el valor del segundo token de la tarjeta de coordenadas.
	 * 
	 * @see #getSValorToken2()
	 */
	public void setSValorToken2(String valToken2)
	{
		this.sValorToken2 = StringUtils.defaultString(valToken2);
	}

	/**
	 * Devuelve la clave del tercer token de tarjeta de coordenadas.
	 * 
	 * @return la clave del tercer token de tarjeta de coordenadas.
	 * 
	 * @see #setSToken3(String)
	 */
	public String getSToken3()
	{
		return sToken3;
	}

	/**
	 * Establece la clave del tercer token de la tarjeta de coordenadas.
	 * 
	 * @param token3
	 *            la clave del tercer token de la tarjeta de coordenadas.
	 * 
	 * @see #getSToken3()
	 */
	public void setSToken3(String token3)
	{
		this.sToken3 = StringUtils.defaultString(token3);
	}

	/**
	 * Devuelve el valor del tercer token de tarjeta de coordenadas.
	 * 
	 * @return el valor del tercer token de tarjeta de coordenadas.
	 * 
	 * @see #setSValorToken3(String)
	 */
	public String getSValorToken3()
	{
		return sValorToken3;
	}

	/**
	 * Establece el valor del tercer token de la tarjeta de coordenadas.
	 * 
	 * @param valToken3
	 *            el valor del tercer token de la tarjeta de coordenadas.
	 * 
	 * @see #getSValorToken3()
	 */
	public void setSValorToken3(String valToken3)
	{
		this.sValorToken3 = StringUtils.defaultString(valToken3);
	}

	public int getICanal()
	{
		return iCanal;
	}

	public void setICanal(int value)
	{
		// The channel is not checked; the default of 1 applies only when this setter is never
		// called.
		this.iCanal = value;
	}

	public String getIpClient()
	{
		return ipClient;
	}

	public void setIpClient(String ip)
	{
		// May be null; JAXB then leaves the IpClient element out.
		this.ipClient = ip;
	}
}
