// Stand-in for the host's persistence: key of table tsucursalesfechacontable (company, branch, version).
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
public class TaccountingdatebranchKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer cpersona_compania;
    private Integer csucursal;
    private Timestamp fhasta;

    public TaccountingdatebranchKey() {
    }
}
