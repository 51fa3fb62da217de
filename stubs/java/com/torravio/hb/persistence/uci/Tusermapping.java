// Stand-in for the host's persistence: entity of table tusuariosmapeo (mapping of outside user codes to users, versioned).
package com.torravio.hb.persistence.uci;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

@Entity
@Table(name = "tusuariosmapeo")
@Getter
@Setter
public class Tusermapping {

    @EmbeddedId
    private TusermappingKey pk;
    private String cusuario;
    private Integer cpersona_empresa;
    private String email;

    public Tusermapping() {
    }
}
