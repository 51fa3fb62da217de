// Stand-in for the host's persistence: entity of table tcompaniausuarios (a user in a company).
package com.torravio.hb.persistence.safe;

import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

@Entity
@Table(name = "tcompaniausuarios")
@Getter
@Setter
public class Tusercompany {

    @EmbeddedId
    private TusercompanyKey pk;
    private Timestamp fdesde;
    private Integer csucursal;
    private Integer coficina;
    private Integer cdepartamento;
    private Integer cregion;
    private Integer carea;
    private Integer crol;
    private String cpais;
    private String cprovincia;
    private String cciudad;
    private Integer nivelautoridad;
    private Integer nivelseguridad;
    private Integer ccodigousuario;
    private Integer versioncontrol;
    private String observaciones;

    public Tusercompany() {
    }

    public Tusercompany(TusercompanyKey pk, Timestamp fdesde, Integer nivelseguridad, Integer ccodigousuario) {
        this.pk = pk;
        this.fdesde = fdesde;
        this.nivelseguridad = nivelseguridad;
        this.ccodigousuario = ccodigousuario;
    }
}
