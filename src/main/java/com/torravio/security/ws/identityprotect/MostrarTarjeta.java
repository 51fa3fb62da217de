package com.torravio.security.ws.identityprotect;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Solicitud de visualización de la tarjeta de coordenadas en formato de imagen binaria (método Mostrar_Tarjeta del
 * servicio). Los atributos expuestos con los mismos nombres utilizados en el manual de uso del servicio IdentityProtect
 * para consistencia.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "sClienteId", "iSerial" })
@XmlRootElement(name = "Mostrar_Tarjeta")
public class MostrarTarjeta
{
	// The field names and propOrder are the XML element names and their order in the request, so
	// renaming either changes the message.
	protected String sClienteId;
	// As a primitive int this defaults to 0 and is always sent, so callers must set a serial in
	// 1-3 themselves; nothing here checks it.
	protected int iSerial;

	/**
	 * Devuelve el nombre de usuario para el cual se desea obtener la imagen de la tarjeta de coordenadas.
	 * 
	 * @return el nombre de usuario para el cual se desea obtener la imagen de la tarjeta de coordenadas.
	 * 
	 * @see #setSClienteId(String)
	 */
	public String getSClienteId()
	{
		return sClienteId;
	}

	/**
	 * Establece el nombre de usuario para el cual se desea obtener la imagen de la tarjeta de coordenadas.
	 * 
	 * @param value
	 *            el nombre de usuario para el cual se desea obtener la imagen de la tarjeta de coordenadas.
	 * 
	 * @see #getSClienteId()
	 */
	public void setSClienteId(String value)
	{
		// Unlike MostrarTarjetaString, no blank check is done here, so a null or empty id is
		// serialized as it is.
		this.sClienteId = value;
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
	 * @param value
	 *            el número de estructura de la tarjeta de coordenadas que se desea obtener (1-3).
	 * 
	 * @see #getISerial()
	 */
	public void setISerial(int value)
	{
		this.iSerial = value;
	}
}
