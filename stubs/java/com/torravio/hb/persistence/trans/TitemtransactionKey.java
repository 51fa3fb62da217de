// Stand-in for the host's persistence: key of table tsubsistematransaccionesrubros (language, subsystem, transaction, version, item, expiry).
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
public class TitemtransactionKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String cidioma;
    private String csubsistema;
    private String ctransaccion;
    private String versiontransaccion;
    private Integer rubro;
    private Timestamp fhasta;

    public TitemtransactionKey() {
    }

    public TitemtransactionKey(String cidioma, String csubsistema, String ctransaccion, String versiontransaccion, Integer rubro, Timestamp fhasta) {
        this.cidioma = cidioma;
        this.csubsistema = csubsistema;
        this.ctransaccion = ctransaccion;
        this.versiontransaccion = versiontransaccion;
        this.rubro = rubro;
        this.fhasta = fhasta;
    }
}
