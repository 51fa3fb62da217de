package com.torravio.security.ws.identityprotect;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import org.apache.commons.lang.StringUtils;

/**
 * Solicitud de visualización de la tarjeta de coordenadas en formato de imagen codificada con base 64 (método
 * Mostrar_TarjetaString del servicio). Los atributos y métodos de acceso tienen los mismos nombres que en el manual de
 * servicio de IdentityProtect para consistencia con el casing utilizado por esa interfaz.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "sClienteId", "iSerial" })
@XmlRootElement(name = "Mostrar_TarjetaString")
public class MostrarTarjetaString
{
	// This request is serialized with the same element names and order as MostrarTarjeta; only the
	// root element differs.
	protected String sClienteId;
	protected int iSerial;

	/**
	 * Constructor para el objeto de solicitud.
	 */
	public MostrarTarjetaString()
	{
		// Vacío.
	}

	/**
	 * Constructor para el objeto de solicitud que inicializa los valores de nombre de usuario y serial de la tarjeta de
	 * coordenadas.
	 * 
	 * @param clienteId
	 *            el nombre del usuario objetivo de la consulta.
	 * @param serial
	 *            el serial (1-3) de la tarjeta de coordenadas que se desea obtener.
	 */
	public MostrarTarjetaString(String clienteId, int serial)
	{
		// The serial is assigned directly and not checked against the 1-3 range.
		this.iSerial = serial;
		// The setter runs its blank check, so this constructor rejects a null, empty or
		// whitespace-only id.
		setSClienteId(clienteId);
	}

	/**
	 * Devuelve el nombre de usuario que se desea consultar.
	 * 
	 * @return el nombre de usuario que se desea consultar.
	 * 
	 * @see #setSClienteId(String)
	 */
	public String getSClienteId()
	{
		return sClienteId;
	}

	/**
	 * Establece el nombre de usuario que se desea consultar.
	 * 
	 * @param clienteId
	 *            el nombre de usuario que se desea consultar.
	 * 
	 * @see #getSClienteId()
	 * 
	 * @throws IllegalArgumentException
	 *             Si el valor proporcionado es una cadena vacía o nula.
	 */
	public void setSClienteId(String clienteId)
	{
		// isBlank also rejects whitespace-only names such as "  ", not just null and "".
		if (StringUtils.isBlank(clienteId))
			throw new IllegalArgumentException("El nombre de usuario para consultar la tarjeta de coordenadas no puede estar vacío.");
		this.sClienteId = clienteId;
	}

	/**
	 * Devuelve el número de estructura de la tarjeta de coordenadas que se desea obtener (1-3). El valor por defecto
	 * desde el sistema es 1.
	 * 
	 * @return el número de estructura de la tarjeta de coordenadas que se desea obtener (1-3).
	 * 
	 * @see #setISerial(int)
	 */
	public int getISerial()
	{
		return iSerial;
	}

	/**
	 * Establece el número de estructura de la tarjeta de coordenadas que se desea obtener (1-3). El valor por defecto
	 * desde el sistema es 1.
	 * 
	 * @param serial
	 *            el número de estructura de la tarjeta de coordenadas que se desea obtener (1-3).
	 * 
	 * @see #getISerial()
	 */
	public void setISerial(int serial)
	{
		this.iSerial = serial;
	}
}
