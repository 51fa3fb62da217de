// Stand-in for the host's persistence: key of table tsucursales (branch, company, version).
package com.torravio.hb.persistence.loc;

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
public class TbranchKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer csucursal;
    private Integer cpersona_compania;
    private Timestamp fhasta;

    public TbranchKey() {
    }

    public TbranchKey(Integer csucursal, Integer cpersona_compania, Timestamp fhasta) {
        this.csucursal = csucursal;
        this.cpersona_compania = cpersona_compania;
        this.fhasta = fhasta;
    }
}
