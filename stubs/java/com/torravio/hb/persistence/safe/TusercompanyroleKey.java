// Stand-in for the host's persistence: key of table tcompaniausuariosroles (company, user, role, version).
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
public class TusercompanyroleKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer cpersona_compania;
    private String cusuario;
    private Integer crol;
    private Timestamp fhasta;

    public TusercompanyroleKey() {
    }

    public TusercompanyroleKey(Integer cpersona_compania, String cusuario, Integer crol, Timestamp fhasta) {
        this.cpersona_compania = cpersona_compania;
        this.cusuario = cusuario;
        this.crol = crol;
        this.fhasta = fhasta;
    }
}
