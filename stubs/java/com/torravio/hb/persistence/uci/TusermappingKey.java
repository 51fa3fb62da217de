// Stand-in for the host's persistence: key of table tusuariosmapeo (user code, cash code (RUC), mapping type, version).
package com.torravio.hb.persistence.uci;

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
public class TusermappingKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String codigousuario;
    private String codigocaja;
    private String ctipomapeo;
    private Timestamp fhasta;

    public TusermappingKey() {
    }

    public TusermappingKey(String codigousuario, String codigocaja, String ctipomapeo, Timestamp fhasta) {
        this.codigousuario = codigousuario;
        this.codigocaja = codigocaja;
        this.ctipomapeo = ctipomapeo;
        this.fhasta = fhasta;
    }
}
