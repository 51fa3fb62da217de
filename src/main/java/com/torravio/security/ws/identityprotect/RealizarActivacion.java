package com.torravio.security.ws.identityprotect;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import org.apache.commons.lang.StringUtils;

/**
 * Solicitud de activación de una tarjeta de coordenadas (método Realizar_Activacion del servicio). Los atributos y patrón
 * de acceso tienen el mismo nombre utilizado en el manual de uso del servicio IdentityProtect para consistencia y fácil
 * referencia.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "sCliente", "sIdioma", "sToken1", "sValorToken1", "sToken2", "sValorToken2",
		"sToken3", "sValorToken3", "iCanal", "ipClient" })
@XmlRootElement(name = "Realizar_Activacion")
public class RealizarActivacion
{
	protected String sCliente;
	// These defaults are sent as they are when no setter is called, so empty token fields go out
	// as empty elements.
	protected String sIdioma = "es";
	protected String sToken1 = "";
	protected String sValorToken1 = "";
	protected String sToken2 = "";
	protected String sValorToken2 = "";
	protected String sToken3 = "";
	protected String sValorToken3 = "";
	// 1 is the Internet channel, as stated in the accessor docs.
	protected int iCanal = IdentityProtectConstants.INTERNET_BANKING_CHANNEL;
	
	@XmlElement(name = "IpClient")
	protected String ipClient;

	/**
	 * Constructor por defecto de la solicitud de activación de tarjeta. Idioma, canal y campos de tokens de activación
	 * de tarjeta tendrán los valores establecidos por defecto por el servicio IdentityProtect.
	 */
	public RealizarActivacion()
	{
		// Vacío.
	}

	/**
	 * Constructor de la solicitud de activación de tarjeta que establece el la identificación de usuario cuya tarjeta se
	 * desea activar. Idioma, canal y campos de tokens de activación de tarjeta tendrán los valores establecidos por
	 * defecto por el servicio IdentityProtect.
	 * 
	 * @param idCliente
	 *            el identificador del usuario cuya tarjeta de coordenadas se desea activar.
	 */
	public RealizarActivacion(String idCliente)
	{
		// This constructor fails fast on a blank client id, but the no-argument constructor leaves
		// sCliente null until it is set.
		setSCliente(idCliente);
	}

	/**
	 * Devuelve el documento de identificación del usuario cuya tarjeta se desea activar.
	 * 
	 * @return el documento de identificación del usuario cuya tarjeta se desea activar.
	 * 
	 * @see #setSCliente(String)
	 */
	public String getSCliente()
	{
		return sCliente;
	}

	/**
	 * Establece el documento de identificación del usuario cuya tarjeta se desea activar.
	 * 
	 * @param idCliente
	 *            el documento de identificación del usuario cuya tarjeta se desea activar.
	 * 
	 * @see #getSCliente()
	 * 
	 * @throw {@link IllegalArgumentException} Si la identificación del cliente es vacía o no es proporcionada.
	 */
	public void setSCliente(String idCliente)
	{
		// The blank check covers null, "" and whitespace, and sCliente keeps its previous value
		// when the check throws.
		if (StringUtils.isBlank(idCliente))
			throw new IllegalArgumentException("El código del usuario para realizar la activación de tarjeta de coordenadas no puede estar vacío.");
		this.sCliente = idCliente;
	}

	/**
	 * Devuelve el código de idioma asociado al formato y codificación del reporte de activación pdf de la tarjeta.
	 * 
	 * @return el código de idioma asociado al formato y codificación del reporte de activación pdf de la tarjeta.
	 * 
	 * @see #setSIdioma(String)
	 */
	public String getSIdioma()
	{
		return sIdioma;
	}

	/**
	 * Establece el código de idioma asociado al formato y codificación del reporte de activación pdf de la tarjeta. Si
	 * el valor proporcionado es vacío, se establece por defecto en español (es).
	 * 
	 * @param idioma
	 *            el código de idioma asociado al formato y codificación del reporte de activación pdf de la tarjeta.
	 * 
	 * @see #getSIdioma()
	 */
	public void setSIdioma(String idioma)
	{
		// defaultIfEmpty replaces only null and "", so a value such as " " is kept and sent.
		this.sIdioma = StringUtils.defaultIfEmpty(idioma, "es");
	}

	/**
	 * Devuelve la clave del primer token de activación de tarjeta de coordenadas.
	 * 
	 * @return la clave del primer token de activación de tarjeta de coordenadas.
	 * 
	 * @see #setSToken1(String)
	 */
	public String getSToken1()
	{
		return sToken1;
	}

	/**
	 * Establece la clave del primer token de activación de la tarjeta de coordenadas.
	 * 
	 * @param token1
	 *            la clave del primer token de activación de la tarjeta de coordenadas.
	 * 
	 * @see #getSToken1()
	 */
	public void setSToken1(String token1)
	{
		// A null token is stored as "" so that it is always serialized as an empty element and
		// never left out.
		this.sToken1 = StringUtils.defaultString(token1);
	}

	/**
	 * Devuelve el valor del primer token de activación de tarjeta de coordenadas.
	 * 
	 * @return el valor del primer token de activación de tarjeta de coordenadas.
	 * 
	 * @see #setSValorToken1(String)
	 */
	public String getSValorToken1()
	{
		return sValorToken1;
	}

	/**
	 * Establece el valor del primer token de activación de la tarjeta de coordenadas.
	 * 
	 * @param valToken1
	 *            el valor del primer token de activación de la tarjeta de coordenadas.
	 * 
	 * @see #getSValorToken1()
	 */
	public void setSValorToken1(String valToken1)
	{
		// The same null-to-empty rule applies to every token key and value setter, which keeps the
		// three token pairs aligned.
		this.sValorToken1 = StringUtils.defaultString(valToken1);
	}

	/**
	 * Devuelve la clave del segundo token de activación de tarjeta de coordenadas.
	 * 
	 * @return la clave del segundo token de activación de tarjeta de coordenadas.
	 * 
	 * @see #setSToken2(String)
	 */
	public String getSToken2()
	{
		return sToken2;
	}

	/**
	 * Establece la clave del segundo token de activación de la tarjeta de coordenadas.
	 * 
	 * @param token2
	 *            la clave del segundo token de activación de la tarjeta de coordenadas.
	 * 
	 * @see #getSToken2()
	 */
	public void setSToken2(String token2)
	{
		this.sToken2 = StringUtils.defaultString(token2);
	}

	/**
	 * Devuelve el valor del segundo token de activación de tarjeta de coordenadas.
	 * 
	 * @return el valor del segundo token de activación de tarjeta de coordenadas.
	 * 
	 * @see #setSValorToken2(String)
	 */
	public String getSValorToken2()
	{
		return sValorToken2;
	}

	/**
	 * Establece el valor del segundo token de activación de la tarjeta de coordenadas.
	 * 
	 * @param valToken2
	 *            el valor del segundo token de activación de la tarjeta de coordenadas.
	 * 
	 * @see #getSValorToken2()
	 */
	public void setSValorToken2(String valToken2)
	{
		this.sValorToken2 = StringUtils.defaultString(valToken2);
	}

	/**
	 * Devuelve la clave del tercer token de activación de tarjeta de coordenadas.
	 * 
	 * @return la clave del tercer token de activación de tarjeta de coordenadas.
	 * 
	 * @see #setSToken3(String)
	 */
	public String getSToken3()
	{
		return sToken3;
	}

	/**
	 * Establece la clave del tercer token de activación de la tarjeta de coordenadas.
	 * 
	 * @param token3
	 *            la clave del tercer token de activación de la tarjeta de coordenadas.
	 * 
	 * @see #getSToken3()
	 */
	public void setSToken3(String token3)
	{
		this.sToken3 = StringUtils.defaultString(token3);
	}

	/**
	 * Devuelve el valor del tercer token de activación de tarjeta de coordenadas.
	 * 
	 * @return el valor del tercer token de activación de tarjeta de coordenadas.
	 * 
	 * @see #setSValorToken3(String)
	 */
	public String getSValorToken3()
	{
		return sValorToken3;
	}

	/**
	 * Establece el valor del tercer token de activación de la tarjeta de coordenadas.
	 * 
	 * @param valToken3
	 *            el valor del tercer token de activación de la tarjeta de coordenadas.
	 * 
	 * @see #getSValorToken3()
	 */
	public void setSValorToken3(String valToken3)
	{
		this.sValorToken3 = StringUtils.defaultString(valToken3);
	}

	/**
	 * Devuelve el canal de seguridad que procesará las consultas de validación de tokens del usuario cuya tarjeta de
	 * coordenadas será activada mediante la solicitud. El valor por defecto es el Canal de Internet (valor = 1).
	 * 
	 * @return el canal de seguridad que procesará las consultas de validación de tokens del usuario cuya tarjeta de
	 *         coordenadas será activada mediante la solicitud.
	 * 
	 * @see #setICanal(int)
	 */
	public int getICanal()
	{
		return iCanal;
	}

	/**
	 * Establece el canal de seguridad que procesará las consultas de validación de tokens del usuario cuya tarjeta de
	 * coordenadas será activada mediante la solicitud. El valor por defecto es el Canal de Internet (valor = 1).
	 * 
	 * @param canal
	 *            el canal de seguridad que procesará las consultas de validación de tokens del usuario cuya tarjeta de
	 *            coordenadas será activada mediante la solicitud.
	 * 
	 * @see #getICanal()
	 */
	public void setICanal(int canal)
	{
		// The channel is not checked, so any int is sent to the service.
		this.iCanal = canal;
	}
	
	public String getIpClient()
	{
		return ipClient;
	}

	public void setIpClient(String ip)
	{
		// The IP address is not checked and may be null, in which case JAXB leaves the IpClient
		// element out.
		this.ipClient = ip;
	}
}
