// Stand-in for the host's persistence: entity of table tcompaniausuariosid (user code per company, not versioned).
package com.torravio.hb.persistence.safe;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

@Entity
@Table(name = "tcompaniausuariosid")
@Getter
@Setter
public class Tusercompanyid {

    @EmbeddedId
    private TusercompanyidKey pk;
    private Integer ccodigousuario;

    public Tusercompanyid() {
    }

    public Tusercompanyid(TusercompanyidKey pk, Integer ccodigousuario) {
        this.pk = pk;
        this.ccodigousuario = ccodigousuario;
    }
}
