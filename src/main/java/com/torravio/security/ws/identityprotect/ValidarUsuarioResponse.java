package com.torravio.security.ws.identityprotect;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/*
 * Respuesta del SOAP de Identity Protect al validar las credenciales.
 * El objeto obedece a un tipo de dato generado que mapea el XML de respuesta a la request.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "validarUsuarioResult" })
@XmlRootElement(name = "Validar_UsuarioResponse")
public class ValidarUsuarioResponse {

    // Element name differs from the field name, so unmarshalling depends on this annotation.
    @XmlElement(name = "Validar_UsuarioResult")
    protected ValidarUsuarioResult validarUsuarioResult;

    // Returns null when the response carried no result element.
    public ValidarUsuarioResult getResult() {
        return validarUsuarioResult;
    }

    public void setValidarUsuarioResult(ValidarUsuarioResult value) {
        this.validarUsuarioResult = value;
    }

    /*
     * Definición de datos en la respuesta del SOAP.
     *
     * - Object XmlContent: El contenido XML adicional de la respuesta.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = { "xmlContent" })
    public static class ValidarUsuarioResult extends OperationResult {

        // Lax mode turns child elements of known JAXB types into objects; unknown ones stay as DOM
        // elements.
        @XmlAnyElement(lax = true)
        protected Object xmlContent;

        public ValidarUsuarioResult() {
            super();
        }

        public ValidarUsuarioResult(int idMensaje, String mensaje) {
            super(idMensaje, mensaje);
        }

        // Overrides OperationResult so callers can read the extra content through the base type.
        @Override
        public Object getXmlContent() {
            return xmlContent;
        }

        public void setXmlContent(Object value) {
            this.xmlContent = value;
        }
    }
}
