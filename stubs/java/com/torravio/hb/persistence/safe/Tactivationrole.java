// Stand-in for the host's persistence: entity of table trolesactivacion (role activation and endorsement rules).
package com.torravio.hb.persistence.safe;

import java.sql.Date;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

@Entity
@Table(name = "trolesactivacion")
@Getter
@Setter
public class Tactivationrole {

    @EmbeddedId
    private TactivationroleKey pk;
    private Integer versioncontrol;
    private Timestamp fdesde;
    private String cusuario_ingreso;
    private String cusuario_modificacion;
    private Date fvigenciadesde;
    private Date fvigenciahasta;
    private String activado;
    private String permiteendoso;

    public Tactivationrole() {
    }
}
