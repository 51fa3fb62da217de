package com.torravio.security.ws.identityprotect;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Imagen de la tarjeta de coordenadas en formato de imagen codificada en base 64 (respuesta del servicio
 * Mostrar_TarjetaString).
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "mostrarTarjetaStringResult" })
@XmlRootElement(name = "Mostrar_TarjetaStringResponse")
public class MostrarTarjetaStringResponse
{
	@XmlElement(name = "Mostrar_TarjetaStringResult")
	protected String mostrarTarjetaStringResult;

	/**
	 * Devuelve la imagen de la tarjeta de coordenadas codificada en formato de base 64.
	 * 
	 * @return la imagen de la tarjeta de coordenadas codificada en formato de base 64.
	 * 
	 * @see #setMostrarTarjetaStringResult(String)
	 */
	public String getMostrarTarjetaStringResult()
	{
		// The base 64 text is returned as received and is not decoded.
		return mostrarTarjetaStringResult;
	}

	/**
	 * Establece la imagen de la tarjeta de coordenadas codificada en formato de base 64.
	 * 
	 * @param value
	 *            la imagen de la tarjeta de coordenadas codificada en formato de base 64.
	 * 
	 * @see #getMostrarTarjetaStringResult()
	 */
	public void setMostrarTarjetaStringResult(String value)
	{
		this.mostrarTarjetaStringResult = value;
	}
}
