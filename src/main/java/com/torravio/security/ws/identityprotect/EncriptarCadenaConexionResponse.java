package com.torravio.security.ws.identityprotect;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for anonymous complex type.
 *
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 *
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="EncriptarCadenaConexionResult" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "encriptarCadenaConexionResult" })
@XmlRootElement(name = "EncriptarCadenaConexionResponse")
public class EncriptarCadenaConexionResponse {

	// Maps the optional EncriptarCadenaConexionResult element, which the schema allows to be
	// absent (minOccurs 0).
	@XmlElement(name = "EncriptarCadenaConexionResult")
	protected String encriptarCadenaConexionResult;

	/**
	 * Gets the value of the encriptarCadenaConexionResult property.
	 *
	 * @return possible object is {@link String }
	 *
	 */
	public String getEncriptarCadenaConexionResult() {
		// Returns null when the response carried no result element, because the schema marks it
		// optional.
		return encriptarCadenaConexionResult;
	}

	/**
	 * Sets the value of the encriptarCadenaConexionResult property.
	 *
	 * @param value
	 *            allowed object is {@link String }
	 *
	 */
	public void setEncriptarCadenaConexionResult(String value) {
		this.encriptarCadenaConexionResult = value;
	}

}
