// Stand-in for the host's persistence: key of table tformularios (language, company, transaction, subsystem, version, expiry).
package com.torravio.hb.persistence.gene.front;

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
public class TformsKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String cidioma;
    private Integer cpersona_compania;
    private String ctransaccion;
    private String csubsistema;
    private String versiontransaccion;
    private Timestamp fhasta;

    public TformsKey() {
    }

    public TformsKey(String cidioma, Integer cpersona_compania, String ctransaccion, String csubsistema, String versiontransaccion, Timestamp fhasta) {
        this.cidioma = cidioma;
        this.cpersona_compania = cpersona_compania;
        this.ctransaccion = ctransaccion;
        this.csubsistema = csubsistema;
        this.versiontransaccion = versiontransaccion;
        this.fhasta = fhasta;
    }
}
