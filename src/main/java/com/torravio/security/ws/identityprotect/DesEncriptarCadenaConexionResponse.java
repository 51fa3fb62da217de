package com.torravio.security.ws.identityprotect;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Clase java para anonymous complex type.
 * <p>
 * El siguiente fragmento de esquema especifica el contenido
 * que se espera haya en esta clase.
 *
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="DesEncriptarCadenaConexionResult" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "desEncriptarCadenaConexionResult"
})
@XmlRootElement(name = "DesEncriptarCadenaConexionResponse")
public class DesEncriptarCadenaConexionResponse {

    // The element name differs from the field name, so the annotation carries the wire name.
    @XmlElement(name = "DesEncriptarCadenaConexionResult")
    protected String desEncriptarCadenaConexionResult;

    /**
     * Obtiene el valor de la propiedad desEncriptarCadenaConexionResult.
     *
     * @return possible object is
     *         {@link String }
     *
     */
    public String getDesEncriptarCadenaConexionResult() {
        return desEncriptarCadenaConexionResult;
    }

    /**
     * Define el valor de la propiedad desEncriptarCadenaConexionResult.
     *
     * @param value allowed object is
     *              {@link String }
     *
     */
    public void setDesEncriptarCadenaConexionResult(String value) {
        // Stored as given; null is allowed, since the schema makes the element optional.
        this.desEncriptarCadenaConexionResult = value;
    }
}
