// Stand-in for the host's persistence: key of table tusuarios (user, version).
package com.torravio.hb.persistence.safe;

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
public class TuserKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String cusuario;
    private Timestamp fhasta;

    public TuserKey() {
    }

    public TuserKey(String cusuario, Timestamp fhasta) {
        this.cusuario = cusuario;
        this.fhasta = fhasta;
    }
}
