// Stand-in for the host's persistence: entity of table tpersona (persons, versioned).
package com.torravio.hb.persistence.person;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

@Entity
@Table(name = "tpersona")
@Getter
@Setter
public class Tperson {

    @EmbeddedId
    private TpersonKey pk;
    private String nombrelegal;
    private String nombrepreferido;
    private String identificacion;
    private String ctipoidentificacion;
    private String ctipopersona;
    private Integer csucursal_ingreso;
    private Integer coficina_ingreso;

    public Tperson() {
    }
}
