// Stand-in for the host's persistence: key of table tusuariopassword (user, version).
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
public class TpassworduserKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String cusuario;
    private Timestamp fhasta;

    public TpassworduserKey() {
    }

    public TpassworduserKey(String cusuario, Timestamp fhasta) {
        this.cusuario = cusuario;
        this.fhasta = fhasta;
    }
}
