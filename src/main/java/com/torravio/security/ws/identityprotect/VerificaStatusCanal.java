/*
 * Builds the request body for the Identity Protect channel-status check; JAXB writes the fields as
 * the client id and then the channel, under the Verifica_Status_Canal root. Every constructor
 * starts from the no-argument one, so the channel is the internet-banking constant unless a caller
 * sets another value. The client id passes through the setter, which rejects blank values.
 */
package com.torravio.security.ws.identityprotect;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import org.apache.commons.lang.StringUtils;

/*
 * Parametros de entrada para verificar el estado del canal en el SOAP de Identity Protect
 * El objeto obedece a un mapeo JAXB para crear el XML del request
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "sClienteId", "iCanal" })
@XmlRootElement(name = "Verifica_Status_Canal")
public class VerificaStatusCanal {

    protected String sClienteId;
    protected int iCanal;

    // JAXB needs this constructor; it leaves sClienteId null until the setter is called.
    public VerificaStatusCanal() {
        super();
        this.iCanal = IdentityProtectConstants.INTERNET_BANKING_CHANNEL;
    }

    public VerificaStatusCanal(String clienteId) {
        this();
        setSClienteId(clienteId);
    }

    public VerificaStatusCanal(String clienteId, int canal) {
        this();
        // Runs after this(), so it overrides the default channel; any int is accepted.
        this.iCanal = canal;
        setSClienteId(clienteId);
    }

    public String getSClienteId() {
        return sClienteId;
    }

    public void setSClienteId(String value) {
        // isBlank rejects null, "" and whitespace-only values such as "  ".
        if (StringUtils.isBlank(value)) {
            throw new IllegalArgumentException("El código del usuario para verificar el estatus del canal no puede estar vacío.");
        }
        this.sClienteId = value;
    }

    public int getICanal() {
        return iCanal;
    }

    public void setICanal(int value) {
        this.iCanal = value;
    }

}
