// Stand-in for the host's persistence: key of table tusuariosesiones (user, version, session).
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
public class TusersesionKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String cusuario;
    private Timestamp fhasta;
    private String sesion;

    public TusersesionKey() {
    }

    public TusersesionKey(String cusuario, Timestamp fhasta, String sesion) {
        this.cusuario = cusuario;
        this.fhasta = fhasta;
        this.sesion = sesion;
    }
}
