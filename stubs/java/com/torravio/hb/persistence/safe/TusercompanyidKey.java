// Stand-in for the host's persistence: key of table tcompaniausuariosid (company, user).
package com.torravio.hb.persistence.safe;

import java.io.Serializable;

import javax.persistence.Embeddable;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

@Embeddable
@Getter
@Setter
@EqualsAndHashCode
public class TusercompanyidKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer cpersona_compania;
    private String cusuario;

    public TusercompanyidKey() {
    }

    public TusercompanyidKey(Integer cpersona_compania, String cusuario) {
        this.cpersona_compania = cpersona_compania;
        this.cusuario = cusuario;
    }
}
