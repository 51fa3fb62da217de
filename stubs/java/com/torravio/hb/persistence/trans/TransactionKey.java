// Stand-in for the host's persistence: key of table tsubsistematransacciones (language, subsystem, transaction, version, expiry).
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
public class TransactionKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String cidioma;
    private String csubsistema;
    private String ctransaccion;
    private String versiontransaccion;
    private Timestamp fhasta;

    public TransactionKey() {
    }

    public TransactionKey(String cidioma, String csubsistema, String ctransaccion, String versiontransaccion, Timestamp fhasta) {
        this.cidioma = cidioma;
        this.csubsistema = csubsistema;
        this.ctransaccion = ctransaccion;
        this.versiontransaccion = versiontransaccion;
        this.fhasta = fhasta;
    }
}
