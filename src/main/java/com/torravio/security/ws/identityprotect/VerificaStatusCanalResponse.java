package com.torravio.security.ws.identityprotect;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/*
 * Respuesta del SOAP de Identity Protect al verificar el estado del canal.
 * El objeto obedece a un tipo de dato generado que mapea el XML de respuesta a la request.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "result" })
@XmlRootElement(name = "Verifica_Status_CanalResponse")
public class VerificaStatusCanalResponse {

    // A primitive int means a missing result element reads as 0, indistinguishable from a returned
    // 0.
    @XmlElement(name = "Verifica_Status_CanalResult")
    protected int result;

    public int getResult() {
        return result;
    }

    public void setResult(int estatus) {
        this.result = estatus;
    }

}
