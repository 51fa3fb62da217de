// Stand-in for the host's persistence: key of table tcompaniaroles (role, company, transaction).
package com.torravio.hb.persistence.safe;

import java.io.Serializable;

import javax.persistence.Embeddable;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

@Embeddable
@Getter
@Setter
@EqualsAndHashCode
public class TrolecompanyKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer crol;
    private Integer cpersona_compania;
    private String csubsistema;
    private String ctransaccion;
    private String versiontransaccion;

    public TrolecompanyKey() {
    }

    public TrolecompanyKey(Integer crol, Integer cpersona_compania, String csubsistema, String ctransaccion,
            String versiontransaccion) {
        this.crol = crol;
        this.cpersona_compania = cpersona_compania;
        this.csubsistema = csubsistema;
        this.ctransaccion = ctransaccion;
        this.versiontransaccion = versiontransaccion;
    }
}
