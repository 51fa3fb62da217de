// Stand-in for the host's persistence: entity of table tcompaniaroles (transactions a role may run in a company).
package com.torravio.hb.persistence.safe;

import java.sql.Date;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

@Entity
@Table(name = "tcompaniaroles")
@Getter
@Setter
public class Trolecompany {

    @EmbeddedId
    private TrolecompanyKey pk;
    private String cusuario_ingreso;
    private Date fingreso;
    private Integer versioncontrol;

    public Trolecompany() {
    }

    public Trolecompany(TrolecompanyKey pk) {
        this.pk = pk;
    }
}
