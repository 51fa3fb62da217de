// Stand-in for the host's persistence: key of table tcompaniaparametrossistema (company, parameter, version).
package com.torravio.hb.persistence.gene;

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
public class TsystemparametercompanyKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer cpersona_compania;
    private String cparametrosistema;
    private Timestamp fhasta;

    public TsystemparametercompanyKey() {
    }

    public TsystemparametercompanyKey(Integer cpersona_compania, String cparametrosistema, Timestamp fhasta) {
        this.cpersona_compania = cpersona_compania;
        this.cparametrosistema = cparametrosistema;
        this.fhasta = fhasta;
    }
}
