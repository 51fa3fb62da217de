package com.torravio.security.ws.identityprotect;

import java.util.Arrays;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Imagen de la tarjeta de coordenadas en formato de imagen binaria (respuesta del servicio Mostrar_Tarjeta).
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "mostrarTarjetaResult" })
@XmlRootElement(name = "Mostrar_TarjetaResponse")
public class MostrarTarjetaResponse
{
	// With FIELD access, JAXB reads and writes this field directly and does not go through the
	// copying accessors.
	@XmlElement(name = "Mostrar_TarjetaResult")
	protected byte[] mostrarTarjetaResult;

	/**
	 * Devuelve la imagen de la tarjeta de coordenadas en formato binario.
	 * 
	 * @return la imagen de la tarjeta de coordenadas en formato binario.
	 * 
	 * @see #setMostrarTarjetaResult(byte[])
	 */
	public byte[] getMostrarTarjetaResult()
	{
		// A defensive copy is returned; a null field (for example a response with no result
		// element) gives null.
		return mostrarTarjetaResult == null ? null : Arrays.copyOf(mostrarTarjetaResult, mostrarTarjetaResult.length);
	}

	/**
	 * Establece la imagen de la tarjeta de coordenadas en formato binario.
	 * 
	 * @param value
	 *            la imagen de la tarjeta de coordenadas en formato binario.
	 * 
	 * @see #getMostrarTarjetaResult()
	 */
	public void setMostrarTarjetaResult(byte[] value)
	{
		// The value is copied so that the caller's array cannot change this object; a null value
		// throws NullPointerException.
		this.mostrarTarjetaResult = Arrays.copyOf(value, value.length);
	}
}
