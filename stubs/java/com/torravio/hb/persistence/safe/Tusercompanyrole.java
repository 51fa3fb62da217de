// Stand-in for the host's persistence: entity of table tcompaniausuariosroles (roles of a user in a company).
package com.torravio.hb.persistence.safe;

import java.sql.Date;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

@Entity
@Table(name = "tcompaniausuariosroles")
@Getter
@Setter
public class Tusercompanyrole {

    @EmbeddedId
    private TusercompanyroleKey pk;
    private Integer versioncontrol;
    private Timestamp fdesde;
    private Date fvigenciadesde;
    private Date fvigenciahasta;
    private String endosado;
    private String activado;
    private String observaciones;
    private String cusuario_modificacion;
    private String cusuario_ingreso;
    private String cusuario_delegador;

    public Tusercompanyrole() {
    }

    public Tusercompanyrole(TusercompanyroleKey pk, Timestamp fdesde, Date fvigenciadesde, Date fvigenciahasta) {
        this.pk = pk;
        this.fdesde = fdesde;
        this.fvigenciadesde = fvigenciadesde;
        this.fvigenciahasta = fvigenciahasta;
    }
}
