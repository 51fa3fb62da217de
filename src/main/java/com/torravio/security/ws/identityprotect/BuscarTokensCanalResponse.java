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
 *         &lt;element name="Buscar_Tokens_CanalResult" type="{http://www.w3.org/2001/XMLSchema}int"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "numTokens"
})
@XmlRootElement(name = "Buscar_Tokens_CanalResponse")
public class BuscarTokensCanalResponse {

    // A primitive int, so an absent element unmarshals as 0 rather than null.
    @XmlElement(name = "Buscar_Tokens_CanalResult")
    protected int numTokens;

    /**
     * Obtiene el número de tokens configurados para el canal.
     *
     * @return número de tokens configurados para el canal.
     */
    public int getNumTokens() {
        return numTokens;
    }

    /**
     * Modifica el número de tokens configurados para el canal.
     *
     * @param numTokens nuevo valor para el número de tokens configurados para el canal.
     */
    public void setNumTokens(int numTokens) {
        this.numTokens = numTokens;
    }
}
