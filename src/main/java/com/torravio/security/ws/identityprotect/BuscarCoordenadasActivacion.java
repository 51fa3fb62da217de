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
 *         &lt;element name="iCanal" type="{http://www.w3.org/2001/XMLSchema}int" minOccurs="0"/>
 *         &lt;element name="sIdioma" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "sClienteId",
    "iCanal",
    "sIdioma"
})
@XmlRootElement(name = "Buscar_Coordenadas_Activacion")
public class BuscarCoordenadasActivacion {

    // The fields are bound directly by JAXB field access, so their names must match the element
    // names in propOrder.
    protected String sClienteId;
    // Channel 1 and language "es" are sent unless a caller changes them.
    protected int iCanal = IdentityProtectConstants.INTERNET_BANKING_CHANNEL;
    protected String sIdioma = "es";

    public BuscarCoordenadasActivacion() {}

    // Goes through the setter so a blank client id fails here, at construction.
    public BuscarCoordenadasActivacion(String idCliente){
        setSClienteId(idCliente);
    }

    /**
     * Obtiene el valor de la propiedad sClienteId.
     *
     * @return possible object is
     *         {@link String }
     *
     */
    public String getSClienteId() {
        return sClienteId;
    }

    /**
     * Define el valor de la propiedad sClienteId.
     *
     * @param idCliente allowed object is
     *              {@link String }
     *
     */
    public void setSClienteId(String idCliente) {
        // Blank or null ids are rejected even though the schema allows the element to be missing;
        // the no-argument constructor leaves the field null.
        if (StringUtils.isBlank(idCliente)){
            throw new IllegalArgumentException("El código del cliente para buscar coordenadas de activación no puede estar vacío.");
        }
        this.sClienteId = idCliente;
    }

    /**
     * Obtiene el valor de la propiedad iCanal.
     *
     */
    public int getICanal() {
        return iCanal;
    }

    /**
     * Define el valor de la propiedad iCanal.
     *
     */
    public void setICanal(int value) {
        this.iCanal = value;
    }

    /**
     * Obtiene el valor de la propiedad sIdioma.
     *
     * @return possible object is
     *         {@link String }
     *
     */
    public String getSIdioma() {
        return sIdioma;
    }

    /**
     * Define el valor de la propiedad sIdioma.
     *
     * @param idioma allowed object is
     *              {@link String }
     *
     */
    public void setSIdioma(String idioma) {
        this.sIdioma = idioma;
    }
}
