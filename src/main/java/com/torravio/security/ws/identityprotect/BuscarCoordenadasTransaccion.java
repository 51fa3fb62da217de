/*
 * Request body for the Buscar_Coordenadas_Transaccion operation. JAXB writes the client id, the
 * channel and the language in that order, and the channel and language default to the internet
 * banking constant and "es".
 */
package com.torravio.security.ws.identityprotect;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import org.apache.commons.lang.StringUtils;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "sClienteId",
    "iCanal",
    "sIdioma"
})
@XmlRootElement(name = "Buscar_Coordenadas_Transaccion")
public class BuscarCoordenadasTransaccion {

    protected String sClienteId;
    protected int iCanal = IdentityProtectConstants.INTERNET_BANKING_CHANNEL;
    protected String sIdioma = "es";

    public BuscarCoordenadasTransaccion() {}

    public BuscarCoordenadasTransaccion(String clienteId){
        setSClienteId(clienteId);
    }

    public String getSClienteId() {
        return sClienteId;
    }

    // A blank id (null, empty or whitespace) throws IllegalArgumentException. The one-argument
    // constructor goes through this check, but JAXB uses field access and sets sClienteId without
    // it.
    public void setSClienteId(String idCliente) {
        if (StringUtils.isBlank(idCliente)){
            throw new IllegalArgumentException("El nombre de usuario para buscar coordenadas de transacción no puede estar vacío.");
        }
        sClienteId = idCliente;
    }

    public int getICanal() {
        return iCanal;
    }

    public void setICanal(int value) {
        iCanal = value;
    }

    public String getSIdioma() {
        return sIdioma;
    }

    public void setSIdioma(String idioma) {
        sIdioma = idioma;
    }

}
