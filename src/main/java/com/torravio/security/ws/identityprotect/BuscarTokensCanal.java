package com.torravio.security.ws.identityprotect;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import org.apache.commons.lang.StringUtils;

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
 *         &lt;element name="sClienteId" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
      "sClienteId"
})
@XmlRootElement(name = "Buscar_Tokens_Canal")
public class BuscarTokensCanal {

    // No default value; the field stays null until the setter is called, and the setter refuses
    // blank values.
    protected String sClienteId;

    /**
     * Obtiene el valor de la propiedad sClienteId.
     *
     * @return possible object is {@link String }
     *
     */
    public String getSClienteId() {
        return sClienteId;
    }

    /**
     * Define el valor de la propiedad sClienteId.
     *
     * @param idCliente allowed object is {@link String }
     *
     */
    public void setSClienteId(String idCliente) {
        // Blank or null input fails immediately rather than sending an empty client id to the
        // service.
        if (StringUtils.isBlank(idCliente)) {
            throw new IllegalArgumentException(
                    "El código del cliente para buscar tokens canal no puede estar vacío.");
        }
        sClienteId = idCliente;
    }

}
