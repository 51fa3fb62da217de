// Stand-in for the host's persistence: key of table tsubsistematransaccionescanal (channel, company, subsystem, transaction, version, expiry).
package com.torravio.hb.persistence.trans;

import java.io.Serializable;
import java.sql.Timestamp;

import javax.persistence.Embeddable;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

@Embeddable
@Getter
@Setter
@EqualsAndHashCode
public class TchannelsubsystemtransactionKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String ccanal;
    private Integer cpersona_compania;
    private String csubsistema;
    private String ctransaccion;
    private String versiontransaccion;
    private Timestamp fhasta;

    public TchannelsubsystemtransactionKey() {
    }

    public TchannelsubsystemtransactionKey(String ccanal, Integer cpersona_compania, String csubsistema, String ctransaccion, String versiontransaccion, Timestamp fhasta) {
        this.ccanal = ccanal;
        this.cpersona_compania = cpersona_compania;
        this.csubsistema = csubsistema;
        this.ctransaccion = ctransaccion;
        this.versiontransaccion = versiontransaccion;
        this.fhasta = fhasta;
    }
}
