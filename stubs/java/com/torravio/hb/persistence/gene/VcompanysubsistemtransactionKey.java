// Stand-in for the host's persistence: key of table vcompaniasubsistematransacciones (subsystem, transaction subsystem, transaction, version).
package com.torravio.hb.persistence.gene;

import java.io.Serializable;

import javax.persistence.Embeddable;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

@Embeddable
@Getter
@Setter
@EqualsAndHashCode
public class VcompanysubsistemtransactionKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String csubsistema;
    private String csubsistema_transaccion;
    private String ctransaccion;
    private String versiontransaccion;

    public VcompanysubsistemtransactionKey() {
    }
}
