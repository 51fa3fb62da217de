// Stand-in for the host's persistence: key of table tsubnivelesmenutransacciones (sublevel, alternate transaction code, version).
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
public class TsublevelmenutransactionKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String csubnivelmenu;
    private String codigoalternotransaccion;
    private Timestamp fhasta;

    public TsublevelmenutransactionKey() {
    }
}
