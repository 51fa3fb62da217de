// Stand-in for the host's persistence: key of table tcomandostransaccion (subsystem, transaction, version, sequence).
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
public class TcommandtransactionKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String csubsistema;
    private String ctransaccion;
    private String versiontransaccion;
    private Integer secuencia;

    public TcommandtransactionKey() {
    }
}
