// Stand-in for the host's persistence: key of table tcompaniatransacciones (company, subsystem, transaction, version).
package com.torravio.hb.persistence.trans;

import java.io.Serializable;

import javax.persistence.Embeddable;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

@Embeddable
@Getter
@Setter
@EqualsAndHashCode
public class TtransactioncompanyKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer cpersona_compania;
    private String csubsistema;
    private String ctransaccion;
    private String versiontransaccion;

    public TtransactioncompanyKey() {
    }

    public TtransactioncompanyKey(Integer cpersona_compania, String csubsistema, String ctransaccion, String versiontransaccion) {
        this.cpersona_compania = cpersona_compania;
        this.csubsistema = csubsistema;
        this.ctransaccion = ctransaccion;
        this.versiontransaccion = versiontransaccion;
    }
}
