package com.torravio.security.ws.identityprotect;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import org.apache.commons.lang.StringUtils;

/*
 * Parametros de entrada para verificar la validación de credenciales en el SOAP de Identity Protect
 * El objeto obedece a un mapeo JAXB para crear el XML del request
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "sClienteId", "iCanal", "sTipoValidacion", "sIdioma" })
@XmlRootElement(name = "Validar_Usuario")
public class ValidarUsuario {

    // Field names and propOrder must match the XML element names and their order in the request;
    // renaming a field changes the XML.
    protected String sClienteId;
    protected int iCanal;
    protected String sTipoValidacion;
    protected String sIdioma;

    public ValidarUsuario() {
        super();
        // Defaults sent when the caller sets nothing: channel 1, total validation, Spanish.
        this.iCanal = IdentityProtectConstants.INTERNET_BANKING_CHANNEL;
        this.sTipoValidacion = "T";
        this.sIdioma = "es";
    }

    public ValidarUsuario(String idCliente) {
        this();
        setSClienteId(idCliente);
    }

    public String getSClienteId() {
        return sClienteId;
    }

    // Blank or null ids are rejected here, so the constructor taking an id also throws on them.
    public void setSClienteId(String idCliente) {
        if (StringUtils.isBlank(idCliente)) {
            throw new IllegalArgumentException("El nombre de usuario no puede estar vacío.");
        }
        this.sClienteId = idCliente;
    }

    public int getICanal() {
        return iCanal;
    }

    public void setICanal(int value) {
        this.iCanal = value;
    }

    public String getSTipoValidacion() {
        return sTipoValidacion;
    }

    /*
     * El modo de validación sea Total (T) o Adaptativa (A)
     */
    public void setSTipoValidacion(String tipo) {
        // Comparison is case-sensitive; "t" or "a" is rejected and the previous value stays.
        if ("T".equals(tipo) || "A".equals(tipo)) {
            this.sTipoValidacion = tipo;
        } else {
            throw new IllegalArgumentException("Los valores aceptados para el tipo de validación son T o A.");
        }
    }

    public String getSIdioma() {
        return sIdioma;
    }

    /*
     * Idioma de la respuesta, siempre en minúsculas
     */
    public void setSIdioma(String idioma) {
        // Null becomes an empty string instead of failing, so "ES" is sent as "es" and null as "".
        this.sIdioma = StringUtils.defaultString(idioma).toLowerCase();
    }
}
