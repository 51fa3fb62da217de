package com.torravio.security.ws.identityprotect;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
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
 *         &lt;element name="sCadena" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "sCadena"
})
@XmlRootElement(name = "EncriptarCadenaConexion")
public class EncriptarCadenaConexion {

    // Optional by schema; the setter accepts null or empty.
    protected String sCadena;

    /**
     * Obtiene el valor de la propiedad sCadena.
     *
     * @return possible object is
     *         {@link String }
     *
     */
    public String getSCadena() {
        return sCadena;
    }

    /**
     * Define el valor de la propiedad sCadena.
     *
     * @param cadena allowed object is
     *              {@link String }
     *
     */
    public void setSCadena(String cadena) {
        // Stored as given, with no validation.
        this.sCadena = cadena;
    }
}
