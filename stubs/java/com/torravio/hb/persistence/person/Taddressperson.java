// Stand-in for the host's persistence: entity of table tpersonadirecciones (addresses of a person, versioned).
package com.torravio.hb.persistence.person;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

@Entity
@Table(name = "tpersonadirecciones")
@Getter
@Setter
public class Taddressperson {

    @EmbeddedId
    private TaddresspersonKey pk;
    private String ctipodireccion;
    private String direccion;

    public Taddressperson() {
    }
}
